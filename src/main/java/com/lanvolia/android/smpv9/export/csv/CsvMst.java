/*
 * Exports a multi-select question as one column per option, holding 1 when a record exists for
 * that option's id and 0 otherwise. Options that allow a write-in get a "_V" text column right
 * after their own column. A negative option number names the column createSpssTitle(position); any
 * other number, zero included, gives createTitle() + "_" + number. toHeaderValues, toSpssQuestion
 * and toSpssSyntax each repeat that rule, so they must change together. All methods except
 * toHeaderLabels and toDataLabels start with check() and checkSameNum().
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class CsvMst extends Csv {

	/**
	 * 构造方法
	 *
	 * @param questionView 题目对象
	 */
	public CsvMst(QuestionView questionView) {
		super(questionView);

	}

	@Override
	public String toHeaderValues() throws Exception {
		 check();
		 checkSameNum();
		StringBuilder buf = new StringBuilder();

		/* 获得全部选项 */
		ArrayList<Option> options = question.getAllOptions();
		for (int j = 0; j < options.size(); j++) {
			Option option = options.get(j);
			// 输出文件spss question lab , 用于SPSS导入
			if (option.getNumber().intValue() < 0) {
				buf.append("\"").append(createSpssTitle(j + 1)).append("\"");
				if (option.isOtherWriteIn()) {
					buf.append(",");
					buf.append("\"").append(createSpssTitle(j + 1))
							.append("_V").append("\"");
				}
				if (j + 1 < options.size()) {
					buf.append(",");
				}
			} else {
				buf.append("\"").append(createTitle()).append("_")
						.append(option.getNumber()).append("\"");
				if (option.isOtherWriteIn()) {
					buf.append(",");
					buf.append("\"").append(createTitle()).append("_")
							.append(option.getNumber()).append("_V")
							.append("\"");
				}
				if (j + 1 < options.size()) {
					buf.append(",");
				}
			}
		}

		return buf.toString();
	}

	@Override
	public String toHeaderLabels() throws Exception {
		// MST类型多选, header 标志和值一样, 直接返回即可
		return toHeaderValues();
	}

	/**
	 * Without an answer, every column, write-in included, is "". A missing record gives a quoted 0
	 * and an empty write-in. A found record gives a quoted 1 and, for write-ins, the record's
	 * getText value.
	 */
	@Override
	public String toDataValues() throws Exception {
		 check();
		 checkSameNum();
        StringBuilder buf = new StringBuilder();
        /* 获得全部选项 */
        ArrayList<Option> options = question.getAllOptions();
        // 判断如果这个被试者回答的无效答案,或者两种无效答案都为空时,返回("")
        boolean noAnswerFlag = isNoAnswer(result);

        int optionSize = options.size();
        for (int j = 0; j < optionSize; j++) {
            Option option = options.get(j);
            if (noAnswerFlag) {
                buf.append("\"\"");
                if (option.isOtherWriteIn()) {
                    buf.append(",\"\"");
                }
            } else {
                // 判断record结果集队列中,result对象中有没有 optionId 为option中的optionId的
                Record record = getRecordWrap(option.getId(), result);
                if (record == null) {
                    buf.append("\"").append(NO).append("\"");
                    if (option.isOtherWriteIn()) {
                        buf.append(",\"\"");
                    }
                } else {
                    // The opening quote here and the closing quote after the text bracket the
                    // cells. The "\",\"" in between splits them into two columns, giving
                    // "1","text", or just "1" without a write-in.
                    buf.append("\"").append(YES);
                    if (option.isOtherWriteIn()) {
                        buf.append("\",\"");
                        if (record.getText() != null) {
                            buf.append(csvStringCheck(record.getText()));
                        }
                    }
                    buf.append("\"");
                }
            }
            if (j + 1 < optionSize) {
                buf.append(",");
            }
        }

		return buf.toString();
	}

	/**
	 * Labels a selected option with its export name and an unselected one with "". This method has
	 * no no-answer check, and the row is passed through escapeForSql.
	 */
	@Override
	public String toDataLabels() throws Exception {
		StringBuilder buf = new StringBuilder();

		/* 获得全部选项 */
		ArrayList<Option> options = question.getAllOptions();
		int optionsSize = options.size();
		for (int j = 0; j < optionsSize; j++) {
			Option option = options.get(j);
			// 判断record结果集队列中,result对象中有没有 optionId 为option中的optionId的
			Record record = getRecordWrap(option.getId(), result);
			if (record == null) {
				buf.append("\"\"");
				if (option.isOtherWriteIn()) {
					buf.append(",\"\"");
				}
			} else {
				String exportName = getExportName(option);
				buf.append("\"").append(csvStringCheck(exportName));

				if (option.isOtherWriteIn()) {
					buf.append("\",\"");
					if (record.getText() != null) {
						buf.append(csvStringCheck(record.getText()));
					}
				}
				buf.append("\"");
			}
			if (j + 1 < optionsSize) {
				buf.append(",");
			}
		}

		return escapeForSql(buf.toString());
	}

    @Override
    public String toSpssQuestion() throws Exception {
        check();
        checkSameNum();
        StringBuilder buf = new StringBuilder();
        // 获取所有选项内容
        ArrayList<Option> options = question.getAllOptions();
        int optionsSize = options.size();
        for (int j = 0; j < optionsSize; j++) {
            Option option = options.get(j);
            // 输出spss问题文件, named as in toHeaderValues
            String name = option.getNumber().intValue() < 0 ? createSpssTitle(j + 1) : createTitle() + "_" + option.getNumber();
            buf.append("var lab\t\t").append(name).append("\t");
            buf.append("'");
            appendQuestionLabel(buf, option);
            buf.append("'.\n");
            if (option.isOtherWriteIn()) {
                buf.append("var lab\t\t").append(name);
                buf.append("_V");
                buf.append("\t");
                buf.append("'");
                appendQuestionLabel(buf, option);
                buf.append("_V'.\n");
            }
        }

        return buf.toString();
    }

    /**
     * Writes a separate yes/no "val lab" block for each option column. Write-in "_V" columns get
     * no value labels.
     */
    @Override
    public String toSpssSyntax() throws Exception {
        // 获取SPSS syntax相关信息
        check();
        checkSameNum();
        // VAL LAB 为每个选项变量设置值标签
        StringBuilder sb = new StringBuilder();
        ArrayList<Option> options = question.getAllOptions();
        int lenOptions = options.size();
        for (int i = 0; i < lenOptions; i++) {
            Option option = options.get(i);
            sb.append("val lab\t\t");
            if (option.getNumber().intValue() < 0) {
                sb.append(createSpssTitle(i + 1));
            } else {
                sb.append(createTitle()).append("_").append(option.getNumber());
            }
            sb.append("\t\t\n");
            sb.append(YES).append("\t'\t").append("yes").append("\t'\t");
            sb.append("\n");
            sb.append(NO).append("\t'\t").append("no").append("\t'\t.\n");
        }
        return sb.toString();
    }

}
