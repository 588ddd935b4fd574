/*
 * Builds the column names, labels and field text that subclasses use to export one survey question
 * as CSV rows and SPSS syntax. The constructor copies the question's name, SPSS label and loop
 * extension through csvStringCheck, and keeps its loop index and loop option. setSubName and
 * setResultWrap then supply an optional extra name part and the response before a subclass runs
 * its to... methods. Each title builder picks one of four forms, from whether subName is set and
 * whether loopIndex is nonzero. check, checkSameNum and checkNum renumber options through the
 * shared arr list and value field, so check must run first.
 */
package com.lanvolia.android.smpv9.export.csv;

import android.util.Log;

import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressWarnings("all")
public abstract class Csv {
    /**
     * Compared with an option's type in getExportName: text types export their text and image
     * types their name, and any other type exports its HTML passed through filterText.
     */
    public static String TYPE_TEXT = "text";
    public static String TYPE_IMAGE = "image";

    public static final int NO = 0, YES = 1;
    private String title;
    private String questionLabel;
    private String ext;
    /**
     * Zero means the question is not in a loop, and every title builder then uses its unlooped
     * form.
     */
    private int loopIndex = 0;
    private Option loopOptionWrap;
    /**
     * Holds the number last picked by checkNum, which callers read straight after the call.
     */
    private int value;
    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getLoopIndex() {
        return loopIndex;
    }

    protected QuestionView question;
    protected Result result;//the data from the response

    /**
     * Leaves question, title and the other copied names null, so the title builders and label
     * appenders need the other constructor.
     */
    public Csv() {
    }

    public Csv(QuestionView question) {
        this.question = question;
        this.title = csvStringCheck(this.question.getQuestionName());
        this.questionLabel = csvStringCheck(this.question.getSpssQuestionLabel());
        this.ext = csvStringCheck(this.question.getLoopExtName());
        this.loopIndex = this.question.getLoopIndex();
        this.loopOptionWrap = this.question.getLoopOptionWrap();
    }

    /**
     * Makes text fit inside a quoted CSV field. CR and LF become spaces, so a value stays on one
     * line, and each double quote is doubled, e.g. say "hi" becomes say ""hi"". Null comes back as
     * null.
     */
    public static String csvStringCheck(String input) {
        if (input == null)
            return null;

        input = input.replace('\n', ' ').replace('\r', ' ').replace('\n', ' ');
        input = input.replaceAll("\"", "\"\"");
        return input;
    }

    protected String getTitle() {
        // Strips brackets and every space, e.g. "Q1 [a]" becomes "Q1a".
        return this.title.replace("[", "").replace("]", "").replace(" ", "").trim();
    }

    protected String getLabelTitle() {
        // A non-empty label keeps its inner spaces, e.g. "My [Q]" becomes "My Q". A null or empty
        // label falls back to the getTitle form.
        if (!"".equals(this.questionLabel) && null != this.questionLabel) {
            return this.questionLabel.replace("[", "").replace("]", "").trim();
        }
        return this.title.replace("[", "").replace("]", "").replace(" ", "").trim();
    }

    /**
     * Optional extra name part, left out of every title while it is null.
     */
    private String subName = null;

    public void setSubName(String subName) {
        this.subName = subName;
    }

     protected String getLoopExt() {
        return this.ext;
    }

    /**
     * Builds an underscore-joined variable name. For example, title "Q1" with loop option number 3
     * and subName "a" gives "Q1_3_a". With loopIndex 0 the result is the bare title, even when
     * subName is set.
     */
    protected String createTitle() {
        if (null == subName) {
            if (this.loopIndex == 0) {
                return getTitle();
            } else {
                return getTitle() + "_" + getLoopStr();
            }
        } else {
            if(this.loopIndex==0){
                return getTitle();
            }else{
                return getTitle() + "_" + getLoopStr() +  "_" + this.subName;
            }
        }
    }

    /**
     * Uses the loop option's number when the option exists and its number is positive. Otherwise
     * it uses loopIndex padded to two digits, e.g. 4 becomes "04".
     */
    private String getLoopStr() {
        if (this.loopOptionWrap != null &&
                (this.loopOptionWrap == null || this.loopOptionWrap.getNumber() > 0))
            return String.valueOf(this.loopOptionWrap.getNumber());
        else {
            return getNumberString(this.loopIndex, 2);
        }
    }

