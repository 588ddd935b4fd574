/*
 * Defines and migrates the smp_lite database schema. onCreate builds the full current schema of
 * the survey, answerinfo and smpjobs tables directly. onUpgrade brings an older file to the
 * current version by chaining step methods chosen by oldVersion, and each step adds a table or
 * columns. The version passed to the platform must rise together with any new step, otherwise
 * onUpgrade is not invoked.
 */
package com.lanvolia.android.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlLiteHelper extends SQLiteOpenHelper {

    public final static String SQLLITE_VERSION = "3.7.4";

    public static final int SMP_VERSION = 4;

    /**
     * Evaluates to 6. A stored database with a lower version makes the platform call onUpgrade
     * when getWritableDatabase or getReadableDatabase opens it.
     */
    public static final int CURRENT_DB_VERSION = SMP_VERSION + 2;

    SqlLiteHelper(Context context) {
        super(context, "smp_lite", null, CURRENT_DB_VERSION);
        Log.d("create db", "yes2");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE survey(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "surveyid TEXT, "
                + "title TEXT, "
                + "commence TEXT, "
                + "size INTEGER, "
                + "complete INTEGER,"
                + "alltime INTEGER,"
                + "incomplete INTEGER," +
                "screen_out INTEGER," +
                "suspend INTEGER," +
                "refuse INTEGER," +
                "terminate INTEGER" + ");");

        db.execSQL("CREATE TABLE answerinfo(_id TEXT PRIMARY KEY, "
                + "surveyid TEXT, "
                + "uid TEXT, "
                + "answerdate TEXT, "
                + "elapsedtime TEXT, "
                + "status INTEGER,"
                + "uploadstatus INTEGER,"
                + "longitude DOUBLE,"
                + "latitude DOUBLE);");

        // Reusing createFrom2 keeps fresh installs and upgrades from version 1 on a single smpjobs
        // definition.
        createFrom2(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("onUpgrade", "oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // Each branch runs the remaining steps in order. For example, oldVersion 3 runs
        // updateFrom4, updateFrom5 and updateFrom6, while an oldVersion of 6 or higher matches no
        // branch and changes nothing.
        if (oldVersion == 1) {
            // Version 1 skips updateFrom4 and updateFrom5 because the smpjobs table created here
            // already has surveyid and status, and adding an existing column again would raise an
            // error.
            createFrom2(db);
            updateFrom3(db);
            updateFrom6(db);
        } else if (oldVersion == 2) {
            updateFrom3(db);
            updateFrom4(db);
            updateFrom5(db);
            updateFrom6(db);
        } else if (oldVersion == 3) {
            updateFrom4(db);
            updateFrom5(db);
            updateFrom6(db);
        } else if (oldVersion == 4) {
            updateFrom5(db);
            updateFrom6(db);
        } else if (oldVersion == 5) {
            updateFrom6(db);
        }
    }

    private void createFrom2(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE smpjobs(_id INTEGER PRIMARY KEY AUTOINCREMENT, jobvalue TEXT, jobtype TEXT, jobtime TEXT, surveyid TEXT, status INTEGER);");
    }

    private void updateFrom3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE survey ADD COLUMN suspend INTEGER");
        db.execSQL("ALTER TABLE survey ADD COLUMN refuse INTEGER");
        db.execSQL("ALTER TABLE survey ADD COLUMN terminate INTEGER");
        db.execSQL("ALTER TABLE answerinfo ADD COLUMN uploadstatus INTEGER");
    }

    private void updateFrom4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE smpjobs ADD COLUMN surveyid TEXT");
    }

    private void updateFrom5(SQLiteDatabase db) {
        // Rows that existed before this step get status 0 rather than null.
        db.execSQL("ALTER TABLE smpjobs ADD COLUMN status INTEGER DEFAULT 0");
    }

    private void updateFrom6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE answerinfo ADD COLUMN longitude DOUBLE");
        db.execSQL("ALTER TABLE answerinfo ADD COLUMN latitude DOUBLE");
    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
    }

}
