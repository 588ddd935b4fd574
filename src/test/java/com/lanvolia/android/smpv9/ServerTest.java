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

import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.AnswerInfo;
import com.lanvolia.android.wrap.SurveyLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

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
        download(list, "demo1");
        assertEquals(1, listCount(list));
        TextView title = list.findViewById(R.id.itemTitle);
        assertEquals("Demo survey", title.getText().toString());
        assertEquals(list.getString(R.string.downloadByCode) + " DEMO1 " + list.getString(R.string.success),
                ShadowToast.getTextOfLatestToast());

        download(list, "NOSUCHCODE");
        assertEquals(1, listCount(list));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(list.getString(R.string.errorDownload)));

        SurveyDao dao = new SurveyDao(list);
        SurveyLite old = dao.getSurveyLite("S1");
        old.setTitle("Old title");
        dao.add(old);
        download(list, "DEMO1");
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
        choose(survey, "Female");
        return quit(survey, 0);
    }

    private static View row(SmpSurveyDetail detail, int index) {
        return ((RecyclerView) detail.findViewById(R.id.respondentListView)).getChildAt(index);
    }

    private static boolean uploaded(View row) {
        return row.findViewById(R.id.uploadDone).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.notUploaded).getVisibility() != View.VISIBLE;
    }

    @Test
    public void uploadAndSync() {
        SmpSurveyList list = startList().get();
        waitForJobs(list);
        download(list, "DEMO1");
        answerDemo(list).finish();
        SmpSurveyDetail detail = answerDemo(list);
        SurveyDao file = new SurveyDao(FileSys.getSmpFile("S1"));
        List<AnswerInfo> answers = file.answerList();
        assertEquals(2, answers.size());
        String good = answers.get(0).getId(), broken = answers.get(1).getId();
        new File(FileSys.getSurveyFolder("S1") + broken + ".txt").delete();

        detail.findViewById(R.id.respondentTab).performClick();
        idle(500);
        row(detail, 1).performClick();
        detail.findViewById(R.id.uploadRespondent).performClick();
        waitFor(() -> findText(detail.getWindow().getDecorView(), "zip unreadable", true) != null);
        assertFalse(uploaded(row(detail, 1)));

        row(detail, 0).performClick();
        detail.findViewById(R.id.uploadRespondent).performClick();
        waitFor(() -> uploaded(row(detail, 0)));
        assertTrue(new File(SERVER_DATA + "/uploads/S1/" + good + "/" + good + ".txt").exists());
        assertFalse(uploaded(row(detail, 1)));

        AnswerInfo info = file.getAnswerInfo(good);
        info.setUploadstatus(101);
        file.addOrUpdateAnswerInfo(info);
        detail.findViewById(R.id.exitDetailButton).performClick();
        SmpSurveyDetail again = openDetail(list, 0);
        again.findViewById(R.id.respondentTab).performClick();
        waitFor(() -> uploaded(row(again, 0)));
        assertFalse(uploaded(row(again, 1)));
    }
}
