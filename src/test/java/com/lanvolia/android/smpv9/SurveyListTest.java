/*
 * Tests the survey list against surveys written straight into the app database or downloaded from
 * the test server. addSurvey stores a SurveyLite row before the list is built, so the new list
 * reads it when it is created. Each list comes from startList, which clears Schedule's static
 * state first, and the tests wait for the job worker before counting rows. The search,
 * database-upgrade and settings tests drive the screen through its buttons and dialogs, then check
 * row counts and stored values.
 */
package com.lanvolia.android.smpv9;

import static com.lanvolia.android.smpv9.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.SurveyLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The survey list: its rows, the search bar and the settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class SurveyListTest {

    private static void addSurvey(String id, String title, int complete, int alltime) {
        // The commence date is fixed, so rows show the same date; complete and alltime feed the
        // row's count label and its average time.
        SurveyLite survey = new SurveyLite();
        survey.setSurveyId(id);
        survey.setTitle(title);
        survey.setCommence("2024-06-01");
        survey.setComplete(complete);
        survey.setAlltime(alltime);
        SurveyDao dao = new SurveyDao(RuntimeEnvironment.getApplication());
        dao.add(survey);
        dao.onRecycle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSurveysOfTheAppDatabase() {
        // A list started before any survey is added has no rows, which shows that the app database
        // starts empty in each test.
        SmpSurveyList empty = startList().get();
        waitForJobs(empty);
        assertEquals(0, listCount(empty));

        addSurvey("S1", "Demo survey", 2, 130);
        SmpSurveyList list = startList().get();
        waitForJobs(list);
        RecyclerView rows = list.findViewById(R.id.surveyListView);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("Demo survey", text(row, R.id.itemTitle));
        assertEquals("Commence: 2024-06-01", text(row, R.id.itemCommence));
        // The expected average is computed by the same SurveyUtil method from the stored row, so
        // this checks the label and the lookup rather than the arithmetic.
        assertEquals("Average time: " + com.lanvolia.android.smpv9.util.SurveyUtil.getAvgTime(
                new SurveyDao(list).getSurveyLite("S1")), text(row, R.id.itemTime));
        assertEquals("2 complete", text(row, R.id.itemComplete));
    }

    @Test
    public void searchFiltersByTitle() {
        addSurvey("S1", "Demo survey", 0, 0);
        addSurvey("S2", "Brand tracking", 0, 0);
        SmpSurveyList list = startList().get();
        waitForJobs(list);
        list.findViewById(R.id.searchButton).performClick();
        idle(300);
        View bar = list.findViewById(R.id.searchToolbar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        EditText box = list.findViewById(R.id.txtSearch);
        // No title contains brandx, so no rows remain; after the delete, brand matches Brand
        // tracking, so the match ignores case.
        box.setText("brandx");
        assertEquals(0, listCount(list));
        box.getText().delete(5, 6); // a deleted character filters on the text left
        RecyclerView rows = list.findViewById(R.id.surveyListView);
        // The looper runs so that the filter for the edited text applies before the rows are
        // counted.
        idle(100);
        assertEquals(1, listCount(list));
        assertEquals("Brand tracking", text(rows.getChildAt(0), R.id.itemTitle));

        // Closing the search hides the bar after 600 ms of looper time and brings back every
        // survey.
        list.findViewById(R.id.searchBack).performClick();
        idle(600);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(2, listCount(list));
    }

    @Test
    public void listFollowsADownloadAfterASearch() throws Exception {
        startServer();
        SmpSurveyList list = startList().get();
        waitForJobs(list);
        // A search opened and closed before the download must not stop the new survey from
        // appearing as a row.
        list.findViewById(R.id.searchButton).performClick();
        idle(300);
        list.findViewById(R.id.searchBack).performClick();
        idle(600);
        download(list, "DEMO1");
        assertEquals(1, listCount(list));
    }

    @Test
    public void aDownloadAfterAnUpgradeFromVersion2() throws Exception {
        startServer();
        // Creates the database file by hand at version 2 with the older survey, answerinfo and
        // smpjobs tables, so the list opens an existing version-2 database, and a download must
        // still work afterwards.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("smp_lite");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE survey(_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyid TEXT, title TEXT, commence TEXT, "
                + "size INTEGER, complete INTEGER, alltime INTEGER, incomplete INTEGER, screen_out INTEGER);");
        old.execSQL("CREATE TABLE answerinfo(_id TEXT PRIMARY KEY, surveyid TEXT, uid TEXT, answerdate TEXT, "
                + "elapsedtime TEXT, status INTEGER);");
        old.execSQL("CREATE TABLE smpjobs(_id INTEGER PRIMARY KEY AUTOINCREMENT, jobvalue TEXT, jobtype TEXT, jobtime TEXT);");
        old.setVersion(2);
        old.close();
        SmpSurveyList list = startList().get();
        waitForJobs(list);
        download(list, "DEMO1");
        assertEquals(1, listCount(list));
    }

    @Test
    public void settingsKeepTheInterviewerUid() throws Exception {
        startServer();
        ActivityController<SmpSurveyList> controller = startList();
        waitForJobs(controller.get());
        // On the first launch the uid box of the settings dialog is empty.
        EditText uid = openSettings(controller.get());
        assertEquals("", uid.getText().toString());
        uid.setText("INT-42");
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);

        // recreate builds a new activity instance, so the uid shown afterwards must have been
        // stored, not kept in the old instance.
        controller.recreate();
        SmpSurveyList list = controller.get();
        waitForJobs(list);
        assertEquals("INT-42", openSettings(list).getText().toString());
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);

        download(list, "DEMO1");
        // A survey run after that, suspended at once, records the saved uid on its answer in S1's
        // survey file.
        quit(runSurvey(openDetail(list, 0)), 0);
        assertEquals("INT-42", new SurveyDao(FileSys.getSmpFile("S1")).answerList().get(0).getUid());
    }

    private static EditText openSettings(SmpSurveyList list) {
        // Returns the uid box and leaves the settings dialog open for the caller to press a
        // button.
        list.findViewById(R.id.settingsButton).performClick();
        idle(100);
        return shownDialog().findViewById(R.id.uidtext);
    }
}