    /**
     * Left-pads with zeros up to length and leaves longer numbers as they are, e.g. (7, 2) gives
     * "07" and (123, 2) gives "123".
     */
    public static String getNumberString(int index, int length){
        String i = index + "";
        int count = (length - i.length());
        if(count>0){
            StringBuilder sb = new StringBuilder();

            for(int j = 0; j < count; j++){
                sb.append("0");
            }
            sb.append(i);
            i = sb.toString();
        }
        return i;
    }

    /**
     * Label form joined by " - ". The looped case uses the loop extension text rather than its
     * number. For example, label "Age" at index 3, unlooped and with no subName, gives "Age - 03".
     */
    protected String createTitle(int index) {
        String i = getNumberString(index, 2);
        if (null == subName) {
            if (this.loopIndex == 0) {
                return getLabelTitle() + " - " + i;
            } else {
                return getLabelTitle() + " - " + getLoopExt() + " - " + i;
            }
        } else {
            if(this.loopIndex==0){
                return getLabelTitle() + " - " + this.subName + " - " + i;
            }else{
                return getLabelTitle() + " - " + getLoopExt() + " - " + subName + " - " + i;
            }
        }
    }
    /**
     * Same parts as createTitle(int) but ends with " - " in place of an index, so the caller can
     * append its own last part.
     */
    protected String createTitleForSlide(){
        if (null == subName) {
            if (this.loopIndex == 0) {
                return getLabelTitle() + " - ";
            } else {
                return getLabelTitle() + " - " + getLoopExt() + " - ";
            }
        } else {
            if(this.loopIndex==0){
                return getLabelTitle() + " - " + this.subName + " - ";
            }else{
                return getLabelTitle() + " - " + getLoopExt() + " - " + subName  + " - ";
            }
        }
    }
    /**
     * Label form whose last part is the option's export name from getExportName.
     */
    protected String createTitle(Option optionWrap) {
        String really = getExportName(optionWrap);
        if (null == subName) {
            if (this.loopIndex == 0) {
                return getLabelTitle() + " - " + really;
            } else {
                return getLabelTitle() + " - " + getLoopExt() + " - " + really;
            }
        } else {
            if(this.loopIndex==0){
                return getLabelTitle() + " - " + this.subName + " - " + really;
            }else{
                return getLabelTitle() + " - " + getLoopExt() + " - " + subName  + " - " + really;
            }
        }
    }

    /**
     * Underscore form with the loop number from getLoopStr. For example, "Q1" at loop index 2 with
     * no loop option and index 5 gives "Q1_02_05".
     */
    protected String createSpssTitle(int index) {
        String i = getNumberString(index, 2);

        if (null == subName) {
            if (this.loopIndex == 0) {
                return getTitle() + "_" + i;
            } else {
                return getTitle() + "_" + getLoopStr() + "_" + i;
            }
        } else {
            if(this.loopIndex==0){
                return getTitle() + "_" + this.subName + "_" + i;
            }else{
                return getTitle() + "_" + getLoopStr() + "_" + subName  + "_" + i;
            }
        }
    }

    /**
     * Returns the label form with no index: the label, then the loop extension and subName as
     * present, joined by " - ".
     */
    protected String createSpssTitle() {
        if (null == subName) {
            if (this.loopIndex == 0) {
                return getLabelTitle();
            } else {
                return getLabelTitle() + " - " + getLoopExt();
            }
        } else {
            if(this.loopIndex==0){
                return getLabelTitle() + " - " + this.subName;
            }else{
                return getLabelTitle() + " - " + getLoopExt() + " - " + subName;
            }
        }
    }


    /**
     * Pads both indexes to two digits, and the looped case inserts the loop extension text. For
     * example, "Q2" unlooped with (1, 12) gives "Q2_01_12".
     */
    protected String createTitle(int x, int y) {
        String i = getNumberString(x, 2);
        String j = getNumberString(y, 2);

        if (null == subName) {
            if (this.loopIndex == 0) {
                return new StringBuilder(getTitle()).append("_").append(i).append("_").append(j).toString();
            } else {
                return new StringBuilder(getTitle()).append("_").append(getLoopExt()).append("_").append(i).append("_").append(j).toString();
            }
        } else {
            if(this.loopIndex==0){
                return new StringBuilder(getTitle()).append("_").append(this.subName).append("_").append(i).append("_").append(j).toString();
            }else{
                return new StringBuilder(getTitle()).append("_").append(getLoopExt()).append("_").append(subName).append("_").append(i).append("_").append(j).toString();
            }
        }
    }

