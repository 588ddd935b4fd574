/*
 * Builds the SPSS variable names and labels for one question's export columns from the question's
 * name, SPSS label, loop extension, loop index and loop option, plus an optional sub name. The
 * constructor reads these values from the QuestionView once. Name builders join parts with "_" and
 * strip brackets and spaces, while label builders join with " - " and keep inner spaces. check and
 * checkSameNum renumber options through the shared arr list of used numbers and the value field,
 * and checkSameNum acts only once isNum is set, which check does. Subclasses turn these pieces
 * into SPSS text through the six abstract to... methods.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Result;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public abstract class Spss {
    /**
     * Holds the number most recently picked by checkNum, which check and checkSameNum read right
     * after the call to renumber an option.
     */
    private int value;
    /**
     * Set by check when any option has a positive number; without it neither check nor
     * checkSameNum renumbers anything.
     */
    boolean isNum = false;
    protected static final String SUB_ID = "SUB_ID";
    protected QuestionView question;
    protected Result result;
    /**
     * Zero means the question is not looped, and every title builder then leaves out the loop
     * part.
     */
    private int loopIndex = 0;
    private String title;
    /**
     * The raw question name, a space, then the SPSS label passed through Csv.csvStringCheck.
     */
    private String questionLabel;
    private String ext;
    private String subName;
    private Option loopOptionWrap;
    /**
     * Numbers already in use; checkNum picks the lowest free number from its start value and adds
     * it here, so repeated calls never hand out the same number twice.
     */
    ArrayList<Integer> arr = new ArrayList<Integer>();

    public Spss() {

    }

    public Spss(QuestionView question) {
        this.question = question;
        title = Csv.csvStringCheck(this.question.getQuestionName());
        questionLabel = this.question.getQuestionName() + " " + Csv.csvStringCheck(this.question.getSpssQuestionLabel());
        ext = Csv.csvStringCheck(this.question.getLoopExtName());
        loopIndex = this.question.getLoopIndex();
        loopOptionWrap = this.question.getLoopOptionWrap();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getLoopIndex() {
        return loopIndex;
    }

    protected String getTitle() {
        // Removes "[", "]" and every space, so "Q 1 [a]" becomes "Q1a" and can serve as a variable
        // name.
        return title.replace("[", "").replace("]", "").replace(" ", "").trim();
    }

    protected String getLabelTitle() {
        // Keeps inner spaces, for example "Q1 Age [years]" gives "Q1 Age years"; an empty or null
        // label falls back to the stripped title.
        if (!"".equals(questionLabel) && null != questionLabel) {
            return questionLabel.replace("[", "").replace("]", "").trim();
        }
        return title.replace("[", "").replace("]", "").replace(" ", "").trim();
    }

    protected String getLoopExt() {
        return ext;
    }

    protected String createTitle() {
        // With loopIndex zero the sub name is left out in both branches, so "Q1" stays "Q1";
        // looped, title "Q1" and sub "A" give "Q1_" + getLoopStr() + "_A".
        if (subName == null) {
            if (loopIndex == 0) {
                return getTitle();
            }
            return getTitle() + "_" + getLoopStr();
        } else {
            if (loopIndex == 0) {
                return getTitle();
            }
            return getTitle() + "_" + getLoopStr() + "_" + subName;
        }
    }

    private String getLoopStr() {
        // Uses the loop option's number when it is positive, for example 7 gives "7"; otherwise
        // the loop index is formatted by Csv.getNumberString with width 2.
        if (loopOptionWrap != null && loopOptionWrap.getNumber() > 0) {
            return loopOptionWrap.getNumber() + "";
        } else {
            return Csv.getNumberString(loopIndex, 2);
        }
    }

    protected String createTitle(int count) {
        // Label form: unlike createTitle(), the sub name appears even when loopIndex is zero, and
        // a looped question adds the loop extension text rather than getLoopStr.
        String suffix = Csv.getNumberString(count, 2);
        if (subName == null) {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " + suffix;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " + suffix;
        } else {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " + subName + " - " + suffix;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " + subName + " - " + suffix;
        }
    }

    protected String createTitleForSlide() {
        // Same parts as createTitle(int) without the count, ending in " - " so the caller can
        // append its own suffix.
        if (subName == null) {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " ;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " ;
        } else {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " + subName + " - " ;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " + subName + " - " ;
        }
    }

    protected String createTitle(Option option) {
        // The suffix is the option's export name; appendQuestionLabel with an option uses this
        // form for each option label.
        String suffix = getExportName(option);
        if (subName == null) {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " + suffix;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " + suffix;
        } else {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " + subName + " - " + suffix;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " + subName + " - " + suffix;
        }
    }

    protected String createTitle(String value) {
        if (subName == null) {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " + value;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " + value;
        } else {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " + subName + " - " + value;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " + subName + " - " + value;
        }
    }

    protected String createSpssTitle(int count) {
        // Variable-name form of createTitle(int): title "Q1", no loop, no sub and count 3 give
        // "Q1_" plus 3 formatted by Csv.getNumberString with width 2.
        String suffix = Csv.getNumberString(count, 2);
        if (subName == null) {
            if (loopIndex == 0) {
                return getTitle() + "_" + suffix;
            }
            return getTitle() + "_" + getLoopStr() + "_" + suffix;
        } else {
            if (loopIndex == 0) {
                return getTitle() + "_" + subName + "_" + suffix;
            }
            return getTitle() + "_" + getLoopStr() + "_" + subName + "_" + suffix;
        }
    }

    /**
     * Despite its name, this returns the label form (getLabelTitle with " - "), not a variable name.
     */
    protected String createSpssTitle() {
        if (subName == null) {
            if (loopIndex == 0) {
                return getLabelTitle();
            }
            return getLabelTitle() + " - " + getLoopExt();
        } else {
            if (loopIndex == 0) {
                return getLabelTitle() + " - " + subName;
            }
            return getLabelTitle() + " - " + getLoopExt() + " - " + subName;
        }
    }

    protected String createTitle(int count, int count1) {
        // Joined with "_", but the loop part is the loop extension text as captured, not
        // getLoopStr, and it is not stripped of spaces the way the title is.
        String suffix = Csv.getNumberString(count, 2);
        String count2 = Csv.getNumberString(count1, 2);
        if (subName == null) {
            if (loopIndex == 0) {
                return new StringBuilder(getTitle()).append("_").append(suffix).append("_").append(count2).toString();
            }
            return new StringBuilder(getTitle()).append("_").append(getLoopExt()).append("_").append(suffix).append("_")
                    .append(count2).toString();
        } else {
            if (loopIndex == 0) {
                return new StringBuilder(getTitle()).append("_").append(subName).append("_").append(suffix).append("_")
                        .append(count2).toString();
            }
            return new StringBuilder(getTitle()).append("_").append(getLoopExt()).append("_").append(subName)
                    .append("_").append(suffix).append("_").append(count2).toString();
        }
    }

    protected String createSpssTitle(int count, int count1) {
        // Differs from createTitle(int, int) only in using getLoopStr for the loop part.
        String suffix = Csv.getNumberString(count, 2);
        String count2 = Csv.getNumberString(count1, 2);
        if (subName == null) {
            if (loopIndex == 0) {
                return new StringBuilder(getTitle()).append("_").append(suffix).append("_").append(count2).toString();
            }
            return new StringBuilder(getTitle()).append("_").append(getLoopStr()).append("_").append(suffix).append("_")
                    .append(count2).toString();
        } else {
            if (loopIndex == 0) {
                return new StringBuilder(getTitle()).append("_").append(subName).append("_").append(suffix).append("_")
                        .append(count2).toString();
            }
            return new StringBuilder(getTitle()).append("_").append(getLoopStr()).append("_")
                    .append(subName).append("_").append(suffix).append("_").append(count2).toString();
        }
    }

    protected String createTitle(int count, char c) {
        // Ignores loopIndex and the sub name: title "Q1", count 5, c 'L' and extension "X" give
        // "Q1_" + formatted 5 + "LX".
        String suffix = Csv.getNumberString(count, 2);
        return getTitle() + "_" + suffix + c + getLoopExt();
    }

    public void setResultWrap(Result result) {
        // The answer that subclasses read when writing data values; a null result counts as no
        // answer in isNoAnswer.
        this.result = result;
    }

    public void setSubName(String subName) {
        // Null selects the forms without a sub part; it must be set before any title is built for
        // it to appear.
        this.subName = subName;
    }

    public static Record getRecordWrap(String id, Result result) {
        return result.getRecord(id);
    }

    public String getExportName(Option option) {
        // Text options use their text, image options their name, and others their HTML filtered by
        // Csv.filterText.
        String exportName;
        if (option.getType().equals(Csv.TYPE_TEXT)) {
            exportName = option.getText();
        } else if (option.getType().equals(Csv.TYPE_IMAGE)) {
            exportName = option.getName();
        } else {
            exportName = Csv.filterText(option.getHtml());
        }

        // A non-blank export name overrides all three and is returned untrimmed, so " Blue " stays
        // " Blue ", while "  " is ignored.
        if (!option.getExportName().trim().equals("")) {
            exportName = option.getExportName();
        }

        return exportName;
    }

    protected void appendQuestionLabel(StringBuilder labelsBuilder) throws UnsupportedEncodingException {
        // Writes the encoded label form, with no option or count suffix.
        labelsBuilder.append(Csv.encode(getLabelTitle()));
    }

    protected void appendQuestionLabelForShop(StringBuilder labelsBuilder, int index) throws UnsupportedEncodingException {
        // Labels by position through createTitle(int) rather than by option.
        labelsBuilder.append(Csv.encode(createTitle(index)));
    }

    protected void appendQuestionLabel(StringBuilder labelsBuilder, Option option) throws UnsupportedEncodingException {
        labelsBuilder.append(Csv.encode(createTitle(option)));
    }

    protected void appendQuestionLabel(StringBuilder labelsBuilder, String suffix) throws UnsupportedEncodingException {
        labelsBuilder.append(Csv.encode(createTitle(suffix)));
    }

    /**
     * if result is null or result of the number is zero, return true.
     */
    public static boolean isNoAnswer(Result result) {
        return (result == null || result.count() <= 0);
    }


    public void checkSameNum() throws Exception {
        // For each pair i < j whose numbers are equal and non-negative, the later option gets the
        // next free number; with arr {1, 2} and two options numbered 2, the second becomes 3.
        ArrayList<Option> ops = question.getAllOptions();
        if (isNum) {
            for (int i = 0; i < ops.size() - 1; i++) {
                Option op = ops.get(i);
                for (int j = i + 1; j < ops.size(); j++) {
                    Option op2 = ops.get(j);
                    if (op.getNumber() >= 0 && op2.getNumber() >= 0) {
                        // Compares int values, since == on two Integer objects would compare
                        // references and miss equal numbers outside the boxed cache.
                        if (op.getNumber().intValue() == op2.getNumber().intValue()) {
                            checkNum(1);
                            op2.setNumber(value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks up from num until it finds a number not in arr, for example arr {1, 2, 4} and num 1
     * give 3, then stores it in value and arr.
     */
    public void checkNum(int num) {
        if (arr.contains(num)) {
            checkNum(++num);
        } else {
            setValue(num);
            arr.add(num);
        }
    }


    public void check() throws Exception {
        // The first pass records every positive number and sets isNum; the second gives each
        // negative-numbered option the lowest free number. Numbers 3, -1, 1, -1 give arr {3, 1},
        // then the first -1 becomes 2 and the second 4. Options numbered 0 are neither recorded
        // nor renumbered.
        ArrayList<Option> ops = question.getAllOptions();
        for (int i = 0; i < ops.size(); i++) {
            Option op = ops.get(i);
            if (op.getNumber() > 0) {
                isNum = true;
                arr.add(op.getNumber());
            }
        }
        for (int j = 0; j < ops.size(); j++) {
            Option op2 = ops.get(j);
            if (isNum && op2.getNumber() < 0) {
                checkNum(1);
                op2.setNumber(value);
            }
        }
    }

    public ArrayList<Spss> getSpss() {
        // Returns null in this class.
        return null;
    }

    /**
     * In SpssGrid these produce, in order, the "var lab" lines, the comma-separated column names,
     * the quoted names, the "val lab" block, one answer's data row and the name-and-format lines.
     */
    public abstract String toSpssQuestion() throws Exception;

    public abstract String toSpssHeaders() throws Exception;

    public abstract String toHeaderValues() throws Exception;

    public abstract String toSpssSyntax() throws Exception;

    public abstract String toSpssValues() throws Exception;

    public abstract String toSpssColumn() throws Exception;
}
