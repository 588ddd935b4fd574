/*
 * Exports a text-answer question that has one text field per option. When the question's
 * isIncludeCheck is on, each field is followed by an "_N" checkbox field holding 1 or 0. The
 * header methods and toDataLabels use the same per-option loop and comma rules, so header and data
 * columns line up. toDataValues reuses toDataLabels. toSpssSyntax writes nothing and returns null.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.TextAnswer;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class CsvTAS extends Csv {

    /**
     * Codes written into an "_N" field for a checked or unchecked input.
     */
    public static final int YES = 1;
    public static final int NO = 0;

    public CsvTAS(QuestionView questionView) {
        super(questionView);
    }

    /**
     * Writes one quoted text per option, in option order. An option with no record gets an empty
     * field, so the columns stay in place.
     */
    @Override
    public String toDataLabels()throws Exception {
        StringBuilder dataLabels = new StringBuilder();
        ArrayList<Option> options = question.getAllOptions();
        int optionsSize = options.size();
        if (optionsSize > 0) {
            for (int i = 0; i < optionsSize; ) {
                Option option = options.get(i);
                Record optionRs = getRecordWrap(option.getId(), result);
                if (optionRs == null) {
                    dataLabels.append("\"\"");
                } else {
                    String text = optionRs.getText();
                    dataLabels.append("\"").append(csvStringCheck(text)).append("\"");
                }
                // The cast needs the question to be a TextAnswer, or a ClassCastException is
                // thrown.
                if (((TextAnswer) question).isIncludeCheck()) {
                    // The "_N" field is always written, empty when there is no input, so later
                    // fields keep their header columns.
                    dataLabels.append(",").append("\"");
                    if ( optionRs != null && optionRs.getInput() != null && !optionRs.getInput().equals("") ) {
                        // parseBoolean is true only for "true" in any letter case, so "TRUE" gives
                        // 1, while "yes" or "1" gives 0.
                        boolean checked = Boolean.parseBoolean(optionRs.getInput());
                        dataLabels.append(checked ? YES : NO);
                    }
                    dataLabels.append("\"");
                }

                i++;
                // The comma goes in only between options, so the row never ends with a comma.
                if (i < optionsSize) {
                    dataLabels.append(",");
                }
            }
        } else {
            // A question with no options still writes one empty field, matching the single "ta"
            // header column.
            dataLabels.append("\"\"");
        }
        return escapeForSql(dataLabels.toString());
    }

    /**
     * Data values are the same text as the labels, including escapeForSql.
     */
    @Override
    public String toDataValues() throws Exception {
        return toDataLabels();
    }

    /**
     * Columns are named by createSpssTitle with the 1-based option position; each is followed by a
     * matching "_N" column when checks are included.
     */
    @Override
    public String toHeaderLabels()throws Exception {
        StringBuilder headerLabels = new StringBuilder();
        ArrayList<Option> options = question.getAllOptions();
        int optionsSize = options.size();
        if (optionsSize > 0) {
            for (int i = 0; i < optionsSize; ) {
                headerLabels.append("\"");
                headerLabels.append(createSpssTitle(++i));
                headerLabels.append("\"");

                if (((TextAnswer) question).isIncludeCheck()) {
                    headerLabels.append(",");
                    headerLabels.append("\"");
                    headerLabels.append(createSpssTitle(i));
                    headerLabels.append("_N");
                    headerLabels.append("\"");
                }

                if (i < optionsSize) {
                    headerLabels.append(",");
                }
            }
        } else {
            headerLabels.append("\"ta\"");
        }

        return headerLabels.toString();
    }

    @Override
    public String toHeaderValues() throws Exception {
        StringBuilder headerValues = new StringBuilder();
        ArrayList<Option> options = question.getAllOptions();
        int optionsSize = options.size(), i = 0;
        while (i < optionsSize) {
            headerValues.append("\"")
                        .append(createSpssTitle(++i))
                        .append("\"");

            if (((TextAnswer) question).isIncludeCheck()) {
                headerValues.append(",");
                headerValues.append("\"");
                headerValues.append(createSpssTitle(i));
                headerValues.append("_N");
                headerValues.append("\"");
            }

            if (i < optionsSize) {
                headerValues.append(",");
            }
        }
        // With no options there is one fixed column named "ta", as in toHeaderLabels.
        if (optionsSize == 0) {
            headerValues.append("\"ta\"");
        }

        return headerValues.toString();
    }

    /**
     * Writes one variable-label line per option, numbered from 1 as in the headers. No lines are
     * written for the "_N" columns, and with no options the result is empty.
     */
    @Override
    public String toSpssQuestion() throws Exception {
        StringBuilder spssQuestion = new StringBuilder();
        ArrayList<Option> options = question.getAllOptions();
        for (int i = 0, size = options.size(); i < size; ) {
            Option option = options.get(i);
            spssQuestion.append("var lab")
                    .append("\t\t").append(createSpssTitle(++i))
                    .append("\t").append("'");
            appendQuestionLabel(spssQuestion, option);
            spssQuestion.append("'.")
                        .append("\n");
        }


        return spssQuestion.toString();
    }

    /**
     * No value labels are produced for free text.
     */
    @Override
    public String toSpssSyntax() {
        return null;
    }
}
