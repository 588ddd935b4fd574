/*
 * Runs queued survey downloads and result-set uploads on one background worker thread. The static
 * entry points build an SmpJob, store it through SmpJobsDao and then start or wake the worker. The
 * worker lists the stored jobs, runs each through doJob and deletes it, then rechecks the queue
 * under jobsLock. If jobs remain it waits up to LAZY_TIME; otherwise it clears worker, releases
 * the DAOs and ends. The context, the DAOs, the worker thread and jobsLock are static, shared by
 * callers and the worker, and start must run first because addJob opens the DAOs on the context it
 * records.
 */
package com.lanvolia.android.smpv9.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.lanvolia.android.procexecute.ProcExecute;
import com.lanvolia.android.procexecute.ProcExecuteCallback;
import com.lanvolia.android.procexecute.ProcMessage;
import com.lanvolia.android.procexecute.data.ProcData;
import com.lanvolia.android.smpv9.DetailRespondentFragment;
import com.lanvolia.android.smpv9.MessageHandler;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurveyList;
import com.lanvolia.android.smpv9.config.SmpConfig;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.ui.UiTool;
import com.lanvolia.android.sqllite.SmpJobsDao;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.SurveyLite;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

// Jobs
// -- download survey
//    - on success, unzip the survey and register it in the survey list
//    - on fail, echo a warn message
// -- upload result set

public class Schedule implements Runnable {
    /**
     * Values for Message.what, sent to the MessageHandler context, the survey list or the
     * respondent fragment to report progress.
     */
    public static final int JOBS_BEGIN = 0;
    public static final int SURVEY_LIST_UPDATE = 1000;
    public static final int ANSWER_LIST_UPDATE = 1001;
    public static final int SURVEY_REDOWNLOAD_CONFIRM = 1002;
    public static final int ALL_JOBS_DONE = 2000;
    public static final int WAIT_PAGE = 9000;
    public static final int WAIT_OVER = 9001;
    /**
     * Column names for the table created inside each downloaded survey file.
     */
    private static final String QUESTIONID = "QUESTIONID";
    private static final String OPTIONID = "OPTIONID";
    /**
     * Longest wait between passes while jobs remain; startJobsWorker's notifyAll can cut it short.
     */
    private static final int LAZY_TIME = 6000; // millis

    /**
     * Set by start and reused by addJob and saveSurveyLite; cont is the context the DAOs were last
     * opened on, compared by identity.
     */
    private static Context currentContext = null;
    private static Context cont = null;
    /**
     * Non-null from creation until the worker finds an empty queue; startJobsWorker and
     * openOrRecycle both test it.
     */
    private static Thread worker = null;
    private static SmpJobsDao smpJobsDao = null;
    private static SurveyDao surveyDao = null;
    /**
     * Opened on one survey's own file for each upload, shared by UploadTask and its callback, and
     * released by uploadResultSet.
     */
    private static SurveyDao surveyDaoFile = null;
    private static final String SUCCESSANSWERIDS = "successAnswerIds";
    /**
     * Serves both as the worker's idle flag and as the monitor that the worker waits on and
     * startJobsWorker notifies.
     */
    private static RunningLock jobsLock = new RunningLock();
    public static int REQUEST_READ_WRITE = 0;

    private Schedule() {
        // no public constructor!
    }

    private static void open(Context c) {
        openOrRecycle(c);
    }

    /**
     * A non-null context opens or reopens the DAOs; null releases them, unless a newer worker has
     * started on them.
     */
    private static synchronized void openOrRecycle(Context c) {
        if (c != null) {//open
            // Only a context different from the last one is recorded and sent JOBS_BEGIN, from a
            // short-lived thread.
            if (cont != c) {
                cont = c;

                new Thread() {
                    public void run() {
                        Message message = new Message();
                        message.what = JOBS_BEGIN;
                        ((MessageHandler) cont).call(message);
                    }
                }.start();
            }

            // A DAO left from an earlier open is reopened on cont; a released one was set to null,
            // so it is built anew.
            if (smpJobsDao == null) {
                smpJobsDao = new SmpJobsDao(cont);
            } else {
                smpJobsDao.open(cont);
            }

            if (surveyDao == null) {
                surveyDao = new SurveyDao(cont);
            } else {
                surveyDao.open(cont);
            }

        } else if (worker == null) {// recycle
            if (smpJobsDao != null) {
                smpJobsDao.onRecycle();
                smpJobsDao = null;
            }

            if (surveyDao != null) {
                surveyDao.onRecycle();
                surveyDao = null;
            }

        }
    }

    private static void onRecycle() {
        openOrRecycle(null);
    }

