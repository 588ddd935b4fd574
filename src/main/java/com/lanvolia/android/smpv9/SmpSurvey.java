/*
 * Runs one answer of a survey as a swipeable pager of pages, followed by a thanks page. onCreate
 * opens the survey database, builds or restores the result set and its question-group order, then
 * loads the survey on a worker thread. It sends ALL_JOBS_DONE through the main-thread handler so
 * that initViewPager runs only once the survey, thanksIndex and the DAO are ready. Each move
 * between pages goes through nextPage and handleNextPage, which check the page being left and skip
 * pages whose questions are all skipped or of a logic type. Ending, suspending or screening out
 * saves the result set once per resume and updates this attempt's row in the smp_export table,
 * found by its attempt time. Shared flags such as buttonClicked, isBack, isSaved and
 * isSurveyRunningOver tie the buttons, the pager callbacks and the lifecycle methods together.
 */
package com.lanvolia.android.smpv9;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.config.SmpConfig;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.schedule.Schedule;
import com.lanvolia.android.smpv9.theme.Themes;
import com.lanvolia.android.smpv9.ui.UiTool;
import com.lanvolia.android.smpv9.util.LiteQuestion;
import com.lanvolia.android.smpv9.util.QuestionGroup;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Compute;
import com.lanvolia.android.smpv9.view.impl.FreeJump;
import com.lanvolia.android.smpv9.view.impl.Gate;
import com.lanvolia.android.smpv9.view.impl.Grid;
import com.lanvolia.android.smpv9.view.impl.Information;
import com.lanvolia.android.smpv9.view.impl.Loop;
import com.lanvolia.android.smpv9.view.impl.MultiSelect;
import com.lanvolia.android.smpv9.view.impl.Pipe;
import com.lanvolia.android.smpv9.view.impl.Report;
import com.lanvolia.android.smpv9.view.impl.Score;
import com.lanvolia.android.smpv9.view.impl.SingleSelect;
import com.lanvolia.android.smpv9.view.impl.TextAnswer;
import com.lanvolia.android.smpv9.view.impl.Thanks;
import com.lanvolia.android.smpv9.view.impl.TimeStamp;
import com.lanvolia.android.smpv9.view.impl.UnsupportedQuestion;
import com.lanvolia.android.smpv9.view.impl.UploadImage;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.SurveyLite;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.GlobalValue;
import com.lanvolia.android.wrap.resultset.ResultSet;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 答题主Activity
 *
 */
@SuppressLint("SimpleDateFormat")
public class SmpSurvey extends AppCompatActivity {

    //CSV UPLOAD GLOBALS
    public static final String COMPLETE = "COMPLETE";
    /**
     * With COMPLETE, these strings are the column names of the smp_export table, in the same order
     * as basicColumns and the table exportBaseInfo creates.
     */
    public static final String RESPNUM = "RESPNUM";
    public static final String RESPONDENT = "RESPONDENT";
    public static final String UIP = "UIP";
    public static final String StartDate = "StartDate";
    public static final String StartTime = "StartTime";
    public static final String endDate = "endDate";
    public static final String EndTime = "EndTime";
    public static final String Timetaken = "Timetaken";
    public static final String UID = "UID";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String LATITUDE = "LATITUDE";

    public static final String CSV_DATALABELS = "CSV_DATALABELS";
    public static final String CSV_DATAVALUES = "CSV_DATAVALUES";
    public static final String SPSS_SPSSVALUES = "SPSS_SPSSVALUES";

    /**
     * The twelve basic export columns, in the order exportBaseInfo creates them.
     */
    public static final String[] basicColumns =  {COMPLETE,RESPNUM,RESPONDENT,UIP,StartDate,
            StartTime,endDate,EndTime,Timetaken,UID,LONGITUDE,LATITUDE};

    /**
     * Set in onCreate, so getInstance returns the most recently created survey activity, or null
     * before the first onCreate.
     */
    private static SmpSurvey thisInstance;
    public static SmpSurvey getInstance() {
        return thisInstance;
    }
    private boolean DEBUG = false;
    /**
     * isSaved lets saveResultSet run only once per resume. isBack blocks exportData after a
     * backward move. isSurveyRunningOver sends every later move to the thanks page. All three,
     * plus isSaveExitOrIncomplete, except isSurveyRunningOver, are reset in onResume.
     */
    private boolean isSaved = false, isSaveExitOrIncomplete = false, isSurveyRunningOver = false, isBack = false;
    /**
     * Set by loadSurvey to twice the page count, and -1 until then. The adapter shows thanksIndex
     * + 1 positions; for example, 5 pages give thanksIndex 10 and 11 positions, of which 5 to 9
     * hold no view.
     */
    private int thanksIndex = -1;
    /**
     * Starts true, so the buttons and back key do nothing until loadSurvey clears it. It also acts
     * as a latch while a move or a dialog is in progress.
     */
    private boolean buttonClicked = true;

    /**
     * Both come from the launching intent. answerId is null for a new answer and is replaced by
     * the saved answer's id in saveResultSet.
     */
    private String surveyId;
    private String answerId;
    private ResultSet resultset;
    /**
     * The page a move starts from. It is written by nextPage, backPage and the start of a drag,
     * and read by onPageSelected.
     */
    private int originIndex;
    /**
     * Fixed in onCreate from whether answerId was null; later changes to answerId do not alter it.
     */
    private boolean isNewAnswer;
    private boolean isReadOnly;
    private String surveyBaseUrl;

    /**
     * Uses the activity's current survey and answer ids. The result set is therefore built on the
     * first call and reused after that.
     */
    public ResultSet getResultSet() {
        return getResultSet(surveyId, answerId);
    }

    /**
     * Returns the cached set when it belongs to surveyId, or when surveyId is null, in which case
     * the result may be null. Otherwise it builds a new set. Both branches use surveyDao, so the
     * DAO must already be open, as onCreate ensures.
     */
    public ResultSet getResultSet(String surveyId, String answerId) {
        if (surveyId == null || this.resultset != null) {
            if (this.resultset == null || this.resultset.checkSurveyId(surveyId)) {
                return this.resultset;
            }
        }

        if (answerId == null) {
            // A new answer gets the attempt time, the configured UID and the current latitude and
            // longitude. The coordinates are still null when this runs from onCreate, because
            // location starts later. It also gets one insert into smp_export.
            this.resultset = new ResultSet(surveyId);
            this.resultset.setAttemptTime();
            this.resultset.setUID(SmpConfig.getConfig().getUid());
            this.resultset.setLatitude(latitude);
            this.resultset.setLongitude(longitude);
            this.resultset.setValues(values);
            exportBaseInfo(this.resultset);
        } else {
            // A continued answer is read from its saved record. Its results are replayed into the
            // database, and its stored status decides whether it can still be changed.
            this.resultset = new ResultSet(FileSys.loadAnswerRecord(surveyId, answerId));
            resumeResultToDb();//write the restored results to Db;
            isCanContinue= isCanContinue(resultset.getStatus());
        }
        return this.resultset;
    }

