/*
 * Stores and reads a survey app's data in one SQLite database through a single shared handle.
 * Survey summary rows live in survey and respondent records in answerinfo. smp_questions holds the
 * questions being answered, with integer skipped and removed flags that drive paging, and
 * smp_temp_results holds each question's saved result as JSON. Question, group, survey and theme
 * definitions are kept as JSON text and parsed with SurveyUtil into ValueObject trees. Generic
 * helpers build, fill, query and drop tables by name, and beginTransaction must be paired with
 * endTransaction, which always commits.
 */
package com.lanvolia.android.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.theme.Themes;
import com.lanvolia.android.smpv9.util.LiteQuestion;
import com.lanvolia.android.smpv9.util.QuestionGroup;
import com.lanvolia.android.smpv9.util.SurveyUtil;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.wrap.AnswerInfo;
import com.lanvolia.android.wrap.SurveyLite;
import com.lanvolia.android.wrap.resultset.Result;
import com.lanvolia.android.wrap.resultset.ResultSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one SQLiteDatabase handle that every method uses, except where another SurveyDao's handle
 * is used explicitly. The handle stays open until onRecycle closes it.
 */
public class SurveyDao {

    /**
     * Integer written to the skipped and removed columns for a set flag; loadTempQuestion treats
     * any value other than FALSE as set.
     */
    public static int TRUE = 1;

    /**
     * Integer written to the skipped and removed columns for a cleared flag. Queries such as
     * checkPageRemovedOrSkipped compare against the literal 0, so it must stay 0 to match them.
     */
    public static int FALSE = 0;

    /**
     * Shared by every query and update here. It is replaced only by the constructors and by
     * open(Context) when it is null or closed.
     */
    private SQLiteDatabase db;

    /**
     * Delegates to open, which sees a null handle and creates one through SqlLiteHelper.
     */
    public SurveyDao(Context context) {
        open(context);
    }

