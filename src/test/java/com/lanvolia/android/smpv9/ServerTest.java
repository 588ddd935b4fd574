/*
 * Runs the survey list and detail screens against the local survey server. The tests check
 * downloads by code and by another app's intent, re-downloads, uploads of answers and the status
 * shown when a detail screen is reopened. Each test starts the server first. Helpers make a
 * suspended answer through the survey screen and read the upload marks of a respondent row. Two
 * plain tests check JSON key lookup in a Turkish locale, and check that the streaming survey
 * reader handles spaced JSON and questions asked out of order.
 */
package com.lanvolia.android.smpv9;

import static com.lanvolia.android.smpv9.TestSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.util.SurveyUtil;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.AnswerInfo;
import com.lanvolia.android.wrap.SurveyLite;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Downloading, syncing and uploading through the survey server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Before
    public void server() throws Exception {
        startServer();
    }

    @Test
    public void downloadByCode() {
        SmpSurveyList list = startList().get();
        waitForJobs(list);
        // A lower-case code works, and the toast shows it upper-cased as DEMO1.
        download(list, "demo1");
        assertEquals(1, listCount(list));
        TextView title = list.findViewById(R.id.itemTitle);
        assertEquals("Demo survey", title.getText().toString());
        assertEquals(list.getString(R.string.downloadByCode) + " DEMO1 " + list.getString(R.string.success),
                ShadowToast.getTextOfLatestToast());
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("Schedule-Jobs-Worker"))); // the worker ends with its jobs
        // With the worker gone, the survey file is opened here. The inserted row is read back
        // through TestSupport.query, and the handle is released with onRecycle.
        SurveyDao file = new SurveyDao(FileSys.getSmpFile("S1"));
        file.insert("S1", new String[]{"QUESTIONID", "OPTIONID", ""}, new String[]{"Q1", "1"});
        assertEquals("1", query("S1", "SELECT OPTIONID FROM S1 WHERE QUESTIONID='Q1'"));
        file.onRecycle();

        // An unknown code adds nothing and shows the download error toast.
        download(list, "NOSUCHCODE");
        assertEquals(1, listCount(list));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.errorDownload)));

        // The stored title is changed to Old title so the re-download can be seen to replace it.
        SurveyDao dao = new SurveyDao(list);
        SurveyLite old = dao.getSurveyLite("S1");
        old.setTitle("Old title");
        dao.add(old);
        download(list, "DEMO1");
        // A survey that is already listed asks for confirmation before being downloaded again.
        // Confirming runs the jobs and restores the server's title in the same single item.
        Dialog ask = shownDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString()
                .startsWith(list.getString(R.string.confirmRedownloadSurvey)));
        click(ask, DialogInterface.BUTTON_POSITIVE);
        waitForJobs(list);
        assertEquals(1, listCount(list));
        assertEquals("Demo survey", title.getText().toString());
    }

    @Test
    public void downloadAskedByAnotherApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the SURVEY_ID and SMP_SERVER extras name what to fetch, and the list then holds S1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmpSurveyList.class)
                .putExtra("SURVEY_ID", "S1")
                .putExtra("SMP_SERVER", RuntimeEnvironment.getApplication().getString(R.string.defaultUrl));
        freshProcess();
        SmpSurveyList list = Robolectric.buildActivity(SmpSurveyList.class, intent).setup().get();
        waitForJobs(list);
        assertEquals(1, listCount(list));
    }

    /** A suspended answer of the demo survey, made through the survey screen; returns the detail screen. */
    private static SmpSurveyDetail answerDemo(SmpSurveyList list) {
        SmpSurvey survey = runSurvey(openDetail(list, 0));
        // Chooses Female on the first page and suspends, returning the detail screen that quit
        // gives.
        choose(survey, "Female");
        return quit(survey, 0);
    }

    private static View row(SmpSurveyDetail detail, int index) {
        return ((RecyclerView) detail.findViewById(R.id.respondentListView)).getChildAt(index);
    }

    private static boolean uploaded(View row) {
        // A row counts as uploaded only when its done mark shows and its not-uploaded mark does
        // not.
        return row.findViewById(R.id.uploadDone).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.notUploaded).getVisibility() != View.VISIBLE;
    }

    @Test
    public void uploadAndSync() {
        SmpSurveyList list = startList().get();
        waitForJobs(list);
        download(list, "DEMO1");
        // Makes two suspended answers. The first detail screen is finished, so only the second
        // stays open.
        answerDemo(list).finish();
        SmpSurveyDetail detail = answerDemo(list);
        SurveyDao file = new SurveyDao(FileSys.getSmpFile("S1"));
        List<AnswerInfo> answers = file.answerList();
        assertEquals(2, answers.size());
        String good = answers.get(0).getId(), broken = answers.get(1).getId();
        // Deleting the second answer's .txt file makes its upload fail with a zip unreadable
        // message.
        new File(FileSys.getSurveyFolder("S1") + broken + ".txt").delete();

        detail.findViewById(R.id.respondentTab).performClick();
        idle(500);
        // Row 1 is selected and uploaded first; it fails and stays marked as not uploaded.
        row(detail, 1).performClick();
        detail.findViewById(R.id.uploadRespondent).performClick();
        waitFor(() -> findText(detail.getWindow().getDecorView(), "zip unreadable", true) != null);
        assertFalse(uploaded(row(detail, 1)));

        // Row 0 then uploads, and its .txt file reaches the server's uploads folder for S1.
        row(detail, 0).performClick();
        detail.findViewById(R.id.uploadRespondent).performClick();
        waitFor(() -> uploaded(row(detail, 0)));
        assertTrue(new File(SERVER_DATA + "/uploads/S1/" + good + "/" + good + ".txt").exists());
        assertFalse(uploaded(row(detail, 1)));

        AnswerInfo info = file.getAnswerInfo(good);
        // Even after the good answer's stored status is set to 101 and the detail screen is
        // reopened, row 0 must show as uploaded and row 1 as not uploaded.
        info.setUploadstatus(101);
        file.addOrUpdateAnswerInfo(info);
        detail.findViewById(R.id.exitDetailButton).performClick();
        SmpSurveyDetail again = openDetail(list, 0);
        again.findViewById(R.id.respondentTab).performClick();
        waitFor(() -> uploaded(row(again, 0)));
        assertFalse(uploaded(row(again, 1)));
    }

    /** Keys in a locale that upper-cases i to a dotted capital, as Pipe looks up an option's "id". */
    @Test
    public void keysInATurkishLocale() throws Exception {
        Locale.setDefault(new Locale("tr", "TR"));
        ValueObject option = new ValueObject(new JSONObject("{\"OPTION\":[{\"ID\":\"2\"}]}"));
        // The lower-case key must still find the ID inside the OPTION array, and a key given as id
        // is written back as ID.
        assertEquals("2", option.getStringValue("id"));
        assertEquals("{\"ID\":\"2\"}", new ValueObject("id", "2").toJsonObject().toString());
    }

    @Test
    public void surveyJsonWithSpacesAndBareValues() throws Throwable {
        // The reader must accept spaces after colons and commas, and a bare number as PAGES.
        SurveyLite survey = new SurveyUtil(new StringReader("{\"SURVEY\": [{\"ID\": \"S9\"}, {\"PAGES\": 2},\n"
                + "  {\"PARAMETER\": [{\"KEY\": \"TITLE\"}, {\"VALUE\": \"Spaced survey\"}]}]}")).readSurveyLite();
        assertEquals("S9", survey.getSurveyId());
        assertEquals(2, (int) survey.getPages());
        assertEquals("Spaced survey", survey.getTitle());

        SurveyUtil questions = new SurveyUtil(new StringReader(
                "{\"PAGE\":[{\"QUESTION\":[{\"ID\":\"Q1\"}]},{\"QUESTION\":[{\"ID\":\"Q2\"}]}]}"));
        // Q2 is found by scanning forward, which leaves the reader past Q1.
        assertEquals("Q2", questions.readQuestion("Q2").getStringValue("ID"));
        // Callable.call may throw only Exception, so any Throwable from readQuestion is wrapped.
        FutureTask<ValueObject> rest = new FutureTask<>(() -> {
            try {
                return questions.readQuestion("Q1");
            } catch (Throwable e) {
                throw new Exception(e);
            }
        });
        // The second lookup runs on a daemon thread, so a scan that never ends fails by the
        // ten-second timeout instead of holding the test or the JVM.
        Thread reader = new Thread(rest);
        reader.setDaemon(true);
        reader.start();
        assertNull(rest.get(10, TimeUnit.SECONDS)); // none after Q2, and the scan ends
    }
}
