package com.lanvolia.android.smpv9;

import static com.lanvolia.android.smpv9.TestSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.SurveyLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("DEMO1"));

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
}