    /**
     * Same layout as createTitle(int, int) but takes the loop part from getLoopStr, so a loop
     * option's number replaces the extension text.
     */
    protected String createSpssTitle(int index, int i) {
        String x = getNumberString(index, 2);
        String y = getNumberString(i, 2);

        if (null == subName) {
            if (this.loopIndex == 0) {
                return new StringBuilder(getTitle()).append("_").append(x).append("_").append(y).toString();
            } else {
                return new StringBuilder(getTitle()).append("_").append(getLoopStr()).append("_").append(x).append("_").append(y).toString();
            }
        } else {
            if(this.loopIndex==0){
                return new StringBuilder(getTitle()).append("_").append(this.subName).append("_").append(x).append("_").append(y).toString();
            }else{
                return new StringBuilder(getTitle()).append("_").append(getLoopStr()).append("_").append(subName).append("_").append(x).append("_").append(y).toString();
            }
        }
    }

    /**
     * Ignores subName and loopIndex, and appends the loop extension right after the char, e.g. x 3
     * and 'a' give "Q1_03a" followed by the extension.
     */
    protected String createTitle(int x, char y) {
        String i = getNumberString(x, 2);
        return getTitle() + "_" + i + y + getLoopExt();
    }

    /**
     * Doubles each single quote, e.g. O'Neil becomes O''Neil, and logs the input and output at
     * debug level.
     */
    public static String escapeForSql(String input) {
        Log.d("escaping", "input: "+input);
        String output = input.replaceAll("'", "''");
        Log.d("escaping", "output: "+output);
        return output;
    }

    /**
     * Each subclass renders header names, header labels, answer codes, answer labels, SPSS value
     * labels and SPSS variable labels.
     */
    public abstract String toHeaderValues() throws Exception;

    public abstract String toHeaderLabels() throws Exception;

    public abstract String toDataValues() throws Exception;

    public abstract String toDataLabels() throws Exception;

    public abstract String toSpssSyntax() throws Exception;

    public abstract String toSpssQuestion() throws Exception;

    /**
     * The base version returns null, so callers need a null check unless a subclass overrides it.
     */
    public ArrayList<Csv> getCsvs() {
        return null;
    }

    /**
     * Supplies the response that the data methods read, so set it before calling them.
     */
    public void setResultWrap(Result result) {
        this.result = result;
    }

    public static Record getRecordWrap(String id, Result result) {
        return result.getRecord(id);
    }

    /**
     * A non-blank export name wins and is returned untrimmed. Otherwise the option's type picks
     * the value, e.g. type "image" with name "cat.png" and export name " " gives "cat.png".
     */
    public String getExportName(Option optionWrap) {
        String really;
        if (optionWrap.getType().equals(Csv.TYPE_TEXT))
            really = optionWrap.getText();
        else if (optionWrap.getType().equals(Csv.TYPE_IMAGE))
            really = optionWrap.getName();
        else
            really = filterText(optionWrap.getHtml());


        return optionWrap.getExportName().trim().equals("") ? really : optionWrap.getExportName();
    }

    protected void appendQuestionLabel(StringBuilder buf) {
        buf.append(csvStringCheck(this.question.getQuestionLabel()));
    }

    /**
     * Writes the cleaned export name, then a space, then the cleaned question label.
     */
    protected void appendQuestionLabel(StringBuilder buf,Option optionWrap) {
        buf.append(csvStringCheck(getExportName(optionWrap)));
        buf.append(" ");
        buf.append(csvStringCheck(this.question.getQuestionLabel()));
    }

    protected void appendQuestionLabelReverse(StringBuilder buf,Option optionWrap) {
        String really = getExportName(optionWrap);
        buf.append(csvStringCheck(this.question.getQuestionLabel()));
        buf.append(" ");
        buf.append(csvStringCheck(really));
    }

