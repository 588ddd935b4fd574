/*
 * Exports a multi-select question with one yes/no (1/0) variable per option. Any option marked
 * other write-in gets a second "_V" text variable right after it. Every method first calls check()
 * and checkSameNum(), then loops over the options in order, so each option always yields the same
 * one or two columns in every section. The variable name comes from createSpssTitle(position) when
 * the option number is negative, and otherwise from createTitle() plus "_" plus the option number.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class SpssMst extends Spss {
	public static final int YES = 1;
	public static final int NO = 0;

	/**
	 * Unlike the other methods, the quoted header names here always use the position-based title,
	 * even for numbered options.
	 */
	@Override
	public String toHeaderValues() throws Exception {
		check();
		checkSameNum();

		StringBuilder buff = new StringBuilder();

		ArrayList<Option> options = this.question.getAllOptions();
		for (int i = 0, len1 = options.size(); i < len1; i++) {
			buff.append("\"").append(createSpssTitle(i + 1)).append("\"");
			Option op = options.get(i);
			if (op.isOtherWriteIn()) {
				buff.append(",");
				buff.append("\"").append(createSpssTitle(i + 1))
						.append("_V")
						.append("\"");
			}

			if ((i + 1) < len1)
				buff.append(",");
		}

		return buff.toString();
	}

	/**
	 * Declares each variable's SPSS format. F1.0 is a one-digit numeric with no decimals for the
	 * 1/0 flag, and A6883 is a string of that width for the write-in text.
	 */
	@Override
	public String toSpssColumn() throws Exception {
		check();
		checkSameNum();

		StringBuilder buff = new StringBuilder();
		ArrayList<Option> options = this.question.getAllOptions();
		for (int i = 0, len1 = options.size(); i < len1; i++) {
			Option option = options.get(i);
			if (option.getNumber() < 0) {
				buff.append(createSpssTitle(i + 1)).append(
						" F1.0").append("\r\n");
				if (option.isOtherWriteIn()) {
					buff.append(
							Csv.encode(createSpssTitle(i + 1)))
							.append("_V")
							.append(" A6883").append(
									"\r\n");
				}
			} else {
				buff.append(createTitle()).append("_")
						.append(String.valueOf(option.getNumber()))
						.append(" F1.0").append("\r\n");

				if (option.isOtherWriteIn()) {
					buff.append(createTitle()).append("_")
							.append(String.valueOf(option.getNumber()))
							.append("_V")
							.append(" A6883").append("\r\n");
				}
			}
		}
		return buff.toString();
	}

	/**
	 * For example, an unnumbered first option with write-in followed by option number 7 gives
	 * createSpssTitle(1), then its encoded "_V" name, then createTitle()_7.
	 */
	@Override
	public String toSpssHeaders() throws Exception {
		check();
		checkSameNum();

		StringBuilder buff = new StringBuilder();
		ArrayList<Option> options = this.question.getAllOptions();
		for (int i = 0; i < options.size(); i++) {

			if (options.get(i).getNumber() < 0) {
				buff.append(createSpssTitle(i + 1));
				if (options.get(i).isOtherWriteIn()) {
					buff.append(",").append(
							Csv.encode(createSpssTitle(i + 1)
									+ "_V"));
				}

				if ((i + 1) < options.size())
					buff.append(",");
			} else {
				buff.append(createTitle()).append("_")
						.append(String.valueOf(options.get(i).getNumber()));

				if (options.get(i).isOtherWriteIn()) {
					buff.append(",");
					buff.append(createTitle()).append("_")
							.append(String.valueOf(options.get(i).getNumber()))
							.append("_V");
				}

				if ((i + 1) < options.size())
					buff.append(",");
			}
		}

		return buff.toString();
	}

	/**
	 * The write-in label reuses the option's own label with "- Other write in" appended.
	 */
	@Override
	public String toSpssQuestion() throws Exception {
		check();
		checkSameNum();
		StringBuilder buff = new StringBuilder();
		ArrayList<Option> options = this.question.getAllOptions();
		for (int i = 0; i < options.size(); i++) {
			Option option = options.get(i);
			if (option.getNumber() < 0) {
				buff.append("var lab\t\t").append(createSpssTitle(i + 1))
						.append("\t").append("'");
				appendQuestionLabel(buff, option);
				buff.append("'.\n");

				if (option.isOtherWriteIn()) {
					buff.append("var lab\t\t")
							.append(Csv.encode(createSpssTitle(i + 1)))
							.append("_V")
							.append("\t").append("'");
					appendQuestionLabel(buff, option);
					buff.append(Csv.encode("- Other write in")).append("'.\n");
				}
			} else {
				buff.append("var lab\t\t").append(createTitle()).append("_")
						.append(String.valueOf(option.getNumber()))
						.append("\t").append("'");
				appendQuestionLabel(buff, option);
				buff.append("'.\n");

				if (option.isOtherWriteIn()) {
					buff.append("var lab\t\t").append(createTitle()).append("_")
							.append(String.valueOf(option.getNumber()))
							.append("_V")
							.append("\t").append("'");
					appendQuestionLabel(buff, option);
					buff.append(Csv.encode("- Other write in")).append("'.\n");
				}
			}
		}
		return buff.toString();
	}

	/**
	 * Value labels are written only for the 1/0 flag variables; the "_V" text variables get none.
	 */
	@Override
	public String toSpssSyntax() throws Exception {
		check();
		checkSameNum();
		StringBuilder buff = new StringBuilder();
		ArrayList<Option> options = this.question.getAllOptions();
		for (int i = 0; i < options.size(); i++) {
			Option op = options.get(i);

			buff.append("val lab\t\t");
			if (op.getNumber() < 0) {
				buff.append(createSpssTitle(i + 1));
			} else {
				buff.append(createTitle()).append("_")
						.append(String.valueOf(op.getNumber()));
			}

			buff.append("\t\t\n").append(YES).append("\t")
					.append("'").append("\t").append("yes")
					.append("\t").append("'").append("\t\n").append(NO)
					.append("\t").append("'").append("\t")
					.append("no").append("\t").append("'")
					.append("\t").append(".\n");
		}
		return buff.toString();
	}

	/**
	 * Produces one row of values in header order. A selected option writes YES and, if it is a
	 * write-in, a comma plus its encoded text when that text is non-null. An unselected option
	 * writes NO. For example, write-in option A picked with text and option B not picked gives
	 * "1,<text>,0".
	 */
	@Override
	public String toSpssValues() throws Exception {
		check();
		checkSameNum();
		StringBuilder buff = new StringBuilder();
		ArrayList<Option> options = this.question.getAllOptions();

		boolean isNoAnswer = isNoAnswer(result);

		for (int i = 0, len1 = options.size(); i < len1; i++) {
			Option op = options.get(i);

			// With no answer the flag is left empty, but a write-in option still adds its comma so
			// the column count matches the header.
			if (isNoAnswer) {
				buff.append("");
				if (op.isOtherWriteIn())
					buff.append(",");
			} else {
				Record r = getRecordWrap(op.getId(), result);
				if (r != null) {
					buff.append(YES);
					if (op.isOtherWriteIn()) {
						buff.append(",");
						if (r.getText() != null) {
							buff.append(Csv.encode(Csv.csvStringCheck(r
									.getText())));
						}
					}
					buff.append("");
				} else {
					buff.append(NO);

					if (op.isOtherWriteIn())
						buff.append(",");
				}
			}
			if ((i + 1) < len1) {
				buff.append(",");
			}
		}
		return buff.toString();
	}

	public SpssMst(QuestionView question) {
		super(question);
	}
}
