/*
 * Exports a multi-select grid question as CSV header names, per-respondent data cells and SPSS
 * label syntax. Columns are laid out option by option: one column per sub, then one extra "_V"
 * text column when the option allows a write-in. Every method walks the same option list and sub
 * list. The shared cellName helper keeps header names, SPSS variable labels and the value-label
 * range in agreement. The data methods read the inherited result field.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Grid;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class CsvGridMulti extends CsvGrid {

	/**
	 * YES and NO are the codes written for a selected or unselected cell, and toSpssSyntax
	 * declares them as the "yes" and "no" value labels.
	 */
	public static final int YES = 1;
	public static final int NO = 0;

	/**
	 * 构造方法
	 *
	 * @param questionView 题目对象
	 */
	public CsvGridMulti(QuestionView questionView) {
		super(questionView);
	}

    /**
     * Builds the quoted column names with options in the outer loop and subs in the inner loop.
     * For example, 2 options and 2 subs, where only the second option has a write-in, give
     * cell(0,0), cell(0,1), cell(1,0), cell(1,1), then a column ending in _V.
     */
    @Override
    public String toHeaderValues() throws Exception {
        StringBuilder buf = new StringBuilder();
        // 获取这个多选矩阵多选及主题列表
        ArrayList<Option> options = question.getAllOptions();
        ArrayList<ValueObject> subs = ((Grid) question).getAllSubs();

        int optionsSize = options.size();
        int subsSize = subs.size();
        for (int i = 0; i < optionsSize; i++) {
            for (int j = 0; j < subsSize; j++) {
                buf.append("\"");
                buf.append(cellName(options, subs, i, j));
                buf.append("\"");
                // A comma follows every cell except the last cell of the last option, so a
                // non-last option's write-in column already has its leading comma.
                if (i + 1 < optionsSize || (j + 1 < subsSize)) {
                    buf.append(",");
                }
            }
            if (options.get(i).isOtherWriteIn()) {  //如果是矩阵多选，选项可以有填空
                // The last option's final cell got no comma above, so the write-in column needs
                // one here.
                if (i + 1 == optionsSize) {
                    buf.append(",");
                }
                buf.append("\"");
                // The write-in column is named from the position i + 1 even when cellName used the
                // option's own number.
                buf.append(createSpssTitle(i + 1));
                buf.append("_V");
                buf.append("\"");
                if (i < optionsSize - 1) {
                    buf.append(",");
                }
            }
        }
        return buf.toString();
    }

	@Override
	public String toHeaderLabels() throws Exception {
		// 矩阵多选题目 header 标志和值一样, 直接返回即可
		return toHeaderValues();
	}

    /**
     * Writes one cell per option and sub in the same order as toHeaderValues. When the respondent
     * gave no answer, every grid cell becomes "". Otherwise a cell is a quoted 1 when
     * getSubRecordWrap finds a record for that option and sub, and 0 when it does not. The
     * write-in column is filled from getMultiRecord without checking noAnswerFlag.
     */
    @Override
    public String toDataValues() throws Exception {
        StringBuilder buf = new StringBuilder();
        // 获取这个多选矩阵多选及主题列表
        ArrayList<Option> options = question.getAllOptions();
        ArrayList<ValueObject> subs = ((Grid) question).getAllSubs();
        // 判断如果这个被试者回答的无效答案,或者两种无效答案都为空时,返回("")
        boolean noAnswerFlag = isNoAnswer(result);

        int optionsSize = options.size();
        for (int i = 0; i < optionsSize; i++) {
            Option option = options.get(i);
            int subsSize = subs.size();
            for (int j = 0; j < subsSize; j++) {
                if (noAnswerFlag) {
                    buf.append("\"\"");
                } else {
                    Record record = getSubRecordWrap(option, subs.get(j), result);
                    if (record == null) {
                        // NO is written unquoted, while YES below is wrapped in quotes.
                        buf.append(NO);
                    } else {
                        buf.append("\"");
                        buf.append(YES);
                        buf.append("\"");
                    }
                }
                if (j + 1 < subsSize) {
                    buf.append(",");
                }
            }
            if (options.get(i).isOtherWriteIn()) {  //如果是矩阵多选，选项可以有填空
                Record multiRecord = getMultiRecord(option, result);
                buf.append(",");
                // Null, empty or whitespace-only input all give 0. Other input is quoted after
                // csvStringCheck.
                if (multiRecord.getInput() == null || "".equals(multiRecord.getInput().trim())) {
                    buf.append(NO);
                } else {
                    buf.append("\"");
                    buf.append(csvStringCheck(multiRecord.getInput()));
                    buf.append("\"");
                }
            }
            if (i + 1 < optionsSize) {
                buf.append(",");
            }
        }
        return buf.toString();
    }

    /**
     * Writes human-readable cells in the same layout as toDataValues, without a no-answer check. A
     * selected cell shows an export name, an unselected cell is "", and the whole row passes
     * through escapeForSql.
     */
    @Override
    public String toDataLabels() throws Exception {
        StringBuilder buf = new StringBuilder();
        // 获取这个多选矩阵多选及主题列表
        ArrayList<Option> options = question.getAllOptions();
        ArrayList<ValueObject> subs = ((Grid) question).getAllSubs();

        int optionSize = options.size();
        for (int i = 0; i < optionSize; i++) {
            Option option = options.get(i);
            int subSize = subs.size();
            for (int j = 0; j < subSize; j++) {
                ValueObject sub = subs.get(j);
                Record record = getSubRecordWrap(option, sub, result);
                if (record == null) {
                    buf.append("\"\"");
                } else {
                    String code = getExportName(option);
                    // The sub's export name is used whenever the sub is non-null, so the option's
                    // name appears only for a null sub.
                    code = sub != null ? getExportName(sub) : code;
                    buf.append("\"");
                    buf.append(csvStringCheck(code));
                    buf.append("\"");
                }
                if (j + 1 < subSize) {
                    buf.append(",");
                }
            }
            if (options.get(i).isOtherWriteIn()) {  //如果是矩阵多选，选项可以有填空
                Record multiRecord = getMultiRecord(option, result);
                buf.append(",");
                if (multiRecord.getInput() == null || "".equals(multiRecord.getInput().trim())) {
                    buf.append("\"\"");
                } else {
                    buf.append("\"");
                    buf.append(csvStringCheck(multiRecord.getInput()));
                    buf.append("\"");
                }
            }
            if (i + 1 < optionSize) {
                buf.append(",");
            }
        }
        return escapeForSql(buf.toString());
    }

    /**
     * Emits one "var lab" line per grid cell, named by cellName and labelled as option name, sub
     * name and question label. A write-in column gets a line labelled by the inherited no-argument
     * appendQuestionLabel plus "_V".
     */
    @Override
    public String toSpssQuestion() throws Exception {
        StringBuilder buf = new StringBuilder();

        // 获取这个多选矩阵多选及主题列表
        ArrayList<Option> options = question.getAllOptions();
        ArrayList<ValueObject> subs = ((Grid) question).getAllSubs();
        int optionsSize = options.size();
        for (int i = 0; i < optionsSize; i++) {
            Option option = options.get(i);
            int subsSize = subs.size();
            for (int j = 0; j < subsSize; j++) {
                ValueObject sub = subs.get(j);
                // 输出spss问题文件, named as in toHeaderValues
                buf.append("var lab\t\t").append(cellName(options, subs, i, j)).append("\t");
                buf.append("'");
                appendQuestionLabel(buf, option, sub);
                buf.append("'.\n");
            }
            if (option.isOtherWriteIn()) {  //如果是矩阵多选，选项可以有填空
                buf.append("var lab\t\t").append(createSpssTitle(i + 1));
                buf.append("_V");
                buf.append("\t");
                buf.append("'");
                appendQuestionLabel(buf);
                buf.append("_V'.\n");
            }
        }

        return buf.toString();
    }

    /**
     * Emits a single "val lab" block that covers the range from the first cell name to the last,
     * with one yes/no pair. It needs at least one option and one sub, because get(0) and get(size
     * - 1) throw on an empty list.
     */
    @Override
    public String toSpssSyntax() throws Exception {
        // 获取SPSS syntax相关信息
        StringBuilder buf = new StringBuilder();
        // 获取这个多选矩阵多选及主题列表
        ArrayList<Option> options = question.getAllOptions();
        ArrayList<ValueObject> subs = ((Grid) question).getAllSubs();

        // 设置变量题目值值标签, 范围从第一个到最后一个变量 (named as in toHeaderValues)
        buf.append("val lab\t\t").append(cellName(options, subs, 0, 0)).append(" to ");
        buf.append(cellName(options, subs, options.size() - 1, subs.size() - 1)).append("\t\t");
        buf.append("\n");

        // 选项的值标签为yes、no: one yes/no pair for the whole range, ended by "."
        buf.append(YES).append("\t'\t").append("yes").append("\t'\t");
        buf.append("\n");
        buf.append(NO).append("\t'\t").append("no").append("\t'\t.\n");

        return buf.toString();
    }

    /**
     * Joins the option's export name, the sub's export name and the question label with single
     * spaces, passing each through csvStringCheck.
     */
    private void appendQuestionLabel(StringBuilder buf, Option option, ValueObject sub) {
        String optionExport = getExportName(option);
        String subExport = getExportName(sub);
        buf.append(csvStringCheck(optionExport)) //
                .append(" ").append(csvStringCheck(subExport)) //
                .append(" ").append(csvStringCheck(question.getQuestionLabel()));
    }

    /**
     * The column of option i and sub j. A positive option number is used, otherwise the 1-based
     * position; for example, an option numbered 0 at index 2 becomes 3. The sub NUMBER is read the
     * same way: the default -1 stands for "no number", so position j + 1 is used instead.
     */
    private String cellName(ArrayList<Option> options, ArrayList<ValueObject> subs, int i, int j) {
        int optionNum = options.get(i).getNumber().intValue() > 0 ? options.get(i).getNumber().intValue() : (i + 1);
        int subsNum = subs.get(j).getIntValue("NUMBER", -1) > 0 ? subs.get(j).getIntValue(
                "NUMBER", -1) : (j + 1);
        return createSpssTitle(optionNum, subsNum);
    }
}
