/*
 * Drives the survey detail screen end to end, starting from a list where DEMO5 has been downloaded
 * as survey S5 in row 0. The helpers act as a user would: they open the detail screen, answer or
 * suspend S5 through SmpSurvey, switch to the respondent tab and press dialog buttons. After each
 * step they run the main looper so that posted work completes. The tests check results on screen
 * and also in the answer table of S5's own survey file, which answers() reads fresh each time.
 */
package com.lanvolia.android.smpv9;

import static com.lanvolia.android.smpv9.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.util.SurveyUtil;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.AnswerInfo;
import com.lanvolia.android.wrap.SurveyLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The survey detail screen (SmpSurveyDetail) and its two tabs, on sample survey S5 (DEMO5). */
@RunWith(RobolectricTestRunner.class)
public class SurveyDetailTest {
    /**
     * The list activity built before each test; every helper that opens the detail screen taps its
     * row 0.
     */
    private SmpSurveyList list;

    /**
     * Runs before every test; download returns only after the job worker has finished, so S5's
     * survey file already exists when the test body starts.
     */
    @Before
    public void downloadS5() throws Exception {
        startServer();
        list = startList().get();
        waitForJobs(list);
        download(list, "DEMO5");
    }

    /**
     * Casts to TextView, so the id must name a TextView under root: any other view throws
     * ClassCastException, and an absent id throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view of the window, so ids outside the content view are found too.
     */
    private static String text(SmpSurveyDetail detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }

    private static RecyclerView rows(SmpSurveyDetail detail) {
        return detail.findViewById(R.id.respondentListView);
    }

