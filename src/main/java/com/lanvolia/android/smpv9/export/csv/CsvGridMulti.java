package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Grid;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

/**
 * Exports a multi-select grid question. Each option gets one column per sub, in that order. An
 * option that allows other write-in also gets a "_V" text column after its sub columns.
 */
public class CsvGridMulti extends CsvGrid {

	/**
	 * Codes written into chosen and unchosen data cells, and used as the SPSS value labels.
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

    @Override
    public String toHeaderValues() throws Exception {
        StringBuilder strRrt = new StringBuilder();
        // 获取这个多选矩阵多选及主题列表
        ArrayList<Option> options = question.getAllOptions();
        ArrayList<ValueObject> subs = ((Grid) question).getAllSubs();

        int optionsSize = options.size();
        int subsSize = subs.size();
        for (int i = 0; i < optionsSize; i++) {
            for (int j = 0; j < subsSize; j++) {
                strRrt.append("\"");
                strRrt.append(cellName(options, subs, i, j));
                strRrt.append("\"");
                // A comma follows every sub cell except the very last cell of the last option.
                if (i + 1 < optionsSize || (j + 1 < subsSize)) {
                    strRrt.append(",");
                }
            }
            if (options.get(i).isOtherWriteIn()) {  //如果是矩阵多选，选项可以有填空
                // The last option's final sub cell got no comma from the loop above, so one is
                // added before its "_V" column.
                if (i + 1 == optionsSize) {
                    strRrt.append(",");
                }
                strRrt.append("\"");
                // The write-in column is named by option position, not by the option number used
                // in the sub columns.
                strRrt.append(createSpssTitle(i + 1));
                strRrt.append("_V");
                strRrt.append("\"");
                // A comma follows "_V" only when another option comes next. Non-last options
                // already got the comma before "_V" from the sub loop.
                if (i < optionsSize - 1) {
                    strRrt.append(",");
                }
            }
        }
        return strRrt.toString();
    }

	@Override
	public String toHeaderLabels() throws Exception {
		// 矩阵多选题目 header 标志和值一样, 直接返回即可
		return toHeaderValues();
	}

    @Override
    public String toDataValues() throws Exception {
        StringBuilder strRrt = new StringBuilder();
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
                // With no valid answer, every sub cell is an empty quoted string.
                if (noAnswerFlag) {
                    strRrt.append("\"\"");
                } else {
                    // A cell counts as chosen only when a record exists for this option and sub
                    // pair.
                    Record record = getSubRecordWrap(option, subs.get(j), result);
                    if (record == null) {
                        strRrt.append(NO);
                    } else {
                        strRrt.append("\"");
                        strRrt.append(YES);
                        strRrt.append("\"");
                    }
                }
                // Within one option, commas go only between sub cells. The comma before the next
                // option is added below, after any write-in column.
                if (j + 1 < subsSize) {
                    strRrt.append(",");
                }
            }
            if (options.get(i).isOtherWriteIn()) {  //如果是矩阵多选，选项可以有填空
                Record multiRecord = getMultiRecord(option, result);
                strRrt.append(",");
                // A missing or whitespace-only write-in is exported as NO.
                if (multiRecord.getInput() == null || "".equals(multiRecord.getInput().trim())) {
                    strRrt.append(NO);
                } else {
                    strRrt.append("\"");
                    strRrt.append(csvStringCheck(multiRecord.getInput()));
                    strRrt.append("\"");
                }
            }
            if (i + 1 < optionsSize) {
                strRrt.append(",");
            }
        }
        return strRrt.toString();
    }

    @Override
    public String toDataLabels() throws Exception {
        StringBuilder strRrt = new StringBuilder();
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
                    strRrt.append("\"\"");
                } else {
                    String code = getExportName(option);
                    // The label is the sub's export name. The option's name is used only when the
                    // sub is null.
                    code = sub != null ? getExportName(sub) : code;
                    strRrt.append("\"");
                    strRrt.append(csvStringCheck(code));
                    strRrt.append("\"");
                }
                if (j + 1 < subSize) {
                    strRrt.append(",");
                }
            }
            if (options.get(i).isOtherWriteIn()) {  //如果是矩阵多选，选项可以有填空
                Record multiRecord = getMultiRecord(option, result);
                strRrt.append(",");
                if (multiRecord.getInput() == null || "".equals(multiRecord.getInput().trim())) {
                    strRrt.append("\"\"");
                } else {
                    strRrt.append("\"");
                    strRrt.append(csvStringCheck(multiRecord.getInput()));
                    strRrt.append("\"");
                }
            }
            if (i + 1 < optionSize) {
                strRrt.append(",");
            }
        }
        // Only the label output is passed through escapeForSql.
        return escapeForSql(strRrt.toString());
    }

    @Override
    public String toSpssQuestion() throws Exception {
        StringBuilder strRrt = new StringBuilder();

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
                strRrt.append("var lab\t\t").append(cellName(options, subs, i, j)).append("\t");
                strRrt.append("'");
                appendQuestionLabel(strRrt, option, sub);
                strRrt.append("'.\n");
            }
            if (option.isOtherWriteIn()) {  //如果是矩阵多选，选项可以有填空
                strRrt.append("var lab\t\t").append(createSpssTitle(i + 1));
                strRrt.append("_V");
                strRrt.append("\t");
                strRrt.append("'");
                appendQuestionLabel(strRrt);
                strRrt.append("_V'.\n");
            }
        }

        return strRrt.toString();
    }

    @Override
    public String toSpssSyntax() throws Exception {
        // 获取SPSS syntax相关信息
        StringBuilder strRrt = new StringBuilder();
        // 获取这个多选矩阵多选及主题列表
        ArrayList<Option> options = question.getAllOptions();
        ArrayList<ValueObject> subs = ((Grid) question).getAllSubs();

        // 设置变量题目值值标签, 范围从第一个到最后一个变量 (named as in toHeaderValues)
        strRrt.append("val lab\t\t").append(cellName(options, subs, 0, 0)).append(" to ");
        strRrt.append(cellName(options, subs, options.size() - 1, subs.size() - 1)).append("\t\t");
        strRrt.append("\n");

        // 选项的值标签为yes、no: one yes/no pair for the whole range, ended by "."
        strRrt.append(YES).append("\t'\t").append("yes").append("\t'\t");
        strRrt.append("\n");
        strRrt.append(NO).append("\t'\t").append("no").append("\t'\t.\n");

        return strRrt.toString();
    }

    private void appendQuestionLabel(StringBuilder strRrt, Option option, ValueObject sub) {
        String optionExport = getExportName(option);
        String subExport = getExportName(sub);
        strRrt.append(csvStringCheck(optionExport)) //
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
