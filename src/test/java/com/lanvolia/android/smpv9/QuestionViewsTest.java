/*
 * Drives the sample survey S2 through its survey screen under Robolectric and checks what each
 * kind of question view shows, warns about and stores. Every test starts from a fresh download of
 * DEMO2, so the first list item opens S2 unless a test downloads another survey. Helpers find a
 * question view on the shown page, click grid cells, turn pages and read back the row written last
 * to the survey's smp_export table. Answers are checked both on screen and as the CSV text stored
 * for each question. The export test also gives each view made-up results and compares its CSV,
 * labels and SPSS output. The photo test runs the survey through its own activity controller so it
 * can be stopped and resumed around another app's result.
 */
package com.lanvolia.android.smpv9;

import static com.lanvolia.android.smpv9.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.ui.GridButton;
import com.lanvolia.android.smpv9.ui.TextInput;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Grid;
import com.lanvolia.android.smpv9.view.impl.Information;
import com.lanvolia.android.smpv9.view.impl.TextAnswer;
import com.lanvolia.android.smpv9.view.impl.UnsupportedQuestion;
import com.lanvolia.android.smpv9.view.impl.UploadImage;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.Result;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The question views of the sample survey S2 (DEMO2), answered through the survey screen. */
@RunWith(RobolectricTestRunner.class)
public class QuestionViewsTest {
    /**
     * The survey list activity, set up again before each test with DEMO2 already downloaded.
     */
    private SmpSurveyList list;

    @Before
    public void downloadDemo2() throws Exception {
        // The server is started first, and waitForJobs lets the list's start-up jobs end before
        // DEMO2 is downloaded.
        startServer();
        list = startList().get();
        waitForJobs(list);
        download(list, "DEMO2");
    }

    /** The question view of a type on the page the survey shows. */
    private static <T extends QuestionView> T view(SmpSurvey survey, Class<T> type) {
        // Takes the first match in view order, so a page without that type fails at get(0) instead
        // of returning null.
        return findAll(shownPage(survey), type).get(0);
    }

    private static String query(String sql) {
        // Every query made through this helper reads the S2 survey database.
        return TestSupport.query("S2", sql);
    }

    /** The CSV values exported for a question in the last answer's smp_export row. */
    private static String csv(String questionId) throws Exception {
        // The question id is quoted as a column name, and ordering by _id descending with LIMIT 1
        // picks the row written last. The result comes back as JSON whose CSV_DATAVALUES holds
        // that question's CSV fields, for example "Ann","Paris" for Q1.
        String json = query("SELECT \"" + questionId + "\" FROM smp_export ORDER BY _id DESC LIMIT 1");
        return new JSONObject(json).getString("CSV_DATAVALUES");
    }

    private static void cell(Grid grid, int row, int column) {
        ((CompoundButton) grid.getAllBtnList().get(row).get(column)).performClick();
        // The wait lets the click's effects settle before the next cell is clicked or the page is
        // turned.
        idle(100);
    }

    private static void answerText(SmpSurvey survey) {
        // Puts x in every box of the first text question so it passes the required check, then
        // turns the page.
        for (AutoCompleteTextView box : findAll(view(survey, TextAnswer.class), AutoCompleteTextView.class)) {
            box.setText("x");
        }
        nextPage(survey);
    }

    /** Answers the text and the one-a-row grid, and goes on past the time stamp to the photo page. */
    private static void toPhotoPage(SmpSurvey survey) {
        answerText(survey);
        cell(view(survey, Grid.class), 0, 0);
        cell(view(survey, Grid.class), 1, 0);
        // This turn leaves the several-a-row grid on index 2 with no cell checked, and the survey
        // still moves on to index 3.
        nextPage(survey);
        nextPage(survey);
        assertEquals(3, survey.getCurrentIndex());
    }

