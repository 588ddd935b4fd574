/*
 * Answers survey S4 page by page and checks what is shown, which flags smp_questions sets, and
 * what smp_export and the result tables hold. runS4 runs before every case: it starts the server,
 * loads the list, downloads DEMO4 and runs it from the first detail row, leaving it in survey.
 * shown() reduces the current page to one line per visible, non-logic question, so assertions
 * compare text rather than views. runInstead swaps in another demo for the cases that need one,
 * while the SQL helpers always query S4's file.
 */
package com.lanvolia.android.smpv9;

import static com.lanvolia.android.smpv9.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.ui.ScoreBox;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.sqllite.Report;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.resultset.Record;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The hidden logic questions of survey S4 (stubs/surveys/S4/survey.sql, its header maps the pages)
 * as a respondent meets them: gates, free jump, loop, pipe, compute and recode, report. One case
 * pipes and recodes the score boxes of survey S14B (code DEMO14B).
 */
@RunWith(RobolectricTestRunner.class)
public class LogicTest {
    private static final int THANKS = 40; // 20 pages

    private SmpSurvey survey;
    private SmpSurveyList list;

    @Before
    public void runS4() throws Exception {
        startServer();
        list = startList().get();
        waitForJobs(list);
        download(list, "DEMO4");
        survey = runSurvey(openDetail(list, 0));
    }

    /** One line per question shown on the current page: its id and its text as loaded. */
    private String shown() {
        StringBuilder lines = new StringBuilder();
        for (QuestionView qv : shownPage(survey).getQuestions()) {
            // Logic questions and hidden questions are left out, so gates, computes and recodes
            // never appear in the lines.
            if (qv.isShown() && !qv.isLogicType()) {
                lines.append(qv.getQuestionId());
                for (WebView web : findAll(qv, WebView.class)) {
                    // A WebView that never loaded anything has no load data, which is read as
                    // empty.
                    String html = shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                            : shadowOf(web).getLastLoadDataWithBaseURL().data;
                    if (!html.isEmpty() && !html.startsWith("<div")) { // the warning view is a div
                        lines.append(' ').append(html);
                    }
                }
                lines.append('\n');
            }
        }
        return lines.toString();
    }

    /**
     * Checks these options on the current page and taps Next. (TestSupport.choose searches the
     * whole window, where the pages beside the current one hold options of the same text.)
     */
    private void answer(String... options) {
        for (String text : options) {
            option(shownPage(survey), text).performClick();
        }
        // One idle after all the clicks lets them settle before Next checks the page.
        idle(100);
        nextPage(survey);
    }

