/*
 * Exports a grid question to SPSS: each option becomes a variable holding the code of the sub
 * chosen for it, and a write-in option adds a "_V" variable. A column is named by the option's
 * positive number or else by its 1-based position, and the headers, formats and labels use the
 * same names so their commands line up. toSpssValues reads the answer set through setResultWrap,
 * in which each record group holds the option's record first and the chosen sub's record second.
 * toSpssSyntax and toSpssValues cast the question to Grid. toHeaderValues names every column by
 * position and lists no write-in column.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Grid;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.Result;

import java.util.ArrayList;

public class SpssGrid extends Spss {

    public SpssGrid(QuestionView question) {
        super(question);
    }

    @Override
    public String toHeaderValues() throws Exception {
        // Two options give two quoted positional names joined by one comma, with no trailing
        // comma.
        StringBuilder headerValues = new StringBuilder();
        ArrayList<Option> ops = question.getAllOptions();
        int opsSize = ops.size();
        for (int i = 0; i < opsSize; i++) {
            headerValues.append("\"");
            headerValues.append(createSpssTitle(i + 1));
            headerValues.append("\"");
            if (i + 1 < opsSize) {
                headerValues.append(",");
            }
        }
        return headerValues.toString();
    }

    public String toHeaderLabels() throws Exception {
        // Gives the same text as toHeaderValues.
        return toHeaderValues();
    }

    public static Record getRecord(Option option, Result result, boolean next) {
        // Scans for the first group with at least two records whose first record's value equals
        // the option id, compared case-sensitively. next selects the second, sub record; otherwise
        // the option's own record is returned. Returns null when nothing matches.
        ArrayList<Records> recordsList = result.getRecordsList();
        int recordsListSize = recordsList.size();
        for (int i = 0; i < recordsListSize; i++) {
            Records records = recordsList.get(i);
            ArrayList<Record> record = records.getRecords();
            if (record.size() > 1) {
                Record id = record.get(0);
                if (option.getId().equals(id.getValue())) {
                    if (next) {
                        return record.get(1);
                    }
                    return id;
                }
            }
        }
        return null;
    }

    public static Record getSubRecordWrap(Option option, ValueObject subRowWrap, Result result) {
        // Matches option and sub in either order, ignoring case, and in both branches returns the
        // record holding the sub's id.
        for (Records records : result.getRecordsList()) {
            ArrayList<Record> recordWraps = records.getRecords();
            if (recordWraps.size() > 1) {
                Record opRecordWrap = recordWraps.get(0);
                Record subRecordWrap = recordWraps.get(1);
                if (option.getId().equalsIgnoreCase(opRecordWrap.getValue())
                        && subRowWrap.getStringValue("ID").equalsIgnoreCase(subRecordWrap.getValue())) {
                    return subRecordWrap;
                } else if (subRowWrap.getStringValue("ID").equalsIgnoreCase(opRecordWrap.getValue())
                        && option.getId().equalsIgnoreCase(subRecordWrap.getValue())) {
                    return opRecordWrap;
                }
            }
        }
        return null;
    }

    public static ValueObject getOptionWrap(String id, ArrayList<ValueObject> subRowsWrap) {
        // A null id returns null before the scan; otherwise the first sub row whose "ID" matches,
        // ignoring case.
        if (id == null) {
            return null;
        }
        int size = subRowsWrap.size();
        for (int i = 0; i < size; i++) {
            ValueObject subRowWrap = subRowsWrap.get(i);
            String strId = subRowWrap.getStringValue("ID");
            if (strId.equalsIgnoreCase(id)) {
                return subRowWrap;
            }
        }
        return null;
    }

    /**
     * Emits one "val lab" command over the range from the first to the last column (named as in
     * toSpssHeaders), with one code and label per sub. The question must be a Grid or the cast throws.
     */
    @Override
    public String toSpssSyntax() throws Exception {
        StringBuilder spssSyntax = new StringBuilder();
        ArrayList<Option> ops = question.getAllOptions();
        Grid grid = (Grid) question;
        ArrayList<ValueObject> subRowsWrap = grid.getAllSubs();
        int subRowsWrapSize = subRowsWrap.size();
        spssSyntax.append("val lab\t\t");
        // With no options, ops.get(0) throws here.
        spssSyntax.append(columnName(ops.get(0), 1));
        spssSyntax.append(" to ");
        spssSyntax.append(columnName(ops.get(ops.size() - 1), ops.size()));
        spssSyntax.append("\t\t");
        spssSyntax.append("\n");
        for (int i = 0; i < subRowsWrapSize; i++) {
            ValueObject opt = subRowsWrap.get(i);
            String text = getExportName(opt);
            // The code is the sub's NUMBER when positive, else its 1-based position, the same rule
            // toSpssValues uses, so the labels match the data codes.
            if (opt.getIntValue("NUMBER", -1) > 0) {
                spssSyntax.append(opt.getIntValue("NUMBER", -1));
            } else {
                spssSyntax.append(i + 1);
            }
            spssSyntax.append("\t'\t");
            spssSyntax.append(Csv.encode(Csv.csvStringCheck(text)));
            spssSyntax.append("\t'\t");

            // Only the last sub's line gets the period that ends the command.
            if (i + 1 == subRowsWrapSize) {
                spssSyntax.append(".");
            }
            spssSyntax.append("\n");
        }
        return spssSyntax.toString();
    }

    @Override
    public String toSpssValues() throws Exception {
        StringBuilder headerValues = new StringBuilder();
        ArrayList<Option> ops = question.getAllOptions();
        Grid grid = (Grid) question;
        ArrayList<ValueObject> subsWrapList = grid.getAllSubs();
        // With no answer, every option field, and a write-in option's second field, is written
        // empty, but the commas between them stay.
        boolean noAnswer = isNoAnswer(result);
        int opsSize = ops.size();
        // Writes one field per option and, for a write-in option, a second field, with fields
        // separated by commas.
        for (int i = 0; i < opsSize; i++) {
            if (noAnswer) {
                headerValues.append("");
                if (ops.get(i).isOtherWriteIn()) {
                    headerValues.append(",");
                }
            } else {
                Option op = ops.get(i);
                boolean isOP = op.isOtherWriteIn();
                ValueObject subWrap = null;
                // The second record is read only after the option's own record is found, so both
                // lookups hit the same group.
                Record opRecordWrap = getRecord(op, result, false);

                if (opRecordWrap != null) {
                    Record subRowRecordWrap = getRecord(op, result, true);
                    // A sub id that matches no sub row leaves subWrap null, and the field then
                    // becomes "0".
                    subWrap = getOptionWrap(subRowRecordWrap.getValue(), subsWrapList);
                }

                if (subWrap != null) {
                    // For example, if no sub has a positive NUMBER and the third sub is chosen,
                    // this writes "3".
                    if (subWrap.getIntValue("NUMBER", -1) > 0) {
                        headerValues.append(subWrap.getIntValue("NUMBER", -1));
                    } else {
                        headerValues.append(subsWrapList.indexOf(subWrap) + 1);
                    }
                } else {
                    // "0" stands for an unanswered option or a sub that cannot be found.
                    headerValues.append("0");
                }

                // The write-in field holds the typed text, encoded, when it is non-blank, else
                // "0".
                if (isOP) {
                    headerValues.append(",");
                    if (opRecordWrap != null) {
                        if (opRecordWrap.getInput() != null && !"".equals(opRecordWrap.getInput().trim())) {
                            headerValues.append(Csv.encode(Csv.csvStringCheck(opRecordWrap.getInput())));
                        } else {
                            headerValues.append("0");
                        }
                    } else {
                        headerValues.append("0");
                    }
                }
            }
            if (i + 1 < opsSize) {
                headerValues.append(",");
            }
        }
        return headerValues.toString();
    }

    /**
     * Numbered options are named createTitle() + "_" + number, and the others use
     * createSpssTitle(i + 1). For example, title "Q1" and number 4 give "Q1_4" and, for write-in,
     * "Q1_4_V". Only the positional names go through Csv.encode.
     */
    @Override
    public String toSpssHeaders() throws Exception {
        StringBuilder headerValues = new StringBuilder();
        ArrayList<Option> ops = question.getAllOptions();
        int opsSize = ops.size();
        for (int i = 0; i < opsSize; i++) {
            Option op = ops.get(i);
            if (op.getNumber() > 0) {
                // Numbered names are written raw, while positional names go through Csv.encode.
                headerValues.append(createTitle());
                headerValues.append("_");
                headerValues.append(String.valueOf(op.getNumber()));

                if (op.isOtherWriteIn()) {
                    headerValues.append(",");
                    headerValues.append(createTitle());
                    headerValues.append("_");
                    headerValues.append(String.valueOf(op.getNumber()));
                    headerValues.append("_V");
                }
            } else {
                headerValues.append(Csv.encode(createSpssTitle(i + 1)));

                if (op.isOtherWriteIn()) {
                    headerValues.append(",");
                    headerValues.append(Csv.encode(createSpssTitle(i + 1)));
                    headerValues.append("_V");
                }
            }

            if (i + 1 < opsSize) {
                headerValues.append(",");
            }
        }
        return headerValues.toString();
    }

    @Override
    public String toSpssQuestion() throws Exception {
        StringBuilder headerValues = new StringBuilder();
        ArrayList<Option> ops = question.getAllOptions();
        int opsSize = ops.size();
        for (int i = 0; i < opsSize; i++) {
            Option op = ops.get(i);

            if (op.getNumber() > 0) {
                headerValues.append("var lab\t\t");
                headerValues.append(createTitle());
                headerValues.append("_");
                headerValues.append(String.valueOf(op.getNumber()));
                headerValues.append("\t");
                headerValues.append("'");
            } else {
                headerValues.append("var lab\t\t");
                headerValues.append(createSpssTitle(i + 1));
                headerValues.append("\t");
                headerValues.append("'");
            }
            appendQuestionLabel(headerValues, op);
            headerValues.append("'.\n");
            if (op.isOtherWriteIn()) {
                headerValues.append("var lab\t\t");
                headerValues.append(columnName(op, i + 1));
                headerValues.append("_V");
                headerValues.append("\t");
                headerValues.append("'");
                headerValues.append(Csv.encode(createTitle() + " - Other write in"));
                headerValues.append("'.\n");
            }
        }
        return headerValues.toString();
    }

    protected Record getMultiRecord(Option option, Result result) {
        // Unlike getRecord, this matches a group that holds only the option's record, compares
        // ignoring case, and returns that first record.
        ArrayList<Records> recordsList = result.getRecordsList();
        for (Records rSets : recordsList) {
            ArrayList<Record> records = rSets.getRecords();
            if (records.size() > 0) {
                Record record = records.get(0);
                if (option.getId().equalsIgnoreCase(record.getValue())) {
                    return record;
                }
            }
        }
        return null;
    }

    @Override
    public String toSpssColumn() throws Exception {
        StringBuilder headerValues = new StringBuilder();
        ArrayList<Option> ops = question.getAllOptions();
        int opsSize = ops.size();
        for (int i = 0; i < opsSize; i++) {
            Option op = ops.get(i);
            if (op.getNumber() > 0) {
                headerValues.append(createTitle());
                headerValues.append("_");
                headerValues.append(String.valueOf(op.getNumber()));
                headerValues.append(" F5.0\r\n");


                if (op.isOtherWriteIn()) {
                    headerValues.append(createTitle());
                    headerValues.append("_");
                    headerValues.append(String.valueOf(op.getNumber()));
                    headerValues.append("_V");
                    headerValues.append(" F5.0\r\n");
                }
            } else {
                headerValues.append(createSpssTitle(i + 1));
                headerValues.append(" F5.0\r\n");

                if (op.isOtherWriteIn()) {
                    headerValues.append(createSpssTitle(i + 1));
                    headerValues.append("_V");
                    headerValues.append(" F5.0\r\n");
                }
            }
        }
        return headerValues.toString();
    }


    public String getExportName(ValueObject op) {
        // A null sub row gives "". An empty TYPE returns TEXT at once and skips the export-name
        // override. Other types follow the rules of the Option version, with a non-blank
        // EXPORT_NAME overriding them.
        String exportName = "";
        if (null != op) {
            if (op.getStringValue("TYPE").equals("")) {
                return op.getStringValue("TEXT");
            } else {
                if (op.getStringValue("TYPE").equals(Csv.TYPE_TEXT)) {
                    exportName = op.getStringValue("TEXT");
                } else if (op.getStringValue("TYPE").equals(Csv.TYPE_IMAGE)) {
                    exportName = op.getStringValue("NAME");
                } else {
                    exportName = Csv.filterText(op.getStringValue("HTML"));
                }
            }

            if (!op.getStringValue(SurveyValues.EXPORT_NAME).trim().equals("")) {
                exportName = op.getStringValue(SurveyValues.EXPORT_NAME);
            }

        }
        return exportName;
    }

    /**
     * The column of an option as toSpssHeaders names it: by its number when positive, else by its
     * 1-based position.
     */
    private String columnName(Option option, int position) {
        return option.getNumber() > 0 ? createTitle() + "_" + option.getNumber() : createSpssTitle(position);
    }
}
