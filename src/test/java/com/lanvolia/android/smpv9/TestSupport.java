package com.lanvolia.android.smpv9;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What several tests share: the survey server stand-in, waiting for the app's own threads, and
 * the steps a user takes on the survey list.
 */
public class TestSupport {
    static final String SERVER_DATA = "target/smp-server";

    /** Starts stubs/smp_server.py at the address of the app's defaultUrl, unless one listens there. */
    public static synchronized void startServer() throws Exception {
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.defaultUrl));
        if (listening(uri)) {
            return;
        }
        final Process server = new ProcessBuilder("python3", "stubs/smp_server.py",
                "--port", String.valueOf(uri.getPort()), "--data", SERVER_DATA).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(() -> listening(uri));
    }

    private static boolean listening(URI uri) {
        try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper, letting the app's background threads go on, until cond holds. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static ActivityController<SmpSurveyList> startList() {
        freshProcess();
        return Robolectric.buildActivity(SmpSurveyList.class).setup();
    }

    /** Clears the scheduler's static state, as a new process of the app starts without it. */
    public static void freshProcess() {
        for (String name : new String[]{"currentContext", "cont", "worker", "smpJobsDao", "surveyDao"}) {
            setField(name, null);
        }
    }

    public static int listCount(SmpSurveyList list) {
        return ((RecyclerView) list.findViewById(R.id.surveyListView)).getAdapter().getItemCount();
    }

    /** The dialog last shown, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle(0);
    }

    /**
     * The download button with the storage permission allowed, the code typed and Download
     * tapped; returns once the worker has finished.
     */
    public static void download(SmpSurveyList list, String code) {
        list.findViewById(R.id.downloadButton).performClick();
        if (list.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            list.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        idle(200);
        Dialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.downloadCode)).setText(code);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitForJobs(list);
    }

    /** Waits until the job worker of Schedule has run all jobs and released its databases. */
    public static void waitForJobs(SmpSurveyList list) {
        waitFor(() -> field("worker") == null && field("smpJobsDao") == null);
        idle(1000);
    }

    private static java.lang.reflect.Field scheduleField(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = com.lanvolia.android.smpv9.schedule.Schedule.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object field(String name) {
        try {
            return scheduleField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setField(String name, Object value) {
        try {
            scheduleField(name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