    /**
     * Downloads the survey of this code (its survey.sql header maps the pages) and runs the one of
     * this title in place of S4.
     */
    private void runInstead(String code, String title) {
        list = startList().get(); // the app started again
        waitForJobs(list);
        download(list, code);
        RecyclerView rows = list.findViewById(R.id.surveyListView);
        // If no row has the title, survey stays S4 and the assertion below fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findText(rows.getChildAt(i), title) != null) {
                survey = runSurvey(openDetail(list, i));
            }
        }
        assertNotEquals("S4", survey.getSurveyId());
    }

    private void back() {
        survey.findViewById(R.id.goback).performClick();
        idle(500);
    }

    private static String sql(String sql, String... args) {
        return query("S4", sql, args);
    }

    private static String flag(String column, String questionId) {
        // Returns one column of the question's smp_questions row as text, such as skipped or
        // removed, where 1 means set.
        return sql("SELECT " + column + " FROM smp_questions WHERE question_id=?", questionId);
    }

    private static String exported(String questionId, String key) throws Exception {
        // The id is double-quoted as a column name because loop copies such as Q5A--1 contain
        // dashes; key picks a field such as CSV_DATAVALUES.
        return new JSONObject(sql("SELECT \"" + questionId + "\" FROM smp_export")).getString(key);
    }

    @Test
    public void gatesJumpAndScreenOutOnAnAnswer() {
        answer("Yes");
        answer("Dog"); // Q2 answered and exported
        back();
        // Two backs return to Q1, so the same respondent can answer it differently.
        back();
        answer("No"); // G1: no pet jumps to Q3, past Q2
        assertTrue(shown(), shown().startsWith("Q3 Would you like a pet?"));
        assertEquals("1", flag("skipped", "Q2"));
        // Q2's earlier export is cleared once the gate skips it.
        assertNull(sql("SELECT Q2 FROM smp_export"));
        answer("No"); // G2: screened out
        assertEquals(THANKS, survey.getCurrentIndex());
        // Screening out sets both status and COMPLETE to 1.
        assertEquals("1", sql("SELECT status FROM answerinfo"));
        assertEquals("1", sql("SELECT COMPLETE FROM smp_export"));
    }

    @Test
    public void freeJumpPassesOverQ3() {
        answer("Yes");
        answer("Dog");
        answer("Under five"); // Q5G--1 hides Q5B--1, then F1 jumps past Q3 and G2
        assertTrue(shown(), shown().startsWith("Q4 "));
        assertEquals(16, survey.getCurrentIndex());
        assertEquals("1", flag("skipped", "Q3"));
    }

    @Test
    public void loopRepeatsItsGroupForEachChosenPet() {
        answer("Yes"); // G1 goes on to Q2
        assertTrue(shown(), shown().startsWith("Q2 Which pets"));
        answer("Dog", "Fish");
        // Copy suffixes follow option positions, Dog 1 and Fish 3, so the unchosen Cat's copies
        // are the --2 ones.
        assertEquals("Q5A--1 How old is your <label id=L1>Dog</label>?\n", shown());
        answer("Under five"); // Q5G--1 hides the rest of Dog's pass; Cat's pass is removed
        assertEquals("Q5A--3 How old is your <label id=L1>Fish</label>?\n", shown());
        assertEquals("1", flag("skipped", "Q5B--1"));
        assertEquals("1", flag("removed", "Q5A--2"));
        answer("Five or more"); // not hidden
        assertEquals("Q5B--3 Is your <label id=L1>Fish</label> vaccinated?\n", shown());
    }

    @Test
    public void computeAndRecodeCountTheAnswers() throws Exception {
        answer("Yes");
        answer("Dog", "Fish");
        answer("Under five");
        answer("Under five");
        // C1 has counted two pets for the page text, and C2 recodes that 2 into Several pets.
        assertTrue(shown(), shown().contains("You have <label id=VALUES>2</label> pets."));
        assertEquals("\"Several pets\"", exported("C2", "CSV_DATALABELS"));
        assertEquals("\"2\"", exported("C2", "CSV_DATAVALUES"));

        back(); // over C1, which takes its sum back
        assertTrue(shown(), shown().startsWith("Q5A--3 "));
        answer("Under five");
        // Answering again still shows 2, not 4, so the compute does not add twice.
        assertTrue(shown(), shown().contains("You have <label id=VALUES>2</label> pets."));

        answer("Acme", "Bolt", "Dune"); // C3 sums into the second global
        assertTrue(shown(), shown().startsWith("Q6 Which of the <label id=VALUES>3</label> brands"));
    }

    @Test
    public void computeTakesItsSumBackAfterItsAnswerIsRead() {
        answer("Yes");
        answer("Dog", "Fish");
        answer("Under five");
        answer("Under five");
        survey.getQuestionView("C1").getSelectedOptions(); // as a gate or a text reading C1 does
        // Both rounds of back and forward after the read must still show 2.
        for (int pass = 0; pass < 2; pass++) {
            back(); // over C1, which takes its sum back
            answer("Under five");
            assertTrue(shown(), shown().contains("You have <label id=VALUES>2</label> pets."));
        }
    }

    @Test
    public void logicThatMatchesNoAnswerGoesOn() {
        runInstead("DEMO14", "Logic faults demo");
        answer("Yes"); // the gates, the loop and the recode of pages 1 and 2 run
        assertNull(shownDialog()); // G1 compares two globals that both exist
        assertTrue(shown(), shown().startsWith("Q2 Which pet would")); // G3: neither "or" expression holds
        assertTrue(survey.getQuestionView("X").getSelectedOptions().isEmpty()); // nor X's
        answer("Cat");
        answer("Yes");
        nextPage(survey); // S12
        assertTrue(shown(), shown().startsWith("Z--1 ")); // the loop's copy for Q1's "Yes"
    }

    @Test
    public void aContinuedAnswerKeepsBothGlobals() {
        answer("Yes");
        answer("Dog", "Fish");
        answer("Under five");
        answer("Under five");
        survey = continueSuspended(quit(survey, 0));
        SurveyDao file = new SurveyDao(FileSys.getSmpFile("S4"));
        // The continued run's end time matches the elapsedTime stored in answerinfo, read through
        // a separate dao that is then recycled.
        assertEquals(file.getAnswerInfo(survey.getAnswerId()).getElapsedTime(), survey.getResultSet().getEndTime());
        file.onRecycle();
        // Both globals survive continuing: the pet count still shows 2, and C3 still sums into the
        // second global.
        assertTrue(shown(), shown().contains("You have <label id=VALUES>2</label> pets."));
        answer("Acme", "Bolt", "Dune");
        assertTrue(shown(), shown().startsWith("Q6 Which of the <label id=VALUES>3</label> brands"));
    }

    @Test
    public void pipeOffersTheBrandsCheckedBefore() throws Exception {
        answer("No");
        answer("Yes");
        answer("Acme", "Crest");
        List<QuestionView> questions = shownPage(survey).getQuestions();
        assertEquals("Q6", questions.get(0).getQuestionId()); // piped from P1
        assertEquals("Q7", questions.get(1).getQuestionId()); // PIPING Q4
        for (QuestionView qv : questions) {
            // Each piped question offers exactly the two brands checked on Q4.
            assertEquals(2, findAll(qv, CompoundButton.class).size());
            assertNotNull(findText(qv, "Acme"));
            assertNotNull(findText(qv, "Crest"));
        }
        assertTrue(shown(), shown().contains("Q7 Which of <label id=P1>Acme,&nbsp;Crest</label> have you"));
        SurveyDao dao = new SurveyDao(FileSys.getSmpFile("S4"));
        List<Record> saved = dao.getResult("P1").getRecords().getRecords();
        dao.onRecycle();
        // P1 saves option numbers 1 and 3 (Acme and Crest), exported as the flags 1,0,1,0 with
        // labels only for the checked options.
        assertEquals("1 3", saved.get(0).getValue() + " " + saved.get(1).getValue());
        assertEquals("\"1\",\"0\",\"1\",\"0\"", exported("P1", "CSV_DATAVALUES"));
        assertEquals("\"Acme\",\"\",\"Crest\",\"\"", exported("P1", "CSV_DATALABELS"));
    }

    @Test
    public void pipesAndRecodesCompareScoreBoxesEmptyOrWithDecimals() {
        runInstead("DEMO14B", "Bound and score demo");
        for (int i = 0; i < 3; i++) {
            nextPage(survey);
        }
        // Q5: Price left empty, Quality 7.5; P1 pipes what beats the empty Price or 5, and the
        // option for Q4 (shops) left unanswered
        ScoreBox quality = shownPage(survey).getQuestions().get(0).getBoxs().get(1);
        findAll(quality, EditText.class).get(0).setText("7.5");
        nextPage(survey);
        assertEquals(5, survey.getCurrentIndex());
        // R1 recodes neither on the empty Price nor on a comparison with it
        assertEquals("Good quality", survey.getQuestionView("R1").getSelectedOptions().get(0).getText());
        QuestionView q6 = shownPage(survey).getQuestions().get(1);
        assertEquals(3, findAll(q6, CompoundButton.class).size());
        assertNotNull(findText(q6, "Quality"));
        assertNotNull(findText(q6, "Quality club"));
        assertNotNull(findText(q6, "No shop yet"));
        // P2's SELECTQUESTIONID names no question
        assertTrue(((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString()
                .contains(survey.getString(R.string.errorHead) + "P2"));
    }

    @Test
    public void reportCountsTheCompletedAnswerIntoTheTopline() {
        answer("No");
        answer("Yes");
        answer("Bolt");
        answer("Bolt");
        assertEquals(THANKS, survey.getCurrentIndex());
        SurveyDao dao = new SurveyDao(FileSys.getSmpFile("S4"));
        List<Report> rows = dao.groupToplineReportGroupByRecord("S4", "R1");
        assertEquals("Yes", rows.get(0).getRecord_text());
        assertEquals(3, rows.get(0).getComplete());
        // This answer's No on Q1 raised the second row from 5 to 6; the total of 9 counts every
        // completed answer in S4's file.
        assertEquals(6, rows.get(1).getComplete()); // Q1 "No", was 5
        assertEquals(9, dao.groupToplineReport("S4").get(0).getTotalComplete());
        dao.onRecycle();
    }
}