    @Test
    public void textAnswerKeptAndContinued() throws Exception {
        SmpSurvey survey = runSurvey(openDetail(list, 0));
        TextAnswer text = view(survey, TextAnswer.class);
        List<AutoCompleteTextView> boxes = findAll(text, AutoCompleteTextView.class);
        // The first text question has two boxes. Filling only the first keeps the survey on index
        // 0 with the not-null warning.
        assertEquals(2, boxes.size());
        boxes.get(0).setText("Ann");
        nextPage(survey);
        assertEquals(0, survey.getCurrentIndex());
        assertEquals(survey.getString(R.string.answerNotNull), text.warnText);
        // A 4001-character second answer is refused with the too-long warning, and the page does
        // not change.
        boxes.get(1).setText(new String(new char[4001]).replace('\0', 'a'));
        nextPage(survey);
        assertEquals(survey.getString(R.string.wordToMuch), text.warnText);
        boxes.get(1).setText("Paris");
        nextPage(survey);
        assertEquals(1, survey.getCurrentIndex());
        // The two boxes export as one quoted CSV field each, in box order.
        assertEquals("\"Ann\",\"Paris\"", csv("Q1"));

        // changed after going back, suspended on that page, then continued from the respondents tab
        survey.findViewById(R.id.goback).performClick();
        idle(500);
        // boxes still refers to the first page's views, which are shown again after going back.
        // The new text is only typed and is not confirmed with a page turn.
        boxes.get(0).setText("Bob");
        // The suspended answer must keep that unconfirmed edit: the continued survey opens on
        // index 0 with Bob and Paris.
        survey = continueAnswer(quit(survey, 0));
        assertEquals(0, survey.getCurrentIndex());
        boxes = findAll(view(survey, TextAnswer.class), AutoCompleteTextView.class);
        assertEquals("Bob", boxes.get(0).getText().toString());
        assertEquals("Paris", boxes.get(1).getText().toString());
    }

    /** Long-presses the first respondent on the detail screen and confirms: the answer continues. */
    private static SmpSurvey continueAnswer(SmpSurveyDetail detail) {
        // The respondents tab lists this survey's answers, and the test has made only one.
        detail.findViewById(R.id.respondentTab).performClick();
        idle(500);
        ((RecyclerView) detail.findViewById(R.id.respondentListView)).getChildAt(0).performLongClick();
        idle(100);
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        idle(100);
        // Pops started intents until the next one names a component, so that next() below gets the
        // survey screen.
        while (shadowOf(detail).peekNextStartedActivity().getComponent() == null) {
            shadowOf(detail).getNextStartedActivity(); // the survey list's storage permission request
        }
        return showSurvey(next(detail, SmpSurvey.class));
    }

    @Test
    public void gridsOneAndSeveralARow() throws Exception {
        SmpSurvey survey = runSurvey(openDetail(list, 0));
        answerText(survey);
        Grid one = view(survey, Grid.class);
        cell(one, 0, 0);
        // In the one-a-row grid, a second click in row 0 moves the choice from column 0 to column
        // 1. Leaving row 1 empty keeps the survey on index 1 with the selectAnswer warning.
        cell(one, 0, 1);
        nextPage(survey);
        assertEquals(1, survey.getCurrentIndex());
        assertEquals(survey.getString(R.string.selectAnswer), one.warnText);
        cell(one, 1, 2);
        swappedPairLeftUnchecked(one);
        nextPage(survey);
        assertEquals(2, survey.getCurrentIndex());
        // Each row exports the 1-based column of its choice: row 0, column 1 gives 2, and row 1,
        // column 2 gives 3.
        assertEquals("\"2\",\"3\"", csv("Q2"));

        // rows Phone, Tablet, Other (write-in); columns Home, Work, Nowhere (exclusive)
        Grid several = view(survey, Grid.class);
        // Phone gets Home and Work. Tablet gets Work and then Nowhere, which clears Work. Other
        // gets Home.
        cell(several, 0, 0);
        cell(several, 0, 1);
        cell(several, 1, 1);
        cell(several, 1, 2);
        cell(several, 2, 0);
        swappedPairLeftUnchecked(several);
        nextPage(survey);
        // Other is checked but its write-in box is empty, so the page stays and shows the not-null
        // warning.
        assertEquals(survey.getString(R.string.answerNotNull), several.warnText);
        findAll(several, EditText.class).get(0).setText("Car");
        nextPage(survey);
        assertEquals(3, survey.getCurrentIndex());
        // The nine cells come in row order, "1" for checked and 0 for not, followed by the
        // write-in text: Phone 1,1,0; Tablet 0,0,1; Other 1,0,0; then Car.
        assertEquals("\"1\",\"1\",0,0,0,\"1\",\"1\",0,0,\"Car\"", csv("Q3"));
    }

    /** A cell given its own heading and option ids the other way round stays unchecked. */
    private static void swappedPairLeftUnchecked(Grid grid) {
        // Row 1, column 0 is unchecked in both grids at this point, so a checked state here could
        // only come from the swapped call.
        GridButton button = grid.getAllBtnList().get(1).get(0);
        button.setChecked(button.getOptionId(), button.getHeadingId());
        assertFalse(button.isChecked());
    }

