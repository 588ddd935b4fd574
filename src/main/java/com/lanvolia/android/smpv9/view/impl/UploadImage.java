/*
 * Two buttons start the camera or the gallery through smpSurvey.startActivityForResult, after
 * registering this view with smpSurvey so the activity can pass the outcome back to cameraCallback
 * or saveImg. Both paths end with a JPEG in the file from getImageFile and imagePath pointing at
 * it. showImage then decodes a scaled-down preview. checkResultSet turns imagePath into the
 * answer, and the question never reports selected or unselected options.
 */
package com.lanvolia.android.smpv9.view.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.csv.CsvUploadImage;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.export.spss.SpssUploadImage;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.ui.ImageOption;
import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.ResultSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Upload image: a photo from the camera (request 2) or the gallery (request 1), stored as
 * "<surveyFolder><answerId>/result/<answerId>_<questionId>.jpg", the folder UiTool.makeZip puts in
 * the upload. The answer is one Records holding one Record whose value is the image path.
 */
public class UploadImage extends QuestionView {

    private ImageView imageView;
    /**
     * Path of the stored photo. It stays null until a photo is taken, chosen or restored, and it
     * is the only thing checkResultSet records.
     */
    private String imagePath;

    public UploadImage(SmpSurvey smpSurvey, PageView page, ValueObject obj) {
        super(smpSurvey, page, obj);
    }

    @Override
    public void initQuestion() {
    }

    @Override
    public void showQuestion() {
        removeAllViews();
        init();
        addView(pointView);
        setPoint("");
        // A stored answer sets imagePath from its Record's value, so a continued answer shows its
        // photo again.
        if (result.getRecords() != null) {
            imagePath = result.getRecords().getRecord().getValue();
        }
        Button camera = new Button(smpSurvey);
        camera.setText(R.string.takePhoto);
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered before the activity starts, so the result can be delivered to this
                // question.
                smpSurvey.setUploadImageView(UploadImage.this);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes through a FileProvider content URI for the answer's image
                // file; the authority is the package name plus ".fileprovider".
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(smpSurvey,
                        smpSurvey.getPackageName() + ".fileprovider", getImageFile()));
                smpSurvey.startActivityForResult(intent, 2);
            }
        });
        Button gallery = new Button(smpSurvey);
        gallery.setText(R.string.choosePhoto);
        gallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smpSurvey.setUploadImageView(UploadImage.this);
                smpSurvey.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
            }
        });
        // The buttons are disabled when the survey cannot continue, but an existing photo is still
        // shown.
        camera.setEnabled(smpSurvey.isCanContinue());
        gallery.setEnabled(smpSurvey.isCanContinue());
        imageView = new ImageView(smpSurvey);
        imageView.setAdjustViewBounds(true);
        addView(camera);
        addView(gallery);
        addView(imageView);
        showImage();
    }

    /**
     * A new answer has no id until it is first saved: one is given to the result set here, and
     * Survey.save keeps it, so the photo lies in the folder of the answer that is uploaded.
     */
    private File getImageFile() {
        ResultSet resultSet = smpSurvey.getResultSet();
        if (resultSet.getAnswerId() == null) {
            resultSet.setAnswerId(UUID.randomUUID().toString());
        }
        String answerId = resultSet.getAnswerId();
        File folder = new File(FileSys.getSurveyFolder(smpSurvey.getSurveyId()) + answerId + "/result/");
        // Creates <answerId>/result/ on first use; later calls find it already there and do
        // nothing.
        folder.mkdirs();
        // Example: answer "a1" and question "q5" give ".../a1/result/a1_q5.jpg". There is one file
        // per question, so a new photo overwrites the old one.
        return new File(folder, answerId + "_" + questionId + ".jpg");
    }

    /**
     * The camera wrote the photo into getImageFile(); with no file there, its "data" thumbnail is
     * used.
     */
    public void cameraCallback(Intent intent) {
        File file = getImageFile();
        // A non-empty file means the camera saved the full photo. File.length is 0 for a missing
        // file, which sends the flow to the thumbnail branch.
        if (file.length() > 0) {
            imagePath = file.getPath();
            showImage();
        } else if (intent != null && intent.getExtras() != null && intent.getExtras().get("data") instanceof Bitmap) {
            saveImg((Bitmap) intent.getExtras().get("data"));
        }
    }

    public void saveImg(Bitmap bitmap) {
        File file = getImageFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes to the same file the camera targets, so the stored path is identical
            // whichever source supplied the photo.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("SMP", "UploadImage.saveImg: " + e.getMessage());
            // On failure imagePath is left unchanged, so an earlier photo remains the answer.
            return;
        }
        imagePath = file.getPath();
        showImage();
    }

    /**
     * Decoded scaled down to about the screen width squared, so a full camera photo fits in memory.
     */
    private void showImage() {
        // imageView is null before the first show, so a result arriving earlier only sets
        // imagePath.
        if (imagePath == null || imageView == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions; the second decodes the pixels with the
        // computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = smpSurvey.getScreenSize().x;
        // The pixel budget is the screen width squared; for example, a width of 1080 gives
        // 1,166,400 pixels.
        options.inSampleSize = ImageOption.computeSampleSize(options, -1, width * width);
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
    }

    @Override
    public boolean checkResultSet() {
        result.clear();
        // Without a path no Records is added, and the empty result passes unless the question is
        // mandatory and this is not a save-exit or back.
        if (imagePath != null) {
            Record record = new Record();
            record.setValue(imagePath);
            Records records = new Records();
            records.add(record);
            result.add(records);
        } else if (mandatory && !smpSurvey.isSaveExitOrBack()) {
            setPoint(getResources().getString(R.string.addPhoto));
            return false;
        }
        return true;
    }

    /**
     * Image answers have no options, so both lists are always empty.
     */
    @Override
    public ArrayList<Option> getSelectedOptions() {
        return new ArrayList<Option>();
    }

    @Override
    public ArrayList<Option> getUnselectedOptions() {
        return new ArrayList<Option>();
    }

    @Override
    public Csv getCsv() {
        return new CsvUploadImage(this);
    }

    @Override
    public Spss getSpss() {
        return new SpssUploadImage(this);
    }

    @Override
    public void clearCsvAndSpss() {
        clearExportData();
    }
}