    /**
     * Passing a null job starts the worker even when nothing new is queued, so jobs already stored
     * in the database get run.
     */
    public static void start(Context c) {
        Log.d("SMP", "Schedule.start");
        currentContext = c;
        open(currentContext);
        addJob(null);
    }


    /**
     * Add a download job
     *
     * @param downloadCode: the code to find the survey in the SMP service, required
     */
    public static void downloadSurvey(String downloadCode, boolean withConfirm) {
        // The download code is the job value; the survey id stays empty until the server's reply
        // names it.
        SmpJob job = new SmpJob();
        job.setJobTime(UiTool.getNowTime());
        job.setJobType(SmpJob.TYPE_DOWNLOAD_SURVEY);
        job.setJobValue(downloadCode);
        job.setSurveyId("");
        // A confirmed job replaces an existing copy of the survey without asking; otherwise the
        // status keeps its default.
        if (withConfirm) {
            job.setStatus(SmpJob.STATUS_CONFIRMED); // go for download
        }
        addJob(job);
    }

    /**
     * ans is a comma-separated list of answer ids, which UploadTask splits, as in "12,15".
     */
    public static void uploadResultSet(String ans, String surveyId, DetailRespondentFragment frag) {
        SmpJob job = new SmpJob();
        job.setJobTime(UiTool.getNowTime());
        job.setJobType(SmpJob.TYPE_UPLOAD_RESULT_SET);
        job.setJobValue(ans);
        job.setSurveyId(surveyId);
        addJob(job);
    }

    /**
     * A null job only starts or wakes the worker. The DAOs are reopened here, under the lock that
     * the recycle takes, as a finished run releases them.
     */
    private static synchronized void addJob(SmpJob job) {
        open(currentContext);
        if (job != null) {
            // add the job to DB
            smpJobsDao.addJob(job);
        }

        startJobsWorker();
    }

    /**
     * With no worker, a new one is created. An idle worker waiting with running false is notified.
     * A busy worker is left alone, since it rereads the queue after its pass.
     */
    private static void startJobsWorker() {
        synchronized (jobsLock) {
            if (worker == null) {
                worker = new Thread(new Schedule());
                worker.setName("Schedule-Jobs-Worker");
                // Set before start so the new thread's first loop test passes.
                jobsLock.setRunning(true);
                worker.start();
            } else if (!jobsLock.isRunning()) {
                jobsLock.notifyAll();
            }
        }
        // else the worker is still running, just wait till the job queue is eventually cleared
    }

    @Override
    public void run() {
        ArrayList<SmpJob> jobList = null;
        SmpJob job = null;
        begin();
        //LOOP: loop to get jobs, if no job, exit
        jobList = smpJobsDao.listJobs();
        loop:
        while (jobsLock.isRunning()) {
            //EXEC: execute the jobs
            for (int i = 0, size = jobList.size(); i < size; i++) {
                job = jobList.get(i);
                doJob(job);
                // Deleted whatever doJob returned, so a job skipped for lack of permission or one
                // that failed is not retried.
                smpJobsDao.deleteJob(job);
            }

            // The relist and the exit decision share the lock with startJobsWorker. addJob stores
            // its job before taking the lock, so a job stored before this relist is seen here, and
            // one stored later finds worker null and starts a new thread.
            synchronized (jobsLock) {
                jobList = smpJobsDao.listJobs();
                // Running false marks the worker as idle, which is the case where startJobsWorker
                // calls notifyAll.
                jobsLock.setRunning(false);

                if (jobList.size() >= 1) {
                    // more jobs to do
                    try {
                        // wait releases jobsLock, so addJob can store jobs meanwhile; those are
                        // picked up by the next relist.
                        jobsLock.wait(LAZY_TIME);
                        Log.d("SMP", "awake!");
                    } catch (Throwable e) {
                    }
                    jobsLock.setRunning(true);
                } else {
                    // Cleared while still holding the lock, so the next startJobsWorker creates a
                    // new thread instead of notifying one that is leaving.
                    worker = null;
                    Log.d("SMP", "run over!");
                    break loop;
                }
            }
        }

        end();
    }

    private void begin() {
        // Gives the worker thread a Looper; end later quits it and runs loop to handle what was
        // posted to it.
        Looper.prepare();
        Message message = new Message();
        message.what = JOBS_BEGIN;
        ((MessageHandler) cont).call(message);
    }