    @Test
    public void boundTextBoxSuggestsBeforeItsBoxIsTyped() throws Exception {
        download(list, "DEMO17");
        SmpSurvey survey = runSurvey(openDetail(list, 0));
        List<TextInput> inputs = findAll(view(survey, TextAnswer.class), TextInput.class);
        // With the first box empty, the second box suggests both matches for Ber.
        inputs.get(1).setText("Ber");
        assertEquals("[Berlin, Bern]", Arrays.toString(inputs.get(1).getItems()));
        inputs.get(0).setText("CH");
        // Once the first box holds CH, the same box suggests only Bern for Be, so the first box
        // narrows the second box's items.
        inputs.get(1).setText("Be");
        assertEquals("[Bern]", Arrays.toString(inputs.get(1).getItems()));
    }

    /** The fields of a CSV line, each quoted (a quote doubled inside) or bare. */
    private static List<String> fields(String line) {
        List<String> fields = new ArrayList<>();
        // i walks the line. Each turn reads one field, and the loop's i++ steps over the comma
        // after it.
        for (int i = 0; ; i++) {
            StringBuilder field = new StringBuilder();
            if (i < line.length() && line.charAt(i) == '"') {
                // A doubled quote inside a quoted field is read as one quote and the scan goes on,
                // while a lone quote ends the field. For example, "a ""b""",x gives a "b" and x.
                for (i++; line.charAt(i) != '"' || i + 1 < line.length() && line.charAt(i + 1) == '"'; i++) {
                    i += line.charAt(i) == '"' ? 1 : 0;
                    field.append(line.charAt(i));
                }
                // Steps past the closing quote onto the comma or the line end.
                i++;
            } else {
                while (i < line.length() && line.charAt(i) != ',') {
                    field.append(line.charAt(i++));
                }
            }
            fields.add(field.toString());
            // An empty line yields one empty field. A trailing comma yields a last empty field,
            // because the loop reads once more after it.
            if (i == line.length()) {
                return fields;
            }
            // Any character other than a comma after a field fails the test, with the whole line
            // as the message.
            assertEquals(line, ',', line.charAt(i));
        }
    }

    /** Each variable that the SPSS variable and value labels name is one of the header's. */
    private static void assertNamed(String id, List<String> names, String syntax) {
        // Matches both var lab and val lab commands. Group 1 is the first variable after the two
        // tabs, and group 2 is the end of an optional "to" range; both must be header names.
        Matcher named = Pattern.compile("va[rl] lab\t\t([^\t ]+)(?: to ([^\t]+))?").matcher(syntax);
        while (named.find()) {
            assertTrue(id + " " + named.group() + " " + names, names.contains(named.group(1)));
            assertTrue(id + " " + named.group() + " " + names, named.group(2) == null || names.contains(named.group(2)));
        }
    }

    /** The export header, the SPSS labels and the row of a question agree for the result. */
    private static void assertExportAgrees(QuestionView question, Result result) throws Exception {
        Csv csv = question.getCsv();
        Spss spss = question.getSpss();
        // The CSV and SPSS exporters get the same result before anything is read, so every string
        // below describes that result.
        csv.setResultWrap(result);
        spss.setResultWrap(result);
        String id = question.getQuestionId();
        List<String> names = fields(csv.toHeaderValues());
        List<String> values = fields(csv.toDataValues());
        List<String> labels = fields(csv.toDataLabels());
        // No column name may be empty, and the header, data values and labels must have one field
        // each per column.
        assertFalse(id + " " + names, names.contains(""));
        assertEquals(id + " " + values, names.size(), values.size());
        assertEquals(id + " " + labels, names.size(), labels.size());
        // The label line must not be empty, even for an unanswered result.
        assertFalse(id, csv.toDataLabels().isEmpty());
        List<String> spssNames = Arrays.asList(spss.toSpssHeaders().split(","));
        // The -1 limit keeps trailing empty values, so unanswered columns still count against the
        // SPSS headers.
        assertEquals(id + " " + spss.toSpssValues(), spssNames.size(), spss.toSpssValues().split(",", -1).length);
        // String.valueOf turns a null syntax into the text null instead of throwing.
        String syntax = String.valueOf(csv.toSpssSyntax());
        assertNamed(id, names, csv.toSpssQuestion() + syntax);
        assertNamed(id, spssNames, spss.toSpssQuestion() + spss.toSpssSyntax());
        // one value label command, ended by one period, for each val lab
        assertEquals(id + " " + syntax, syntax.split("val lab", -1).length - 1, syntax.split("\\.\n", -1).length - 1);
        // Label codes are checked only when the syntax starts with a val lab command and contains
        // no "yes". Columns ending in _V and empty values are skipped.
        for (int i = 0; i < names.size() && syntax.startsWith("val lab") && !syntax.contains("yes"); i++) {
            if (!names.get(i).endsWith("_V") && !values.get(i).isEmpty()) {
                // a coded answer has the label that the value labels give its code; 0 is no answer
                Matcher code = Pattern.compile("(?m)^" + values.get(i) + "\t'\t([^\t]*)\t").matcher(syntax);
                // A code that is found must give exactly the exported label, and a 0 with no line
                // must have an empty label. Any other code without a line expects null, which no
                // label equals, so that case fails.
                assertEquals(id + " " + values.get(i), labels.get(i),
                        code.find() ? URLDecoder.decode(code.group(1), "UTF-8") : values.get(i).equals("0") ? "" : null);
            }
        }
    }

