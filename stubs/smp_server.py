#!/usr/bin/env python3
"""Stand-in for the survey server the Android app (com.lanvolia.android) talks to, for local runs
and tests; the real server is not available. Python 3 standard library only.

  python3 stubs/smp_server.py [--port N] [--data DIR] [--surveys DIR]

Port 8765 (or $SMP_PORT), 127.0.0.1 only. DIR defaults to target/smp-server under the current
directory (or $SMP_DATA). Surveys come from stubs/surveys/<ID>/: survey.sql (the script that makes
the survey's SQLite file, run after the shared tables.sql) and code (the download code); any other file there (option images ...)
is shipped next to <ID>.db in the survey zip, which is built fresh on every download.

  POST /ProcExecute.aspx   field XMLString = {"PROCNAME":..,"DATA":[{"KEY":"value"},..]}
                           (form-urlencoded, or multipart with a file part "file")
       SurveyProc/downloadByCode  DOWNLOAD_CODE -> SURVEY_ID, URL, DOWNLOAD_CODE
       Extract/androidTopline     file <surveyId>_result.zip -> SUCCESSANSWERIDS per <answerId>.txt
       Extract/checkAnswers       ANSWERIDS.., SURVEYID -> ANSWERIDSUPLOADED true/false, same order
  GET  /surveys/<ID>.zip   the survey package
Replies are the JSON URL-encoded as a whole (the app URL-decodes the body before parsing it).
Uploads are stored under DIR/uploads/<surveyId>/<answerId>/ (unmatched files in .../files/).
"""
import argparse, io, json, os, re, sqlite3, sys, tempfile, time, zipfile
from pathlib import Path
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote

OK, ERR, NO_DATA = '00000', '00002', '55555'  # codes from procexecute/data/ProcData.java
SURVEYS = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'surveys')
DATA, PORT = 'target/smp-server', 8765


class Fail(Exception):  # Fail(retcode, retinfo): a failure reply
    pass


def jenc(v):  # ValueObject.jsonEncode: the app jsonDecodes every string value it reads
    return str(v).replace('%', '%25').replace('&', '%26')


def jdec(v):  # ValueObject.jsonDecode
    return v.replace('%26', '&').replace('%25', '%')


def safe_name(s):  # one path component, no traversal
    return bool(s) and '/' not in s and '\\' not in s and s not in ('.', '..') and '\0' not in s


def surveys():  # {survey id: download code}, read fresh from the source folders
    out = {}
    for sid in sorted(os.listdir(SURVEYS)) if os.path.isdir(SURVEYS) else []:
        code = os.path.join(SURVEYS, sid, 'code')
        if os.path.isfile(os.path.join(SURVEYS, sid, 'survey.sql')):
            out[sid] = Path(code).read_text(encoding='utf-8').strip().upper() if os.path.isfile(code) else ''
    return out


def build_zip(sid):  # runs survey.sql into a new SQLite file <sid>.db, zips it with the other files
    src = os.path.join(SURVEYS, sid)
    with tempfile.TemporaryDirectory() as tmp:
        db = os.path.join(tmp, sid + '.db')
        con = sqlite3.connect(db)
        try:
            for script in (os.path.join(SURVEYS, 'tables.sql'), os.path.join(src, 'survey.sql')):
                con.executescript(Path(script).read_text(encoding='utf-8'))
            con.commit()
        finally:
            con.close()
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
            z.write(db, sid + '.db')
            for name in sorted(os.listdir(src)):
                path = os.path.join(src, name)
                if name not in ('survey.sql', 'code') and not name.startswith('.') and os.path.isfile(path):
                    z.write(path, name)
        return buf.getvalue()


def multipart(body, ctype):  # {part name: (filename or None, bytes)}
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        raise Fail(ERR, 'multipart request without boundary')
    parts = {}
    for chunk in body.split(b'--' + m.group(1).encode('latin-1'))[1:]:
        if chunk.startswith(b'--'):
            break
        head, _, data = (chunk[2:] if chunk.startswith(b'\r\n') else chunk).partition(b'\r\n\r\n')
        name = re.search(r'(?:^|;)\s*name="([^"]*)"', head.decode('latin-1'), re.I | re.M)
        fname = re.search(r'filename="([^"]*)"', head.decode('latin-1'), re.I)
        if name:
            parts[name.group(1)] = (fname.group(1) if fname else None,
                                    data[:-2] if data.endswith(b'\r\n') else data)
    return parts


