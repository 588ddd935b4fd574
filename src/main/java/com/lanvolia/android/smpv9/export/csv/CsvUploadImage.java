/*
 * Exports an image-upload question as a single column holding the uploaded file's name, with any
 * path before it removed. Only the single record from result.getRecords().getRecord() is read.
 * Labels and values differ only when the question is answered but that record is missing. No SPSS
 * value labels are produced.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.resultset.Record;

public class CsvUploadImage extends Csv {

    public CsvUploadImage(QuestionView questionView) {
        super(questionView);
    }

    /**
     * An unanswered question and an answered one with no record both give an empty field.
     */
    @Override
    public String toDataLabels() throws Exception {
        StringBuilder dataLabels = new StringBuilder();
        if (isNoAnswer(result)) {
            dataLabels.append("\"\"");
        } else {
            String imgPath;
            Record record = result.getRecords().getRecord();
            if (record != null) {
                imgPath = record.getValue();
                // Keeps the part after the last "/", so "a/b/c.png" gives "c.png". With no slash,
                // lastIndexOf returns -1 and the whole string is kept.
                imgPath = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                dataLabels.append("\"").append(imgPath).append("\"");
            } else {
                // Answered but with no record, the field is still written, empty.
                dataLabels.append("\"\"");
            }
        }
        return dataLabels.toString();
    }

    @Override
    public String toDataValues() throws Exception {
        StringBuilder dataValues = new StringBuilder();

        if (isNoAnswer(result)) {
            dataValues.append("\"\"");
        } else {
            String imgPath;
            Record record = result.getRecords().getRecord();
            if (record != null) {
                imgPath = record.getValue();
                imgPath = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                dataValues.append("\"").append(imgPath).append("\"");
            } else {
                // Unlike toDataLabels, an answered question with no record gives "0" here instead
                // of an empty field.
                dataValues.append("\"0\"");
            }
        }

        return dataValues.toString();
    }

    @Override
    public String toHeaderLabels() throws Exception {
        return toHeaderValues();
    }

    /**
     * A single column named by createTitle, with no "_V" column.
     */
    @Override
    public String toHeaderValues() throws Exception {
        return "\"" + createTitle() + "\"";
    }

    @Override
    public String toSpssQuestion() throws Exception {
        StringBuilder spssQuestion = new StringBuilder();
        spssQuestion.append("var lab")
                .append("\t\t").append(createTitle())
                .append("\t").append("'");
        appendQuestionLabel(spssQuestion);
        spssQuestion.append("'.")
                .append("\n");
        return spssQuestion.toString();
    }

    /**
     * No value labels exist for an uploaded file, so nothing is returned.
     */
    @Override
    public String toSpssSyntax() throws Exception {
        return null;
    }
}