    @Test
    public void exportHeadersLabelsAndRowsAgree() throws Exception {
        download(list, "DEMO18");
        SmpSurvey survey = runSurvey(openDetail(list, 0)); // "Export columns" comes before "Question types"
        List<QuestionView> questions = findAll(shownPage(survey), QuestionView.class);
        // The first page holds all eight question views checked below.
        assertEquals(8, questions.size());
        choose(survey, "None of these"); // numbered 0
        choose(survey, "Red");
        List<Grid> grids = findAll(shownPage(survey), Grid.class);
        cell(grids.get(0), 0, 1);
        cell(grids.get(0), 1, 0);
        // The write-in text holds a comma and quotes, so both the CSV quoting and the fields
        // parser are exercised.
        findAll(grids.get(0), EditText.class).get(0).setText("Car, \"red\"");
        cell(grids.get(1), 0, 1);
        nextPage(survey);
        assertEquals("\"1\"", new JSONObject(TestSupport.query("S18", "SELECT Q1 FROM smp_export")).getString("CSV_DATAVALUES"));

        // as answered; unanswered; and records missing or several, a text with quotes
        Result odd = new Result("Q", 0);
        Record quoted = new Record();
        quoted.setValue("1");
        quoted.setText("a \"b\"");
        Records one = new Records();
        one.add(quoted);
        // odd holds one empty Records and the same one-record Records twice, with a quoted text,
        // whatever the question's type.
        odd.add(new Records());
        odd.add(one);
        odd.add(one);
        for (QuestionView question : questions) {
            // Each question is checked three ways: with its own answer from getRe, with a fresh
            // empty Result of its id and type, and with odd.
            assertExportAgrees(question, question.getRe());
            assertExportAgrees(question, new Result(question.getQuestionId(), question.getQuestionType()));
            assertExportAgrees(question, odd);
        }
    }

    /** Takes or chooses a photo, the survey stopped while the other app runs; app gives the result data. */
    private static void photo(ActivityController<SmpSurvey> run, int button, Function<Intent, Intent> app) {
        SmpSurvey survey = run.get();
        // Clicks the UploadImage button whose text is the given string, then takes the intent the
        // survey started for a result.
        findText(view(survey, UploadImage.class), survey.getString(button)).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(survey).getNextStartedActivityForResult();
        // The survey is paused and stopped before the result arrives and restarted afterwards, so
        // the result is delivered while the activity is stopped.
        run.pause().stop();
        // The app function sees the asked intent and returns the result data, which is null for
        // the camera.
        shadowOf(survey).receiveResult(asked.intent, Activity.RESULT_OK, app.apply(asked.intent));
        run.restart().resume();
        idle(500);
    }