    /**
     * A row counts as selected only when its selected mark is visible and its blank mark is not,
     * so a row showing both marks fails both the selected and the unselected checks.
     */
    private static boolean selected(View row) {
        return row.findViewById(R.id.selected).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.blank).getVisibility() != View.VISIBLE;
    }

    /** Types word into the DELETE box of the dialog the button opens, and taps its positive button. */
    private static void confirm(SmpSurveyDetail detail, int button, String word) {
        detail.findViewById(button).performClick();
        // The dialog opens on the click, so the looper must run before shownDialog can find it; if
        // no dialog is showing, shownDialog returns null and the next line throws.
        idle(300);
        Dialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.confirmBox)).setText(word);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void press(Dialog dialog, int which) {
        // click already idles for zero time; the extra 300 ms lets a follow-up dialog or list
        // refresh posted by the button appear.
        click(dialog, which);
        idle(300);
    }

    private static String title(Dialog dialog) {
        // Casts to the platform AlertDialog, so this works only on android.app dialogs; a
        // support-library dialog throws ClassCastException.
        return shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    /** Answers S5 to its end (Yes, Tea): a complete answer; returns the detail screen. */
    private static SmpSurveyDetail complete(SmpSurveyDetail detail) {
        // The first nextPage moves from page 1 to page 2, and the second moves past the last page;
        // back then leaves the survey, and next builds the detail screen it started, asserting its
        // class.
        SmpSurvey survey = runSurvey(detail);
        choose(survey, "Yes");
        nextPage(survey);
        choose(survey, "Tea");
        nextPage(survey);
        survey.onBackPressed();
        return next(survey, SmpSurveyDetail.class);
    }

    /** Answers No on page 1 and suspends on page 2; returns the detail screen. */
    private static SmpSurveyDetail suspend(SmpSurveyDetail detail) {
        SmpSurvey survey = runSurvey(detail);
        choose(survey, "No");
        nextPage(survey);
        // Choice 0 of the quit dialog suspends, so this answer stays in the file with page 2
        // reached and No chosen.
        return quit(survey, 0);
    }

    private static SmpSurveyDetail respondentTab(SmpSurveyDetail detail) {
        // The tab click moves the pager, so 500 ms of looper time pass before the tab's views are
        // read.
        detail.findViewById(R.id.respondentTab).performClick();
        idle(500);
        return detail;
    }

    private static List<AnswerInfo> answers() {
        // Opens S5's survey file with a new SurveyDao on every call, so it sees what the screen
        // has just written; the tests rely on this file order matching the row order of the
        // respondent list.
        return new SurveyDao(FileSys.getSmpFile("S5")).answerList();
    }

    @Test
    public void openShowsTheSurveyInformation() {
        // Rewrites S5's counters in the app database before the detail screen opens, so the screen
        // must read them when it opens.
        SurveyDao dao = new SurveyDao(list);
        SurveyLite counts = dao.getSurveyLite("S5");
        counts.setComplete(2);
        counts.setAlltime(130);
        counts.setRefuse(3);
        counts.setSuspend(4);
        counts.setTerminate(5);
        counts.setScreen_out(6);
        dao.add(counts);

        SmpSurveyDetail detail = openDetail(list, 0);
        assertEquals("Short survey", text(detail, R.id.itemTitle));
        assertEquals("Two select pages.", text(detail, R.id.description));
        assertEquals("N/A", text(detail, R.id.client));
        assertEquals("N/A", text(detail, R.id.projectManager));
        assertEquals("2024-07-01", text(detail, R.id.commencementDate));
        assertEquals("JOB-0005", text(detail, R.id.jobNo));
        assertEquals("2", text(detail, R.id.completedVal));
        assertEquals("3", text(detail, R.id.refusedVal));
        assertEquals("4", text(detail, R.id.suspendedVal));
        assertEquals("5", text(detail, R.id.terminatedVal));
        assertEquals("6", text(detail, R.id.screenedOutVal));
        // The average is alltime over complete, 130 / 2 = 65, formatted by the same SurveyUtil
        // method the screen uses.
        assertEquals(SurveyUtil.getFormatCost(65L), text(detail, R.id.averageTimeVal));
    }

    @Test
    public void openKeepsAnAnswerItCannotImport() {
        // Suspending once leaves exactly one answer in S5's survey file.
        SmpSurveyDetail detail = suspend(openDetail(list, 0));
        SurveyDao app = new SurveyDao(list); // an answer kept in the app database, as before
        app.addOrUpdateAnswerInfo(answers().get(0)); // its id already in the survey file
        // Leaving and reopening the screen runs its import on open; an answer whose id is already
        // in the file must stay in the app database and must not be added to the file a second
        // time.
        detail.findViewById(R.id.exitDetailButton).performClick();
        respondentTab(openDetail(list, 0));
        assertEquals(1, app.answerList("S5").size());
        assertEquals(1, answers().size());
    }

    @Test
    public void tabsSwapTheButtons() {
        SmpSurveyDetail detail = respondentTab(openDetail(list, 0));
        ViewPager pager = detail.findViewById(R.id.detailViewPager);
        View run = detail.findViewById(R.id.runSurvey), upload = detail.findViewById(R.id.uploadRespondent),
                delete = detail.findViewById(R.id.deleteRespondent);
        // Pager index 1 is the respondent tab and index 0 the survey tab; the run button and the
        // upload and delete buttons change clickability with the tab, and upload is also hidden on
        // the survey tab.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(run.isClickable());
        assertTrue(upload.isClickable() && delete.isClickable() && upload.getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.surveyTab).performClick();
        idle(500);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(run.isClickable());
        assertFalse(upload.isClickable() || delete.isClickable());
        assertEquals(View.GONE, upload.getVisibility());
    }

    @Test
    public void respondentsListFilterAndSelection() {
        // Creates one complete answer and then one suspended answer, so row 0 is Complete and row
        // 1 is Suspended.
        SmpSurveyDetail detail = respondentTab(suspend(complete(openDetail(list, 0))));
        RecyclerView rows = rows(detail);
        assertEquals(2, rows.getChildCount());
        List<AnswerInfo> answers = answers();
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            AnswerInfo answer = answers.get(i);
            assertEquals(i == 0 ? "Complete" : "Suspended", text(row, R.id.completedStatus));
            // The start columns joined by a space rebuild the stored answer date, and the end
            // columns likewise rebuild the stored elapsed time.
            assertEquals(answer.getAnswerDate(), text(row, R.id.startDate) + " " + text(row, R.id.startTime));
            assertEquals(answer.getElapsedTime(), text(row, R.id.endDate) + " " + text(row, R.id.endTime));
            assertFalse(text(row, R.id.timeTaken).isEmpty());
            // Neither answer has been uploaded, so every row shows the not-uploaded mark and hides
            // the done mark.
            assertEquals(View.VISIBLE, row.findViewById(R.id.notUploaded).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.uploadDone).getVisibility());
        }

        String[] filters = {"Complete", "Incomplete", "All"};
        int[] ids = {R.id.filterComplete, R.id.filterIncomplete, R.id.filterAll};
        // Each pass first opens the filter menu and then picks an item: Complete and Incomplete
        // each leave one row, and All shows both.
        for (int f = 0; f < 3; f++) {
            detail.findViewById(R.id.respondentFilter).performClick();
            idle(300);
            detail.findViewById(ids[f]).performClick();
            idle(300);
            assertEquals(filters[f], text(detail, R.id.filterText));
            assertEquals(f == 2 ? 2 : 1, rows.getAdapter().getItemCount());
            if (f < 2) {
                // The Incomplete filter lists rows labelled Suspended, hence the replace when
                // building the expected status.
                assertEquals(filters[f].replace("Incomplete", "Suspended"),
                        text(rows.getChildAt(0), R.id.completedStatus));
            }
        }

        // Select all toggles: the first tap marks both rows and the second clears both.
        detail.findViewById(R.id.selectAll).performClick();
        idle(300);
        assertTrue(selected(rows.getChildAt(0)) && selected(rows.getChildAt(1)));
        detail.findViewById(R.id.selectAll).performClick();
        idle(300);
        assertFalse(selected(rows.getChildAt(0)) || selected(rows.getChildAt(1)));
        // Tapping a row toggles only that row and leaves the other one as it was.
        rows.getChildAt(1).performClick();
        idle(300);
        assertTrue(selected(rows.getChildAt(1)));
        assertFalse(selected(rows.getChildAt(0)));
        rows.getChildAt(1).performClick();
        idle(300);
        assertFalse(selected(rows.getChildAt(1)));

        // A row selected before a switch to the survey tab and back must come back unselected.
        rows.getChildAt(0).performClick();
        detail.findViewById(R.id.surveyTab).performClick();
        idle(500);
        respondentTab(detail);
        assertFalse(selected(rows.getChildAt(0)));
    }

    @Test
    public void deleteRespondentsAsksForDelete() {
        // Two complete answers; row 0 is the first answer in the file, so its id is the one
        // expected to be deleted.
        SmpSurveyDetail detail = respondentTab(complete(complete(openDetail(list, 0))));
        List<AnswerInfo> before = answers();
        String gone = before.get(0).getId(), kept = before.get(1).getId();
        rows(detail).getChildAt(0).performClick();
        idle(300);
        // A misspelt word opens the error dialog and deletes nothing, either from the file or from
        // the list.
        confirm(detail, R.id.deleteRespondent, "DELET");
        Dialog error = shownDialog();
        assertEquals(detail.getString(R.string.errorConfirmDeleteResult), title(error));
        press(error, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, answers().size());
        assertEquals(2, rows(detail).getAdapter().getItemCount());

        // With DELETE, the selected answer leaves the list and the file, and its text file in the
        // survey folder (folder + id + .txt) is removed, while the other answer and its text file
        // stay.
        confirm(detail, R.id.deleteRespondent, "DELETE");
        assertEquals(1, rows(detail).getAdapter().getItemCount());
        assertEquals(kept, answers().get(0).getId());
        assertEquals(1, answers().size());
        assertFalse(new File(FileSys.getSurveyFolder("S5") + gone + ".txt").exists());
        assertTrue(new File(FileSys.getSurveyFolder("S5") + kept + ".txt").exists());
    }

    @Test
    public void deleteSurveyChecksTheServerFirst() {
        SmpSurveyDetail detail = openDetail(list, 0);
        // Any word other than DELETE, even the right word in another case, is refused with the
        // confirm-delete-survey error.
        confirm(detail, R.id.deleteSurveyButton, "remove");
        Dialog error = shownDialog();
        assertEquals(detail.getString(R.string.errorConfirmDeleteSurvey), title(error));
        press(error, AlertDialog.BUTTON_POSITIVE);

        confirm(detail, R.id.deleteSurveyButton, "DELETE");
        // The next dialog comes only after background work, so the test waits for it instead of
        // idling for a fixed time; with no answers it asks again, and the negative button keeps
        // the survey file.
        waitFor(() -> shownDialog() != null);
        Dialog again = shownDialog();
        assertNotNull(findText(again.getWindow().getDecorView(), detail.getString(R.string.deleteSurveyAgain)));
        press(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(FileSys.getSmpFile("S5")).exists());

        // Once a suspended answer exists, the dialog shows the not-uploaded warning; confirming it
        // deletes the survey, returns to a list with no rows and removes S5's folder.
        detail = suspend(detail);
        confirm(detail, R.id.deleteSurveyButton, "DELETE");
        waitFor(() -> shownDialog() != null);
        Dialog warn = shownDialog();
        assertNotNull(findText(warn.getWindow().getDecorView(), detail.getString(R.string.notUploadedWarning)));
        press(warn, AlertDialog.BUTTON_POSITIVE);
        SmpSurveyList reloaded = next(detail, SmpSurveyList.class);
        waitForJobs(reloaded);
        assertEquals(0, listCount(reloaded));
        assertFalse(new File(FileSys.getSurveyFolder("S5")).exists());
    }

    /** Drops the activities started so far (permission requests among them). */
    private static void dropStarted(android.app.Activity activity) {
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue; a later peek or next then sees only activities started afterwards.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void runSurveyAsksForLocation() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Runs once with the permission denied and once with it granted, and each pass opens a new
        // detail screen from a cleared queue of started intents.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            dropStarted(list);
            SmpSurveyDetail detail = openDetail(list, 0);
            detail.findViewById(R.id.runSurvey).performClick();
            // The location permission is not granted in this test, so tapping Run survey requests
            // it instead of starting the survey straight away.
            assertArrayEquals(location, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
            dropStarted(detail);
            // The result given to the screen decides the locationPermission extra on the SmpSurvey
            // intent; getBooleanExtra defaults to true, so a missing extra would fail the denied
            // pass.
            detail.onRequestPermissionsResult(100, location, new int[]{result});
            assertEquals(result == PackageManager.PERMISSION_GRANTED,
                    shadowOf(detail).peekNextStartedActivity().getBooleanExtra("locationPermission", true));
            assertTrue(detail.isFinishing());
            // In both passes the survey starts a new answer: it has no answer id and no option is
            // checked.
            SmpSurvey survey = showSurvey(next(detail, SmpSurvey.class));
            assertNull(survey.getAnswerId());
            assertFalse(option(survey.getWindow().getDecorView(), "Yes").isChecked());
            if (result == PackageManager.PERMISSION_DENIED) {
                assertEquals(detail.getString(R.string.locationPermissionDenied), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void continueSuspendedAndViewComplete() {
        SmpSurveyDetail detail = respondentTab(suspend(complete(openDetail(list, 0))));
        // Long-pressing the suspended row 1 asks to continue; the survey reopens at page index 1,
        // where it was left, with No still checked and editable.
        rows(detail).getChildAt(1).performLongClick();
        idle(300);
        Dialog ask = shownDialog();
        assertEquals(detail.getString(R.string.confirmContinueSurvey), shadowOf((AlertDialog) ask).getMessage());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        SmpSurvey survey = showSurvey(next(detail, SmpSurvey.class));
        assertEquals(1, ((ViewPager) survey.findViewById(R.id.awesomepager)).getCurrentItem());
        CompoundButton no = option(survey.getWindow().getDecorView(), "No");
        assertTrue(no.isChecked() && no.isEnabled());
        // Suspending again updates the same answer, so the suspended count is still 1.
        detail = quit(survey, 0);
        assertEquals("1", text(detail, R.id.suspendedVal));

        respondentTab(detail);
        // Long-pressing the complete row asks for a read-only view, which opens on the first page
        // with every option disabled and only the earlier choices, Yes and Tea, checked.
        rows(detail).getChildAt(0).performLongClick();
        idle(300);
        ask = shownDialog();
        assertEquals(detail.getString(R.string.confirmReadOnlySurvey), shadowOf((AlertDialog) ask).getMessage());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        survey = showSurvey(next(detail, SmpSurvey.class));
        assertEquals(0, ((ViewPager) survey.findViewById(R.id.awesomepager)).getCurrentItem());
        for (String answer : new String[]{"Yes", "No", "Tea", "Coffee"}) {
            assertFalse(option(survey.getWindow().getDecorView(), answer).isEnabled());
            assertEquals(answer.equals("Yes") || answer.equals("Tea"), option(survey.getWindow().getDecorView(), answer).isChecked());
        }
    }

    @Test
    public void aSurveyWhoseFileIsGoneClosesWithAnError() {
        // With S5's survey file deleted, the detail screen finishes as soon as it opens and shows
        // the load-error toast.
        assertTrue(new File(FileSys.getSmpFile("S5")).delete());
        SmpSurveyDetail detail = openDetail(list, 0);
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.errLoadSurvey), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndExitReturnToTheList() {
        SmpSurveyDetail detail = openDetail(list, 0);
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        detail = openDetail(list, 0);
        // Exit does the same as back and leaves the list activity running.
        detail.findViewById(R.id.exitDetailButton).performClick();
        assertTrue(detail.isFinishing());
        assertFalse(list.isFinishing());
    }
}
