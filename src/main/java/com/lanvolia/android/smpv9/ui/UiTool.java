/*
 * Provides static helpers for press feedback on image buttons, timestamp text and packing survey
 * results into a zip. makeZip gathers each result's text files and result folder and passes them
 * to zipFiles, which writes every file through the recursive zipFile. makeZip then deletes the
 * export files it included.
 */
package com.lanvolia.android.smpv9.ui;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.lanvolia.android.smpv9.file.FileSys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 工具类,包括图片按钮设置，时间处理，压缩等
 */
@SuppressLint("SimpleDateFormat") 
public class UiTool {
	
	public static void setTouchImage(final int resid, final int lightresid,final ImageButton imgButton) {
		imgButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed image shows on touch down, and the normal one returns on touch up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgButton.setImageResource(lightresid);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imgButton.setImageResource(resid);
				}
				// Returning false leaves the event unconsumed, so the button's normal click
				// handling still runs.
				return false;
			}
		});
	}
	
	public static String getNowTime() {     
        Date date = new Date(); 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        return sdf.format(date);
    }

	public static String format(Date date) {
		// Appends Date.getTimezoneOffset in minutes, positive west of UTC; for UTC+8 the suffix is
		// -480.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return format.format(date) + " " + date.getTimezoneOffset();
	}

	public static void zipFiles(ArrayList<File> files, File zipFile, String comment) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
		for (File file : files) {
			// Top-level files go at the archive root; the comment is set before close, which
			// writes the central directory.
			zipFile(file, zos, "");
		}
		zos.setComment(comment);
		zos.close();
	}

	private static void zipFile(File source, ZipOutputStream zos, String path) throws FileNotFoundException, IOException {
		// Example: path res and file a.jpg give res/a.jpg with a slash separator, and an empty
		// path gives a.jpg.
		String entryName = path + (path.trim().length() == 0 ? "" : File.separator) + source.getName();
		entryName = new String(entryName.getBytes("8859_1"), "GB2312");
        if (!source.isDirectory()) {
            byte[] buff = new byte[BUFF_SIZE];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(source), BUFF_SIZE);
            ZipEntry entry = new ZipEntry(entryName);
            zos.putNextEntry(entry);

            int number;
            while ((number = bis.read(buff)) != -1) {
                zos.write(buff, 0, number);
            }

            bis.close();
            zos.flush();
            zos.closeEntry();
        } else {
            // Directories get no entry of their own; their children are added under the
            // directory's name, so an empty folder leaves nothing in the archive.
            for (File file : source.listFiles()) {
                zipFile(file, zos, entryName);
            }
        }
	}

    public static File makeZip(String[] resultIds, String surveyId) {
        Log.d("MATT", "makeZip function...");
        String path = FileSys.getSurveyFolder(surveyId);
        StringBuffer zipFileName = new StringBuffer(path);
        // The archive is named surveyId_result.zip and placed in the survey folder, whose path is
        // used directly as a name prefix.
        zipFileName.append(surveyId).append("_result").append(".zip");
        File zip = new File(zipFileName.toString());
        ArrayList<File> files = new ArrayList<File>();
        String xmlPath;
        File xml;
        // For each result, its .txt file, its _export.txt file and every entry of its result
        // folder are queued.
        for (String resultId : resultIds) {
            xmlPath = path + resultId + ".txt";
            files.add(new File(xmlPath));
            xmlPath = path + resultId + "_export.txt";
            xml = new File(xmlPath);
            files.add(xml);

            String resultDirName = path + resultId + "/result/";
            File resultDir = new File(resultDirName);
            if (resultDir.exists()) {
                Collections.addAll(files, resultDir.listFiles());
            }
        }
        // Failures are only logged, and the File is returned either way, so the return value does
        // not show whether the archive is complete.
        try {
            zipFiles(files, zip, "android Zip");
        } catch (Exception e) {
            Log.e("SMP", e.toString(), e);
        }
        // Export files are removed after zipping, whether or not it succeeded.
        for (String resultId : resultIds) {
            xmlPath = path + resultId + "_export.txt";
            xml = new File(xmlPath);
            if (xml.exists()) {
                xml.delete();
            }
        }
        return zip;
    }
	
	/**
	 * One MiB, used for the output buffer, the input buffer and the read chunk.
	 */
	private final static int BUFF_SIZE = 1048576;
}
