/*
 * Exports a free-text question as one CSV column, plus an empty "_V" column when any option is a
 * write-in. The data methods read every record of every record group in the result. The header
 * methods build the matching one or two column names from createTitle. No SPSS value labels are
 * produced.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;

import java.util.ArrayList;

/**
 * Writes the text of every record, across all record groups, in order, into the one quoted field
 * of the header, followed by an empty "_V" field when the header has one.
 */
public class CsvTsp extends Csv {

    public CsvTsp(QuestionView questionView) {
        super(questionView);
    }

    /**
     * The texts are joined with no separator, so records "ab", "" and "cd" give "abcd". The labels
     * variant does not pass through escapeForSql, but the values variant does.
     */
    @Override
    public String toDataLabels() throws Exception {
        StringBuilder dataLabels = new StringBuilder("\"");
        for (Records records : result.getRecordsList()) {
            for (Record record : records.getRecords()) {
            	String text = record.getText();
                // Null or empty text adds nothing; the field stays quoted.
                if (text != null && !"".equals(text)) {
                    dataLabels.append(csvStringCheck(text));
                }
            }
        }
        dataLabels.append("\"");
        if (isOtherWriteIn()) {
            dataLabels.append(",\"\"");
        }
        return dataLabels.toString();
    }

    /**
     * Same joined text as toDataLabels, but the whole row is passed through escapeForSql.
     */
    @Override
    public String toDataValues() throws Exception {
        StringBuilder dataValues = new StringBuilder("\"");
        for (Records records : result.getRecordsList()) {
            for (Record record : records.getRecords()) {
                String text = record.getText();
                if (text != null && !"".equals(text)) {
                    dataValues.append(csvStringCheck(text));
                }
            }
        }
        dataValues.append("\"");
        if (isOtherWriteIn()) {
            dataValues.append(",\"\"");
        }
        return escapeForSql(dataValues.toString());
    }

    @Override
    public String toHeaderLabels() throws Exception {
        return toHeaderValues();
    }

    @Override
    public String toHeaderValues() throws Exception {
        String title = createTitle();
        StringBuilder headerValues = new StringBuilder();
        // The title, and the title with "_V" appended, both go through encode before quoting.
        headerValues.append("\"").append(encode(title)).append("\"");
        if (isOtherWriteIn()) {
            headerValues.append(",").append("\"").append(encode(title+"_V")).append("\"");
        }

        return headerValues.toString();
    }

    /**
     * Writes only one label line, even when toHeaderValues adds a "_V" column.
     */
    @Override
    public String toSpssQuestion() {
        StringBuilder spssQuestion = new StringBuilder();
        spssQuestion.append("var lab")
                .append("\t\t").append(createTitle())
                .append("\t").append("'");
        appendQuestionLabel(spssQuestion);
        spssQuestion.append("'.")
                .append("\n");
        return spssQuestion.toString();
    }

    @Override
    public String toSpssSyntax() {
        return null;
    }

    /**
     * True if any option is a write-in. This decides whether the "_V" column is written.
     */
    private boolean isOtherWriteIn() throws Exception {
        ArrayList<Option> options = question.getAllOptions();
        for (Option option : options) {
            if (option.isOtherWriteIn()) {
                return true;
            }
        }
        return false;
    }
}