    /**
     * Uses a handle the caller already opened; onRecycle will close it.
     */
    public SurveyDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens the file directly, creating it if absent, without any helper-managed schema.
     */
    public SurveyDao(String dbFile) {
        this.db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    /**
     * The error handler can only write to a final local, so a one-element array carries the
     * corruption flag out of the callback.
     */
    public SurveyDao(String dbFile, String password) throws Exception {
        final boolean[] corruptedHolder = new boolean[1];
        this.db = SQLiteDatabase.openOrCreateDatabase(dbFile, null,
                new DatabaseErrorHandler() {

                    @Override
                    public void onCorruption(SQLiteDatabase dbObj) {
                        // Called by SQLite when it finds the file corrupted while opening; the
                        // flag is checked once openOrCreateDatabase returns.
                        corruptedHolder[0] = true;
                    }
                });

        // Reports corruption to the caller as a checked exception instead of returning a handle to
        // the database.
        if (corruptedHolder[0]) {
            throw new Exception("Corrupted Db!");
        }

    }

    /**
     * Reopens only when there is no handle or the current one was closed, so calling it on an open
     * DAO does nothing.
     */
    public void open(Context context) {
        if (db == null || !db.isOpen()) {
            db = new SqlLiteHelper(context).getWritableDatabase();
        }
    }

    /**
     * Upserts one survey summary keyed by surveyid: an existing row is updated, otherwise a new
     * row is inserted. Either way the counts come from the given object.
     */
    public void add(SurveyLite survey) {
        ContentValues values = new ContentValues();
        values.put("surveyid", survey.getSurveyId());
        values.put("title", survey.getTitle());
        values.put("commence", survey.getCommence());
        values.put("size", survey.getSize());
        values.put("complete", survey.getComplete());
        values.put("alltime", survey.getAlltime());
        // incomplete is always written as 0, so updating an existing survey resets that count.
        values.put("incomplete", 0);
        values.put("screen_out", survey.getScreen_out());
        values.put("suspend", survey.getSuspend());
        values.put("refuse", survey.getRefuse());
        values.put("terminate", survey.getTerminate());
        // The existence check and the write are separate statements with no transaction around
        // them.
        if (existSurvey(survey.getSurveyId())) {
            db.update("survey", values, "surveyid=?",
                    new String[]{survey.getSurveyId()});
        } else {
            db.insert("survey", "", values);
        }
    }

    /**
     * Removes the survey row and then every answerinfo row for the same surveyid. The two deletes
     * are not wrapped in a transaction.
     */
    public void delete(String surveyid) {
        db.delete("survey", "surveyid=?", new String[]{surveyid});
        deleteAnswerBySurvey(surveyid);

    }

    /**
     * Reads every survey ordered by title into new SurveyLite objects. An exception while reading
     * is logged and the surveys read so far are returned.
     */
    public ArrayList<SurveyLite> list() {
        ArrayList<SurveyLite> surveys = new ArrayList<SurveyLite>();
        Cursor cur = db.rawQuery(
                "SELECT _id, surveyid, title, commence, size, complete, alltime, incomplete, screen_out,suspend,refuse,terminate FROM survey ORDER BY title;",
                null);

        // The incomplete column is selected but not copied into the result objects.
        try {
            while (cur.moveToNext()) {
                SurveyLite survey = new SurveyLite();
                survey.setId(cur.getInt(cur.getColumnIndex("_id")));
                survey.setSurveyId(cur.getString(cur.getColumnIndex("surveyid")));
                survey.setTitle(cur.getString(cur.getColumnIndex("title")));
                survey.setCommence(cur.getString(cur.getColumnIndex("commence")));
                survey.setSize(cur.getInt(cur.getColumnIndex("size")));
                survey.setComplete(cur.getInt(cur.getColumnIndex("complete")));
                survey.setAlltime(cur.getInt(cur.getColumnIndex("alltime")));
                survey.setScreen_out(cur.getInt(cur.getColumnIndex("screen_out")));
                survey.setSuspend(cur.getInt(cur.getColumnIndex("suspend")));
                survey.setRefuse(cur.getInt(cur.getColumnIndex("refuse")));
                survey.setTerminate(cur.getInt(cur.getColumnIndex("terminate")));
                surveys.add(survey);
            }
        } catch (Exception ex) {
            // Errors are swallowed here, so callers get a possibly partial list and never an
            // exception from the read loop.
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return surveys;
    }

    /**
     * Same mapping as list() but filtered on titles containing keywords as a substring.
     */
    public ArrayList<SurveyLite> list(String keywords) {
        ArrayList<SurveyLite> surveys = new ArrayList<SurveyLite>();

        String[] reqArg = new String[1];
        // Wraps the term in % wildcards, so "care" matches "Health care 2". A % or _ inside
        // keywords also acts as a wildcard, and null becomes the text "null" through string
        // concatenation.
        reqArg[0] = "%" + keywords + "%";
        Cursor cur = db.rawQuery(
                "SELECT _id, surveyid, title, commence, size, complete, alltime, incomplete, "
                        + "screen_out,suspend,refuse,terminate FROM survey WHERE title LIKE ? ORDER BY title;",
                reqArg);

        try {
            while (cur.moveToNext()) {
                SurveyLite survey = new SurveyLite();
                survey.setId(cur.getInt(cur.getColumnIndex("_id")));
                survey.setSurveyId(cur.getString(cur.getColumnIndex("surveyid")));
                survey.setTitle(cur.getString(cur.getColumnIndex("title")));
                survey.setCommence(cur.getString(cur.getColumnIndex("commence")));
                survey.setSize(cur.getInt(cur.getColumnIndex("size")));
                survey.setComplete(cur.getInt(cur.getColumnIndex("complete")));
                survey.setAlltime(cur.getInt(cur.getColumnIndex("alltime")));
                survey.setScreen_out(cur.getInt(cur.getColumnIndex("screen_out")));
                survey.setSuspend(cur.getInt(cur.getColumnIndex("suspend")));
                survey.setRefuse(cur.getInt(cur.getColumnIndex("refuse")));
                survey.setTerminate(cur.getInt(cur.getColumnIndex("terminate")));
                surveys.add(survey);
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return surveys;
    }

    /**
     * Returns the survey with the given surveyid, or null when there is none.
     */
    public SurveyLite getSurveyLite(String surveyid) {
        SurveyLite surveyLite = null;
        Cursor cur = db.rawQuery(
                "SELECT _id, surveyid, title, commence, size, complete, alltime, incomplete, screen_out,suspend,refuse,terminate  FROM survey WHERE surveyid=?;",
                new String[]{surveyid});
        try {
            // Loops over every row, so if several rows shared the surveyid the last one read would
            // be returned.
            while (cur.moveToNext()) {
                surveyLite = new SurveyLite();
                surveyLite.setId(cur.getInt(cur.getColumnIndex("_id")));
                surveyLite.setSurveyId(cur.getString(cur.getColumnIndex("surveyid")));
                surveyLite.setTitle(cur.getString(cur.getColumnIndex("title")));
                surveyLite.setCommence(cur.getString(cur.getColumnIndex("commence")));
                surveyLite.setSize(cur.getInt(cur.getColumnIndex("size")));
                surveyLite.setComplete(cur.getInt(cur.getColumnIndex("complete")));
                surveyLite.setAlltime(cur.getInt(cur.getColumnIndex("alltime")));
                surveyLite.setScreen_out(cur.getInt(cur.getColumnIndex("screen_out")));
                surveyLite.setSuspend(cur.getInt(cur.getColumnIndex("suspend")));
                surveyLite.setRefuse(cur.getInt(cur.getColumnIndex("refuse")));
                surveyLite.setTerminate(cur.getInt(cur.getColumnIndex("terminate")));
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return surveyLite;
    }

    /**
     * Builds the export JSON for one attempt from the smp_export table of the smpDb argument, not
     * of this DAO.
     */
    public JSONObject getSurveyExportJson(String answerId, SurveyDao smpDb) {
        // The answer's answerdate is the key matched against RESPONDENT. The answerId must exist
        // in smpDb, or getAnswerInfo returns null and this call throws before the try block.
        String answerDate = smpDb.getAnswerInfo(answerId).getAnswerDate();

        JSONObject data = new JSONObject();

        Cursor cur = smpDb.db.rawQuery("SELECT * FROM smp_export WHERE RESPONDENT=?;"
                , new String[]{answerDate});
        Log.d("totalDb", cur.toString());

        try {
            // Only the first matching export row is used.
            if (cur.moveToNext()) {
                String[] columnnames = cur.getColumnNames();


                for (String column : columnnames) {
                    // The row id and the respondent number are left out of the exported object.
                    if (column.equals("_id") || column.equals("RESPNUM")) {
                        continue;
                    }

                    String value = cur.getString(cur.getColumnIndex(column));
                    // Null and whitespace-only cells are omitted, so the object holds only
                    // answered columns.
                    if (value == null || value.trim().equals("")) {
                        continue;
                    }
                    boolean isBasicColumn = false;
                    // Columns listed in SmpSurvey.basicColumns are copied as plain strings; every
                    // other column must hold JSON object text.
                    for (String basic : SmpSurvey.basicColumns) {
                        if (column.equals(basic)) {
                            isBasicColumn = true;
                            break;
                        }
                    }

                    if (isBasicColumn) {
                        data.put(column, value);
                    } else {
                        // If a cell is not valid JSON object text, the exception ends the loop.
                        // Columns after it are dropped and the object built so far is returned.
                        data.put(column, new JSONObject(value));
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return data;
    }

    /**
     * Upserts one answer record keyed by _id and returns that id.
     */
    public String addOrUpdateAnswerInfo(AnswerInfo answerInfo) {
        ContentValues values = new ContentValues();
        // A missing or empty id gets a random UUID, written back into the caller's object so later
        // saves update the same row.
        if (answerInfo.getId() == null || answerInfo.getId().equals("")) {
            UUID uuid = UUID.randomUUID();
            answerInfo.setId(uuid.toString());
        }
        values.put("_id", answerInfo.getId());
        values.put("surveyid", answerInfo.getSurveyId());
        values.put("uid", answerInfo.getUid());
        values.put("answerdate", answerInfo.getAnswerDate());
        values.put("elapsedtime", answerInfo.getElapsedTime());
        values.put("status", answerInfo.getStatus());
        values.put("uploadstatus", answerInfo.getUploadstatus());
        values.put("longitude", answerInfo.getLongitude());
        values.put("latitude", answerInfo.getLatitude());
        // Chooses update or insert by checking whether the id already exists.
        if (existAnswerInfo(answerInfo.getId())) {
            db.update("answerinfo", values, "_id=?",
                    new String[]{answerInfo.getId()});
        } else {
            db.insert("answerinfo", "", values);
        }
        return answerInfo.getId();
    }

    /**
     * Reads all answer records ordered by the answerdate text, so the order is lexical on however
     * the dates were stored.
     */
    public ArrayList<AnswerInfo> answerList() {
        ArrayList<AnswerInfo> answers = new ArrayList<AnswerInfo>();
        Cursor cur = db.rawQuery(
                "SELECT _id,surveyid,uid,answerdate,elapsedtime,status,uploadstatus,longitude,latitude FROM answerinfo ORDER BY answerdate;",
                null);

        try {
            while (cur.moveToNext()) {
                AnswerInfo answer = new AnswerInfo();
                answer.setId(cur.getString(cur.getColumnIndex("_id")));
                answer.setSurveyId(cur.getString(cur.getColumnIndex("surveyid")));
                answer.setUid(cur.getString(cur.getColumnIndex("uid")));
                answer.setAnswerDate(cur.getString(cur.getColumnIndex("answerdate")));
                answer.setElapsedTime(cur.getString(cur.getColumnIndex("elapsedtime")));
                answer.setStatus(cur.getInt(cur.getColumnIndex("status")));
                answer.setUploadstatus(cur.getInt(cur.getColumnIndex("uploadstatus")));
                answer.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
                answer.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
                answers.add(answer);
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return answers;
    }

    /**
     * Lists one survey's answers through getAnswersListCursor, ordered by status and then
     * answerdate.
     */
    public ArrayList<AnswerInfo> answerList(String surveyid) {
        ArrayList<AnswerInfo> answers = new ArrayList<AnswerInfo>();
        Cursor cur = null;
        try {
            cur = getAnswersListCursor(surveyid);

            while (cur.moveToNext()) {
                AnswerInfo answer = new AnswerInfo();
                answer.setId(cur.getString(cur.getColumnIndex("_id")));
                // The shared cursor query does not select surveyid, so the requested id is set on
                // each record directly.
                answer.setSurveyId(surveyid);
                answer.setUid(cur.getString(cur.getColumnIndex("uid")));
                answer.setAnswerDate(cur.getString(cur.getColumnIndex("answerdate")));
                answer.setElapsedTime(cur.getString(cur.getColumnIndex("elapsedtime")));
                answer.setStatus(cur.getInt(cur.getColumnIndex("status")));
                answer.setUploadstatus(cur.getInt(cur.getColumnIndex("uploadstatus")));
                answer.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
                answer.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
                answers.add(answer);
            }
        } catch (Exception ex) {
            // Unlike the other readers this logs only the message, without the stack trace.
            Log.d("SMP", ex.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return answers;
    }

    /**
     * Shared with importAnswerInfos, which reads another DAO's answers through this cursor. It
     * leaves out surveyid because both callers already know it.
     */
    private Cursor getAnswersListCursor(String surveyid) {
        return db.rawQuery(
                "SELECT _id,uid,answerdate,elapsedtime,status,uploadstatus,longitude,latitude FROM answerinfo where surveyid=? ORDER BY status, answerdate;",
                new String[]{surveyid});
    }

    /**
     * Returns one survey's answers split into complete and not complete, ordered by status and
     * then date.
     */
    public ArrayList<AnswerInfo> answerListByComplete(String surveyid, int status) {
        ArrayList<AnswerInfo> answers = new ArrayList<AnswerInfo>();
        Cursor cur;
        String[] reqArg = new String[2];
        reqArg[0] = surveyid;
        // The bound status is always STATUS_COMPLETE; the status argument only chooses between the
        // = and != queries below.
        reqArg[1] = Integer.toString(ResultSet.STATUS_COMPLETE);
        // A status of 0 selects answers with status 0. Any other value selects answers whose
        // status is not 0.
        if (status == ResultSet.STATUS_COMPLETE) {
            cur = db.rawQuery(
                    "SELECT _id,surveyid,uid,answerdate,elapsedtime,status,uploadstatus,longitude,latitude FROM answerinfo where surveyid=? and status=? ORDER BY status, answerdate;",
                    reqArg);
        } else {
            cur = db.rawQuery(
                    "SELECT _id,surveyid,uid,answerdate,elapsedtime,status,uploadstatus,longitude,latitude FROM answerinfo where surveyid=? and status!=? ORDER BY status, answerdate;",
                    reqArg);
        }

        try {
            while (cur.moveToNext()) {
                AnswerInfo answer = new AnswerInfo();
                answer.setId(cur.getString(cur.getColumnIndex("_id")));
                answer.setSurveyId(cur.getString(cur.getColumnIndex("surveyid")));
                answer.setUid(cur.getString(cur.getColumnIndex("uid")));
                answer.setAnswerDate(cur.getString(cur.getColumnIndex("answerdate")));
                answer.setElapsedTime(cur.getString(cur.getColumnIndex("elapsedtime")));
                answer.setStatus(cur.getInt(cur.getColumnIndex("status")));
                answer.setUploadstatus(cur.getInt(cur.getColumnIndex("uploadstatus")));
                answer.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
                answer.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
                answers.add(answer);
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return answers;
    }

    /**
     * Deletes a single answer record by its _id.
     */
    public void deleteAnswer(String answerId) {
        db.delete("answerinfo", "_id=?", new String[]{answerId});
    }

    /**
     * Deletes every answer record belonging to the survey; delete and importAnswerInfos both call
     * it.
     */
    public void deleteAnswerBySurvey(String surveyid) {
        db.delete("answerinfo", "surveyid=?", new String[]{surveyid});
    }

    /**
     * Despite the name it changes only uploadstatus, setting it to STATUS_UPLOADED.
     */
    public void setAnswerStatus(String answerId) {
        ContentValues values = new ContentValues();
        values.put("uploadstatus", ResultSet.STATUS_UPLOADED);
        db.update("answerinfo", values, "_id=?", new String[]{answerId});
    }

    /**
     * True when at least one survey row has this surveyid. The ORDER BY has no effect on the
     * count.
     */
    public boolean existSurvey(String surveyid) {
        Cursor cur = db.rawQuery("SELECT _id FROM survey  where surveyid=? ORDER BY title DESC;",
                new String[]{surveyid});
        int count = cur.getCount();
        cur.close();
        return count > 0;
    }

    /**
     * True when an answer record with this _id exists; addOrUpdateAnswerInfo uses it to choose
     * update or insert.
     */
    public boolean existAnswerInfo(String answerId) {
        Cursor cur = db.rawQuery("SELECT _id FROM answerinfo where _id=?;",
                new String[]{answerId});
        int count = cur.getCount();
        cur.close();
        return count > 0;
    }

    /**
     * Returns the answer record with this _id, or null when it is missing or the read fails.
     */
    public AnswerInfo getAnswerInfo(String id) {
        AnswerInfo answerInfo = null;
        Cursor cur = db.rawQuery(
                "SELECT _id,surveyid,uid,answerdate,elapsedtime,status,uploadstatus,longitude,latitude FROM answerinfo where _id=?;",
                new String[]{id});
        try {
            if (cur.moveToNext()) {
                answerInfo = new AnswerInfo();
                answerInfo.setId(cur.getString(cur.getColumnIndex("_id")));
                answerInfo.setSurveyId(cur.getString(cur.getColumnIndex("surveyid")));
                answerInfo.setUid(cur.getString(cur.getColumnIndex("uid")));
                answerInfo.setAnswerDate(cur.getString(cur.getColumnIndex("answerdate")));
                answerInfo.setElapsedTime(cur.getString(cur.getColumnIndex("elapsedtime")));
                answerInfo.setStatus(cur.getInt(cur.getColumnIndex("status")));
                answerInfo.setUploadstatus(cur.getInt(cur.getColumnIndex("uploadstatus")));
                answerInfo.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
                answerInfo.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return answerInfo;
    }

    /**
     * Counts all survey rows by materialising the query and asking the cursor for its size.
     */
    public int getCount() {
        Cursor cur = db.rawQuery("SELECT _id FROM survey ORDER BY title DESC;", null);
        int count = cur.getCount();
        cur.close();
        return count;
    }

    /**
     * Counts all answer records the same way; the selected columns and ordering do not change the
     * count.
     */
    public int getAnswersCount() {
        Cursor cur = db.rawQuery(
                "SELECT _id,surveyid,uid,answerdate,elapsedtime,status,uploadstatus,longitude,latitude FROM answerinfo ORDER BY answerdate DESC;",
                null);
        int count = cur.getCount();
        cur.close();
        return count;
    }

    /**
     * Recreates a table from scratch: any table with this name is dropped first, so its rows are
     * lost.
     */
    public void createTable(String dbTableName, String[] okListColName) {
        if (tableIsExist(dbTableName)) {
            db.execSQL("DROP TABLE '" + dbTableName + "'");
        }
        // Adds an autoincrement _id followed by one TEXT column per non-empty name. For ("t",
        // {"A","","B"}) it runs CREATE TABLE 't'(_id INTEGER PRIMARY KEY AUTOINCREMENT, A TEXT, B
        // TEXT);.
        String sql = "CREATE TABLE '" + dbTableName + "'(_id INTEGER PRIMARY KEY AUTOINCREMENT";
        for (int i = 0; i < okListColName.length; i++) {
            if (!okListColName[i].equals("")) {
                // Column names are inserted into the SQL unquoted, so each must already be a valid
                // SQLite identifier.
                String colName = ", " + okListColName[i] + " TEXT";
                sql += colName;
            }
        }
        sql += ");";
        db.execSQL(sql);
    }

    /**
     * Builds a literal INSERT statement in which _id is null, so SQLite assigns it. Non-empty
     * column names follow _id in order, and each value is added as a quoted string.
     */
    public void insert(String dbTableName, String[] okListColName, String[] okListColValue) {
        String sql = "INSERT INTO '" + dbTableName + "'(_id";
        for (int i = 0; i < okListColName.length; i++) {
            if (!okListColName[i].equals("")) {
                sql += "," + okListColName[i];
            }
        }
        sql += ") VALUES(null,";
        for (int i = 0; i < okListColValue.length; i++) {
            String colValue = "";
            // Single quotes are doubled so the value stays inside its literal, and the result is
            // trimmed. For example " O'Neil " becomes 'O''Neil'.
            if (okListColValue[i].indexOf("'") > -1) {
                colValue = okListColValue[i].replace("'", "''").trim();
            } else {
                colValue = okListColValue[i].trim();
            }
            // The last value closes the VALUES list and the statement; earlier ones are followed
            // by a comma.
            if (i != okListColValue.length - 1) {
                sql += "'" + colValue + "',";
            } else {
                sql += "'" + colValue + "');";
            }
        }
        db.execSQL(sql);
    }

    /**
     * Returns the distinct values of one column in ascending order. GROUP BY collapses duplicates,
     * and an optional raw where clause filters the rows.
     */
    public String[] searchList(String dbTableName, String colName, StringBuffer whereClause) {
        List<String> arrList = new ArrayList<String>();
        String sql = "";
        // Spaces are stripped from the column name before it is used both in SQL and to look up
        // the cursor column, so "CITY NAME" becomes "CITYNAME".
        String requestCol = colName.replaceAll(" ", "");
        if (whereClause != null) {
            // The where clause is inserted verbatim as SQL text, with no bound arguments.
            sql = "SELECT " + requestCol + " FROM '" + dbTableName + "' where "
                    + whereClause.toString() + " group by " + requestCol +
                    " order by " + requestCol + " asc;";
        } else {
            sql = "SELECT " + requestCol + " FROM '" + dbTableName + "' group by " + requestCol + " order by " + requestCol + " asc;";
        }
        Cursor cur = db.rawQuery(sql,
                null);
        while (cur.moveToNext()) {
            arrList.add(cur.getString(cur.getColumnIndex(requestCol)));
        }
        cur.close();
        // Copies the collected values into a plain array of the same size.
        String[] rList = new String[arrList.size()];
        for (int i = 0; i < arrList.size(); i++) {
            rList[i] = arrList.get(i);
        }
        return rList;
    }

    /**
     * Runs a single-column query with a raw where clause and returns the value from the last row
     * read. It returns an empty string when no row matches.
     */
    public String Search(String dbTableName, String colName, String where) {
        String sql = "SELECT " + colName + " FROM \"" + dbTableName + "\" WHERE " + where;
        Cursor cur = db.rawQuery(sql, null);
        String colValue = "";
        while (cur.moveToNext()) {
            colValue = cur.getString(cur.getColumnIndex(colName));
        }
        cur.close();
        return colValue;
    }

    /**
     * Copies each map entry into ContentValues and updates the double-quoted table with a raw
     * where clause. It returns the number of rows changed.
     */
    public int Update(String dbTableName, HashMap<String, String> map, String where) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            cv.put(key, map.get(key));
        }
        String tabName = "\"" + dbTableName + "\"";
        return db.update(tabName, cv, where, null);
    }

    /**
     * Has no IF EXISTS, so dropping a missing table throws a SQLiteException to the caller.
     */
    public void Drop(String dbTableName) {
        String tabName = "\"" + dbTableName + "\"";
        String sql = "DROP TABLE " + tabName;
        db.execSQL(sql);
    }

    /**
     * Runs arbitrary SQL on the shared handle without catching errors.
     */
    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * Same as execSQL(String), with positional arguments bound to the ? placeholders.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }


    /**
     * Maps a question's sequence number to its question_id. It returns null when no question has
     * that sequence or the query fails.
     */
    public String getQuestionId(int sequenceId) {
        String qid = null;
        Cursor cur = null;
        try {
            cur = db.rawQuery(
                    "SELECT question_id FROM smp_questions where sequence=?;",
                    new String[]{Integer.toString(sequenceId)});

            if (cur.moveToNext()) {
                qid = cur.getString(cur.getColumnIndex("question_id"));
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return qid;
    }

    /**
     * Finds question ids that contain the given id joined by "--", ordered by sequence. When
     * forward is true, the given id comes before the separator.
     */
    public ArrayList<String> getLoopQuestionIds(String questionId,
                                                boolean forward) {
        ArrayList<String> subList = new ArrayList<String>();
        Cursor cur = null;
        try {
            // With questionId "Q5", forward builds %Q5--% and backward builds %--Q5%. An _ or %
            // inside the id also acts as a LIKE wildcard.
            String sPattern = "%" + (forward ? questionId + "--" : "--"
                    + questionId) + "%";

            cur = db.rawQuery(
                    "SELECT question_id FROM smp_questions WHERE question_id LIKE ? ORDER BY sequence ASC;",
                    new String[]{sPattern});

            while (cur.moveToNext()) {
                subList.add(cur.getString(cur.getColumnIndex("question_id")));
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        return subList;
    }

    /**
     * Checks sqlite_master for a table with the trimmed name. It returns false when there is none
     * or the lookup throws, including for a null name.
     */
    public boolean tableIsExist(String dbTableName) {
        boolean result = false;
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =?";
            Cursor cursor = db.rawQuery(sql, new String[]{dbTableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.i("SMP", "tabbleIsExist");
        }
        return result;
    }

    /**
     * Must be followed by endTransaction on the same DAO, or the transaction is left open on the
     * handle.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Always marks the transaction successful before ending it, so every write since
     * beginTransaction is committed, even after an error.
     */
    public void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Closes the shared handle. Later calls fail until open(Context) is used to reopen it.
     */
    public void onRecycle() {
        db.close();
    }


    /**
     * Assembles one page of questions into a PAGE ValueObject in sequence order. It returns null
     * when the page has no rows.
     */
    public ValueObject loadTempPage(int pageIndex) {
        Cursor cursor = null;
        ValueObject vo = null;
        try {
            cursor = db
                    .rawQuery(
                            "SELECT _id, page_index, sequence, question_id, question_json, skipped, removed FROM smp_questions where page_index=? order by sequence asc;",
                            new String[]{Integer.toString(pageIndex)});
            while (cursor.moveToNext()) {
                // The page object is created lazily, so an empty page stays null and no empty
                // container is returned.
                if (vo == null) {
                    vo = new ValueObject("PAGE");
                }
                loadTempQuestion(vo, cursor);
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return vo;
    }

    /**
     * Parses one smp_questions row's question_json into a question ValueObject and appends it to
     * the page. Any failure is logged and only that question is left out.
     */
    private void loadTempQuestion(ValueObject pageVO, Cursor cursor) {
        SurveyUtil util = null;
        try {
            String json = cursor.getString(cursor
                    .getColumnIndex("question_json"));
            ByteArrayInputStream byteStream = new ByteArrayInputStream(
                    json.getBytes("UTF-8"));
            util = new SurveyUtil(new BufferedReader(new InputStreamReader(
                    byteStream, "UTF-8")));
            // The JSON text is fed to SurveyUtil as a UTF-8 character stream, and the first
            // question read from it is used.
            ValueObject tempVO = util.readQuestion(0);

            // The flags are added only when set, so a visible question carries neither REMOVED nor
            // SKIPPED.
            if (FALSE != cursor.getInt(cursor.getColumnIndex("removed"))) {
                tempVO.putValue("REMOVED", true);
            }
            if (FALSE != cursor.getInt(cursor.getColumnIndex("skipped"))) {
                tempVO.putValue("SKIPPED", true);
            }
            // Attaches the row's sequence so the page keeps each question's position.
            tempVO.putSingleValue("SEQUENCE", cursor.getInt(cursor.getColumnIndex("sequence")));

            // The question is appended only after parsing and flagging succeed, so an exception
            // never adds a half-built question.
            pageVO.addValueObject(tempVO);
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage(), ex);
        } finally {
            if (util != null) {
                util.close();
            }
        }
    }

    /**
     * Loads the whole page that contains one question, found by question_name when codeOrId is
     * true and by question_id otherwise. The page is turned into a view by survey.getPageView.
     */
    public PageView loadTempPage(String questionCodeOrId, boolean codeOrId,
                                 SmpSurvey survey) {
        Cursor cursor = null;
        ValueObject pageVO = null;
        int pageIndex = 0;
        try {
            StringBuilder builder = new StringBuilder(
                    "SELECT _id, page_index, sequence, question_id, question_json, skipped, removed FROM smp_questions ");
            // The subquery finds the page index of the named question. If several rows match,
            // SQLite uses the first one it returns.
            builder.append("where page_index=(SELECT page_index from smp_questions where ");
            if (codeOrId) {
                builder.append("question_name");
            } else {
                builder.append("question_id");
            }
            builder.append("=?) order by sequence asc;");
            cursor = db.rawQuery(builder.toString(),
                    new String[]{questionCodeOrId});
            while (cursor.moveToNext()) {
                if (pageVO == null) {
                    pageVO = new ValueObject("PAGE");
                    // The page index is read from the first row only, since every row of the
                    // result comes from the same page.
                    pageIndex = cursor.getInt(cursor.getColumnIndex("page_index"));
                }
                loadTempQuestion(pageVO, cursor);
            }

        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // When no question matches, getPageView receives page index 0 and a null page object.
        return survey.getPageView(pageIndex, pageVO);
    }

    /**
     * Convenience form that flags a single question.
     */
    public void updateTempQuestion(String questionCodeOrId, boolean removed,
                                   boolean skipped) {
        updateTempQuestion(removed, skipped,
                new String[]{questionCodeOrId});
    }

    /**
     * Applies the same removed and skipped flags to many question ids, updating them in chunks so
     * each IN list has at most 500 placeholders.
     */
    public void updateTempQuestion(ArrayList<String> questionCodeOrIds,
                                   boolean removed, boolean skipped) {
        if (questionCodeOrIds.size() < 1) {
            return;
        }
        // update the ids in batches of EACH
        final int EACH = 500;
        // For 1200 ids, times is 3 and the chunks are 0 to 499, 500 to 999 and 1000 to 1199.
        int times = questionCodeOrIds.size() / EACH + 1;

        for (int i = 0; i < times; i++) {
            int idx = i * EACH;
            String[] questionIds = null;
            ArrayList<String> subIds = new ArrayList<String>();

            // The last chunk takes everything from idx to the end; a list of 500 or fewer ids is
            // sent whole in this branch.
            if (i == times - 1) {
                if (questionCodeOrIds.size() > EACH) {
                    questionIds = new String[questionCodeOrIds.size() - idx];
                    for (int k = idx; k < questionCodeOrIds.size(); k++) {
                        subIds.add(questionCodeOrIds.get(k));
                    }
                } else {
                    questionIds = new String[questionCodeOrIds.size()];
                    for (int k = 0; k < questionCodeOrIds.size(); k++) {
                        subIds.add(questionCodeOrIds.get(k));
                    }
                }
            } else {
                // A full middle chunk takes exactly EACH ids starting at idx.
                questionIds = new String[EACH];
                for (int k = idx; k < EACH + idx; k++) {
                    subIds.add(questionCodeOrIds.get(k));
                }
            }
            updateTempQuestion(removed, skipped, subIds
                    .toArray(questionIds));
        }

    }

    /**
     * Writes both flags to every listed question in one UPDATE. Both columns are always set, so a
     * call also clears whichever flag is false.
     */
    private void updateTempQuestion(boolean removed, boolean skipped,
                                    String[] questionCodeOrIds) {
        ContentValues values = new ContentValues();
        if (removed) {
            values.put("removed", TRUE);
        } else {
            values.put("removed", FALSE);
        }
        if (skipped) {
            values.put("skipped", TRUE);
        } else {
            values.put("skipped", FALSE);
        }
        StringBuilder whereBuilder = new StringBuilder("question_id ");
        whereBuilder.append("IN (");
        // Builds one placeholder per id: three ids give question_id IN (?,?,?).
        for (int i = 0; i < questionCodeOrIds.length - 1; i++) {
            whereBuilder.append("?,");
        }
        whereBuilder.append("?)");
        db.update("smp_questions", values, whereBuilder.toString(),
                questionCodeOrIds);
    }

    /**
     * Clears skipped on every question with a higher sequence than the given one; the given
     * question keeps its flag. An unknown id makes the subquery NULL, so no rows match.
     */
    public void updateTempQuestionUnskippedFrom(String fromQuestionCodeOrId) {
        ContentValues values = new ContentValues();
        values.put("skipped", FALSE);
        db.update("smp_questions", values,
                "sequence>(SELECT sequence FROM smp_questions WHERE question_id=?)",
                new String[]{fromQuestionCodeOrId});
    }

    /**
     * Marks every question strictly between two questions (by sequence) as skipped, and returns
     * their ids in sequence order.
     */
    public String[] updateTempQuestionSkipped(
            String fromQuestionCodeOrId, String toQuestionCodeOrId) {
        String[] questions;

        ContentValues values = new ContentValues();
        values.put("skipped", TRUE);
        // Both bounds are exclusive: from sequence 3 to sequence 7 marks sequences 4, 5 and 6. If
        // the target comes before the source, nothing matches.
        String whereClause = "sequence>(SELECT sequence FROM smp_questions WHERE question_id=?)"
                + " AND sequence<(SELECT sequence FROM smp_questions WHERE question_id=?)";
        String[] betweenIds = new String[]{fromQuestionCodeOrId,
                toQuestionCodeOrId};
        int len = db.update("smp_questions", values,
                whereClause, betweenIds);
        // The update's row count sizes the returned array, and the select that follows reads back
        // the same range of rows.
        questions = new String[len];
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder(
                    "SELECT question_id FROM smp_questions ");
            builder.append("where ");
            builder.append(whereClause);
            builder.append(" order by sequence asc;");
            cursor = db.rawQuery(builder.toString(), betweenIds);
            int j = 0;
            while (cursor.moveToNext()) {
                questions[j] = cursor.getString(cursor
                        .getColumnIndex("question_id"));
                j++;
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return questions;
    }

    /**
     * Sets skipped on one question found by question_id, leaving removed unchanged.
     */
    public void updateTempQuestionSkipped(
            String questionCodeOrId) {
        ContentValues values = new ContentValues();
        values.put("skipped", TRUE);
        db.update("smp_questions", values, "question_id=?",
                new String[]{questionCodeOrId});
    }

    /**
     * Reads a survey definition's JSON from smp_survey and parses it into a SurveyLite. It returns
     * null when the survey is missing or the JSON cannot be read.
     */
    public SurveyLite loadSurveyLite(String surveyId) {
        SurveyLite lite = null;
        Cursor cursor = null;
        SurveyUtil util = null;
        try {
            cursor = db.rawQuery(
                    "SELECT _id, survey_json FROM smp_survey where survey_id=? ;",
                    new String[]{surveyId});
            if (cursor.moveToNext()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("survey_json"));
                // The inner try keeps parse failures apart from query failures, and the finally
                // closes the SurveyUtil reader either way.
                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(
                            json.getBytes("UTF-8"));
                    util = new SurveyUtil(new InputStreamReader(byteStream,
                            "UTF-8"));
                    lite = util.readSurveyLite();
                } catch (Throwable ex) {
                    Log.e("SMP", ex.getMessage(), ex);
                } finally {
                    if (util != null) {
                        util.close();
                    }
                }
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lite;
    }

    /**
     * Returns a group definition as a raw ValueObject, found by group_name. It returns null when
     * the group is missing or its JSON fails to parse.
     */
    public ValueObject loadQuestionGroup(String groupCode) {
        ValueObject vo = null;
        Cursor cursor = null;
        SurveyUtil util = null;
        try {
            cursor = db.rawQuery(
                    "SELECT _id, group_json FROM smp_groups where group_name=? ;",
                    new String[]{groupCode});
            if (cursor.moveToNext()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("group_json"));
                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(
                            json.getBytes("UTF-8"));
                    util = new SurveyUtil(new InputStreamReader(byteStream,
                            "UTF-8"));
                    vo = util.readValueObject();
                } catch (Throwable ex) {
                    Log.e("SMP", ex.getMessage(), ex);
                } finally {
                    if (util != null) {
                        util.close();
                    }
                }
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vo;
    }

    /**
     * Same lookup as loadQuestionGroup, but the parsed object is wrapped in a QuestionGroup.
     */
    public QuestionGroup loadSurveyGroup(String groupCode) {
        QuestionGroup questionGroup = null;
        String json;
        Cursor cursor = null;
        SurveyUtil util = null;
        try {
            cursor = db.rawQuery(
                    "SELECT _id, group_json FROM smp_groups where group_name=? ;",
                    new String[]{groupCode});
            if (cursor.moveToNext()) {
                json = cursor.getString(cursor.getColumnIndex("group_json"));
                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(
                            json.getBytes("UTF-8"));
                    util = new SurveyUtil(new InputStreamReader(byteStream,
                            "UTF-8"));
                    questionGroup = new QuestionGroup(
                            util.readValueObject());
                } catch (Throwable ex) {
                    Log.e("SMP", ex.getMessage(), ex);
                } finally {
                    if (util != null) {
                        util.close();
                    }
                }
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return questionGroup;
    }

    /**
     * Parses every stored group. The query has no ORDER BY, so the list follows SQLite's row
     * order, and a group whose JSON fails to parse is left out.
     */
    public ArrayList<QuestionGroup> loadSurveyGroup() {
        ArrayList<QuestionGroup> groups = new ArrayList<QuestionGroup>();
        Cursor cursor = db.rawQuery(
                "SELECT group_json FROM smp_groups;",
                null);
        try {
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("group_json"));
                SurveyUtil util = null;
                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(
                            json.getBytes("UTF-8"));
                    util = new SurveyUtil(new InputStreamReader(byteStream,
                            "UTF-8"));
                    groups.add(new QuestionGroup(util
                            .readValueObject()));
                } catch (Throwable ex) {
                    Log.e("SMP", ex.getMessage(), ex);
                } finally {
                    if (util != null) {
                        util.close();
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return groups;
    }

    /**
     * Reads a question's page index and sequence into a LiteQuestion, or returns null when the id
     * is unknown.
     */
    public LiteQuestion getLiteQuestion(String questionId) {
        Cursor cursor = null;
        LiteQuestion lite = null;
        try {
            cursor = db
                    .rawQuery(
                            "SELECT  page_index, sequence FROM smp_questions where question_id=?;",
                            new String[]{questionId});
            if (cursor.moveToNext()) {
                lite = new LiteQuestion();
                lite.setPageIndex(cursor.getInt(cursor
                        .getColumnIndex("page_index")));
                lite.setSequence(cursor.getInt(cursor
                        .getColumnIndex("sequence")));
                lite.setQuestionId(questionId);
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return lite;
    }

    /**
     * Moves a question to the page and sequence held in lite. It returns the number of rows
     * updated, 0 when the id is unknown.
     */
    public int updateLiteQuestion(LiteQuestion lite) {
        ContentValues values = new ContentValues();
        values.put("page_index", lite.getPageIndex());
        values.put("sequence", lite.getSequence());
        return db.update("smp_questions", values, "question_id=?",
                new String[]{lite.getQuestionId()});
    }

    /**
     * Clears both flags on every question, so the whole questionnaire is visible again.
     */
    public void resetSurvey() {
        ContentValues values = new ContentValues();
        values.put("removed", FALSE);
        values.put("skipped", FALSE);
        db.update("smp_questions", values, null, null);
    }

    /**
     * Reads a themes definition by themes_id and builds a Themes from its parsed JSON. It returns
     * null when the themes row is missing or cannot be read.
     */
    public Themes loadThemes(String themesId) {
        Log.d("SMP", "loadThemes themesId=" + themesId);
        Themes themes = null;
        ValueObject object;
        Cursor cursor = null;
        SurveyUtil util = null;
        try {
            cursor = db.rawQuery(
                    "SELECT _id, themes_json FROM smp_themes where themes_id=? ;",
                    new String[]{themesId});
            if (cursor.moveToNext()) {
                String json = cursor.getString(cursor
                        .getColumnIndex("themes_json"));
                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(
                            json.getBytes("UTF-8"));
                    util = new SurveyUtil(new InputStreamReader(byteStream,
                            "UTF-8"));
                    object = util.readValueObject();
                    themes = new Themes(object);
                } catch (Throwable ex) {
                    Log.e("SMP", ex.getMessage(), ex);
                } finally {
                    if (util != null) {
                        util.close();
                    }
                }
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return themes;
    }

    /**
     * 导入存档的数据
     */
    public void importAnswerInfos(String surveyId, SurveyDao process) {
        // Opens a transaction on this DAO's database only; the inserts below run inside it.
        beginTransaction();
        Cursor cur = null;
        boolean copied = true;
        try {
            // The answers are read through the source DAO's own cursor, so the source keeps its
            // rows until the delete below.
            cur = process.getAnswersListCursor(surveyId);
            while (cur.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("_id", cur.getString(cur.getColumnIndex("_id")));
                // The target surveyId is written explicitly, because the shared cursor does not
                // select surveyid.
                values.put("surveyid", surveyId);
                values.put("uid", cur.getString(cur.getColumnIndex("uid")));
                values.put("answerdate", cur.getString(cur.getColumnIndex("answerdate")));
                values.put("elapsedtime", cur.getString(cur.getColumnIndex("elapsedtime")));
                values.put("status", cur.getInt(cur.getColumnIndex("status")));
                values.put("uploadstatus", cur.getInt(cur.getColumnIndex("uploadstatus")));
                values.put("longitude", cur.getString(cur.getColumnIndex("longitude")));
                values.put("latitude", cur.getString(cur.getColumnIndex("latitude")));
                // insert returns -1 on failure, for example an _id that already exists here. Any
                // failed row marks the import as incomplete.
                if (db.insert("answerinfo", "", values) == -1) {
                    copied = false;
                }
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
            copied = false;
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        // This delete runs against process's database, which this transaction does not cover.
        // It runs only when every answer was copied (one whose id this database already holds is
        // not), so process keeps any answer not copied. endTransaction always marks the
        // transaction successful, so the copied rows are committed.
        if (copied) {
            process.deleteAnswerBySurvey(surveyId);
        }
        endTransaction();
    }

    /**
     * Returns true when the page has no question that is both unskipped and not removed. It also
     * returns true for a page with no rows, or when the query fails.
     */
    public boolean checkPageRemovedOrSkipped(int pageIndex) {
        boolean allHidden = true;
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery(
                            "SELECT question_id, skipped, removed FROM smp_questions where page_index=? and skipped=0 and removed=0 order by sequence asc;",
                            new String[]{Integer.toString(pageIndex)});
            if (cursor.moveToNext()) {
                allHidden = false;
            }
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return allHidden;
    }

    /**
     * Stores a question's result as JSON text in that question's existing smp_temp_results row. It
     * only updates and never inserts, so a question with no row there saves nothing.
     */
    public void saveResult(Result result) {
        JSONObject resultCopy = null;
        String questionId = null;
        if (result != null) {
            try {
                JSONObject resultJson = result.toValueObject().toJsonObject();
                // Re-parses the serialised object to store a separate copy of the JSON.
                resultCopy = new JSONObject(resultJson.toString());
                questionId = result.getQuestionId();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ContentValues contentValues = new ContentValues();
        // A null result, or one that failed to serialise, is stored as an empty string.
        contentValues.put("result_json", resultCopy != null ? resultCopy.toString() : "");
        db.update("smp_temp_results", contentValues, "question_id=?",
                new String[]{questionId});
    }

    /**
     * Empties the stored result for one question, as if the question had not been answered.
     */
    public void saveResult(String questionId) {
        Log.d("mdh", "saveResult: " + questionId);
        ContentValues contentValues = new ContentValues();
        contentValues.put("result_json", "");
        db.update("smp_temp_results", contentValues, "question_id=?",
                new String[]{questionId});
    }

    /**
     * Parses the stored result JSON for one question into a Result, or returns null when none can
     * be read.
     */
    public Result getResult(String questionid) {

        Result result = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT result_json FROM smp_temp_results where question_id= ?;",
                    new String[]{questionid});
            while (cursor.moveToNext()) {
                String jsonValue = cursor.
                        getString(cursor.getColumnIndex("result_json"));
                // A result emptied by saveResult(String) or clearResult is an empty string, and
                // parsing it throws, so such a question yields null.
                JSONObject jsonObject = new JSONObject(jsonValue);
                ValueObject questionVO = new ValueObject(jsonObject);
                result = new Result(questionVO);
            }
        } catch (Throwable ex) {
            // an unreadable result is ignored and the last parsed one is returned
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Empties every stored result while keeping the rows, so later saveResult calls still find
     * them.
     */
    public void clearResult() {
        String sql = "update smp_temp_results set result_json= ''";
        db.execSQL(sql);
    }

    /**
     * Runs a caller-supplied query that must return _id and complete columns, and writes a new
     * complete value for each topline row it returns.
     */
    public void updateReportTopline(String sql) {
        Cursor cur = db.rawQuery(sql, null);
        try {
            String _id;
            int count;
            while (cur.moveToNext()) {
                _id = cur.getString(cur.getColumnIndex("_id"));
                count = cur.getInt(cur.getColumnIndex("complete"));
                // For a returned row with complete 4, this statement writes 4 and the update below
                // writes 5, so each row ends at its queried count plus one.
                String s = "update smp_topline set complete =" + count + " where _id=" + _id;
                db.execSQL(s);
                ContentValues contentValues = new ContentValues();
                contentValues.put("complete", count + 1);
                db.update("smp_topline", contentValues, " _id=?", new String[]{_id});
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
    }

    /**
     * Totals complete per question for question_type '40' rows of one survey. It returns an empty
     * list when the smp_topline table does not exist.
     */
    public ArrayList<ReportToplineHelper> groupToplineReport(String surveyid) {
        ArrayList<ReportToplineHelper> _list = new ArrayList<ReportToplineHelper>();
        if (this.tableIsExist("smp_topline")) {
            String sql = "select sum(complete) as complete,question_id from smp_topline where survey_id=? and question_type='40' group by question_id";
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(surveyid)});
            try {

                while (cur.moveToNext()) {
                    ReportToplineHelper _topline;
                    String question_id = cur.getString(cur.getColumnIndex("question_id"));
                    int complete = cur.getInt(cur.getColumnIndex("complete"));
                    _topline = new ReportToplineHelper(question_id, complete);
                    _list.add(_topline);
                }
            } catch (Exception ex) {
                Log.d("SMP", ex.getMessage(), ex);
            } finally {
                if (cur != null) {
                    cur.close();
                    cur = null;
                }
            }
        }
        return _list;
    }

    /**
     * Returns one row per record_id of a question. Since the query has no aggregates, which row
     * SQLite picks for the other columns in each group is not fixed.
     */
    public ArrayList<Report> groupToplineReportGroupByRecord(String surveyid, String question_id) {
        ArrayList<Report> _list = new ArrayList<Report>();
        if (this.tableIsExist("smp_topline")) {
            String sql = "select * from smp_topline where survey_id=? and question_id=? group by record_id order by _id";
            Cursor cur = db.rawQuery(sql,
                    new String[]{String.valueOf(surveyid), String.valueOf(question_id)});
            Report _topline;
            try {
                int _id, complete, question_type;
                String record_id, record_text, sub_id, sub_text;
                while (cur.moveToNext()) {
                    _id = cur.getInt(cur.getColumnIndex("_id"));
                    question_type = cur.getInt(cur.getColumnIndex("question_type"));
                    record_id = cur.getString(cur.getColumnIndex("record_id"));
                    record_text = cur.getString(cur.getColumnIndex("record_text"));
                    sub_id = cur.getString(cur.getColumnIndex("sub_id"));
                    sub_text = cur.getString(cur.getColumnIndex("sub_text"));
                    complete = cur.getInt(cur.getColumnIndex("complete"));
                    _topline = new Report(_id, surveyid, question_id, question_type, record_id, record_text, sub_id, sub_text, complete);
                    _list.add(_topline);
                }
            } catch (Exception ex) {
                Log.d("SMP", ex.getMessage(), ex);
            } finally {
                if (cur != null) {
                    cur.close();
                    cur = null;
                }
            }
        }
        return _list;
    }

    /**
     * Returns every topline row for one record of one question, ordered by _id.
     */
    public ArrayList<Report> groupToplineReportSub(String surveyid, String question_id, String record_id) {
        ArrayList<Report> _list = new ArrayList<Report>();
        if (this.tableIsExist("smp_topline")) {
            String sql = "select * from smp_topline where survey_id=? and question_id=? and record_id=?  order by _id";
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(surveyid),
                    String.valueOf(question_id), String.valueOf(record_id)});
            Report _topline;
            try {
                int _id, complete, question_type;
                String record_text, sub_id, sub_text;
                while (cur.moveToNext()) {
                    _id = cur.getInt(cur.getColumnIndex("_id"));
                    question_type = cur.getInt(cur.getColumnIndex("question_type"));
                    record_text = cur.getString(cur.getColumnIndex("record_text"));
                    sub_id = cur.getString(cur.getColumnIndex("sub_id"));
                    sub_text = cur.getString(cur.getColumnIndex("sub_text"));
                    complete = cur.getInt(cur.getColumnIndex("complete"));
                    // The record id passed in is used for every Report, since the query already
                    // filters on it.
                    _topline = new Report(_id, surveyid, question_id, question_type, record_id, record_text, sub_id, sub_text, complete);
                    _list.add(_topline);
                }
            } catch (Exception ex) {
                Log.d("SMP", ex.getMessage(), ex);
            } finally {
                if (cur != null) {
                    cur.close();
                    cur = null;
                }
            }
        }
        return _list;
    }

    /**
     * Parses every non-empty stored result. A row that fails to parse ends the loop, and the
     * results gathered so far are returned.
     */
    public ArrayList<Result> getResults() {
        ArrayList<Result> results = new ArrayList<Result>();
        Cursor cursor = db.rawQuery(
                "SELECT result_json FROM smp_temp_results;",
                null);

        try {
            while (cursor.moveToNext()) {
                String jsonValue = cursor.
                        getString(cursor.getColumnIndex("result_json"));
                // Rows emptied by saveResult(String) or clearResult are skipped.
                if (jsonValue != null && !jsonValue.equals("")) {
                    JSONObject jsonObject = new JSONObject(jsonValue);
                    ValueObject questionVO = new ValueObject(jsonObject);
                    results.add(new Result(questionVO));
                }
            }
        } catch (Exception ex) {
            Log.d("SMP", ex.getMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * QuestionView.clearExportData passes the attempt time, this DAO and the skipped question's
     * id: the question's column of that attempt's smp_export row is emptied. Like exportData, a
     * table without that column is only logged.
     */
    public void updateSkipExport(String attemptTime, SurveyDao survey, String questionId) {
        try {
            // The question id becomes a quoted column name with embedded double quotes doubled, so
            // Q"1 becomes "Q""1". The attempt time is bound as an argument.
            db.execSQL("UPDATE smp_export SET \"" + questionId.replace("\"", "\"\"") + "\" = NULL WHERE RESPONDENT = ?",
                    new Object[]{attemptTime});
        } catch (Throwable ex) {
            Log.e("SMP", ex.getMessage());
        }
    }

    /**
     * Searches every stored group for the first one whose question list contains the id, in
     * loadSurveyGroup's order. It returns null for a null id or when no group contains it.
     */
    public QuestionGroup getQuestionGroup(String questionId) {
        QuestionGroup group = null;
        ArrayList<QuestionGroup> groups = loadSurveyGroup();
        // All groups are parsed before this check, even when questionId is null.
        if (questionId != null) {
            int len = groups.size();
            for (int i = 0; i < len; i++) {
                group = groups.get(i);
                ArrayList<String> questions = group.getQuestions();
                int qLen = questions.size();
                for (int j = 0; j < qLen; j++) {
                    if (questionId.equals(questions.get(j))) {
                        return group;
                    }
                }
            }
        }
        return null;
    }

}
