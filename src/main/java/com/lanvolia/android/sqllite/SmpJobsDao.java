/*
 * Stores scheduled SmpJob entries in the smpjobs table through a writable database obtained from
 * SqlLiteHelper. The constructor opens the handle and every other method uses it directly, while
 * onRecycle closes it, so open must be called again before further use. addJob skips a job whose
 * jobvalue and jobtype pair is already stored, listJobs reads all rows back sorted by jobtime, and
 * deleteJob removes a row by its _id.
 */
package com.lanvolia.android.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvolia.android.smpv9.schedule.SmpJob;

import java.util.ArrayList;

public class SmpJobsDao {
    private SQLiteDatabase db;

    public SmpJobsDao(Context context) {
        open(context);
    }

    public void open(Context context) {
        // Keeps an already open handle; a null or closed one is replaced by a new writable
        // database.
        if (db != null && db.isOpen()) {
            return;
        }

        SqlLiteHelper helper = new SqlLiteHelper(context);
        db = helper.getWritableDatabase();
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    public void onRecycle() {
        db.close();
    }

    public void addJob(SmpJob smpJob) {
        // Duplicates are judged only by jobvalue and jobtype, so a job that differs just in time,
        // survey id or status is not inserted.
        if (!existJob(smpJob)) {
            ContentValues localValues = new ContentValues();

            localValues.put("jobtime", smpJob.getJobTime());
            localValues.put("jobtype", smpJob.getJobType());
            localValues.put("jobvalue", smpJob.getJobValueStr());
            localValues.put("surveyid", smpJob.getSurveyId());
            localValues.put("status", smpJob.getStatus());

            this.db.insert("smpjobs", "", localValues);
        }
    }

    public boolean existJob(SmpJob smpJob) {
        String[] rec = new String[2];

        rec[0] = smpJob.getJobValueStr();
        rec[1] = smpJob.getJobType();
        Cursor cur = db.rawQuery("SELECT _id FROM smpjobs where jobvalue=? AND jobtype=?;", rec);

        int count = cur.getCount();
        cur.close();

        return count > 0;
    }

    public ArrayList<SmpJob> listJobs() {
        ArrayList<SmpJob> smpJobs = new ArrayList<SmpJob>();

        // jobtime is TEXT, so rows are ordered by string comparison; for example "10:00" sorts
        // before "9:00".
        Cursor cursor = this.db.rawQuery(
                "SELECT _id, jobtime, jobtype, jobvalue, surveyid, status FROM smpjobs ORDER BY jobtime;",
                null);
        while (cursor.moveToNext()) {

            SmpJob smpJob = new SmpJob();

            smpJob.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            smpJob.setJobTime(cursor.getString(cursor
                    .getColumnIndex("jobtime")));
            smpJob.setJobType(cursor.getString(cursor
                    .getColumnIndex("jobtype")));
            smpJob.setJobValue(cursor.getString(cursor
                    .getColumnIndex("jobvalue")));
            smpJob.setSurveyId(cursor.getString(cursor
                    .getColumnIndex("surveyid")));
            smpJob.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

            smpJobs.add(smpJob);

            Log.d("SMP", "SmpJob: " + smpJob.getId() + "; " + smpJob.getJobTime() + "; " +
                    smpJob.getJobType() + "; " + smpJob.getJobValueStr() + "; " + smpJob.getStatus());
        }

        cursor.close();
        return smpJobs;
    }

    public void deleteJob(SmpJob smpJob) {
        String id = String.valueOf(smpJob.getId());
        // Removes the row whose _id matches the job's id; when no row matches, nothing is deleted.
        db.delete("smpjobs", "_id=?", new String[]{id});
    }
}
