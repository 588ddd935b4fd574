/*
 * Exports a single-choice question to CSV and SPSS text, with one data column for the chosen
 * option plus a "_V" column for its write-in text when any option is a write-in. toDataValues and
 * toSpssSyntax call checkSameNum first, so repeated option numbers are replaced before any number
 * is written. The arr and isNum fields live as long as the instance and are only ever added to, so
 * numbers collected by earlier calls still count as taken in later ones. checkNum hands its result
 * back through setValue and the value field, not as a return value.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class CsvSst extends Csv {
    /**
     * Becomes true once any option has a positive number and is never reset; duplicate renumbering
     * runs only while it is true.
     */
    boolean isNum = false;
    /**
     * Numbers already taken: every positive option number seen by checkSameNum, plus every number
     * that checkNum hands out. It may hold the same number more than once.
     */
    ArrayList<Integer> arr = new ArrayList<Integer>();

    public CsvSst(QuestionView questionView) {
        super(questionView);
    }

    /**
     * Result slot for checkNum, read by checkSameNum right after each checkNum call.
     */
    private int value;
    @Override
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Writes the export name of the first option that has a record in the result, plus its
     * write-in text when a "_V" column exists. It stops at the first match, so only one option is
     * ever written.
     */
    @Override
    public String toDataLabels() throws Exception {
        StringBuilder dataLabels = new StringBuilder();

        ArrayList<Option> options = question.getAllOptions();

        boolean isOtherWriteIn = isOtherWriteIn();
        int optionsSize = options.size();
        String exportOptionText;
        for (int i = 0; i < optionsSize; i++) {
            Option option = options.get(i);
            Record optionRs = getRecordWrap(option.getId(), result);
            if (optionRs != null) {
                exportOptionText = getExportName(option);
                dataLabels.append("\"").append(csvStringCheck(exportOptionText));
                if (isOtherWriteIn) {
                    dataLabels.append("\",\"");
                    // Text that is empty or only whitespace leaves the "_V" field empty, but the
                    // quotes are still written.
                    if (optionRs.getText() != null && !"".equals(optionRs.getText().trim())) {
                        dataLabels.append(csvStringCheck(optionRs.getText()));
                    }
                }
                dataLabels.append("\"");
                return escapeForSql(dataLabels.toString());
            }
        }

        // With no matching option record, empty fields keep the row aligned with the one or two
        // header columns.
        dataLabels.append("\"\"");
        if (isOtherWriteIn) {
            dataLabels.append(",\"\"");
        }
        return escapeForSql(dataLabels.toString());
    }

    /**
     * Writes the chosen option's number rather than its label, in the same one or two fields as
     * toDataLabels.
     */
    @Override
    public String toDataValues() throws Exception {
    	// Duplicates must be resolved before option.getNumber() is read below, or two options
    	// could export the same code.
    	checkSameNum();
    	
        StringBuilder dataValues = new StringBuilder();
        ArrayList<Option> options = question.getAllOptions();

        boolean isNoAnswer = isNoAnswer(result);
        boolean isOtherWriteIn = isOtherWriteIn();

        if (isNoAnswer) {
            dataValues.append("\"\"");
            if (isOtherWriteIn) {
                dataValues.append(",\"\"");
            }
            return dataValues.toString();
        }

        for (int i = 0, size = options.size(); i < size; i++) {
            Option option = options.get(i);

            Record optionRs = getRecordWrap(option.getId(), result);

            if (optionRs != null) {
            	// A number of 0 or below means no number was assigned, so the 1-based position is
            	// used instead, e.g. the third option exports as 3.
            	if (option.getNumber() <= 0) {
            		dataValues.append("\"").append(i + 1);
                } else {
                    dataValues.append("\"").append(option.getNumber());
                }
                if (isOtherWriteIn) {
                    dataValues.append("\",\"");
                    if (optionRs.getText() != null && !"".equals(optionRs.getText().trim())) {
                        dataValues.append(csvStringCheck(optionRs.getText()));
                    }
                }
                dataValues.append("\"");
                return dataValues.toString();
            }
        }

        // Answered, but no option has a record: the value field gets "0" rather than the empty
        // string used for no answer.
        dataValues.append("\"0\"");
        if (isOtherWriteIn) {
            dataValues.append(",\"\"");
        }
        return dataValues.toString();
    }

    @Override
    public String toHeaderLabels() throws Exception {
        return toHeaderValues();
    }

    /**
     * The "_V" column follows the main column only when an option is a write-in, matching the
     * field count of the data rows.
     */
    @Override
    public String toHeaderValues() throws Exception {
        String title = createTitle();
        StringBuilder headerValues = new StringBuilder();
        headerValues.append("\"").append(title).append("\"");
        if (isOtherWriteIn()) {
            headerValues.append(",").append("\"").append(title).append("_V\"");
        }
        return headerValues.toString();
    }

    /**
     * Writes a second label line for the "_V" column, with the same question label followed by
     * "_V".
     */
    @Override
    public String toSpssQuestion() throws Exception {
        StringBuilder spssQuestion = new StringBuilder();
        spssQuestion.append("var lab")
                .append("\t\t").append(createTitle())
                .append("\t").append("'");
        appendQuestionLabel(spssQuestion);
        spssQuestion.append("'.").append("\n");
        if (isOtherWriteIn()) {
            spssQuestion.append("var lab")
                    .append("\t\t").append(createTitle()).append("_V")
                    .append("\t").append("'");
            appendQuestionLabel(spssQuestion);
            spssQuestion.append("_V'.").append("\n");
        }
        return spssQuestion.toString();
    }

    /**
     * Builds an SPSS value-label block. Each option's code matches what toDataValues writes,
     * because both fall back to the 1-based position when the number is not positive.
     */
    @Override
    public String toSpssSyntax() throws Exception {
    	checkSameNum();
    	
        ArrayList<Option> options = question.getAllOptions();

        StringBuilder syntax = new StringBuilder();
        syntax.append("val lab").append("\t\t").append(createTitle()).append("\t\t").append("\n");
        int i = 0;

        for (int size = options.size(); i < size; ) {
            Option option = options.get(i);
            String optionText = getExportName(option);
            // Incrementing before use makes i the 1-based position here. It also makes i == size
            // true exactly on the last option, which gets the "." ending the block.
            i++;
            syntax.append((option.getNumber() > 0 ? option.getNumber() : i))
                    .append("\t'\t").append(csvStringCheck(optionText)).append("\t'\t");
            if (i == size) {
                syntax.append(".");
            }
            syntax.append("\n");
        }


        return syntax.toString();
    }

    /**
     * Decides whether the "_V" column exists, so the header, data and SPSS methods all agree on
     * the column count.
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
    
    // Renumbers options that share a non-negative number with an earlier option.
    @Override
    public void checkSameNum() throws Exception {
        ArrayList<Option> options = question.getAllOptions();
        
        for (int i = 0; i < options.size(); i++) {
            Option tmpOpt =options.get(i);
            if (tmpOpt.getNumber() > 0) {
                isNum = true;
                arr.add(tmpOpt.getNumber());
            }
        }
        
        // Each later option whose number equals an earlier one gets the lowest free number from 1
        // up. Numbers [2, 2, 5] put 2, 2, 5 into arr; pair (0,1) matches, checkNum(1) finds 1
        // free, and the result is [2, 1, 5].
        if (isNum) {
            for (int i = 0; i < options.size() - 1; i++) {
                Option opt = options.get(i);
                for (int j = i + 1; j< options.size(); j++) {
                    Option opt2 = options.get(j);
                    if (opt.getNumber() >= 0 && opt2.getNumber() >= 0) {
                        if (opt.getNumber().intValue() == opt2.getNumber().intValue()) {
                            checkNum(1);
                            opt2.setNumber(value);
                        }
                    }
                }
            }
        }
    }
    
    // Finds the lowest unused number starting at the given value.
    @Override
    public void checkNum(int value) {
        // Walks upward by recursion until it reaches a free number. With arr holding 1 and 2,
        // checkNum(1) moves to 2, then 3, stores 3 in value and adds it to arr.
        if (arr.contains(value)) {
            checkNum(value+1);
        } else {
            setValue(value);
            arr.add(value);
        }
    }
}
