/*
 * Exports a grid question, where each option is answered by choosing one of the question's subs,
 * as one CSV column per option plus a write-in column for options that allow other text. Each
 * answer is a record group whose first record holds the option ID and whose second holds the
 * chosen sub's ID. getRecord finds that pair, and getOptionWrap maps the ID back to its sub.
 * Header names come from option numbers or positions. Data values are sub numbers or positions,
 * data labels are sub export names, and the SPSS methods describe the same columns. The question
 * must be a Grid, and setResultWrap must run before the data methods.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Grid;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.Result;

import java.util.ArrayList;

@SuppressWarnings("all")
public class CsvGrid extends Csv {
    protected static final String SUB_ID = "SUB_ID";

    public CsvGrid(QuestionView question) {
        super(question);
    }

    @Override
    public String toHeaderValues() throws Exception {
        StringBuilder buf = new StringBuilder();

        ArrayList<Option> myOptionsSortedK = this.question.getAllOptions();
        for (int i = 0, size = myOptionsSortedK.size(); i < size; i++) {
            Option optionWrap = myOptionsSortedK.get(i);

            if (optionWrap.getNumber() > 0) {
                buf.append("\"");
                buf.append(createTitle());
                buf.append("_");
                buf.append(String.valueOf(optionWrap.getNumber()));
                buf.append("\"");

                if (optionWrap.isOtherWriteIn()) {
                    buf.append(",");
                    buf.append("\"");
                    buf.append(createTitle());
                    buf.append("_");
                    buf.append(String.valueOf(optionWrap.getNumber()));
                    buf.append("_V");
                    buf.append("\"");
                }

            } else {
                buf.append("\"");
                buf.append(createSpssTitle(i + 1));
                buf.append("\"");
                if (optionWrap.isOtherWriteIn()) {
                    buf.append(",");
                    buf.append("\"");
                    buf.append(createSpssTitle(i + 1));
                    buf.append("_V");
                    buf.append("\"");
                }

            }
            if (i < size - 1) {
                buf.append(",");
            }
        }
        return buf.toString();
    }

    @Override
    public String toHeaderLabels() throws Exception {


        return toHeaderValues();
    }

    @Override
    public String toDataValues() throws Exception {
        StringBuilder buf = new StringBuilder();

        ArrayList<Option> myOptionsSortedK = this.question.getAllOptions();

        ArrayList<ValueObject> subs = ((Grid) this.question).getAllSubs();

        boolean isNoAnswer = isNoAnswer(this.result);

        int totalSize = myOptionsSortedK.size();
        for (int i = 0; i < totalSize; i++) {
            // With no answer at all, each option contributes one empty quoted field, and a
            // write-in option a second one.
            if (isNoAnswer) {
                buf.append("\"\"");
                if (myOptionsSortedK.get(i).isOtherWriteIn()) {
                    buf.append(",\"\"");
                }
            } else {
                Option option = myOptionsSortedK.get(i);
                boolean isWrite = option.isOtherWriteIn();

                // Passing true returns the group's second record, whose value is the chosen sub's
                // ID.
                Record record = getRecord(option, this.result, true);
                ValueObject vo = null;
                if(null != record){
                    vo = getOptionWrap(record.getValue(), subs);
                }
                if(vo != null){
                    // The code is the sub's NUMBER when positive, else its 1-based place in subs,
                    // e.g. the third sub with NUMBER -1 gives "3". A missing record or an unknown
                    // sub ID gives "0".
                    if (vo.getIntValue("NUMBER", -1) > 0) {
                        buf.append("\"");
                        buf.append(vo.getIntValue("NUMBER", -1));
                    } else {
                        buf.append("\"");
                        buf.append(subs.indexOf(vo) + 1);
                    }
                    buf.append("\"");
                }else{
                    buf.append("\"0\"");
                }


                // The write-in text sits on the option's own record. A missing or blank input
                // gives "0" rather than an empty field.
                if (isWrite) {
                    Record record1 = getRecord(option, this.result, false);


                    buf.append(",");
                    if (record1 == null || record1.getInput() == null || "".equals(record1.getInput().trim())) {
                        buf.append("\"0\"");
                    } else {
                        buf.append("\"").append(csvStringCheck(record1.getInput())).append("\"");
                    }
                }
            }
            if (i < totalSize - 1) {
                buf.append(",");
            }
        }

        return buf.toString();


    }

    @Override
    public String toDataLabels() throws Exception {
        StringBuilder buf = new StringBuilder();
        ArrayList<Option> myOptionsSortedK = this.question.getAllOptions();

        ArrayList<ValueObject> subs = ((Grid) this.question).getAllSubs();

        int totalSize = myOptionsSortedK.size();
        for (int i = 0; i < totalSize; i++) {
            Option option = myOptionsSortedK.get(i);
            ValueObject vo = null;
            boolean isWrite = option.isOtherWriteIn();
            Record record = getRecord(option, this.result, true);
            if(null != record){
                vo = getOptionWrap(record.getValue(), subs);
            }

            if (vo != null) {
                // Uses the ValueObject overload below, since subs are ValueObjects rather than
                // Options.
                String really = getExportName(vo);


                buf.append("\"");
                buf.append(csvStringCheck(really));
                buf.append("\"");

            } else {
                buf.append("\"\"");
            }

            if (isWrite) {
                Record record1 = getRecord(option, this.result, false);

                buf.append(",");
                if (record1 == null || record1.getInput() == null || "".equals(record1.getInput().trim())) {
                    buf.append("\"\"");
                } else {
                    buf.append("\"").append(csvStringCheck(record1.getInput())).append("\"");
                }

            }
            if (i < totalSize - 1) {
                buf.append(",");
            }
        }

        return escapeForSql(buf.toString());
    }

    @Override
    public String toSpssQuestion() throws Exception {
        StringBuilder buf = new StringBuilder();
        ArrayList<Option> myOptionsSortedK = this.question.getAllOptions();

        for (int i = 0; i < myOptionsSortedK.size(); i++) {

            Option optionWrap = myOptionsSortedK.get(i);
            // One variable label per option: the option's export name, then the question label.
            // The names are those of toHeaderValues.
            String name = columnName(optionWrap, i + 1);
            buf.append("var lab		");

            buf.append(name);
            buf.append("\t");
            buf.append("'");

            appendQuestionLabel(buf, optionWrap);

            buf.append("'.\n");

            // The write-in label carries only the question label with "_V" inside the quotes, e.g.
            // 'Rate it_V'.
            if (optionWrap.isOtherWriteIn()) {
                buf.append("var lab		");
                buf.append(name);
                buf.append("_V");
                buf.append("\t");
                buf.append("'");
                appendQuestionLabel(buf);
                buf.append("_V'.\n");
            }
        }
        return buf.toString();
    }

    @Override
    public String toSpssSyntax() throws Exception {
        StringBuilder buf = new StringBuilder();
        ArrayList<Option> myOptionsSortedK = this.question.getAllOptions();

        ArrayList<ValueObject> subs = ((Grid) this.question).getAllSubs();

        // The value labels apply to every option column, first to last, named as in
        // toHeaderValues. Codes are the sub NUMBERs when positive, else the 1-based positions in
        // subs, as in toDataValues; the labels are URL-encoded, and only the last line ends with '.'.
        buf.append("val lab		");
        // Reads the first and last options, so at least one option is needed.
        buf.append(columnName(myOptionsSortedK.get(0), 1));
        buf.append(" to ");
        buf.append(columnName(myOptionsSortedK.get(myOptionsSortedK.size() - 1), myOptionsSortedK.size()));
        buf.append("		\n");

        for (int i = 0, size = subs.size(); i < size; i++) {
            ValueObject vo = subs.get(i);

            String really = getExportName(vo);

            // For example, subs with NUMBER 5 and -1 get codes 5 and 2.
            buf.append(vo.getIntValue("NUMBER", -1) > 0 ? vo.getIntValue("NUMBER", -1) : i + 1);
            buf.append("	");

            buf.append("'");
            buf.append("	");
            // Encoding turns spaces into '+', e.g. "Very good" becomes "Very+good".
            buf.append(encode(csvStringCheck(really)));
            buf.append("	");
            buf.append("'");
            buf.append("	");

            if ((i + 1) == size) {
                buf.append(".");
            }

            buf.append("\n");
        }
        return buf.toString();
    }

    // valueRecord selects the second record of the pair (the chosen sub), otherwise the option's own record
    public static Record getRecord(Option optionWrap, Result result, boolean valueRecord) {
        // Scans the groups in order, skipping any with fewer than two records, and compares the
        // option ID case-sensitively. Null means no group matched.
        for (int i = 0, size = result.getRecordsList().size(); i < size; i++) {
            Records rs = result.getRecordsList().get(i);
            ArrayList<Record> records = rs.getRecords();

            if (records.size() > 1) {
                Record r1 = records.get(0);
                if (optionWrap.getId().equals(r1.getValue())) {
                    if (valueRecord) {
                        return records.get(1);
                    } else {
                        return r1;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Accepts the option and sub records in either order, comparing case-insensitively, and in
     * both orders returns the record holding the sub's ID.
     */
    public static Record getSubRecordWrap(Option optionWrap, ValueObject vo, Result result) {
        for (Records rs : result.getRecordsList()) {
            ArrayList<Record> records = rs.getRecords();
            if (records.size() > 1) {
                Record r1 = records.get(0);
                Record r2 = records.get(1);

                if ((optionWrap.getId().equalsIgnoreCase(r1.getValue()))
                        &&
                        (vo.getStringValue("ID").equalsIgnoreCase(r2.getValue()))
                   ) {
                    return r2;
                } else if(
                        (vo.getStringValue("ID").equalsIgnoreCase(r1.getValue()))
                                &&
                                (optionWrap.getId().equalsIgnoreCase(r2.getValue()))
                        )
                {
                    return r1;
                }
            }

        }
        return null;
    }

    /**
     * Returns the first record of the first non-empty group whose value matches the option ID,
     * ignoring case.
     */
    protected static Record getMultiRecord(Option optionWrap, Result result){
        for(Records rs: result.getRecordsList()){
            ArrayList<Record> records = rs.getRecords();
            if(records.size()>0){
                Record r0 = records.get(0);
                if(optionWrap.getId().equalsIgnoreCase(r0.getValue())){
                    return r0;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first sub whose ID equals id, ignoring case. A null id or no match gives null.
     */
    public static ValueObject getOptionWrap(String id, ArrayList<ValueObject> myOptionsSorted) {
        if (id == null)
            return null;
        for (int i = 0, size = myOptionsSorted.size(); i < size; i++) {
            ValueObject vo = myOptionsSorted.get(i);


            if (vo.getStringValue("ID").equalsIgnoreCase(id)) {
                return vo;
            }
        }
        return null;
    }

    /**
     * A null sub gives "". An empty TYPE returns TEXT at once, without checking EXPORT_NAME.
     * Otherwise a non-blank EXPORT_NAME overrides the value chosen by type.
     */
    public String getExportName(ValueObject optionWrap) {
        String really = "";

        if (null != optionWrap) {
            if (optionWrap.getStringValue("TYPE").equals(""))
                return optionWrap.getStringValue("TEXT");
            else if (optionWrap.getStringValue("TYPE").equals(Csv.TYPE_TEXT))
                really = optionWrap.getStringValue("TEXT");
            else if (optionWrap.getStringValue("TYPE").equals(Csv.TYPE_IMAGE))
                really = optionWrap.getStringValue("NAME");
            else
                really = filterText(optionWrap.getStringValue("HTML"));


            really = optionWrap.getStringValue(SurveyValues.EXPORT_NAME).trim().equals("") ? really : optionWrap.getStringValue(SurveyValues.EXPORT_NAME);
        }

        return really;
    }

    /**
     * The column of an option as toHeaderValues names it: by its number when positive, else by its
     * 1-based position.
     */
    private String columnName(Option option, int position) {
        return option.getNumber() > 0 ? createTitle() + "_" + option.getNumber() : createSpssTitle(position);
    }
}
