/*
 * Robolectric tests that download a survey from the test server, then click options, type into
 * boxes and tap Next or Back. Each case checks the page index, the red warnings and what lands in
 * the survey's SQLite file. Every case goes through start(), which keeps the list and detail
 * screens in fields for later checks. The view helpers search only the shown page. lastRow and
 * exported read the file directly, so results are checked as stored rather than as displayed.
 * Short idle waits after clicks let posted UI work run before anything is asserted.
 */
package com.lanvolia.android.smpv9;

import static com.lanvolia.android.smpv9.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.ui.ImageOption;
import com.lanvolia.android.smpv9.ui.Radio;
import com.lanvolia.android.smpv9.ui.ScoreTotal;
import com.lanvolia.android.smpv9.ui.TogButton;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answering the sample survey S3 (code DEMO3) in SmpSurvey: its question views, navigation,
 * header and footer, embedded answers, theme, quitting and finishing. Pages: 0 Q1 radio list
 * (mandatory; write-in, screen-out and jump options), 1 Q2 toggle buttons, 2 Q3 drop-down, 3 Q4
 * multi select, 4 Q5 score, 5 Q6 radio list and Q7 multi select; the thanks page is at PAGES*2 = 12.
 * Two cases answer S14B (code DEMO14B): its questions bound to a data table, its score in columns.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {
    /**
     * Both finishing and screening out land on this index, so tests use it to tell that the survey
     * has ended.
     */
    private static final int THANKS = 12;
    private SmpSurveyList list;
    /**
     * Set by start(String); the finishing test reads the description from this detail screen after
     * answering.
     */
    private SmpSurveyDetail detail;

    /** Downloads S3 and runs it from its detail screen. */
    private SmpSurvey start() throws Exception {
        return start("DEMO3");
    }

    /** Downloads the survey of this code and runs it from its detail screen. */
    private SmpSurvey start(String code) throws Exception {
        // Each step waits on the one before: the list's background jobs are drained before a
        // download is requested, and the first row of the list is then opened and run.
        startServer();
        list = startList().get();
        waitForJobs(list);
        download(list, code);
        detail = openDetail(list, 0);
        return runSurvey(detail);
    }

    private static QuestionView question(SmpSurvey s) {
        // Returns only the first question of the shown page; page 5 holds two, so tests there use
        // getQuestions directly.
        return shownPage(s).getQuestions().get(0);
    }

    /** The button of the option labelled text on the shown page. */
    private static CompoundButton option(SmpSurvey s, String text) {
        return TestSupport.option(shownPage(s), text);
    }

    private static void pick(SmpSurvey s, String text) {
        option(s, text).performClick();
        // The idle lets work posted by the click, such as a jump or the unchecking of an exclusive
        // option, run before the test goes on.
        idle(100);
    }

    private static void type(SmpSurvey s, int box, String text) {
        // box counts the EditTexts in view order on the shown page; on the score page, 0 to 2 are
        // the score boxes and the last one is the total.
        findAll(shownPage(s), EditText.class).get(box).setText(text);
    }

    private static void back(SmpSurvey s) {
        s.findViewById(R.id.goback).performClick();
        // Waits 500 ms so that the page switch has run before callers read getCurrentIndex.
        idle(500);
    }

    private static String html(View webView) {
        // Reads the HTML last passed to loadDataWithBaseURL through the Robolectric shadow. A
        // WebView that never loaded has no such data, so this throws there; LogicTest's shown()
        // guards against that case.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    /** The warning of the shown question, once checked to be shown in red. */
    private static String warning(SmpSurvey s) {
        QuestionView q = question(s);
        // The assertion message is the HTML itself, so a failure shows what the point view held;
        // red is recognised by the inline colour prefix.
        assertTrue(html(q.pointView), html(q.pointView).startsWith("<div style=\"color: #FF0000;")
                && html(q.pointView).contains(q.warnText));
        return q.warnText;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The respondents' statuses on the detail screen. */
    private static List<String> statuses(SmpSurveyDetail d) {
        List<String> found = new ArrayList<>();
        // Collects only the completedStatus TextViews of the respondent rows. Sorting makes the
        // result independent of row order, so it reads Refused, Suspended, Terminated
        // alphabetically.
        for (TextView t : findAll(d.findViewById(R.id.respondentListView), TextView.class)) {
            if (t.getId() == R.id.completedStatus) {
                found.add(t.getText().toString());
            }
        }
        found.sort(null);
        return found;
    }

    private static SQLiteDatabase surveyFile() {
        // Opens the file read-write because one case rewrites survey_json through it; callers
        // close it with try-with-resources.
        return SQLiteDatabase.openDatabase(FileSys.getSmpFile("S3"), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The last row of the survey file's table, column by column. */
    private static Map<String, String> lastRow(String table) {
        Map<String, String> row = new HashMap<>();
        // Without ORDER BY, the last cursor row is taken as the newest answer, relying on
        // insertion order. moveToLast fails the test on an empty table.
        try (SQLiteDatabase db = surveyFile(); Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
            assertTrue(c.moveToLast());
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Every column is read as a string, so a NULL column maps to null, which lets a
                // case show that a skipped question was never exported.
                row.put(c.getColumnName(i), c.getString(i));
            }
        }
        return row;
    }

    /** The CSV and SPSS values that the export row holds for a question. */
    private static String exported(String questionId) throws Exception {
        // The question's column holds a JSON object. For example, Q1 with option 3 and the
        // write-in Hamster yields "3","Hamster" | 3,Hamster.
        JSONObject json = new JSONObject(lastRow("smp_export").get(questionId));
        return json.getString(SmpSurvey.CSV_DATAVALUES) + " | " + json.getString(SmpSurvey.SPSS_SPSSVALUES);
    }

    @Test
    public void singleSelectAsRadioListToggleButtonsAndDropDown() throws Exception {
        SmpSurvey s = start();
        // Choosing the write-in option and typing nothing makes Next stay on page 0 with the
        // answerNotNull warning.
        pick(s, "Other pet");
        nextPage(s);
        assertEquals(0, s.getCurrentIndex());
        assertEquals(s.getString(R.string.answerNotNull), warning(s));
        type(s, 0, "Hamster");
        nextPage(s);
        assertEquals(1, s.getCurrentIndex());

        for (String drink : new String[]{"Tea", "Coffee"}) {
            // A raw ACTION_DOWN on each label toggles its button. Touching Tea and then Coffee
            // leaves only Coffee checked, so the toggles allow a single choice.
            findText(shownPage(s), drink).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        List<TogButton> toggles = findAll(shownPage(s), TogButton.class);
        assertFalse(toggles.get(0).isChecked());
        assertTrue(toggles.get(1).isChecked());
        nextPage(s);

        Spinner spinner = findAll(shownPage(s), Spinner.class).get(0);
        spinner.performClick();
        idle(300);
        // The spinner's popup field is private, so reflection reaches its list in order to click
        // row 3. Choosing Elsewhere then shows the write-in box.
        Field popup = Spinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView rows = ((ListPopupWindow) popup.get(spinner)).getListView();
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        idle(100);
        assertEquals("Elsewhere", ((TextView) spinner.getSelectedView()).getText().toString());
        EditText other = findAll(shownPage(s), EditText.class).get(0);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.setText("Islands");
        nextPage(s);
        assertEquals(3, s.getCurrentIndex());

        // Each export pairs the option number with the write-in text; Q2 has no write-in, so its
        // second value is empty.
        assertEquals("\"3\",\"Hamster\" | 3,Hamster", exported("Q1"));
        assertEquals("\"2\",\"\" | 2,", exported("Q2"));
        assertEquals("\"3\",\"Islands\" | 3,Islands", exported("Q3"));
    }

    @Test
    public void toggleButtonsWithAHeadingAndBoundOptions() throws Exception {
        SmpSurvey s = start("DEMO17");
        nextPage(s);
        findText(shownPage(s), "Lake").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // the heading row, Lake, Hills, then the bound countries
        List<TogButton> toggles = findAll(shownPage(s), TogButton.class);
        // Index 3 is the first bound country. Clicking it unchecks Lake, so the fixed and bound
        // toggles share one selection.
        assertEquals("CH", toggles.get(3).getOptionId());
        assertTrue(toggles.get(1).isChecked());
        toggles.get(3).performClick();
        assertFalse(toggles.get(1).isChecked());
        assertTrue(toggles.get(3).isChecked());
        nextPage(s);
        assertEquals(4, s.getCurrentIndex());
        // The temporary result stores the option id CH, not its label.
        assertTrue(TestSupport.query("S17", "SELECT result_json FROM smp_temp_results WHERE question_id = 'Q2'")
                .contains("\"CH\""));
    }

    @Test
    public void optionJumpsOverPagesOrScreensOut() throws Exception {
        SmpSurvey s = start();
        pick(s, "Rather not say");
        nextPage(s);
        // Rather not say jumps from page 0 straight to page 5, and the skipped Q2 gets no export
        // value.
        assertEquals(5, s.getCurrentIndex());
        assertNull(lastRow("smp_export").get("Q2"));
        back(s);
        // Back follows the path actually taken, returning to page 0 rather than page 4.
        assertEquals(0, s.getCurrentIndex());

        pick(s, "No pet");
        nextPage(s);
        // No pet screens the respondent out: the survey goes to the thanks page, and the detail
        // screen counts one screened-out respondent.
        assertEquals(THANKS, s.getCurrentIndex());
        s.onBackPressed();
        SmpSurveyDetail d = next(s, SmpSurveyDetail.class);
        assertEquals("1", text(d, R.id.screenedOutVal));
        assertEquals(Arrays.asList(s.getString(R.string.screenedOut)), statuses(d));
    }

    @Test
    public void multiSelectLimitsAndExclusiveOption() throws Exception {
        SmpSurvey s = start();
        pick(s, "Cat");
        // With Cat chosen, three Nexts reach page 3, because the toggle and drop-down questions on
        // pages 1 and 2 let Next pass unanswered.
        for (int i = 0; i < 3; i++) {
            nextPage(s);
        }
        assertEquals(3, s.getCurrentIndex());
        pick(s, "Red");
        nextPage(s);
        // With one colour checked, the warning is moreThan + 1 + Options, so at least two are
        // needed.
        assertEquals(s.getString(R.string.moreThan) + 1 + s.getString(R.string.Options), warning(s));
        for (String colour : new String[]{"Green", "Blue", "Yellow"}) {
            pick(s, colour);
        }
        nextPage(s);
        // With four colours checked, the warning is lessThan + 4 + Options, and the page stays at
        // 3.
        assertEquals(s.getString(R.string.lessThan) + 4 + s.getString(R.string.Options), warning(s));
        assertEquals(3, s.getCurrentIndex());

        // No colour is exclusive: checking it clears every colour, and checking a colour
        // afterwards clears No colour.
        pick(s, "No colour");
        for (String colour : new String[]{"Red", "Green", "Blue", "Yellow"}) {
            assertFalse(colour, option(s, colour).isChecked());
        }
        pick(s, "Red");
        pick(s, "Blue");
        assertFalse(option(s, "No colour").isChecked());
        nextPage(s);
        assertEquals(4, s.getCurrentIndex());
        // Q4 exports one 0/1 flag per option in the order Red, Green, Blue, Yellow, No colour, so
        // Red plus Blue gives 1,0,1,0,0.
        assertEquals("\"1\",\"0\",\"1\",\"0\",\"0\" | 1,0,1,0,0", exported("Q4"));

        back(s);
        assertEquals(3, s.getCurrentIndex());
        // Going back restores the checked options from the saved answer.
        assertTrue(option(s, "Red").isChecked() && option(s, "Blue").isChecked());
    }

    @Test
    public void scoreRunningTotalSumAndLimits() throws Exception {
        SmpSurvey s = start();
        pick(s, "Cat");
        for (int i = 0; i < 4; i++) {
            nextPage(s);
        }
        assertEquals(4, s.getCurrentIndex());
        EditText total = findAll(findAll(shownPage(s), ScoreTotal.class).get(0), EditText.class).get(0);
        // The running total starts at 100.0 and shows what is left to share out.
        assertEquals("100.0", total.getText().toString());
        // the total styled with no font style given; a lone decimal point counts as 0
        findAll(shownPage(s), ScoreTotal.class).get(0).setAnswerAreaStyle(null, "serif", "20", "#993333");
        type(s, 0, ".");
        assertEquals("100.0", total.getText().toString());
        type(s, 0, "30");
        // Typing 30 leaves 100 - 30 = 70.0.
        assertEquals("70.0", total.getText().toString());
        nextPage(s);
        // Next is refused while 70 remains, because the boxes must add up to exactly 100.0.
        assertEquals(s.getString(R.string.equal) + "100.0", warning(s));
        type(s, 1, "70");
        nextPage(s);
        // With 30 + 70 the sum is right, but the equalOrLesser warning with 60.0 still blocks the
        // page; 59.5 in the same box is accepted below.
        assertEquals(s.getString(R.string.equalOrLesser) + "60.0", warning(s));
        assertEquals(4, s.getCurrentIndex());

        type(s, 1, "59.5");
        type(s, 2, "10.5");
        // 30 + 59.5 + 10.5 = 100, so the remaining total reads 0.0.
        assertEquals("0.0", total.getText().toString());
        nextPage(s);
        assertEquals(5, s.getCurrentIndex());
        // Exported scores carry one decimal place, so 30 becomes 30.0.
        assertEquals("\"30.0\",\"59.5\",\"10.5\" | 30.0,59.5,10.5", exported("Q5"));
    }

    @Test
    public void scoresComeBackOnBackAndOnContinuing() throws Exception {
        SmpSurvey s = start();
        pick(s, "Cat");
        for (int i = 0; i < 4; i++) {
            nextPage(s);
        }
        type(s, 0, "30");
        type(s, 1, "59.5");
        type(s, 2, "10.5");
        nextPage(s);
        back(s);
        assertEquals(4, s.getCurrentIndex());
        // Restored boxes show the text as typed (30, not 30.0), and the total box shows its
        // computed 0.0.
        assertEquals("[30, 59.5, 10.5, 0.0]", typed(s));

        // Quitting with choice 0 suspends the answer; continuing reopens the score page with the
        // same values and lets Next pass.
        s = continueSuspended(quit(s, 0));
        assertEquals(4, s.getCurrentIndex());
        assertEquals("[30, 59.5, 10.5, 0.0]", typed(s));
        nextPage(s);
        assertEquals(5, s.getCurrentIndex());
    }

    @Test
    public void scoreBoxesInColumnsWithoutDecimalsSetting() throws Exception {
        SmpSurvey s = start("DEMO14B"); // S14B
        for (int i = 0; i < 3; i++) {
            nextPage(s);
        }
        assertEquals(3, s.getCurrentIndex());
        // five boxes and the total in four columns, filled column by column: the total ends the
        // first row, in the last column
        ScoreTotal total = findAll(shownPage(s), ScoreTotal.class).get(0);
        TableRow row = (TableRow) total.getParent();
        assertEquals(0, ((TableLayout) row.getParent()).indexOfChild(row));
        assertEquals(3, row.indexOfChild(total));
        // no SCORE_DEC: whole numbers
        type(s, 0, "4");
        type(s, 2, "3");
        // The same 4 + 3 would show 7.0 under S3, which formats its totals with a decimal place.
        assertEquals("7", findAll(total, EditText.class).get(0).getText().toString());
    }

    @Test
    public void boundQuestionsFollowEveryEarlierAnswer() throws Exception {
        SmpSurvey s = start("DEMO14B"); // S14B
        pick(s, "France");
        nextPage(s);
        // The cities are bound to the chosen country: France shows Lyon but not Rome.
        assertNotNull(findText(shownPage(s), "Lyon"));
        assertNull(findText(shownPage(s), "Rome"));
        pick(s, "Paris");
        nextPage(s);
        // street and shops of Paris in France, not of all France
        assertNotNull(findText(shownPage(s), "Rue de Rivoli"));
        assertNull(findText(shownPage(s), "Rue de la Republique"));
        assertNotNull(findText(shownPage(s), "Bakery"));
        assertNull(findText(shownPage(s), "Bookshop"));
    }

    /** The texts of the boxes on the shown page. */
    private static String typed(SmpSurvey s) {
        // Includes the total box, so the score page yields four texts, such as [30, 59.5, 10.5,
        // 0.0].
        List<String> texts = new ArrayList<>();
        for (EditText box : findAll(shownPage(s), EditText.class)) {
            texts.add(box.getText().toString());
        }
        return texts.toString();
    }

    @Test
    public void multiSelectAfterASingleSelectOnItsPage() throws Exception {
        SmpSurvey s = start();
        pick(s, "Rather not say");
        nextPage(s);
        // Page 5 holds Q6 and Q7. pick searches the whole page, so Yes belongs to Q6 and Family to
        // Q7.
        assertEquals(2, shownPage(s).getQuestions().size());
        pick(s, "Yes");
        pick(s, "Family");
        nextPage(s);
        assertEquals(THANKS, s.getCurrentIndex());
        // Q6 exports its option number, while Q7 exports one flag per option.
        assertEquals("\"1\" | 1", exported("Q6"));
        assertEquals("\"0\",\"1\" | 0,1", exported("Q7"));
    }

    @Test
    public void nextChecksThePageAndBackFollowsTheSurvey() throws Exception {
        SmpSurvey s = start();
        nextPage(s);
        assertEquals(0, s.getCurrentIndex());
        // Next with nothing checked stays on page 0 with the selectAnswer warning.
        assertEquals(s.getString(R.string.selectAnswer), warning(s));
        pick(s, "Cat");
        nextPage(s);
        assertEquals(1, s.getCurrentIndex());
        // The back button is shown once the survey is past page 0.
        assertEquals(View.VISIBLE, s.findViewById(R.id.goback).getVisibility());
        back(s);
        assertEquals(0, s.getCurrentIndex());
        assertTrue(option(s, "Cat").isChecked());
        // the back button's move stays a move back: its checks are relaxed and nothing exported
        assertTrue(s.isSaveExitOrBack());
        nextPage(s);
        assertEquals(1, s.getCurrentIndex());
        // A Next clears the flag that Back set.
        assertFalse(s.isSaveExitOrBack());
        back(s);

        SmpSurveyDetail d = quit(s, 0);
        // Suspending mid-survey marks the export row's COMPLETE column as 200.
        assertEquals("200", lastRow("smp_export").get(SmpSurvey.COMPLETE));
        try (SQLiteDatabase db = surveyFile()) {
            // Turning every "enable" in the stored survey JSON into "disable" hides the back
            // button on the next run, and a click on it leaves the index at 1.
            db.execSQL("UPDATE smp_survey SET survey_json = replace(survey_json, ?, ?)",
                    new Object[]{"\"enable\"", "\"disable\""});
        }
        s = runSurvey(d);
        pick(s, "Cat");
        nextPage(s);
        assertEquals(View.INVISIBLE, s.findViewById(R.id.goback).getVisibility());
        back(s);
        assertEquals(1, s.getCurrentIndex());
    }

    @Test
    public void pageHeaderFooterAndEmbeddedAnswer() throws Exception {
        SmpSurvey s = start();
        // PageView gives its header WebView the id 1 and its footer the id 2
        assertTrue(html(shownPage(s).findViewById(1)).contains("<center><b>Answer demo</b></center>"));
        assertTrue(html(shownPage(s).findViewById(2)).contains("<center>Thank you for your time</center>"));
        pick(s, "Other pet");
        type(s, 0, "Hamster");
        nextPage(s);
        // The Q2 text pipes Q1's write-in into a label carrying Q1's id. After going back and
        // choosing Dog, the label shows Dog instead.
        assertTrue(html(findAll(question(s), WebView.class).get(0))
                .contains(">Tea or coffee for the <label id=\"Q1\">Hamster</label> owner?<"));
        back(s);
        pick(s, "Dog");
        nextPage(s);
        assertTrue(html(findAll(question(s), WebView.class).get(0)).contains("<label id=\"Q1\">Dog</label>"));
    }

    @Test
    public void themeStylesThePages() throws Exception {
        SmpSurvey s = start();
        // The header, the question text and the option labels each take their own colour, font
        // family and size from the theme.
        assertTrue(html(shownPage(s).findViewById(1)).startsWith(
                "<div style=\"color: #006600;font-weight:bold;\"><font style=\"font-family: monospace;\" size=\"22\">"));
        assertEquals("<div style=\"color: #336699;font-weight:bold;\"><font style=\"font-family: serif;\" size=\"20\">"
                + "Which pet do you have?</font></div>", html(findAll(question(s), WebView.class).get(0)));
        assertEquals(Color.parseColor("#993333"), findText(shownPage(s), "Cat").getCurrentTextColor());

        // a rich option takes the font family, a heading row has no button and no type
        ValueObject rich = new ValueObject("OPTION");
        rich.putSingleValue("TYPE", "rich");
        rich.putSingleValue("HTML", "Fish");
        // The option is built apart from any page, from a ValueObject whose TYPE is rich, with its
        // HTML shown in a WebView.
        ImageOption option = new ImageOption(s, question(s), rich, 100, 50);
        option.setAnswerAreaStyle("bold", "serif", "20", "#993333");
        assertTrue(html(option.getWebView()), html(option.getWebView()).contains("font-family: serif;"));
        ValueObject heading = new ValueObject("HEADING");
        heading.putSingleValue("TEXT", "Pets");
        Radio row = new Radio(s, question(s), heading, 100, 50, "left");
        // setEnabled on a heading row, which has no button, runs without failing.
        row.setEnabled(false);
        assertFalse(row.isText());
    }

    @Test
    public void quitSuspendsRefusesOrTerminates() throws Exception {
        SmpSurvey s = start();
        pick(s, "Dog");
        for (int i = 0; i < 3; i++) {
            nextPage(s);
        }
        pick(s, "Red");
        pick(s, "Blue");
        s.findViewById(R.id.quit).performClick();
        idle(100);
        // The quit dialog offers three choices, and quit(s, i) picks by index: 0 suspends, 1
        // refuses and 2 terminates.
        assertArrayEquals(new CharSequence[]{"Suspend", "Refuse", "Terminate"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        SmpSurveyDetail d = quit(s, 0);
        assertEquals(Arrays.asList("Suspended"), statuses(d));
        // Each runSurvey from the detail screen starts a new respondent, so the three quits leave
        // three statuses.
        d = quit(runSurvey(d), 1);
        d = quit(runSurvey(d), 2);
        assertEquals(Arrays.asList("Refused", "Suspended", "Terminated"), statuses(d));
        // The per-status counters on the detail screen, joined by spaces.
        assertEquals("1 1 1", text(d, R.id.suspendedVal) + " " + text(d, R.id.refusedVal) + " "
                + text(d, R.id.terminatedVal));

        // the suspended answer goes on where it stopped, with its answers
        s = continueSuspended(d);
        // Continuing resumes on page 3 with Red and Blue still checked.
        assertEquals(3, s.getCurrentIndex());
        assertTrue(option(s, "Red").isChecked() && option(s, "Blue").isChecked());
        pick(s, "Green");

        // the back key saves the shown page, though the pages were built from page 3 on
        s.onBackPressed();
        idle(100);
        AlertDialog ask = (AlertDialog) shownDialog();
        assertEquals(s.getString(R.string.confirmDiscardSurvey),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Confirming the discard still keeps the suspended answer: no status is added and the new
        // Green choice is saved.
        click(ask, DialogInterface.BUTTON_POSITIVE);
        idle(100);
        d = next(s, SmpSurveyDetail.class);
        assertEquals(Arrays.asList("Refused", "Suspended", "Terminated"), statuses(d));
        assertEquals("1", text(d, R.id.suspendedVal));
        assertTrue(option(continueSuspended(d), "Green").isChecked());
    }

    @Test
    public void aLocationFixFillsOnlyTheExportRowOfItsAnswer() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locations.getAllProviders()) {
            // Every provider is switched off first, so the first answer is recorded without a fix.
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        SmpSurveyDetail d = quit(start(), 0);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.25);
        shadowOf(locations).simulateLocation(fix);
        // an answer's export row is found by the second it started
        Thread.sleep(1000);
        quit(runSurvey(d), 0);

        List<String> found = new ArrayList<>();
        try (SQLiteDatabase db = surveyFile();
             Cursor c = db.rawQuery("SELECT LATITUDE, LONGITUDE FROM smp_export", null)) {
            while (c.moveToNext()) {
                found.add(c.getString(0) + " " + c.getString(1));
            }
        }
        // Only the answer started after the fix gets coordinates. The first row holds empty
        // strings, since NULLs would print as null.
        assertEquals("[ , 52.5 13.25]", found.toString());
    }

    @Test
    public void finishingSavesTheAnswerAsComplete() throws Exception {
        SmpSurvey s = start();
        // the survey's DESCRIPTION, not its LANGUAGE parameter
        assertEquals("Single, multi and score questions.", text(detail, R.id.description));
        pick(s, "Rather not say");
        nextPage(s);
        pick(s, "Yes");
        nextPage(s);
        assertEquals(THANKS, s.getCurrentIndex());

        Map<String, String> answer = lastRow("answerinfo");
        // A finished answer has status 0 in answerinfo and COMPLETE 0 in the export, unlike the
        // 200 of a suspended one.
        assertEquals("0", answer.get("status"));
        assertEquals("0", lastRow("smp_export").get(SmpSurvey.COMPLETE));
        // Rather not say is Q1's option 5, with no write-in.
        assertEquals("\"5\",\"\" | 5,", exported("Q1"));
        assertEquals("\"1\" | 1", exported("Q6"));
        // The answer's result set is also written to a UTF-8 JSON text file, named by the
        // answerinfo _id, in the survey folder.
        File result = new File(FileSys.getSurveyFolder("S3") + answer.get("_id") + ".txt");
        JSONObject set = new JSONObject(new String(Files.readAllBytes(result.toPath()), "UTF-8"));
        // The file holds an INVALID flag of 0.
        assertTrue(set.toString(), set.toString().contains("{\"INVALID\":\"0\"}"));

        s.onBackPressed();
        SmpSurveyDetail d = next(s, SmpSurveyDetail.class);
        assertEquals("1", text(d, R.id.completedVal));
        assertEquals(Arrays.asList("Complete"), statuses(d));
        // A fresh list screen shows the completed count once its jobs have run.
        list = startList().get();
        waitForJobs(list);
        assertEquals("1 complete", text(list, R.id.itemComplete));
    }
}
