/*
 * Turns one multi-select grid question into SPSS and CSV export text. Each option (row) is crossed
 * with each sub (column), so every option/sub cell becomes its own column. The header, syntax and
 * value methods all walk the same nested option-then-sub loops in the same order, so their
 * comma-separated output lines up column for column. The answer data is the inherited result, and
 * each cell is looked up with getSubRecordWrap. Options marked as other write-in add a "_V" text
 * column after their row's cells in the SPSS header, label and value output.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Grid;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class SpssGridMulti extends SpssGrid {

	public static final int YES = 1;
	public static final int NO = 0;

	/**
	 * Builds one quoted CSV label per cell. A cell with no stored record gives an empty "" so the
	 * column count still matches the header. An answered cell gives the sub's export name, and the
	 * option's name is used only when the sub is null.
	 */
	public String toDataLabels() throws Exception {

		StringBuilder buff = new StringBuilder();

		ArrayList<Option> options = this.question.getAllOptions();
		ArrayList<ValueObject> labels = ((Grid) this.question).getAllSubs();

		for (int i = 0, len1 = options.size(); i < len1; i++) {
			Option option = options.get(i);
			for (int j = 0, len2 = labels.size(); j < len2; j++) {
				ValueObject label = labels.get(j);
				if (getSubRecordWrap(option, label, result) == null) {
					buff.append("\"\"");
				} else {
					String optionText = getExportName(option);
					if (label != null) {
						optionText = getExportName(label);
					}
					buff.append("\"").append(Csv.csvStringCheck(optionText))
							.append("\"");
				}
				// Commas go between cells and between rows but never after the last cell of the
				// last row.
				if ((j + 1) < len2)
					buff.append(",");
			}

			if ((i + 1) < len1)
				buff.append(",");
		}

		return buff.toString();
	}

	/**
	 * Each cell is coded as its 1-based sub position when answered. For example, option 2 with its
	 * third sub ticked writes "3" in that cell. An unanswered cell writes "0", and every cell is
	 * blank when the whole question has no answer.
	 */
	public String toDataValues() throws Exception {
		StringBuilder buff = new StringBuilder();

		ArrayList<Option> options = this.question.getAllOptions();
		ArrayList<ValueObject> labels = ((Grid) this.question).getAllSubs();

		// Evaluated once, because a no-answer result blanks every cell whatever records exist.
		boolean isNoAns = isNoAnswer(result);

		for (int i = 0, len1 = options.size(); i < len1; i++) {
			Option option = options.get(i);

			for (int j = 0, len2 = labels.size(); j < len2; j++) {
				ValueObject label = labels.get(j);
				if (isNoAns) {
					buff.append("\"\"");
				} else if (getSubRecordWrap(option, label, result) == null) {
					buff.append("\"0\"");
				} else {
					buff.append("\"").append(j + 1).append("\"");
				}
				if ((j + 1) < len2)
					buff.append(",");
			}

			if ((i + 1) < len1)
				buff.append(",");
		}

		return buff.toString();
	}

	/**
	 * Header labels and values share one format, so labels simply delegate.
	 */
	@Override
	public String toHeaderLabels() throws Exception {
		return this.toHeaderValues();
	}

	@Override
	public String toHeaderValues() throws Exception {
		StringBuilder buff = new StringBuilder();

		ArrayList<Option> options = this.question.getAllOptions();
		ArrayList<ValueObject> labels = ((Grid) this.question).getAllSubs();

		int len1 = options.size();
		for (int i = 0; i < len1; i++) {
			for (int j = 0, len2 = labels.size(); j < len2; j++) {
				buff.append("\"").append(createTitle(i + 1, j + 1))
						.append("\"");
				// Unlike the data methods there is no separate row separator; the comma is skipped
				// only after the very last cell (last option and last sub).
				if ((i + 1) < len1 || (j + 1) < len2)
					buff.append(",");
			}
		}

		return buff.toString();
	}

	/**
	 * Each variable name uses the option's own number when it is positive, otherwise its 1-based
	 * position. Likewise it uses the sub's NUMBER field when positive, otherwise its position. For
	 * example, an option numbered 0 at index 1 with a sub whose NUMBER is 5 gives
	 * createSpssTitle(2, 5).
	 */
	@Override
	public String toSpssHeaders() throws Exception {
		StringBuilder buff = new StringBuilder();

		ArrayList<Option> options = this.question.getAllOptions();
		ArrayList<ValueObject> labels = ((Grid) this.question).getAllSubs();

		for (int i = 0, len1 = options.size(); i < len1; i++) {
			for (int j = 0, len2 = labels.size(); j < len2; j++) {
				buff.append(Csv.encode(createSpssTitle(
						options.get(i).getNumber() > 0 ? options.get(i)
								.getNumber() : i + 1,
						labels.get(j).getIntValue("NUMBER", -1) > 0 ? labels
								.get(j).getIntValue("NUMBER", -1) : j + 1)));
				if ((i + 1) < len1 || (j + 1) < len2)
					buff.append(",");
			}

			// For options other than the last, the inner loop has already appended a comma after
			// the row's final cell. A second comma after "_V" then separates it from the next row.
			if (options.get(i).isOtherWriteIn()) {
				// the last option has no trailing comma yet
				if ((i + 1) == len1)
					buff.append(",");
				// The write-in variable name is built from the option's position only, not from
				// its number.
				buff.append(createSpssTitle(i + 1)).append("_V");
				if (i < len1 - 1)
					buff.append(",");
			}
		}

		return buff.toString();
	}

	@Override
	public String toSpssQuestion() throws Exception {

		StringBuilder buff = new StringBuilder();

		ArrayList<Option> options = this.question.getAllOptions();
		ArrayList<ValueObject> labels = ((Grid) this.question).getAllSubs();

		for (int i = 0, len1 = options.size(); i < len1; i++) {
			Option option = options.get(i);
			for (int j = 0, len2 = labels.size(); j < len2; j++) {
				ValueObject label = labels.get(j);
				buff.append("var lab\t\t")
						.append(createSpssTitle(
								options.get(i).getNumber() > 0 ? options.get(i)
										.getNumber() : i + 1,
								labels.get(j).getIntValue("NUMBER", -1) > 0 ? labels
										.get(j).getIntValue("NUMBER", -1) : j + 1))
						.append("\t").append("'");
				appendQuestionLabel(buff, option, label);
				buff.append("'.\n");
			}

			// The write-in label repeats the position-based "_V" name rather than the option text.
			if (option.isOtherWriteIn()) {
				buff.append("var lab\t\t")
						.append(createSpssTitle(i + 1))
						.append("_V")
						.append("\t")
						.append("'")
						.append(createSpssTitle(i + 1))
						.append(" - Other write in").append("'.\n");
			}
		}
		return buff.toString();
	}

	/**
	 * The label is the slide title prefix followed by "option - sub", with both names passed
	 * through Csv.csvStringCheck.
	 */
	private void appendQuestionLabel(StringBuilder spss, Option option,
			ValueObject label) {
		String optionName = getExportName(option);
		String labelName = getExportName(label);

		spss.append(createTitleForSlide()).append(Csv.csvStringCheck(optionName))
				.append(" - ").append(Csv.csvStringCheck(labelName));
	}

	/**
	 * Every cell gets the same value labels: YES (1) for yes and NO (0) for no.
	 */
	@Override
	public String toSpssSyntax() throws Exception {

		StringBuilder buff = new StringBuilder();
		ArrayList<Option> options = this.question.getAllOptions();
		ArrayList<ValueObject> labels = ((Grid) this.question).getAllSubs();

		for (int i = 0, len1 = options.size(); i < len1; i++) {
			for (int j = 0, len2 = labels.size(); j < len2; j++) {
				buff.append("val lab\t\t")
						.append(Csv.encode(createSpssTitle(
								options.get(i).getNumber() > 0 ? options.get(i)
										.getNumber() : i + 1,
								labels.get(j).getIntValue("NUMBER", -1) > 0 ? labels
										.get(j).getIntValue("NUMBER", -1) : j + 1)))
						.append("\t\t\n")
						.append("\t\t\n").append(YES).append("\t").append("'")
						.append("\t").append("yes")
						.append("\t").append("'").append("\t\n").append(NO)
						.append("\t").append("'").append("\t")
						.append("no").append("\t")
						.append("'").append("\t").append(".\n");
				// After the last sub of each option row an extra period is written before the
				// newline.
				if ((j + 1) == len2) {
					buff.append(".");
				}
				buff.append("\n");
			}

		}
		return buff.toString();
	}

	/**
	 * Writes one 1/0 value per cell, or an empty field when the question has no answer. For a
	 * write-in option, a comma and the write-in text follow the row, taken from getMultiRecord's
	 * input. When that input is null or empty, NO is written in its place.
	 */
	@Override
	public String toSpssValues() throws Exception {
		StringBuilder buff = new StringBuilder();
		ArrayList<Option> options = this.question.getAllOptions();
		ArrayList<ValueObject> labels = ((Grid) this.question).getAllSubs();

		boolean isNoAns = isNoAnswer(result);

		for (int i = 0, len1 = options.size(); i < len1; i++) {
			Option option = options.get(i);
			for (int j = 0, len2 = labels.size(); j < len2; j++) {
				ValueObject label = labels.get(j);
				if (isNoAns) {
					buff.append("");
				} else if (getSubRecordWrap(option, label, result) == null) {
					buff.append(NO);
				} else {
					buff.append(YES);
				}

				if ((j + 1) < len2)
					buff.append(",");
			}

			if (options.get(i).isOtherWriteIn()) {
				buff.append(",");
				Record r = getMultiRecord(option, result);
				if (r != null && r.getInput() != null
						&& !r.getInput().equals("")) {
					buff.append(Csv.encode(Csv.csvStringCheck(r.getInput())));
				} else {
					buff.append(NO);
				}
			}

			if ((i + 1) < len1)
				buff.append(",");
		}

		return buff.toString();
	}

	public SpssGridMulti(QuestionView question) {
		super(question);
	}
}