def download_by_code(data, host):
    code = (data.get('DOWNLOAD_CODE') or '').strip()
    known = surveys()
    if code.upper().startswith('SURVEY_ID:'):
        want = code[len('SURVEY_ID:'):].strip()
        sid = want if want in known else next((s for s in known if s.upper() == want.upper()), None)
    else:
        sid = next((s for s, c in known.items() if c and c == code.upper()), None)
    if not sid:
        raise Fail(NO_DATA, 'no survey for download code "%s"' % code)
    return 'survey %s' % sid, [('SURVEY_ID', sid), ('URL', 'http://%s/surveys/%s.zip' % (host, quote(sid))),
                               ('DOWNLOAD_CODE', known[sid] or code)]


def android_topline(files):
    fname, blob = files.get('file', (None, None))
    if blob is None:
        raise Fail(ERR, 'no file part "file" in the upload')
    base = re.split(r'[\\/]', fname or '')[-1]
    m = re.match(r'^(.+)_result\.zip$', base)
    if not m:
        raise Fail(ERR, 'upload file name "%s" is not <surveyId>_result.zip' % base)
    sid = m.group(1)
    if sid not in surveys():
        raise Fail(NO_DATA, 'unknown survey id "%s"' % sid)
    try:
        with zipfile.ZipFile(io.BytesIO(blob)) as z:
            entries = [(i.filename, z.read(i)) for i in z.infolist() if not i.is_dir()]
    except Exception as e:
        raise Fail(ERR, 'zip unreadable: %s' % e)
    ids = list(dict.fromkeys(n[:-4] for n, _ in entries if n.endswith('.txt')
                             and not n.endswith('_export.txt') and safe_name(n[:-4])))
    if not ids:
        raise Fail(NO_DATA, 'no <answerId>.txt in %s' % base)
    root = os.path.join(DATA, 'uploads', sid)
    for name, content in entries:
        parts = [p for p in re.split(r'[\\/]', name) if p and p not in ('.', '..')]
        if not parts:
            continue
        owner = max((a for a in ids if parts[0].startswith(a)), key=len, default='files')
        path = os.path.join(root, owner, *parts)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(content)
    return '%d answer(s) of survey %s stored' % (len(ids), sid), [('SUCCESSANSWERIDS', a) for a in ids]


def check_answers(data, pairs):
    sid = data.get('SURVEYID') or ''
    ids = [v for k, v in pairs if k == 'ANSWERIDS']
    def stored(a):
        return safe_name(sid) and safe_name(a) and os.path.isfile(
            os.path.join(DATA, 'uploads', sid, a, a + '.txt'))
    return '%d answer(s) checked' % len(ids), [('ANSWERIDSUPLOADED', 'true' if stored(a) else 'false')
                                              for a in ids]


