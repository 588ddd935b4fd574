/*
 * Posts a ProcData request, serialised by toJson, to the ProcExecute.aspx page under a base URL
 * and hands the reply to a callback. Each sendRequest variant builds an HttpPost and passes it to
 * getHttpResponseText. The two ProcData variants either parse the URL-decoded reply into a new
 * ProcData or, on failure, stamp error codes onto the caller's request object and return that
 * instead. The string variant passes the raw body through. URL is static, so every instance posts
 * to the address set by the most recent constructor call.
 */
package com.lanvolia.android.procexecute;

import android.util.Log;

import com.lanvolia.android.procexecute.data.ProcData;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProcExecute {
    /**
     * Shared by all instances and assigned only in the constructor.
     */
    private static String URL;
    private static final String XML_STRING = "XMLString";

    /**
     * Appends a slash only when it is missing, then the page name: the bases "a/b" and "a/b/" both
     * become "a/b/ProcExecute.aspx".
     */
    public ProcExecute(String urlStr) {
        StringBuilder url = new StringBuilder(urlStr);
        if( !urlStr.endsWith( "/" ) ) url.append("/");
        url.append("ProcExecute.aspx");
        URL = url.toString();
    }

    /**
     * Runs synchronously on the calling thread, so the callback has been invoked by the time this
     * method returns.
     */
    public void sendRequest(ProcData pd, ProcExecuteCallback callback){
        HttpPost httppost;
        ResponseHttp response;

        try {
            // Building post parameters
            // key and value pair
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // The whole request travels as one form field, XMLString, holding the JSON text from
            // toJson.
            nameValuePair.add(new BasicNameValuePair(XML_STRING, pd.toJson()));

            // Url Encoding the POST parameters
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);

            // Making HTTP Request
            httppost = new HttpPost(URL);
            Log.d("SMP", "URL=" + URL);
            // Setting POST parameters
            httppost.setEntity(urlEncodedFormEntity);
            // Making HTTP Request
            response = getHttpResponseText(httppost);
            // A non-null message means either a transport failure or a status listed in
            // getErrorMessage; for example, 404 yields "404 Not Found" and jumps to the catch.
            // Unlisted codes such as 302 or 418 pass as success.
            if (response.getErrorMessage() != null)
                throw new Exception(response.getErrorMessage());
            // Gets json string from POST response
            JSONObject json = new JSONObject(ProcExecute.decode(response.getContent()));
            // Converts json string into data object
            callback.finish(new ProcData(json));
            return;
        } catch (Throwable e) {
            // The caller's own pd is reused as the error result: RETCODE becomes EXECUTE_SENDERR
            // and RETINFO carries the exception text.
            pd.putValue(ProcData.RETCODE, ProcData.EXECUTE_SENDERR);
            pd.putValue(ProcData.RETINFO, "send http request error: "+e.toString());
            callback.finish(pd);
        }
    }

    /**
     * Same flow as the form variant, but sent as a multipart upload: the JSON goes in a text/plain
     * part named XMLString and the file in a part named "file".
     */
    public void sendRequest(ProcData pd, File file, ProcExecuteCallback callback) {
        HttpPost httppost;
        ResponseHttp response;
        try {
            // Making HTTP Request
            httppost = new HttpPost(URL);
            Log.d("SMP", "URL=" + URL);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addPart(XML_STRING, new StringBody(pd.toJson(), ContentType.TEXT_PLAIN));
            builder.addPart("file", new FileBody(file));
            httppost.setEntity(builder.build());
            // Making HTTP Request
            response = getHttpResponseText(httppost);
            if (response.getErrorMessage() != null) throw new Exception(response.getErrorMessage());
            // Gets json string from POST response
            JSONObject json = new JSONObject(ProcExecute.decode(response.getContent()));
            // Converts json string into data object
            callback.finish(new ProcData(json));
        } catch (Throwable e) {
            pd.putValue(ProcData.RETCODE, ProcData.EXECUTE_SENDERR);
            // Only the RETINFO prefix differs from the form variant's error handling.
            pd.putValue(ProcData.RETINFO, "Error: "+e.toString());
            callback.finish(pd);
        }
    }

    /**
     * Skips the error check and the decoding. The body goes to the callback as received, even for
     * an error status, and it is null when the request itself failed.
     */
    public void sendRequest(ProcData pd, StringCallback callback) {
        HttpPost httppost;
        ResponseHttp response;

        try {
            // Building post parameters
            // key and value pair
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair(XML_STRING, pd.toJson()));

            // Url Encoding the POST parameters
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);

            // Making HTTP Request
            httppost = new HttpPost(URL);

            // Setting POST parameters
            httppost.setEntity(urlEncodedFormEntity);
            // Making HTTP Request
            response = getHttpResponseText(httppost);
            // returns the raw response string
            callback.finish(response.getContent());
            return;
        } catch (Throwable e) {
            // Failures arrive through the same String channel as replies, so callers cannot tell
            // them apart by type.
            callback.finish("Send http request error: "+e.toString());
        }
    }

    /**
     * Never throws: builds a fresh client per call, closed before returning, and folds any failure
     * into the error message.
     * The body is read before the status, so error replies keep their content.
     */
    public ResponseHttp getHttpResponseText(HttpPost request) {
        String respText = null;
        String errorMes = null;
        CloseableHttpClient client = HttpClientBuilder.create().build();
        Log.d("1","created httpclient");

        try {Log.d("params0",request.toString());
            HttpResponse response = client.execute(request);
            Log.d("resp",response.toString());
            respText=EntityUtils.toString(response.getEntity());
            Log.d("respText",respText);

            int respStatus = response.getStatusLine().getStatusCode();
            Log.d("status code "," "+respStatus);
            // Statuses absent from the table, including every 2xx, give null, which callers read
            // as success.
            errorMes = getErrorMessage(respStatus);
            Log.d("errorMessage",""+errorMes);
            } catch (Throwable e) {
            Log.d("1","caught");
            // An exception whose message is null leaves errorMes null too, so callers see no error
            // and fail later on the null content.
            errorMes = e.getMessage();
            e.printStackTrace();	// bad url, bad server, no connection, etc.
        } finally {
            try {
                // Closing in finally frees the client on every path; a close failure is swallowed
                // so it cannot replace the result.
                client.close();
            } catch (IOException ignored) {
            }
        }
        return new ResponseHttp(respText, errorMes);
    }

    /**
     * Decodes %XX escapes and '+' as UTF-8, so "a%3Db+c" gives "a=b c". Malformed escapes throw
     * IllegalArgumentException, which is not caught here. The input is returned unchanged only if
     * UTF-8 is reported unsupported.
     */
    public static String decode(String s) {
        String newString = s;
        try {
            newString = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("Smp", e.getMessage());
        }
        return newString;
    }

    /**
     * Maps selected 4xx and 5xx codes to text; any other value returns null.
     */
    private String getErrorMessage(int statusCode) {
        String errorMessage = null;
        switch (statusCode) {
            case 400: errorMessage = "400 Bad Request"; break;
            case 401: errorMessage = "401 Unauthorized"; break;
            case 402: errorMessage = "402 Payment Required"; break;
            case 403: errorMessage = "403 Forbidden"; break;
            case 404: errorMessage = "404 Not Found"; break;
            case 405: errorMessage = "405 Method Not Allowed"; break;
            case 406: errorMessage = "406 Not Acceptable"; break;
            case 407: errorMessage = "407 Proxy Authentication Required"; break;
            case 408: errorMessage = "408 Request Timeout"; break;
            case 409: errorMessage = "409 Conflict"; break;
            case 410: errorMessage = "410 Gone"; break;
            case 411: errorMessage = "411 Length Required"; break;
            case 412: errorMessage = "412 Precondition Failed"; break;
            case 413: errorMessage = "413 Request Entity Too Large"; break;
            case 414: errorMessage = "414 Request-URI Too Long"; break;
            case 415: errorMessage = "415 Unsupported Media Type"; break;
            case 416: errorMessage = "416 Requested Range Not Satisfiable"; break;
            case 417: errorMessage = "417 Expectation Failed"; break;
            case 500: errorMessage = "500 Server Error"; break;
            case 501: errorMessage = "501 Not Implemented"; break;
            case 502: errorMessage = "502 Bad Gateway"; break;
            case 503: errorMessage = "503 Service Unavailable"; break;
            case 504: errorMessage = "504 Gateway Timeout"; break;
            case 505: errorMessage = "505 HTTP Version Not Supported"; break;

            case 419: errorMessage = "419 Insufficient Space on Resource"; break;
            case 420: errorMessage = "420 Method Failure"; break;
            case 422: errorMessage = "422 Unprocessable Entity"; break;
            case 423: errorMessage = "423 Locked"; break;
            case 424: errorMessage = "424 Failed Dependency"; break;

            case 507: errorMessage = "507 Insufficient Storage"; break;

        }
        return errorMessage;
    }
}