    private void end() {
        // Releases the DAOs, unless another worker has started since worker was cleared, in which
        // case they stay open.
        onRecycle();
        Message message = new Message();
        message.what = ALL_JOBS_DONE;
        ((MessageHandler) cont).call(message);
        // Quit safely first, so loop handles the messages already posted to this thread and then
        // returns, ending the thread; a job added meanwhile starts a new worker.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quitSafely();
        }
        Looper.loop();
    }

    /**
     * Returns true once a job has been handed off. It returns false for a download without storage
     * permission, an unknown type or a thrown error; only those false paths log the cost time.
     */
    private boolean doJob(SmpJob job) {
        long startTime = System.currentTimeMillis();
        try {
            Log.d("SMP", "do job " + job);
            if (job.getJobType().equals(SmpJob.TYPE_DOWNLOAD_SURVEY)) {
                // Without WRITE_EXTERNAL_STORAGE the download is skipped, and run still deletes
                // the job.
                if (ContextCompat.checkSelfPermission(currentContext,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return downloadSurvey(job);
                }
            } else if (job.getJobType().equals(SmpJob.TYPE_UPLOAD_RESULT_SET)) {
                return uploadResultSet(job);
            }
        } catch (Throwable e) {
            Log.e("SMP", e.getMessage(), e);
        }

        long costTime = System.currentTimeMillis() - startTime;
        Log.d("SMP", "Schedule.doJob cost: " + costTime);
        return false;
    }

    /**
     * Returns true once the request is sent, whatever the callback later does. The callback reads
     * the survey id, archive URL and code from the server's reply.
     */
    private boolean downloadSurvey(final SmpJob job) {
        SmpConfig config = SmpConfig.getConfig(cont);
        ProcData procData = new ProcData("SurveyProc");
        procData.putValue("EXECUTE", "downloadByCode");
        procData.putValue("DOWNLOAD_CODE", job.getJobValueStr());
        ProcExecute procExecute = new ProcExecute(config.getSmpServer());
        procExecute.sendRequest(procData, new ProcExecuteCallback() {
            public void finish(ProcData procData) {
                final String surveyId = procData.getStringValue("SURVEY_ID");
                final String url = procData.getStringValue("URL");
                final String downloadCode = procData.getStringValue("DOWNLOAD_CODE");

                // A survey already present and an unconfirmed job send a confirm request to the
                // list. Otherwise any old copy is deleted and the archive is unzipped. For
                // example, a new survey is unzipped at once whatever the status, while an existing
                // survey with status 100 is deleted and replaced.
                if (surveyDao.existSurvey(surveyId) && job.getStatus() != SmpJob.STATUS_CONFIRMED) {
                    // The list asks on the UI thread; Yes queues the download again, confirmed.
                    Message message = new Message();
                    message.what = SURVEY_REDOWNLOAD_CONFIRM;
                    // The code from the reply goes with the request so the list can queue the same
                    // download again as confirmed.
                    message.getData().putString("DOWNLOAD_CODE", downloadCode);
                    SmpSurveyList.getInstance().call(message);
                } else {
                    if (surveyDao.existSurvey(surveyId)) {
                        // first delete the old one
                        // A failed delete is logged and the download still goes ahead.
                        try {
                            surveyDao.delete(surveyId);
                        } catch (Exception e) {
                            Log.e("SMP", "error deleting " + surveyId + " " + e.getMessage(), e);
                        }
                    }
                    unzip(url, surveyId, downloadCode, job);
                }
            }
        });

        return true;
    }

    /**
     * Extracts the archive, reads the survey summary from its file and adds the
     * QUESTIONID/OPTIONID table. It then registers the summary in surveyDao and tells the list and
     * the user.
     */
    private void unzip(String url, String surveyId, String downloadCode, SmpJob job) {
        try {
            FileSys.upZipFile(url, surveyId);
            // if the survey file cannot be opened, unzip it again and retry
            SurveyDao tempSurveyDao;

            // The first open uses the two-argument constructor; if it throws, the archive is
            // extracted again and the file is opened with the one-argument constructor.
            try {
                tempSurveyDao = new SurveyDao(FileSys.getSmpFile(surveyId), "");
            } catch (Exception e) {
                FileSys.upZipFile(url, surveyId);
                tempSurveyDao = new SurveyDao(FileSys.getSmpFile(surveyId));
            }

            SurveyLite sl = tempSurveyDao.loadSurveyLite(surveyId);
            tempSurveyDao.createTable(surveyId, new String[]{QUESTIONID, OPTIONID});
            // The file DAO is released before the summary is saved through the shared surveyDao.
            tempSurveyDao.onRecycle();
            saveSurveyLite(sl);

            Message message = new Message();
            message.what = SURVEY_LIST_UPDATE;
            ((MessageHandler) cont).call(message);
            StringBuilder sb = new StringBuilder();
            sb.append(cont.getString(R.string.downloadByCode)).append(" ").append(downloadCode).append(" ").append(cont.getString(R.string.success));
            SmpConfig.warn(cont, sb.toString());
            SmpSurveyList.getInstance().showLoaderOnUiThread(false, true);
        } catch (FileNotFoundException e) {
            SmpConfig.warn(cont, cont.getString(R.string.errorDownload) + job.getJobValueStr() + ". " + cont.getString(R.string.fileNotFound));
            SmpSurveyList.getInstance().showLoaderOnUiThread(false, false);
            e.printStackTrace();
        } catch (Throwable e) {
            Log.e("SMP", e.getMessage(), e);
            SmpConfig.warn(cont, cont.getString(R.string.errorDownload) + job.getJobValueStr() + ".");
            SmpSurveyList.getInstance().showLoaderOnUiThread(false, false);
        }
    }

    /**
     * doInBackground returns null after sending or when no ids are given, and "Error" after a
     * thrown error. uploadResultSet waits for it but does not read the value.
     */
    private class UploadTask extends AsyncTask<Bundle, Void, String> {
        @Override
        protected String doInBackground(Bundle... args) {
            String r = null;
            try {
                Bundle b = args[0];
                String surveyId = b.getString("surveyId");
                surveyDaoFile = new SurveyDao(FileSys.getSmpFile(surveyId));
                String aids = b.getString("answerIds");

                // surveyDaoFile is already open here, so even this early return leaves it for
                // uploadResultSet to release.
                if (aids == null) {
                    return null;
                }


                // Each answer id gets its own export JSON, built from surveyDao and the survey
                // file, and written to the SD card. All the ids then go into one zip; "12,15"
                // gives two exports and one archive.
                String[] split = aids.split(",");
                for (String answerId : split) {
                    String exportJson = surveyDao.getSurveyExportJson(answerId, surveyDaoFile).toString();
                    FileSys.writeExportToSDCard(surveyId, answerId, exportJson);
                }

                final File zipFile = UiTool.makeZip(split, surveyId);
                ProcData procData = new ProcData("Extract");

                procData.putValue("EXECUTE", "androidTopline");
                ProcExecute request = new ProcExecute(SmpConfig.getConfig().getSmpServer());

                request.sendRequest(procData, zipFile, new ProcExecuteCallback() {
                    @Override
                    public void finish(ProcData procData) {
                        final ProcMessage pm = procData.getProcMessage();
                        Log.d("procExecute callback", pm.getMessage());
                        // Only ids the server lists under successAnswerIds get their status set;
                        // the zip is deleted only on success.
                        if (pm.isSuccess()) {
                            ArrayList<String> data = procData.getData().getStringValues(SUCCESSANSWERIDS);
                            for (int j = 0; j < data.size(); j++) {
                                surveyDaoFile.setAnswerStatus(data.get(j));
                            }
                            zipFile.delete();
                            Message message = new Message();
                            message.what = ANSWER_LIST_UPDATE;
                            DetailRespondentFragment.getInstance().call(message);
                            Log.d("success", "success");
                        } else {
                            Message message = new Message();
                            message.what = ALL_JOBS_DONE;
                            DetailRespondentFragment.getInstance().call(message);
                            DetailRespondentFragment.getInstance().requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Snackbar snackbar = Snackbar.make(
                                            DetailRespondentFragment.getInstance().getView(), pm.getMessage(), Snackbar.LENGTH_INDEFINITE);
                                    snackbar.show();
                                }
                            });
                            Log.d("error", "" + pm.getMessage());

                        }
                    }
                });
            } catch (Throwable e) {
                Log.e("SMP", e.getMessage(), e);
                r = "Error";
            }
            return r;
        }
    }

    private boolean uploadResultSet(SmpJob job) {
        UploadTask task = new UploadTask();
        try {
            Bundle args = new Bundle();
            args.putString("surveyId", job.getSurveyId());
            args.putString("answerIds", job.getJobValueStr());
            // get blocks the worker until doInBackground returns, so jobs run one at a time, in
            // list order.
            task.execute(args).get();
            if (surveyDaoFile != null) {
                surveyDaoFile.onRecycle();
            }
        } catch (Throwable e) {
            Log.e("SMP", "Error on uploadResultSet!", e);
        }
        return true;
    }

    private void saveSurveyLite(SurveyLite sl) {
        // Reopens the DAOs on the recorded context before writing; a null summary is skipped
        // without error.
        open(currentContext);
        if (sl == null) {
            return;
        }
        surveyDao.add(sl);
    }
}