    /**
     * A null result or one with no records counts as no answer.
     */
    public static boolean isNoAnswer(Result resultWrap) {
        if (resultWrap == null || resultWrap.count() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Null gives "". UTF-8 URL encoding turns spaces into '+', e.g. "a b" becomes "a+b".
     */
    public static String encode(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return "";
        }
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * Null gives "". Decoding turns '+' back into a space.
     */
    public static String decode(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return "";
        }
        return URLDecoder.decode(str, "UTF-8");
    }
    /**
     * Set by check when any option has a positive number, and checkSameNum renumbers only while it
     * is true.
     */
    boolean isNum = false;

    /**
     * For each pair of options whose numbers are both non-negative and equal, the later option
     * gets the next free number from 1 up. For example, after check has put [2, 2] into arr, a
     * duplicate 2 becomes 1.
     */
    public void checkSameNum() throws Exception {
        ArrayList<Option> options = this.question.getAllOptions();


        if (isNum) {
            for (int i = 0; i < options.size() - 1; i++) {
                Option o1 = options.get(i);
                for (int j = i + 1; j < options.size(); j++) {
                    Option o2 = options.get(j);
                    if (o1.getNumber() >= 0 && o2.getNumber() >= 0) {
                        if (o1.getNumber().intValue() == o2.getNumber().intValue()) {
                            checkNum(1);
                            o2.setNumber(value);
                        }
                    }
                }

            }
        }
    }
    /**
     * Numbers already taken, shared by check and checkNum. Nothing clears it, so repeated calls
     * keep adding to it.
     */
    ArrayList<Integer> arr = new ArrayList<Integer>();

    /**
     * Recursively finds the smallest number at or above num that arr lacks, stores it in value and
     * marks it taken. For example, with arr [1, 2, 4], checkNum(1) picks 3.
     */
    public void checkNum(int num) {
        if (arr.contains(num)) {
            checkNum(num + 1);
        } else {
            setValue(num);
            arr.add(num);
        }
    }

    /**
     * The first pass collects positive numbers and sets isNum. The second pass renumbers options
     * with a negative number only when isNum is set. For example, numbers 1, -1, 2, -1 give arr
     * [1, 2], and the two -1 options become 3 and 4. Options numbered 0 are left alone.
     */
    public void check() throws Exception {
        ArrayList<Option> options = this.question.getAllOptions();

        for (int j = 0; j < options.size(); j++) {
            Option option = options.get(j);

            if (option.getNumber() > 0) {
                isNum = true;
                arr.add(option.getNumber());
            }
        }

        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);

            if (isNum) {
                if (option.getNumber() < 0) {
                    checkNum(1);
                    option.setNumber(value);
                }
            }
        }
    }

    /**
     * Removes everything from each '<' to the next '>'. It then turns &nbsp; into a space,
     * URL-decodes the text, and finally unescapes &amp;, &lt; and &gt;. Because the unescaping
     * runs last, an encoded tag stays in the result as literal text. URL decoding also turns '+'
     * into a space. Null input returns null.
     */
    public static String filterText(String input) {
        if (input != null) {
            int posA = 0;
            int posB = input.indexOf('<', posA);
            int posC;
            // following test protects against malformed HTML which contains no '<'
            if (posB > -1) {
                StringBuilder buf = new StringBuilder();
                posC = input.indexOf('>', posB);
                // following test protects against malformed HTML which contains no '>'
                if (posC > -1) {
                    // Copies the text before each tag, then skips past its '>'. A '<' with no
                    // later '>' ends the loop, so "a<b>c<d" becomes "ac<d".
                    while (posB > -1 && posC > -1) {
                        buf.append(input.substring(posA, posB));
                        posA = posC + 1;
                        posB = input.indexOf('<', posA);
                        posC = (posB > -1) ? input.indexOf('>', posB) : -1;
                    }
                }
                // posA is still 0 only when the first '<' has no '>', and then the input is kept
                // whole.
                if (posA > 0) {
                    buf.append(input.substring(posA));
                    input = buf.toString();
                }
            }

            // Malformed percent escapes such as "50%" make decode throw. The throwable is
            // swallowed, and input keeps the &nbsp; replacement.
            try {
                input = input.replaceAll("&nbsp;", " ");
                input = URLDecoder.decode(input, "UTF-8");
            } catch (Throwable th) {
            }
            input = input.replaceAll("&amp;", "&");
            input = input.replaceAll("&lt;", "<");
            input = input.replaceAll("&gt;", ">");
        }
        return input;
    }


}
