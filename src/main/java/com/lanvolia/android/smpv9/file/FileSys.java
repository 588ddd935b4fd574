/*
 * Builds every survey path from the external storage root as <root>/smp/<surveyId>/ and keeps the
 * per-answer files inside that folder. upZipFile streams a survey zip straight from a URL into the
 * folder, then requires <surveyId>.db to exist. Result, export and theme files are written as
 * UTF-8 JSON text through write, and loadAnswerRecord parses a result file back. The answer-record
 * calls wrap failures as IllegalStateException, while the export, theme and unzip calls throw
 * IOException.
 */
package com.lanvolia.android.smpv9.file;

import android.os.Environment;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.wrap.resultset.ResultSet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The survey files on external storage: one folder per survey, holding the survey's SQLite file,
 * its images, each answer's result file and the answer's own folder of photos.
 */
public class FileSys {

    public static String getSurveyFolder(String surveyId) {
        // The trailing slash matters because callers append file names directly: survey "s1" gives
        // ".../smp/s1/", and getSmpFile then gives ".../smp/s1/s1.db".
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/smp/" + surveyId + "/";
    }

    public static String getSmpFile(String surveyId) {
        return getSurveyFolder(surveyId) + surveyId + ".db";
    }

    public static String getSurveyFile(String surveyId) {
        return getSurveyFolder(surveyId) + surveyId + ".json";
    }

    /**
     * Downloads the survey's zip from url and unpacks it into the survey folder.
     */
    public static void upZipFile(String url, String surveyId) throws IOException {
        File folder = new File(getSurveyFolder(surveyId));
        folder.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved against the survey folder, so nested paths inside the
                // zip keep their structure.
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip may list a file before its directory entry, so the parent folder is
                // created for every file.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reads end at the end of the current entry, so each copy
                    // writes only that entry's bytes.
                    copy(zip, out);
                }
            }
        }
        // The check runs only after every entry has been written, so a zip without the .db file
        // still leaves its other files in the folder.
        if (!new File(getSmpFile(surveyId)).exists()) {
            throw new IOException("no survey file in " + url);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until the stream reports its end.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void write(String path, String text) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void writeResultToSDCard(ResultSet resultSet, ValueObject vo) {
        try {
            // The result file is <surveyFolder><answerId>.txt, the same path that loadAnswerRecord
            // and deleteResultSet use.
            write(getSurveyFolder(resultSet.getSurveyId()) + resultSet.getAnswerId() + ".txt",
                    vo.toJsonObject().toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads an answer's result file back as its RESULT_SET node.
     */
    public static ValueObject loadAnswerRecord(String surveyId, String answerId) {
        try (InputStream in = new FileInputStream(getSurveyFolder(surveyId) + answerId + ".txt")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            copy(in, text);
            // The bytes are decoded as UTF-8, matching how write encoded them.
            return new ValueObject(new JSONObject(text.toString("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void writeExportToSDCard(String surveyId, String answerId, String json) throws IOException {
        write(getSurveyFolder(surveyId) + answerId + "_export.txt", json);
    }

    /**
     * Deletes an answer's result file and its folder of photos.
     */
    public static void deleteResultSet(String surveyId, String answerId) {
        delete(new File(getSurveyFolder(surveyId) + answerId + ".txt"));
        // The photo folder is named by the answer id alone and sits next to the answer's .txt
        // file.
        delete(new File(getSurveyFolder(surveyId) + answerId));
    }

    public static void deleteFile(String surveyId) {
        delete(new File(getSurveyFolder(surveyId)));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so a file is deleted
        // directly. A folder is emptied first, because File.delete removes only empty directories.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void createThemeFile(String surveyId, String themesId, ValueObject vo) throws IOException {
        write(getSurveyFolder(surveyId) + "themes_" + themesId + ".txt", vo.toJsonObject().toString());
    }
}