    private static void writeImage(Uri uri, int width, int height, Bitmap.CompressFormat format) {
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            // Writes a blank bitmap of the given size at quality 90 through the content resolver,
            // so only the size and format matter to the checks.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        } catch (IOException e) {
            // Rethrown unchecked so the helper can be called inside the Function lambdas below.
            throw new RuntimeException(e);
        }
    }

    private static void assertShown(SmpSurvey survey, String path, int width, int height) {
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(path);
        // Both the saved file and the bitmap in the question's ImageView must have the expected
        // size.
        assertEquals(width + "x" + height, saved.getWidth() + "x" + saved.getHeight());
        ImageView shown = findAll(view(survey, UploadImage.class), ImageView.class).get(0);
        assertEquals(width, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromCameraAndGalleryUploaded() throws Exception {
        SmpSurveyDetail detail = openDetail(list, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        detail.findViewById(R.id.runSurvey).performClick();
        // The survey is built through its own controller from the detail screen's started intent,
        // so photo() can pause, stop and restart it.
        ActivityController<SmpSurvey> run = Robolectric.buildActivity(SmpSurvey.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        SmpSurvey survey = showSurvey(run.get());
        toPhotoPage(survey);

        // the camera writes the photo where the app asked it to
        photo(run, R.string.takePhoto, asked -> {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // The camera returns null data, and the picture exists only at the EXTRA_OUTPUT Uri,
            // as a 40 by 30 JPEG.
            writeImage(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 40, 30, Bitmap.CompressFormat.JPEG);
            return null;
        });
        String id = survey.getResultSet().getAnswerId();
        // The answer id names both the answer's folder and the file, id_Q5.jpg, under its result
        // folder.
        String photo = FileSys.getSurveyFolder("S2") + id + "/result/" + id + "_Q5.jpg";
        assertShown(survey, photo, 40, 30);

        // the gallery returns a media Uri whose DATA column is the picture's path
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writeImage(Uri.fromFile(picked), 20, 50, Bitmap.CompressFormat.PNG);
        // Answers any query on the media authority with one row whose DATA column is the picked
        // file's path.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                assertEquals(MediaStore.Images.Media.DATA, columns[0]);
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[]{picked.getPath()});
                return cursor;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        photo(run, R.string.choosePhoto, asked -> {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // Only the Uri comes back, and the survey resolves it through the provider registered
            // above.
            return new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        });
        // The chosen 20 by 50 PNG now sits at the same .jpg path and replaces the camera photo.
        assertShown(survey, photo, 20, 50);
        nextPage(survey);
        assertEquals(4, survey.getCurrentIndex());
        // Q5 exports only the file name.
        assertEquals("\"" + id + "_Q5.jpg\"", csv("Q5"));

        detail = quit(survey, 0);
        detail.findViewById(R.id.respondentTab).performClick();
        idle(500);
        ((RecyclerView) detail.findViewById(R.id.respondentListView)).getChildAt(0).performClick();
        detail.findViewById(R.id.uploadRespondent).performClick();
        // The upload lands under the server's uploads folder, by survey and answer id, and must
        // have the local file's length.
        File uploaded = new File(SERVER_DATA + "/uploads/S2/" + id + "/" + id + "_Q5.jpg");
        waitFor(uploaded::exists);
        assertEquals(new File(photo).length(), uploaded.length());
    }

    /** The texts the WebViews under root were last given. */
    private static String webText(View root) {
        StringBuilder text = new StringBuilder();
        for (WebView web : findAll(root, WebView.class)) {
            // WebViews never given data are skipped; each other one adds its last data, in view
            // order.
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                text.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
            }
        }
        return text.toString();
    }

    @Test
    public void timeStampInformationUnsupportedAndThanks() throws Exception {
        SmpSurvey survey = runSurvey(openDetail(list, 0));
        toPhotoPage(survey);
        // Four digits, then two-digit month, day, hours, minutes and seconds, with dashes, a space
        // and colons between them.
        String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        assertTrue(csv("Q4"), csv("Q4").matches("\"" + time + "\""));
        // The same stamp is kept as TEXT in the question's temporary result JSON.
        assertTrue(query("SELECT result_json FROM smp_temp_results WHERE question_id = 'Q4'")
                .matches(".*\"TEXT\":\"" + time + "\".*"));

        nextPage(survey);
        assertEquals(4, survey.getCurrentIndex());
        assertTrue(webText(view(survey, Information.class)).contains("One more page follows."));
        nextPage(survey);
        assertEquals(5, survey.getCurrentIndex());
        assertTrue(webText(view(survey, UnsupportedQuestion.class)).contains("a type the app does not know"));
        nextPage(survey);
        // After the page with the unsupported type, the next turn lands on index 12, the finished
        // page, whose next button is hidden.
        assertEquals(12, survey.getCurrentIndex());
        View root = survey.getWindow().getDecorView();
        assertNotNull(findText(root, survey.getString(R.string.surveyFinished)));
        assertEquals(View.INVISIBLE, survey.findViewById(R.id.next).getVisibility());
        // Going back to the survey opens the detail screen for S2.
        findText(root, survey.getString(R.string.backToSurvey)).performClick();
        assertEquals("S2", next(survey, SmpSurveyDetail.class).getIntent().getStringExtra("SURVEY_ID"));
    }
}
