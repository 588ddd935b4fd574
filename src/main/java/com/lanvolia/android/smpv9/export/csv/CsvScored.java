/*
 * Exports a scored question as one column per option holding the recorded score, plus a "_V"
 * column for write-in options. Header names follow the same rule as in CsvMst: a negative number
 * gives createSpssTitle(position), otherwise createTitle() + "_" + number. toSpssQuestion names
 * its variables with createTitle(position), and toSpssSyntax returns null. The Score format
 * captured at construction is appended to every label cell.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Score;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class CsvScored extends Csv {

	/**
	 * Format text read once from the Score question. A null value adds no suffix to labels.
	 */
	private String symbol;

	/**
	 * 构造方法
	 *
	 * @param questionView 题目对象
	 */
	public CsvScored(QuestionView questionView) {
		super(questionView);
		symbol = ((Score) question).getFormat();
	}

	/**
	 * An unselected option shows only the symbol, such as "%". A selected option shows its score
	 * followed by the symbol; for example, score 3 with "%" gives "3.0%", since a double prints
	 * with its decimal. Write-in text comes from getInput, and blank input leaves the cell empty.
	 */
	@Override
	public String toDataLabels() throws Exception {
		check();
		 checkSameNum();
		StringBuilder buf = new StringBuilder();

		String symbolText = "";
		if (symbol != null) {
			if (symbol != null) {
				symbolText = csvStringCheck(symbol);
			}
		}
		/* 获得全部选项 */
		ArrayList<Option> options = question.getAllOptions();
		int optionSize = options.size();
		for (int j = 0; j < optionSize; j++) {
			Option option = options.get(j);
			// 判断record结果集队列中,result对象中有没有 optionId 为option中的optionId的
			Record r = getRecordWrap(option.getId(), result);
			if (r == null) {
				buf.append("\"");
				buf.append(symbolText);
				buf.append("\"");
				if (option.isOtherWriteIn()) {
					buf.append(",\"\"");
				}
			} else {
				// 如果是有效结果,把val记录进去
				buf.append("\"");
				// -1.0 is the default when no score is available. Only values above it are
				// written, so a score of -1 or below also prints nothing.
				double doubleScore = r.getDoubleScore(-1.0);
				if (doubleScore > -1.0) {
					buf.append(doubleScore);
				}
				buf.append(symbolText);
				if (option.isOtherWriteIn()) {
					buf.append("\",\"");
					if (r.getInput() != null
							&& !"".equals(r.getInput().trim())) {
						buf.append(csvStringCheck(r.getInput()));
					}
				}
				buf.append("\"");
			}
			if (j + 1 < optionSize) {
				buf.append(",");
			}
		}

		return escapeForSql(buf.toString());
	}

	/**
	 * Mirrors toDataLabels without the symbol and without escapeForSql. A missing record gives ""
	 * rather than 0, and with no answer every column is "".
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
                Record r = getRecordWrap(option.getId(), result);
                if (r == null) {
                    buf.append("\"\"");
                    if (option.isOtherWriteIn()) {
                        buf.append(",\"\"");
                    }
                } else {
                    // 如果是有效结果,把val记录进去
                    buf.append("\"");
                    double doubleScore = r.getDoubleScore(-1.0);
                    if (doubleScore > -1.0) {
                        buf.append(doubleScore);
                    }
                    if (option.isOtherWriteIn()) {
                        buf.append("\",\"");
                        if (r.getInput() != null && !"".equals(r.getInput().trim())) {
                            buf.append(csvStringCheck(r.getInput()));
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

	@Override
	public String toHeaderLabels() throws Exception {
		// SCORE类型题目, header 标志和值一样, 直接返回即可
		return toHeaderValues();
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
    public String toSpssQuestion() throws Exception {
        check();
        checkSameNum();
        StringBuilder buf = new StringBuilder();
        /* 获得全部选项 */
        ArrayList<Option> options = question.getAllOptions();
        int optionsSize = options.size();
        for (int j = 0; j < optionsSize; j++) {
            Option option = options.get(j);
            // 输出SPSS问题文件
            buf.append("var lab\t\t").append(createTitle(j + 1)).append("\t");
            buf.append("'");
            appendQuestionLabel(buf, option);
            buf.append("'.\n");

            if (option.isOtherWriteIn()) {
                buf.append("var lab\t\t").append(createTitle(j + 1));
                buf.append("_V");
                buf.append("\t");
                buf.append("'");
                appendQuestionLabel(buf, option);
                buf.append("_V'.\n");
            }
        }

        return buf.toString();
    }

    @Override
    public String toSpssSyntax() {
        return null;
    }

}