    /**
     * Output patterns for the export date (day/month/year) and time (24-hour clock).
     */
    private static String SDFTWO = "dd/MM/yyyy";
    private static String SDTFTWO = "HH:mm:ss";
    /**
     * 2015-11-25 15:51:00 格式化成25/11/2015
     */
    public static String formatTwo(String date) throws ParseException {
        // A null date gives an empty string instead of a parse error; the same rule holds in
        // formatDatetimeTwo.
        if(date==null){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Throws ParseException when the text does not begin with the yyyy-MM-dd HH:mm:ss pattern;
        // callers catch it and keep their default value.
        Date d = sdf.parse(date);
        sdf = new SimpleDateFormat(SDFTWO);
        return sdf.format(d);
    }

    /**
     * 2015-11-25 15:51:00 格式化成15:51:00
     */
    public static String formatDatetimeTwo(String date) throws ParseException {
        if(date==null){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = sdf.parse(date);
        sdf = new SimpleDateFormat(SDTFTWO);
        return sdf.format(d);
    }

    /**
     * Formats a duration in seconds as minutes:seconds without zero padding. For example, 45 gives
     * "0:45" and 125 gives "2:5", while 0 or a negative value gives an empty string.
     */
    private String getTimeTake(int second){
        if(second>0){
            if(second<60){
                return "0:"+second;
            }else{
                int min = second/60;
                int sec = second%60;
                return min+":"+sec;
            }
        }
        return "";
    }

    /**
     * Creates smp_export on first use, then inserts one row for this attempt. exportData and
     * updateLatLongSql later find the row by RESPONDENT, which holds the attempt time. COMPLETE
     * starts as "4". The end date, end time and time taken are left for exportEndData.
     */
    private void exportBaseInfo(ResultSet resultSet) {
        final String SQL_EXPORT_NAME = "smp_export";
        // The export table is created only the first time, with all twelve basic columns as given
        // by basicColumns.
        if (!surveyDao.tableIsExist(SQL_EXPORT_NAME)) {
            Log.d("mdh", "creating smp_export table");
            String[] cols = new String[] { COMPLETE, RESPNUM, RESPONDENT, UIP,
                    StartDate, StartTime, endDate, EndTime, Timetaken, UID,
                    LONGITUDE,
                    LATITUDE };
            surveyDao.createTable(SQL_EXPORT_NAME, cols);

        }
        // 向smp_export 写入一条基础信息；
        final String defaultNumVal = "1";
        // Each value is wrapped in double quotes here before being placed into the insert
        // statement text.
        String respondent = "\"" + resultSet.getAttemptTime() + "\"";
        String uip = "\"" + getLocalIpAddress() + "\"";
        String startDate = "";
        try {
            // A start date that cannot be parsed leaves startDate as the empty string; startTime
            // below works the same way.
            startDate = "\"" + formatTwo(resultSet.getAttemptTime()) + "\"";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String startTime = "";
        try {
            startTime = "\""
                    + formatDatetimeTwo(resultSet.getAttemptTime()) + "\"";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String uid = "\"" + resultSet.getUID() + "\"";
        // A missing coordinate is written as an empty string. updateLatLongSql overwrites both
        // coordinates once a location fix arrives.
        String longitude = "\"" + (resultSet.getLongitude() == null ? "" : resultSet.getLongitude()) + "\"";
        String latitude = "\"" + (resultSet.getLatitude() == null ? "" : resultSet.getLatitude()) + "\"";

        // Only nine columns are named. RESPONDENT gets the attempt time, which is the key that
        // later updates use to find this row.
        String sql = "insert into " + SQL_EXPORT_NAME + "(\"" + COMPLETE + "\",\"" + RESPNUM
                + "\",\"" + RESPONDENT + "\",\"" + UIP
                + "\",\"" + StartDate + "\",\"" + StartTime
                + "\",\"" + UID + "\",\"" + LONGITUDE
                + "\",\"" + LATITUDE
                + "\") values(\"4\",\"" + defaultNumVal + "\"," + respondent
                + "," + uip + "," + startDate + "," + startTime + "," + uid
                + "," + longitude + "," + latitude + ");";
        Log.d("mdh",
                "at point of respondent creation in sql: lat, long = "
                        + latitude
                        + ", "
                        + longitude);
        surveyDao.execSQL(sql);
    }

    /**
     * Builds one UPDATE with a SET pair for each map entry and applies it to the row whose
     * RESPONDENT equals respondentVal. For example, {COMPLETE: "4"} and "2015-11-25 15:51:00" give
     * UPDATE smp_export SET "COMPLETE" = '4' WHERE RESPONDENT = "2015-11-25 15:51:00";.
     */
    public void exportData(HashMap<String, String> map, String respondentVal) {
        Log.d("exportData", "begin run...");
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        Map.Entry<String, String> entry = null;
        String key = null;
        String val = null;
        StringBuffer str = new StringBuffer();
        str.append("UPDATE smp_export SET ");
        while (iter.hasNext()) {
            entry = iter.next();
            // A null key or value throws NullPointerException here, because toString is called on
            // it.
            key = entry.getKey().toString();
            Log.d("exportData", "       -->   key:" + key);
            val = entry.getValue().toString();
            Log.d("exportData", "           value:" + val);
            str.append("\"");
            // quotes are doubled so that the text cannot end the SQL literal
            str.append(key.replace("\"", "\"\""));
            str.append("\" = '");
            str.append(val.replace("'", "''"));
            str.append("',");
        }
        Log.d("exportData", "           ~isOk:" + isExportDataOk());
        // The statement is built in every case but is run only when exporting is allowed.
        if (isExportDataOk()) {
            // Removes the comma after the last SET pair before the WHERE clause is added.
            String sql = str.deleteCharAt(str.length() - 1)
                    .append(" WHERE RESPONDENT = \"").append(String.valueOf(respondentVal).replace("\"", "\"\""))
                    .append("\";")
                    .toString();
            Log.d("exportData", "               --> updated with: "
                    + sql);
            surveyDao.execSQL(sql);
        }
    }

    /**
     * 判断是否可以导出数据
     */
    public boolean isExportDataOk() {
        // False for read-only answers, and after a backward move until a forward move or a stop
        // resets isBack.
        return !isReadOnly && !isBack;
    }

    /**
     * Writes every result held in memory into the database, one saveResult call each. A continued
     * answer goes through this twice: once in getResultSet, and again after loadSurvey clears the
     * results table.
     */
    private void resumeResultToDb(){
        ArrayList<com.lanvolia.android.wrap.resultset.Result> results = resultset.getSet();
        for(int i=0;i<results.size();i++){
            com.lanvolia.android.wrap.resultset.Result result = results.get(i);
            surveyDao.saveResult(result);
        }
    }

    /**
     * The pager and its adapter are created in initViewPager, after the survey has loaded.
     */
    private AwesomePagerAdapter awesomeAdapter;
    private ViewPager awesomePager;

    private ImageButton goback, next;
    private AppCompatButton quit;
    private UploadImage uploadImage;

    private Themes themes;
    private ProgressBar schedule;
    /**
     * True for new answers. For a loaded answer it is true only when its stored status is suspend,
     * incomplete or save-and-exit. When false, nothing is saved, quit leaves at once, and the
     * pager starts at page 0.
     */
    private boolean isCanContinue = true;

    /**
     * Only read and written through its getter and setter in this class.
     */
    private int initialBackOrigin = -1;

    private Thanks thanks;
    private SurveyDao surveyDao;

    /**
     * The order matters: the DAO must be open before checkRandomGroup builds the result set, and
     * the handler must exist before the background task posts its first message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SMP","SmpSurvey.onCreate");
        setContentView(R.layout.smpsurvey);

        thisInstance = this;

        surveyId = getIntent().getExtras().getString("SURVEY_ID");
        answerId = getIntent().getExtras().getString("answerId");

        // Opened here so that checkRandomGroup can use it. loadSurvey later replaces it with its
        // own instance.
        surveyDao = new SurveyDao(FileSys.getSmpFile(surveyId));
        this.isNewAnswer = (answerId == null);
        // Bundle.getBoolean returns false when READ_ONLY is absent, so answers are editable by
        // default.
        isReadOnly = getIntent().getExtras().getBoolean("READ_ONLY");
        surveyBaseUrl = "file://" + FileSys.getSurveyFolder(surveyId);

        goback = findViewById(R.id.goback);
        goback.setVisibility(View.INVISIBLE);

        next = findViewById(R.id.next);
        awesomePager = findViewById(R.id.awesomepager);
        thanks = new Thanks(this, 4);
        // Created on the main thread, so messages sent through call from any thread are handled
        // there.
        mHandler = new MessageHandler(this);

        initSchedule();
        checkRandomGroup();

        quit = findViewById(R.id.quit);
        // When the answer can continue, the latch stops a second tap from opening a second dialog;
        // cancelling the dialog releases it. When the answer cannot continue, quit leaves without
        // saving.
        quit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isCanContinue) {
                    if (buttonClicked)
                        return;
                    buttonClicked = true;
                    createdDialog();
                } else {
                    gotoSurveyDetail();
                }
            }
        });
        // Ignored while the latch is set, which covers the time before loading ends and the time
        // during a move.
        goback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonClicked)
                    return;
                backPage();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonClicked)
                    return;
                nextPage();
            }
        });

        final SmpSurvey instance = this;
        // Loading runs on a pool thread. initLocation is posted to the main thread so that
        // location updates are requested on a thread with a looper. onPostExecute then runs on the
        // main thread after loadSurvey has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Message message = new Message();
                message.what = Schedule.JOBS_BEGIN;
                instance.call(message);
                instance.loadSurvey();
                instance.runOnUiThread(initLocation);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Message message = new Message();
                message.what = Schedule.ALL_JOBS_DONE;
                instance.call(message);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

    }

    public LiteQuestion getLiteQuestion(String questionId){
        return surveyDao.getLiteQuestion(questionId);
    }

    ArrayList<QuestionGroup> questionGroups = null;
    /**
     * Sets the order of questions in randomized groups. A new answer shuffles them and stores the
     * shuffled groups in its result set. A continued answer reads those groups back and restores
     * the same order. Groups without a question list are passed over.
     */
    private void checkRandomGroup(){
        if(answerId!=null&&!answerId.equals("")){
                // Creating or loading the result set here also inserts the export row, for a new
                // answer, or replays saved results, for a continued one.
                resultset = getResultSet(surveyId,answerId);
            questionGroups = resultset.getQuestionGroups();
            ArrayList<QuestionGroup> qgs = new ArrayList<QuestionGroup>();
            // All lookups of question details for the groups run inside one database transaction.
            surveyDao.beginTransaction();
            for(int i=0;i<questionGroups.size();i++){
                QuestionGroup qg = questionGroups.get(i);
                if(qg.isRandomize()){
                    ArrayList<String> qgqs = qg.getQuestions();
                    if(qgqs!=null){
                        for(int j=0;j<qgqs.size();j++){
                            qg.addLiteQuestions(surveyDao.getLiteQuestion(qgqs.get(j)));
                        }
                        qg.recoverRandomQuestion(surveyDao);
                        qgs.add(qg);
                    }
                }
            }
            surveyDao.endTransaction();
        }else{
            // The call to getResultSet at the end of this branch is what first creates a new
            // answer's result set and export row.
            questionGroups = surveyDao.loadSurveyGroup();


            ArrayList<QuestionGroup> qgs = new ArrayList<QuestionGroup>();
            surveyDao.beginTransaction();
            for(int i=0;i<questionGroups.size();i++){
                QuestionGroup qg = questionGroups.get(i);
                if(qg.isRandomize()){
                    ArrayList<String> qgqs = qg.getQuestions();
                    if(qgqs!=null){
                        for(int j=0;j<qgqs.size();j++){
                            qg.addLiteQuestions(surveyDao.getLiteQuestion(qgqs.get(j)));
                        }
                        qg.randomQuestion(surveyDao);
                        qgs.add(qg);
                    }
                }
            }
            surveyDao.endTransaction();
            //将随机后的问题组保存到结果集中;
            getResultSet().setQuestionGroups(qgs);
        }

    }
    /**
     * 跳下一页
     */
    public void nextPage() {
        // Holds the latch for the whole move, so button taps made during it are ignored.
        buttonClicked = true;
        int index = awesomePager.getCurrentItem();
        // The move starts here, as a drag's does, so onPageSelected runs it from this page.
        originIndex = index;
        // Nothing happens on the thanks page, whose index is not below the page count. On the last
        // page the move goes on to finish the survey: with 5 pages, page 4 calls nextPage(4, 5),
        // and handleNextPage sees 4 + 1 >= 5.
        if (index < survey.getPages()) {
            nextPage(index, index + 1);
        }
        buttonClicked = false;
    }

    public void backPage() {
        buttonClicked = true;
        int index = awesomePager.getCurrentItem();
        originIndex = index;
        // Page 0 has no previous page. When the survey disables going back, nextPage returns
        // without moving.
        if (index > 0) {
            nextPage(index, index - 1);
        }
        buttonClicked = false;
    }

    /**
     * init for new survey
     */
    private void initSurvey() {
        initSurvey(surveyDao);
    }

    /**
     * Resets the survey state and clears the stored results in the given DAO; loadSurvey calls
     * this inside a transaction.
     */
    private void initSurvey(SurveyDao sd) {
        Log.d("mdh", "initSurvey(SurveyDao)");
        sd.resetSurvey();
        sd.clearResult();
    }

    /**
     * The page-change listener is added after setCurrentItem, so the first positioning does not
     * run the move checks. The back button stays hidden unless the survey allows going back.
     */
    private void initViewPager() {
        loadThemes();
        awesomeAdapter = new AwesomePagerAdapter();
        awesomePager.setAdapter(awesomeAdapter);
        int index = getResultSet().getLastReach();
        // A negative last page reached, or an answer that can no longer be changed, starts at page
        // 0.
        if (index < 0 || !isCanContinue)
            index = 0;
        awesomePager.setCurrentItem(index, true);
        awesomePager.addOnPageChangeListener(awesomePageChanger);

        UiTool.setTouchImage(R.drawable.next, R.drawable.next1, next);

        if (survey.isBackEnable()) {
            UiTool.setTouchImage(R.drawable.goback, R.drawable.goback1, goback);
            goback.setVisibility(View.VISIBLE);
        }
    }

    public int getInitialBackOrigin() {
        return initialBackOrigin;
    }

    public void setInitialBackOrigin(int initialBackOrigin) {
        this.initialBackOrigin = initialBackOrigin;
    }

    public int getOriginIndex() {
        return originIndex;
    }

    public int getCurrentIndex() {
        return awesomePager.getCurrentItem();
    }

    /**
     * The chosen label decides the status by text comparison. Any label other than suspend or
     * refuse counts as terminate. After the choice the answer is stopped and the activity leaves.
     */
    private void createdDialog() {
        final CharSequence[] items = {
                getResources().getString(R.string.suspend),
                getResources().getString(R.string.refuse),
                getResources().getString(R.string.terminate),
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int status = 0;
                String item = items[which].toString();
                if (item.equals(getResources().getString(R.string.suspend))) {
                    status = ResultSet.STATUS_SUSPEND;
                } else if (item.equals(getResources().getString(R.string.refuse))) {
                    status = ResultSet.STATUS_REFUSE;
                } else {
                    status = ResultSet.STATUS_TERMINATE;
                }
                setOnSurveyState(status);
                // Cancelling runs the cancel listener, which releases the latch before leaving.
                dialog.cancel();
                gotoSurveyDetail();
            }
        }).create();

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                buttonClicked = false;
            }
        });
        builder.show();
    }

    /**
     * 提前结束答题
     */
    public void setOnSurveyState(int responseState) {
        if (!isCanContinue)
            return;
        // Stopping is no move back: the shown page and the status are exported.
        isBack = false;
        if (responseState == ResultSet.STATUS_SUSPEND) {
            isSaveExitOrIncomplete = true;
            isSurveyRunningOver = false;
        } else {
            isSurveyRunningOver = true;
        }
        // The flags above stay set even when no page has been built and nothing is saved.
        if (pages == null || pages.size() < 1)
            return;
        ResultSet resultSet = getResultSet();
        resultSet.setEndTime();
        resultSet.setStatus(responseState);
        resultSet.setLastReach(awesomePager.getCurrentItem());
        PageView pv = getPageView(awesomePager.getCurrentItem(), true);
        if (pv != null) {
            pv.checkResultSet();
        }
        // Has no effect when a save already happened since the last resume.
        saveResultSet(resultSet);

        HashMap<String, String> map = new HashMap<>();
        map.put(SmpSurvey.COMPLETE, String.valueOf(responseState));
        exportData(map, resultSet.getAttemptTime());
    }

    /**
     * 加载问题
     */
    private void loadSurvey() {
        // Runs on the background thread started in onCreate. It reads the survey through its own
        // DAO, resets that database, and then makes that DAO the activity's one.
        long s = System.currentTimeMillis();
        Log.d("mdh", "loading survey with id: " + surveyId);
        SurveyDao sd = new SurveyDao(FileSys.getSmpFile(surveyId));
        survey = sd.loadSurveyLite(surveyId);
        Log.d("mdh", "loaded survey = " + (survey != null));

        values = survey.getValues();
        // onCreate made the new answer's result set before the survey was read
        if (isNewAnswer) getResultSet().setValues(values);
        // Leaves room for the empty positions between the last page and the thanks page; for
        // example, 7 pages put the thanks page at 14.
        thanksIndex = survey.getPages() * 2;
        Log.d("SMP", "cost: " + (System.currentTimeMillis() - s) + " to SurveyJsonUtil");

        s = System.currentTimeMillis();
        sd.beginTransaction();
        initSurvey(sd);
        sd.endTransaction();
        setSurveyDao(sd);
        // initSurvey cleared the results that getResultSet replayed for a continued answer
        if (!isNewAnswer) {
            resumeResultToDb();
        }
        // Loading is done, so the buttons start to respond.
        buttonClicked = false;
        Log.e("SMP", "loadSurvey: " + survey.isBackEnable());
        Log.d("SMP", "cost: " + (System.currentTimeMillis() - s) + " to loadSurvey");

    }

    /**
     * Backward moves are ignored when the survey disables going back. A move goes straight to the
     * thanks page when it starts beyond the last page, targets the thanks page, or comes after the
     * survey is already over, for example after a screen-out.
     */
    public void nextPage(int origin, int target) {
        if (origin > target && !survey.isBackEnable()) {
            return;
        }
        if (origin >= survey.getPages() || target == thanksIndex || isSurveyRunningOver) {// to end page
            awesomePager.setCurrentItem(thanksIndex, true);
        } else {
            handleNextPage(origin, target);
        }
    }

    /**
     * A forward move first checks the page being left. A backward move saves it and sets isBack.
     * Then it walks from the target in the direction of the move while isGoOn says the page has
     * nothing to answer. For example, going from page 1 to 2 with pages 2 and 3 fully skipped
     * lands on 4, and if 4 is skipped too the survey finishes.
     */
    private void handleNextPage(int origin, int target) {
        //check the current page
        if (target >= origin) {
            isBack = false;
            boolean isSkipped = false;
            boolean isValid = false;
            PageView pv = getPageView(origin, false);
            // A page not yet built is looked up in the database first. It is built only when it is
            // not removed or skipped, so that its answers can be checked.
            if (pv == null) {
                isSkipped = surveyDao.checkPageRemovedOrSkipped(origin);
                if (!isSkipped) {
                    pv = getPageView(origin, true);
                    isValid = pv.checkResultSet();
                    isSkipped = pv.isSkipped(true);
                }
            } else {
                isValid = pv.checkResultSet();
                isSkipped = pv.isSkipped(true);
            }
            // An unanswered page that is not skipped keeps the pager on it.
            if (!isSkipped && !isValid) {
                // keep same origin;
                awesomePager.setCurrentItem(origin, true);
                return;
            } else {
                if(target >= origin)
                    if ((origin + 1) >= survey.getPages()) {
                        onSurveyThanks();
                        return;
                    }
            }
        } else {
            //moving back
            isBack = true;
            // Checking the page when going back writes its answers to the result set; read-only
            // answers skip this.
            if (isCanContinue) {
                PageView pv = getPageView(origin, true);
                pv.checkResultSet();
            }
        }
        //find in target page range.
        while ((target < survey.getPages()) && (target > -1)) {
            PageView targetPv = getPageView(target, false);
            if (target >= origin) {
                if (isGoOn(target, targetPv, true)) {
                    target++;
                } else {
                    break;
                }
            } else {
                if (isGoOn(target, targetPv, false)) {
                    target--;
                } else {
                    break;
                }
            }
        }
        // A walk below page 0 sets no item, so the pager keeps whatever it already shows.
        if (target > -1 && target < survey.getPages()) {
            // set current item.
            awesomePager.setCurrentItem(target, true);
        } else {
            if (target >= survey.getPages()) {
                onSurveyThanks();
            }
        }
    }

    /**
     * if the page is removed or skipped, or every question on it is skipped
     * or of a logic type, the search for the target page should go on.
     */
    private boolean isGoOn(int position, PageView pv, boolean forward) {
        boolean result = true;
        if (pv == null) {
            boolean isRemoved = surveyDao.checkPageRemovedOrSkipped(position);
            if (!isRemoved) {
                pv = getPageView(position, true);
                int len = pv.getQuestions().size();
                for (int i = 0; i < len; i++) {
                    QuestionView qv = pv.getQuestions().get(i);
                    if (!qv.isSkipped(forward) && !qv.isLogicType()) {
                        result = false;
                    }
                }
            }
        } else {
            int len = pv.getQuestions().size();
            for (int i = 0; i < len; i++) {
                QuestionView qv = pv.getQuestions().get(i);
                if (!qv.isSkipped(forward) && !qv.isLogicType()) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Used on the thanks page; it also releases the latch, like showBut.
     */
    public void hideBut() {
        next.setVisibility(View.INVISIBLE);
        goback.setVisibility(View.INVISIBLE);
        quit.setVisibility(View.INVISIBLE);
        buttonClicked = false;
    }

    public void showBut() {
        next.setVisibility(View.VISIBLE);
        goback.setVisibility(View.VISIBLE);
        quit.setVisibility(View.VISIBLE);
        buttonClicked = false;
    }

    /**
     * A question on a built page is marked skipped on its view; otherwise the mark goes only to
     * the database.
     */
    public void hide(String questionId) {
        QuestionView qv = getQuestionView(questionId);
        if (qv == null) {
            surveyDao.updateTempQuestionSkipped(questionId);
        } else {
            qv.skipped();
        }
    }

    /**
     * Questions whose sequence lies strictly between the two are skipped and have their results
     * saved, and those at or after the target are unskipped. For example, from 3 to 7, questions 4
     * to 6 are skipped and 7 onward are unskipped. Built views are changed first, then the
     * database marks questions not yet built and returns the ids to save.
     */
    public void skipTo(String fromId, String toId) {
        long s = System.currentTimeMillis();
        QuestionView fqv = getQuestionView(fromId, true);
        QuestionView tqv = getQuestionView(toId, true);
        // Either question may come from a temporary page loaded only for the lookup; if one is not
        // found, only the database update runs.
        if (fqv != null && tqv != null) {
            for (PageView pv : pages) {
                List<QuestionView> qvs = pv.getQuestions();
                for (QuestionView qv : qvs) {
                    if (qv.getSequence() > fqv.getSequence()) {
                        if (qv.getSequence() < tqv.getSequence()) {
                            qv.skipped();
                            String questionId = qv.getQuestionId();
                            Log.d("skipTo", "saving result... " + questionId);
                            surveyDao.saveResult(questionId);
                        } else {
                            qv.unskipped();
                        }
                    }
                }
            }
        }
        for (String questionId : surveyDao.updateTempQuestionSkipped(fromId, toId)) {
            Log.d("skipTo", "saving result... " + questionId);
            surveyDao.saveResult(questionId);
        }
        Log.d("SMP", "Time cost skipTo: " + (System.currentTimeMillis() - s));
    }

    /**
     * Unskips every built question after the given one, then makes the same change in the database
     * for questions not yet built.
     */
    public void unskipFrom(String qid) {
        long s = System.currentTimeMillis();
        QuestionView qv = getQuestionView(qid, true);
        if (qv != null) {
            for (PageView pv : pages) {
                List<QuestionView> qvs = pv.getQuestions();
                for (QuestionView q : qvs) {
                    if (q.getSequence() > qv.getSequence())
                        q.unskipped();
                }
            }
        }
        surveyDao.updateTempQuestionUnskippedFrom(qid);
        Log.d("SMP", "Time cost unskipFrom: " + (System.currentTimeMillis() - s));
    }

    /**
     * Maps the numeric TYPE to a view class and calls onInit on each. A TYPE that is not a number
     * throws NumberFormatException, and an unknown number gets UnsupportedQuestion, so the result
     * is never null. Only the two select types receive the check and uncheck drawables.
     */
    public QuestionView createQuestionView(ValueObject q, PageView pv) {
        int t = Integer.parseInt(q.getStringValue("TYPE"));
        QuestionView view = null;
        switch (t) {
            case SurveyValues.TYPE_SINGLE_SELECT:
                view = new SingleSelect(this, pv, q, uncheck, check);
                view.onInit();
                break;
            case SurveyValues.TYPE_MULTI_SELECT:
                view = new MultiSelect(this, pv, q, uncheck, check);
                view.onInit();
                break;
            case SurveyValues.TYPE_TEXT_ANSWER:
                view = new TextAnswer(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_SCORED:
                view = new Score(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_GATE:
                view = new Gate(this, pv, q);
                view.onInit();
                break;
            // Video items are shown with the same view class as information pages.
            case SurveyValues.TYPE_VIDEO_SHOW:
                view = new Information(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_INFORMATION_PAGE:
                view = new Information(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_TIME_STAMP:
                view = new TimeStamp(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_LOOP:
                view = new Loop(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_PIPE:
                view = new Pipe(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_FREE_JUMP:
                view = new FreeJump(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_COMPUTE:
                view = new Compute(this, pv, q);
                view.onInit();
                break;
            // Recode questions use the same Compute view as compute questions.
            case SurveyValues.TYPE_RECODE:
                view = new Compute(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_GRID:
                view = new Grid(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_UPLOAD_IMAGE:
                view = new UploadImage(this, pv, q);
                view.onInit();
                break;
            case SurveyValues.TYPE_REPORT:
                view = new Report(this, pv, q);
                view.onInit();
                break;
            default:
                view = new UnsupportedQuestion(this, pv, q);
                view.onInit();
                break;
        }
        return view;
    }

    public Themes getThemes() {
        return themes;
    }

    /**
     * For an answer whose status is suspend, the user confirms first, and OK suspends and leaves.
     * Otherwise the activity leaves at once, and onPause then suspends the answer unless it was
     * already saved.
     */
    @Override
    public void onBackPressed() {
        if (buttonClicked) {
            return;
        }
        buttonClicked = true;
        if (resultset != null && resultset.getStatus() == ResultSet.STATUS_SUSPEND) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.confirmDiscardSurvey))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSurveySuspend();
                            gotoSurveyDetail();
                        }
                    })

                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create();

            // Both No and an outside tap end in cancel, which releases the latch so back works
            // again.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    buttonClicked = false;
                }
            });
            dialog.show();
        } else {
            gotoSurveyDetail();
        }
    }

    /**
     * Opens the detail screen of this survey without animation and finishes this activity, which
     * triggers onPause and its save.
     */
    public void gotoSurveyDetail() {
        Intent intent = new Intent();
        intent.putExtra("SURVEY_ID", surveyId);
        intent.putExtra("animate", false);
        intent.setClass(this, SmpSurveyDetail.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Writes each question's removed and skipped state to the database. Removed questions are
     * stored as removed and skipped. This keeps the state once the page leaves the cache.
     */
    private void updateTempPage(PageView pv) {
        List<QuestionView> qvs = pv.getQuestions();
        for (QuestionView qv : qvs) {
            if (qv.isRemoved()) {
                surveyDao.updateTempQuestion(qv.getQuestionId(), true, true);
            } else {
                surveyDao.updateTempQuestion(qv.getQuestionId(), false, qv.getSkipped());
            }
        }
    }

    public ArrayList<PageView> getPageViews() {
        return pages;
    }

    /**
     * Searches built pages only and returns the first match. A null or blank id returns null.
     */
    public QuestionView getQuestionView(String qid) {
        if (qid != null && !"".equals(qid.trim())) {
            for (PageView pv : pages) {
                List<QuestionView> qvs = pv.getQuestions();
                for (QuestionView q : qvs) {
                    if (q.getQuestionId().equals(qid)) {
                        return q;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Falls back to a temporary page that the database builds around the question. That page is
     * not added to the cache.
     */
    public QuestionView getQuestionView(String qid, boolean includeWait) {
        QuestionView qv = getQuestionView(qid);
        if (qv != null) {
            return qv;
        }
        PageView tp = surveyDao.loadTempPage(qid, false, this);
        if (tp != null) {
            ArrayList<QuestionView> qvs = tp.getQuestions();
            for (QuestionView q : qvs) {
                if (q.getQuestionId().equals(qid)) {
                    return q;
                }
            }
        }
        return null;
    }

    public SurveyDao getSurveyDao() {
        return surveyDao;
    }

    public void setSurveyDao(SurveyDao surveyDao) {
        this.surveyDao = surveyDao;
    }

    /**
     * Searches built pages by name, then a temporary page loaded by name. A null name returns
     * null.
     */
    public QuestionView getQuestionViewByName(String questionName) {
        if (questionName != null) {
            for (PageView pv : pages) {
                QuestionView qv = pv.getQuestionViewByName(questionName);
                if (qv != null) {
                    return qv;
                }
            }
            PageView tp = surveyDao.loadTempPage(questionName, true, this);
            if (tp != null) {
                return tp.getQuestionViewByName(questionName);
            }
        }
        return null;
    }

    /**
     * 通过正常流程到最后页
     */
    public void onSurveyThanks() {
        Log.d("SMP", "onSurveyThanks");
        isSurveyRunningOver = true;
        if (isCanContinue) {
            ResultSet resultSet = getResultSet();
            resultSet.setEndTime();
            resultSet.setStatus(ResultSet.STATUS_COMPLETE);
            saveResultSet(resultSet);
        }
        for (int i = 0; i < pages.size(); i++) {
            List<QuestionView> qvs = pages.get(i).getQuestions();
            for (QuestionView qv : qvs) {

                qv.complete();
            }
        }
        onSurveyOver(4);
        exportEndData(ResultSet.STATUS_COMPLETE);
    }

    /**
     * Exports the status, the end date and time, and the time taken, all computed from the result
     * set's end and attempt times. For example, start 15:51:00 and end 15:53:05 give 125 seconds
     * and "2:5". A date that fails to parse leaves its key out, and a failed duration exports an
     * empty Timetaken.
     */
    public void exportEndData(int status) {
        if (!isExportDataOk())
            return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(SmpSurvey.COMPLETE, String.valueOf(status));
        try {
            map.put(SmpSurvey.endDate, formatTwo(resultset.getEndTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            map.put(SmpSurvey.EndTime, formatDatetimeTwo(resultset.getEndTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int timetaken = 0;
        try {
            long etime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(resultset.getEndTime()).getTime();
            long stime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(resultset.getAttemptTime()).getTime();
            timetaken = new BigDecimal((etime - stime) / 1000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();//四舍五入取整
        } catch (ParseException e) {
            e.printStackTrace();
        }
        map.put(SmpSurvey.Timetaken, getTimeTake(timetaken));
        exportData(map, resultset.getAttemptTime());
    }

    /**
     * 甄别淘汰，结束答题并清除指定页之后的导出数据
     *
     * @param targetIndex
     *            该页之后的问题会被清除
     */
    public void onScreenOut(int targetIndex) {
        // Only pages already built are cleared. Their page index, not their place in the cache, is
        // compared with targetIndex.
        isSurveyRunningOver = true;
        if (isCanContinue) {
            ResultSet resultSet = getResultSet();
            resultSet.setEndTime();
            resultSet.setStatus(ResultSet.STATUS_SCREEN_OUT);
            resultSet.setLastReach(awesomePager.getCurrentItem());
            saveResultSet(resultSet);
            for (int i = 0; i < pages.size(); i++) {
                PageView pv = pages.get(i);
                if (pv.getPageIndex() > targetIndex) {
                    List<QuestionView> qvs = pv.getQuestions();
                    for (QuestionView qv : qvs) {
                        qv.clearCsvAndSpss();
                    }
                }
            }
        }
        onSurveyOver(3);
        exportEndData(ResultSet.STATUS_SCREEN_OUT);
    }

    /**
     * Copies every result from the database into the set, then has Survey.save store it, and takes
     * the answer id assigned by the save. It runs at most once until onResume clears isSaved.
     */
    private void saveResultSet(ResultSet resultSet) {
        if (isSaved) {
            return;
        }
        ArrayList<com.lanvolia.android.wrap.resultset.Result> results = surveyDao.getResults();
        for (int i = 0; i < results.size(); i++) {
            resultSet.add(results.get(i));
        }
        Survey.save(resultSet, this, surveyDao);
        answerId = resultSet.getAnswerId();
        isSaved = true;
    }

    /**
     * Stores the save-and-exit status and the current page, after checking that page. Unlike
     * suspend and screen-out, this writes nothing to smp_export.
     */
    public void onSaveExit() {
        if (isCanContinue) {
            isSaveExitOrIncomplete = true;
            ResultSet resultSet = getResultSet();
            resultSet.setEndTime();
            resultSet.setStatus(ResultSet.STATUS_SAVE_AND_EXIT);
            resultSet.setLastReach(awesomePager.getCurrentItem());
            PageView pv = getPageView(awesomePager.getCurrentItem(), true);
            if (pv != null) {
                pv.checkResultSet();
            }
            saveResultSet(resultSet);
        }
        onSurveyOver(4);
    }

    /**
     * Called by onPause for an unsaved answer and by the back-key dialog. The last page reached is
     * stored only when the current page is built. isBack is cleared so that the suspend status is
     * still exported.
     */
    public void onSurveySuspend() {
        Log.d("SMP", "onSurveySuspend");
        if (isCanContinue) {
            isSaveExitOrIncomplete = true;
            isBack = false;
            if (pages == null || pages.size() < 1) {
                return;
            }
            ResultSet resultSet = getResultSet();
            resultSet.setEndTime();
            resultSet.setStatus(ResultSet.STATUS_SUSPEND);
            int preIndex = awesomePager.getCurrentItem();
            // pages is a cache in the order pages were built: the shown page is found by its index.
            PageView pv = getPageView(preIndex, false);
            if (pv != null) {
                resultSet.setLastReach(preIndex);
                pv.checkResultSet();
            }
            saveResultSet(resultSet);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(SmpSurvey.COMPLETE, String.valueOf(ResultSet.STATUS_SUSPEND));
            exportData(map, resultSet.getAttemptTime());
        }
    }

    /**
     * Sets which end message the thanks view shows, then jumps there; setPrimaryItem hides the
     * buttons when it arrives.
     */
    private void onSurveyOver(int overType) {
        thanks.setOverType(overType);
        awesomePager.setCurrentItem(thanksIndex, true);
    }

    /**
     * Starts a fresh activity for the same survey with no answer id, which begins a new answer,
     * and finishes this one.
     */
    public void reStart() {
        pages.clear();
        resultset = null;
        Intent intent = new Intent();
        intent.putExtra("SURVEY_ID", surveyId);
        intent.setClass(this, SmpSurvey.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Returns the QUESTION_ID values of the group, or null when the database has no such group.
     */
    public ArrayList<String> getGroup(String id) {
        ValueObject groupObj = getGroupObj(id);
        ArrayList<String> stringValues = null;
        if (groupObj != null) {
            stringValues = groupObj.getStringValues("QUESTION_ID");
        }
        return stringValues;
    }

    public QuestionGroup loadSurveyGroup(String questionId){
        return surveyDao.loadSurveyGroup(questionId);
    }

    public ValueObject getGroupObj(String id) {
        return surveyDao.loadQuestionGroup(id);
    }

    /**
     * Cache of built pages in the order they were built, not by index, so lookups compare
     * getPageIndex. onDestroy sets it to null.
     */
    private ArrayList<PageView> pages = new ArrayList<PageView>();
    private SurveyLite survey;
    private ArrayList<GlobalValue> values;

    /**
     * Only a built current page is told about the change. The cached screen size is dropped so
     * that getScreenSize measures again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PageView pv = getPageView(awesomePager.getCurrentItem(), false);
        if (pv != null) {
            pv.onConfigurationChanged(newConfig);
        }
        screenSize = null;
    }

    /**
     * Returns a cached page. Otherwise, when asked to, it loads the page data in a LoadPageTask
     * and waits on get(), so the calling thread blocks until the load ends. A page with no
     * questions is not cached and gives null, as do load errors.
     */
    private PageView getPageView(int index, boolean notOnlyExist) {
        int len = pages.size();
        for (int i = 0; i < len; i++) {
            PageView page = pages.get(i);
            if (index == page.getPageIndex()) {
                return page;
            }
        }
        if (notOnlyExist) {
            try {
                PageView page = getPageView(index, new LoadPageTask().execute(index).get());
                if (page != null && page.getQuestions().size() > 0) {
                    pages.add(page);
                    return page;
                }
            } catch (Throwable t) {
                Log.e("SMP", t.getMessage(), t);
            }
        }
        return null;
    }

    /**
     * Builds a page from each QUESTION entry. A null entry gives null. An error partway through is
     * logged, and the partly built page is returned.
     */
    public PageView getPageView(int index, ValueObject vo) {
        PageView page = null;
        if (vo != null) {
            try {
                page = new PageView(this);
                page.setPageIndex(index);
                ArrayList<ValueObject> questions = vo.getValueObjects("QUESTION");
                for (int i = 0; i < questions.size(); i++) {
                    QuestionView qv = createQuestionView(questions.get(i), page);
                    if (qv != null) {
                        page.addQuestion(qv);
                    }
                }
            } catch (Throwable t) {
                Log.e("SMP", t.getMessage(), t);
            }
        }
        return page;
    }

    /**
     * Themes stay null when the survey names no theme.
     */
    private void loadThemes() {
        String tid = survey.getThemes();
        if (tid != null && !"".equals(tid)) {
            this.themes = surveyDao.loadThemes(tid);
        }
    }

    public SurveyLite getSurvey() {
        return survey;
    }

    public boolean isSaveExitOrBack() {
        return isSaveExitOrIncomplete || isBack;
    }

    @Override
    protected void onDestroy() {
        Log.d("SMP","SmpSurvey.onDestroy");
        pages = null;
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onStop() {
        Log.d("SMP","SmpSurvey.onStop");
        super.onStop();
    }

    private LocationManager locationManager;
    /**
     * Only location changes are acted on; provider events are ignored.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            updateToNewLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }

    };
    private String provider;
    private Location location;

    /**
     * The unsaved answer is suspended before the DAO is released, because the suspend writes
     * through it. onResume opens a new DAO.
     */
    @Override
    protected void onPause() {
        Log.d("SMP","SmpSurvey.onPause");
        if (!isSaved) {
            onSurveySuspend();
        }
        if (!(locationManager == null || locationListener == null)) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(locationListener);
            }
        }
        surveyDao.onRecycle();
        surveyDao = null;
        super.onPause();
    }

    /**
     * Clearing the flags allows the next pause to save again and lets exports run.
     */
    @Override
    protected void onResume() {
        Log.d("SMP","SmpSurvey.onResume");
        isSaved = false;
        isBack = false;
        isSaveExitOrIncomplete = false;
        if (surveyDao == null) {
            surveyDao = new SurveyDao(FileSys.getSmpFile(surveyId));
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.d("SMP","SmpSurvey.onStart");
        super.onStart();
    }

    private MessageHandler mHandler;

    /**
     * Can be called from any thread; the handler runs the message on the main thread.
     */
    public void call(Message message) {
        mHandler.sendMessage(message);
    }

    /**
     * Set while a page wait is shown, so repeated scroll callbacks show the progress bar only
     * once.
     */
    private boolean waiting = false;

    private void waitPage() {
        if (waiting)
            return;
        jobsBegin();
        waiting = true;
        Log.d("SMP", "call waitPage()");
    }

    private void waitOver() {
        hideSchedule();
        waiting = false;
        Log.d("SMP", "call waitOver()");
    }

    /**
     * Tints the indeterminate progress bar with the app's primary color.
     */
    private void initSchedule() {
        schedule = findViewById(R.id.schedule);
        schedule.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.primary),
                PorterDuff.Mode.SRC_IN);
    }

    private void jobsBegin() {
        schedule.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after loading ends; it hides the progress bar and builds the pager.
     */
    private void allJobsDone() {
        hideSchedule();
        initViewPager();
    }

    private void hideSchedule() {
        schedule.setVisibility(View.INVISIBLE);
    }

    public String getSurveyBaseUrl() {
        return surveyBaseUrl;
    }

    /**
     * Holds the activity weakly, so a queued message does not keep it reachable; once it is gone,
     * messages are dropped.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<SmpSurvey> mActivity;

        public MessageHandler(SmpSurvey activity) {
            mActivity = new WeakReference<SmpSurvey>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SmpSurvey activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case Schedule.JOBS_BEGIN:
                        activity.jobsBegin();
                        break;
                    case Schedule.WAIT_PAGE:
                        activity.waitPage();
                        break;
                    case Schedule.WAIT_OVER:
                        activity.waitOver();
                        break;
                    case Schedule.ALL_JOBS_DONE:
                        activity.allJobsDone();
                        break;
                    case Schedule.SURVEY_REDOWNLOAD_CONFIRM:
                        SmpSurveyList.redownloadConfirm(activity, msg);
                        break;
                }
            }
        }

    }

    /**
     * Each scroll callback starts a thread that sends WAIT_PAGE, and becoming idle sends
     * WAIT_OVER. Dragging records the page the move starts from.
     */
    private ViewPager.OnPageChangeListener awesomePageChanger = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(final int position, float positionOffset,
                                   int positionOffsetPixels) {
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = Schedule.WAIT_PAGE;
                    call(message);
                }
            }.start();
        }

        @Override
        public void onPageSelected(final int position) {
            int index = awesomePager.getCurrentItem();
            // ViewPager calls this when the current item changes, by a drag or by setCurrentItem,
            // so the move is checked from originIndex to the new item.
            nextPage(originIndex, index);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    new Thread() {
                        public void run() {
                            Message message = new Message();
                            message.what = Schedule.WAIT_OVER;
                            call(message);
                        }
                    }.start();
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    originIndex = awesomePager.getCurrentItem();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
            }
        }
    };

    /**
     * Positions below the page count show page views built on demand, and thanksIndex shows the
     * thanks view. Other positions get no view.
     */
    private class AwesomePagerAdapter extends PagerAdapter {

        /**
         * -1 until the first primary item is set, so the first call has no earlier page to flip.
         */
        private int primaryPosition = -1;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("mdh", "SmpSurvey_instantiateItem position=" + position);
            View source = null;
            if (position >= survey.getPages()) {
                if (position == thanksIndex) {
                    source = thanks;
                }
            } else {
                PageView pv = getPageView(position, true);
                source = pv;
                pv.onShow();
            }
            if (source != null) {
                // Adding at index 0 places the new view below the views already in the container.
                container.addView(source, 0);
            }
            return source;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("mdh", "SmpSurvey_destroyItem position=" + position);
            View source = null;
            if (position >= survey.getPages()) {
                if (position == thanksIndex) {
                    source = thanks;
                }
            } else {
                // Only pages marked as in a loop are removed from the cache, with their state
                // written to the database first; other pages stay cached.
                for (int i = 0; i < pages.size(); i++) {
                    PageView page = pages.get(i);
                    if (page.getPageIndex() == position) {
                        if (page.isLoopIn()) {
                            pages.remove(i);
                            i--;
                            updateTempPage(page);
                            Log.d("SMP", "destroyItem PageView position=" + position);
                        }
                        source = page;
                    }
                }
            }
            if (source != null) {
                container.removeView(source);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // The previous page gets onFlip and the new one onShow, each built if needed. The
            // thanks page hides the buttons each time it is primary.
            if (primaryPosition != position) {
                if (primaryPosition > -1) {
                    if (primaryPosition < survey.getPages()) {
                        getPageView(primaryPosition, true).onFlip();
                    }
                }
                primaryPosition = position;
                if (primaryPosition < survey.getPages()) {
                    getPageView(primaryPosition, true).onShow();
                }
            }
            if (primaryPosition == thanksIndex) {
                hideBut();
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            // Includes the empty positions between the pages and the thanks page.
            return thanksIndex + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so nothing is restored after recreation.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }


    }


    /**
     * Handed to the single and multi select views when they are created.
     */
    private Drawable uncheck;
    private Drawable check;


    /**
     * Loads the raw data of one page from the database on a worker thread. Errors are logged and
     * give null.
     */
    private class LoadPageTask extends AsyncTask<Integer, Void, ValueObject> {
        protected ValueObject doInBackground(Integer... params) {
            ValueObject page = null;
            try {
                int index = params[0];
                page = surveyDao.loadTempPage(index);
            } catch (Throwable t) {
                Log.e("SMP", t.getMessage(), t);
            }
            return page;
        }
    }


    /**
     * Text forms of the last fix, null until one arrives.
     */
    private String latitude = null;
    private String longitude = null;
    /**
     * Runs on the main thread after loading. Location is used only if fine location permission is
     * already granted; no request is made here.
     */
    private Runnable initLocation = new Runnable() {
        @Override
        public void run() {
            locationPermission = (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
            if (locationPermission) {
                initLocationListener();
            }
        }
    };
    private boolean locationPermission;
    /**
     * Chooses the best enabled provider for fine accuracy with low power and no cost. It uses the
     * last known location at once, then asks for updates at most every 1800000 ms and 500 m. No
     * provider means no location.
     */
    private void initLocationListener() {
        Log.d("mdh", "initLocationListener");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        provider = locationManager.getBestProvider(criteria, true);
        Log.d("mdh", "provider exists: " + (provider != null));

        if (provider != null) {
            location = locationManager.getLastKnownLocation(provider);
            updateToNewLocation(location);
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(provider, 1800000, 500f, locationListener);
            }
        }
    }

    /**
     * Every row exportBaseInfo inserts has RESPNUM 1, so the row of this answer is found by
     * RESPONDENT, which holds its attempt time. The values are written as bare numbers. A
     * continued or read-only answer keeps the location of its start.
     */
    private void updateLatLongSql() {
        if (!isNewAnswer)
            return;
        // For example, 12.5 and 99.25 give UPDATE smp_export SET LATITUDE=12.5, LONGITUDE=99.25
        // WHERE RESPONDENT = ?; with the attempt time bound to the placeholder.
        String latLongSql = "UPDATE smp_export SET LATITUDE=" + latitude
                + ", LONGITUDE=" + longitude + " WHERE RESPONDENT = ?;";
        Log.d("mdh", "latLongSqlString" + latLongSql);
        surveyDao.execSQL(latLongSql, new Object[]{String.valueOf(getResultSet().getAttemptTime())});

    }

    /**
     * A null location only logs. Otherwise both coordinates are stored, written to the export row,
     * and further updates are removed while permission is granted.
     */
    private void updateToNewLocation(Location location) {
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());

            Log.d("loc", "lat" + latitude);
            Log.d("loc", "long" + longitude);
            updateLatLongSql();
            if (!(latitude == null || longitude == null)) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    locationManager.removeUpdates(locationListener);
                }
            }
            return;
        }
        Log.d("loc", "location == null");
    }

    /**
     * Returns the first non-loopback address in the order the interfaces list them, which may be
     * IPv6. It returns null when there is none or when listing fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) { return inetAddress
                            .getHostAddress(); }
                }
            }
        } catch (SocketException ex) {
            Log.e("SMP", ex.toString());
        }
        return null;
    }

    public boolean isCanContinue() {
        return isCanContinue;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public ArrayList<GlobalValue> getValues() {
        return values;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public boolean isBack() {
        return isBack;
    }

    /**
     * The UploadImage set here receives the results of requests 1 and 2 in onActivityResult.
     */
    public void setUploadImageView(UploadImage uploadImage) {
        this.uploadImage = uploadImage;
    }

    /**
     * Only RESULT_OK is handled. Request 1 resolves the picked image to a file path through the
     * MediaStore DATA column and hands the decoded bitmap on; any error is printed. Request 2
     * passes the returned intent to the upload view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    try {
                        Uri selectedImage = intent.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = managedQuery(selectedImage,
                                filePathColumn, null, null, null);
                        int columnIndex = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();

                        String filePath = cursor.getString(columnIndex);
                        FileInputStream fis = new FileInputStream(filePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        uploadImage.saveImg(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    uploadImage.cameraCallback(intent);
                    break;
                }
            }
        }
    }

    /**
     * Measured on first use and cleared by onConfigurationChanged.
     */
    private Point screenSize;

    public Point getScreenSize() {
        if (screenSize == null) {
            screenSize = new Point();
            Display display = getWindowManager().getDefaultDisplay();
            // From API 17 the real size includes system decorations; older versions report the
            // size available to the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(screenSize);
            } else {
                display.getSize(screenSize);
            }
        }
        return screenSize;
    }

    /**
     * True only for suspend, incomplete and save-and-exit; every other status makes an answer
     * unchangeable.
     */
    public static boolean isCanContinue(int status){
        if(status == ResultSet.STATUS_SUSPEND){
            return true;
        }else if(status == ResultSet.STATUS_INCOMPLETE){
            return true;
        }else if(status == ResultSet.STATUS_SAVE_AND_EXIT){
            return true;
        }
        return false;
    }


}
