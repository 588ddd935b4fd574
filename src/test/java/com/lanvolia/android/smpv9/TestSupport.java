/*
 * Provides the shared steps the Robolectric tests build on. startServer launches a Python server
 * at the host and port of the app's defaultUrl string. waitFor and idle advance the main looper,
 * and waitFor also sleeps real time between slices so background threads can progress. Schedule's
 * static fields are read and cleared by reflection: startList nulls them, and waitForJobs polls
 * two of them. openDetail, runSurvey and quit each end in next, which builds the activity the
 * previous one started, so a test walks list, detail and survey in order.
 */
package com.lanvolia.android.smpv9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.view.PageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What several tests share: the survey server stand-in, waiting for the app's own threads, and
 * the steps a user takes on the survey list.
 */
public class TestSupport {
    /**
     * The data folder passed to the server, under the build output folder.
     */
    static final String SERVER_DATA = "target/smp-server";

    /** Starts stubs/smp_server.py at the address of the app's defaultUrl, unless one listens there. */
    public static synchronized void startServer() throws Exception {
        // Host and port come from the URL in the app's resources, so the server listens where the
        // app connects; the URL must carry an explicit port, because getPort gives -1 without one.
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.defaultUrl));
        // A server already listening, for example one started by an earlier test in the same JVM,
        // is reused; synchronized keeps two callers from both starting one.
        if (listening(uri)) {
            return;
        }
        final Process server = new ProcessBuilder("python3", "stubs/smp_server.py",
                "--port", String.valueOf(uri.getPort()), "--data", SERVER_DATA).inheritIO().start();
        // The Python process outlives single tests, so a shutdown hook destroys it when the JVM
        // exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Connects repeatedly until the server accepts, within waitFor's 20-second limit.
        waitFor(() -> listening(uri));
    }

    private static boolean listening(URI uri) {
        // A successful TCP connect counts as listening, and the socket is closed at once.
        try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper, letting the app's background threads go on, until cond holds. */
    public static void waitFor(BooleanSupplier cond) {
        // Each round runs 50 ms of looper time and then sleeps 20 ms of wall time, so other
        // threads can post their results; after 20 s the test fails with timed out instead of
        // looping forever.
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
        // Runs only the tasks due within millis of looper time; it never waits for other threads.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static ActivityController<SmpSurveyList> startList() {
        // Statics are cleared before the activity is built, so the list does not start with the
        // context, worker or daos an earlier activity left in Schedule.
        freshProcess();
        return Robolectric.buildActivity(SmpSurveyList.class).setup();
    }

    /** Clears the scheduler's static state, as a new process of the app starts without it. */
    public static void freshProcess() {
        // These names must match Schedule's static fields; if one is missing, getDeclaredField
        // throws and the error is rethrown as a RuntimeException.
        for (String name : new String[]{"currentContext", "cont", "worker", "smpJobsDao", "surveyDao"}) {
            setField(name, null);
        }
    }

    public static int listCount(SmpSurveyList list) {
        return ((RecyclerView) list.findViewById(R.id.surveyListView)).getAdapter().getItemCount();
    }

    /** The dialog last shown, if it is still showing. */
    public static Dialog shownDialog() {
        // Only the latest dialog is checked, so an older dialog still open behind it is never
        // returned.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps a button of a dialog, of the support library or of the platform. */
    public static void click(Dialog dialog, int which) {
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((AlertDialog) dialog).getButton(which)).performClick();
        // A zero idle runs only the tasks already due on the looper.
        idle(0);
    }

    /**
     * The download button with the storage permission allowed, the code typed and Download
     * tapped; returns once the worker has finished.
     */
    public static void download(SmpSurveyList list, String code) {
        list.findViewById(R.id.downloadButton).performClick();
        // If storage is not yet granted, the tap requests permissions; the helper grants exactly
        // the requested ones and hands the result to the activity as the system would, with three
        // grant results, so the request is expected to ask for three permissions.
        if (list.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            list.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        // The code dialog opens after the permission step, so the looper runs before the dialog is
        // looked up.
        idle(200);
        Dialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.downloadCode)).setText(code);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitForJobs(list);
    }

    /** Waits until the job worker of Schedule has run all jobs and released its databases. */
    public static void waitForJobs(SmpSurveyList list) {
        // Both fields are null only once the worker has finished and its job dao is released; the
        // extra second lets the list updates posted by the jobs run.
        waitFor(() -> field("worker") == null && field("smpJobsDao") == null);
        idle(1000);
    }

    private static java.lang.reflect.Field scheduleField(String name) throws ReflectiveOperationException {
        // Reflection reaches private fields; get and set pass null as the target because the
        // fields are static.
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

    /** Builds the activity that from started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so each started activity is built only once;
        // if nothing was started the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume with the real intent, so
        // its extras reach the activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(500);
        return activity;
    }

    /** Taps a row of the survey list, which opens the survey's detail screen. */
    public static SmpSurveyDetail openDetail(SmpSurveyList list, int row) {
        ((RecyclerView) list.findViewById(R.id.surveyListView)).getChildAt(row).performClick();
        // The tap starts the detail screen by intent, and next builds it; row must be a laid-out
        // child of the list, because getChildAt counts only those.
        return next(list, SmpSurveyDetail.class);
    }

    /** Run survey on the detail screen, location allowed; returns once the first page shows. */
    public static SmpSurvey runSurvey(SmpSurveyDetail detail) {
        // Granting location first lets Run survey start SmpSurvey without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        detail.findViewById(R.id.runSurvey).performClick();
        return showSurvey(next(detail, SmpSurvey.class));
    }

    /** Waits until the survey has loaded and shows its page. */
    public static SmpSurvey showSurvey(SmpSurvey survey) {
        ViewPager pager = survey.findViewById(R.id.awesomepager);
        // The pager gains children only once the survey's pages have loaded, which happens after
        // background work, hence waitFor rather than a fixed idle.
        waitFor(() -> pager.getChildCount() > 0);
        idle(500);
        return survey;
    }

    public static void nextPage(SmpSurvey survey) {
        survey.findViewById(R.id.next).performClick();
        idle(500);
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, with each view added before its children, so the list follows layout order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The shown TextView whose text is text, or null. */
    public static TextView findText(View root, String text) {
        return findText(root, text, false);
    }

    /** The shown TextView whose text is text, or holds it if part is set; or null. */
    public static TextView findText(View root, String text, boolean part) {
        for (TextView view : findAll(root, TextView.class)) {
            String shown = view.getText().toString();
            // Hidden views are skipped, so text in gone views or on pages the survey is not
            // showing does not match; the first match in layout order wins.
            if (view.isShown() && (part ? shown.contains(text) : shown.equals(text))) {
                return view;
            }
        }
        return null;
    }

    /** The check or radio button of the option labelled text under root. */
    public static CompoundButton option(View root, String text) {
        // Climbs from the label through its parents until one holds a CompoundButton, then takes
        // the first; if the text is not shown, findText gives null and the climb throws.
        View view = findText(root, text);
        while (findAll(view, CompoundButton.class).isEmpty()) {
            view = (View) view.getParent();
        }
        return findAll(view, CompoundButton.class).get(0);
    }

    /** Checks the option of a select question whose label is text. */
    public static void choose(Activity activity, String text) {
        option(activity.getWindow().getDecorView(), text).performClick();
        idle(100);
    }

    /** The page the survey shows (the pages beside it are laid out too). */
    public static PageView shownPage(SmpSurvey survey) {
        // The pager also lays out neighbouring pages, so the page is chosen by matching its index
        // to the current one; returns null if none matches.
        for (PageView page : survey.getPageViews()) {
            if (page.getPageIndex() == survey.getCurrentIndex()) {
                return page;
            }
        }
        return null;
    }

    /** The first column of the first row that sql gives on the survey's own file, or null. */
    public static String query(String surveyId, String sql, String... args) {
        // Opens the survey file read-only on its own connection and closes it once the first row
        // has been read.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FileSys.getSmpFile(surveyId), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** Long-press on the suspended answer of the detail screen, then continue it; returns once its page shows. */
    public static SmpSurvey continueSuspended(SmpSurveyDetail detail) {
        RecyclerView rows = detail.findViewById(R.id.respondentListView);
        // Long-presses every row that shows Suspended; with none, shownDialog returns null and the
        // click throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findText(rows.getChildAt(i), "Suspended") != null) {
                rows.getChildAt(i).performLongClick();
            }
        }
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        return showSurvey(next(detail, SmpSurvey.class));
    }

    /** The quit button and one of its choices: 0 suspend, 1 refuse, 2 terminate. */
    public static SmpSurveyDetail quit(SmpSurvey survey, int choice) {
        survey.findViewById(R.id.quit).performClick();
        idle(100);
        // The quit choices are list items of the latest platform AlertDialog, clicked by index;
        // the survey then starts the detail screen, which next builds.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle(100);
        return next(survey, SmpSurveyDetail.class);
    }
}