class Handler(BaseHTTPRequestHandler):
    note = ''

    def log_request(self, code='-', size='-'):
        sys.stderr.write('%s %s %s %s -> %s %s\n' % (time.strftime('%H:%M:%S'), self.client_address[0],
                                                     self.command, self.path, code, self.note))

    def send(self, status, body, ctype='text/plain; charset=utf-8'):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        m = re.match(r'^/surveys/([^/?]+)\.zip$', self.path)
        sid = unquote(m.group(1)) if m else None
        if sid not in surveys():
            self.note = 'not found'
            return self.send(404, b'not found\n')
        try:
            blob = build_zip(sid)
        except Exception as e:
            self.note = 'cannot build %s: %s' % (sid, e)
            return self.send(500, ('cannot build survey %s: %s\n' % (sid, e)).encode())
        self.note = 'survey %s, %d bytes' % (sid, len(blob))
        self.send(200, blob, 'application/zip')

    def read_body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            body = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                body += self.rfile.read(n) if n else b''
                self.rfile.readline()
                if not n:
                    return body
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def do_POST(self):
        proc, data = '', {}
        try:
            if self.path.split('?')[0].rstrip('/').split('/')[-1].lower() != 'procexecute.aspx':
                self.note = 'not found'
                return self.send(404, b'not found\n')
            body, ctype = self.read_body(), self.headers.get('Content-Type', '')
            files = {}
            if ctype.lower().startswith('multipart/'):
                files = multipart(body, ctype)
                raw = files.pop('XMLString', (None, b''))[1]
                try:
                    xml = raw.decode('utf-8')
                except UnicodeDecodeError:
                    xml = raw.decode('latin-1')  # HttpMime's TEXT_PLAIN is ISO-8859-1
            else:
                cs = re.search(r'charset=([\w-]+)', ctype)  # none sent: HttpClient then uses ISO-8859-1
                try:
                    form = parse_qs(body.decode('latin-1'), encoding=cs.group(1) if cs else 'utf-8',
                                    errors='strict')
                except (UnicodeDecodeError, LookupError):
                    form = parse_qs(body.decode('latin-1'), encoding='latin-1')
                xml = form.get('XMLString', [''])[0]
            try:
                req = json.loads(xml)
                proc = str(req.get('PROCNAME', ''))
                pairs = [(k.strip().upper(), jdec(v) if isinstance(v, str) else v)
                         for item in req.get('DATA') or [] for k, v in item.items()]
            except (ValueError, AttributeError, TypeError) as e:
                raise Fail(ERR, 'XMLString is not the expected JSON: %s' % e)
            for k, v in pairs:
                data.setdefault(k, v if isinstance(v, str) else '')
            op = (proc.lower(), data.get('EXECUTE', '').lower())
            if op == ('surveyproc', 'downloadbycode'):
                info, extra = download_by_code(data, self.headers.get('Host') or '127.0.0.1:%d' % PORT)
            elif op == ('extract', 'androidtopline'):
                info, extra = android_topline(files)
            elif op == ('extract', 'checkanswers'):
                info, extra = check_answers(data, pairs)
            else:
                raise Fail(ERR, 'unknown procedure %s/%s' % (proc, data.get('EXECUTE', '')))
            code = OK
        except Fail as f:
            (code, info), extra = f.args, []
        except Exception as e:  # still a reply the app can parse
            code, info, extra = ERR, 'server error: %s' % e, []
        self.note = '%s/%s %s %s' % (proc, data.get('EXECUTE', ''), code, info)
        out = {'PROCNAME': proc, 'DATA': [{'RETCODE': code}, {'RETINFO': jenc(info)}] +
               [{k: jenc(v)} for k, v in extra]}
        self.send(200, quote(json.dumps(out, separators=(',', ':')), safe='').encode('ascii'))


def main():
    global DATA, SURVEYS, PORT
    ap = argparse.ArgumentParser(description='Stand-in survey server for the app.')
    ap.add_argument('--port', type=int, default=int(os.environ.get('SMP_PORT') or 8765))
    ap.add_argument('--data', default=os.environ.get('SMP_DATA') or DATA)
    ap.add_argument('--surveys', default=SURVEYS, help='survey sources (default stubs/surveys)')
    a = ap.parse_args()
    DATA, SURVEYS, PORT = os.path.abspath(a.data), os.path.abspath(a.surveys), a.port
    os.makedirs(DATA, exist_ok=True)
    for sid, code in surveys().items():  # fail early on a broken survey.sql
        try:
            build_zip(sid)
            sys.stderr.write('survey %s, download code %s\n' % (sid, code or '(none)'))
        except Exception as e:
            sys.stderr.write('survey %s cannot be built: %s\n' % (sid, e))
    srv = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    sys.stderr.write('serving http://127.0.0.1:%d/ data %s surveys %s\n' % (PORT, DATA, SURVEYS))
    srv.serve_forever()


if __name__ == '__main__':
    main()
