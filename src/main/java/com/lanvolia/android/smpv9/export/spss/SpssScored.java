/*
 * Builds the SPSS export pieces for a scored question: a CSV header row, one data row of scores,
 * variable labels and column formats. Each option gets a numeric score column, and an option
 * marked as other write-in also gets a text "_V" column after it. Every builder calls check() and
 * then checkSameNum() before reading the options. Each one walks question.getAllOptions() in list
 * order, so headers, values, labels and formats line up column for column. No value-label block is
 * produced.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.impl.Score;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class SpssScored extends Spss {

	public SpssScored(Score question) {
		super(question);
	}

	@Override
	public String toSpssHeaders() throws Exception {

		check();

		checkSameNum();

		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Option> arr = question.getAllOptions();
		for (int i = 0; i < arr.size(); i++) {
			Option option = arr.get(i);
			// A negative number means the column is named by position, so the option at i = 2 gets
			// createSpssTitle(3). Any other number, zero included, names the column by number, so
			// number 4 gives createTitle() + "_4".
			if (option.getNumber() < 0) {
				stringBuilder.append(createSpssTitle(i + 1));
				if (option.isOtherWriteIn()) {
					stringBuilder.append(",");
					stringBuilder.append(Csv.encode(createSpssTitle(i + 1)+"_V"));
				}
				// Commas go only between options, so the row has no trailing comma. A write-in
				// option adds its own comma inside its pair of columns.
				if (i + 1 < arr.size()) {
					stringBuilder.append(",");
				}
			} else {
				stringBuilder.append(createTitle());
				stringBuilder.append("_");
				stringBuilder.append(String.valueOf(option.getNumber()));
				if (option.isOtherWriteIn()) {
					stringBuilder.append(",");
					stringBuilder.append(createTitle());
					stringBuilder.append("_");
					stringBuilder.append(String.valueOf(option.getNumber()));
					stringBuilder.append("_V");
				}
				if (i + 1 < arr.size()) {
					stringBuilder.append(",");
				}
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssSyntax() {
		// Returns null, so no value-label block is written for score columns.
		return null;
	}

	@Override
	public String toSpssValues() throws Exception {

		check();

		checkSameNum();

		StringBuilder stringBuilder = new StringBuilder();

		ArrayList<Option> arr = question.getAllOptions();
		// noAnswer is worked out once for the whole result. When it is set, every option writes an
		// empty score cell, and a write-in option also writes an empty "_V" cell, so the cell
		// count still matches the headers.
		boolean noAnswer = isNoAnswer(result);
		for (int i = 0, len = arr.size(); i < len; i++) {

			Option option = arr.get(i);
			if (noAnswer) {

				stringBuilder.append("");
				if (option.isOtherWriteIn()) {
					stringBuilder.append(",");
				}

			} else {

				// A missing record for this option writes the same empty cells as the no-answer
				// case.
				Record record = getRecordWrap(option.getId(), result);
				if (record == null) {
					stringBuilder.append("");
					if (option.isOtherWriteIn()) {
						stringBuilder.append(",");
					}
				} else {

					stringBuilder.append("");
					// getDoubleScore falls back to -1.0, and only values above -1 are printed, so
					// a missing score leaves the cell empty. For example, 3.5 prints as "3.5", and
					// 4 prints as "4.0" through String.valueOf(double).
					double v = record.getDoubleScore(-1.0);
					if (v > -1) {
						stringBuilder.append(String.valueOf(v));
					}
					if (option.isOtherWriteIn()) {
						stringBuilder.append(",");
						
						// Input that is null or blank after trimming leaves "_V" empty. Otherwise
						// the untrimmed input goes through csvStringCheck and then Csv.encode.
						if (record.getInput() != null && !"".equals(record.getInput().trim())) {
							stringBuilder.append(Csv.encode(Csv.csvStringCheck(record.getInput())));
						}
					}
					stringBuilder.append("");

				}

			}
			if (i + 1 < len) {
				stringBuilder.append(",");
			}

		}

		return stringBuilder.toString();
	}

	@Override
	public String toSpssQuestion() throws Exception {

		check();

		checkSameNum();

		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Option> arr = question.getAllOptions();
		for (int i = 0; i < arr.size(); i++) {
			Option option = arr.get(i);
			if (option.getNumber() < 0) {
				// Each line reads var lab, two tabs, the variable name, a tab, then the quoted
				// label ending in '. and a newline. The names follow the same rule as
				// toSpssHeaders.
				stringBuilder.append("var lab\t\t");
				stringBuilder.append(createSpssTitle(i + 1));
				stringBuilder.append("\t");
				stringBuilder.append("'");
				appendQuestionLabel(stringBuilder, option);
				stringBuilder.append("'.\n");

				if (option.isOtherWriteIn()) {
					stringBuilder.append("var lab\t\t");
					stringBuilder.append(Csv.encode(createSpssTitle(i + 1)));
					stringBuilder.append("_V");
					stringBuilder.append("\t");
					stringBuilder.append("'");
					appendQuestionLabel(stringBuilder, option);
					stringBuilder.append(Csv.encode("- Other write in"));
					stringBuilder.append("'.\n");
				}
			} else {
				stringBuilder.append("var lab\t\t");
				stringBuilder.append(createTitle());
				stringBuilder.append("_");
				stringBuilder.append(String.valueOf(option.getNumber()));
				stringBuilder.append("\t");
				stringBuilder.append("'");
				appendQuestionLabel(stringBuilder, option);
				stringBuilder.append("'.\n");

				if (option.isOtherWriteIn()) {
					stringBuilder.append("var lab\t\t");
					stringBuilder.append(createTitle());
					stringBuilder.append("_");
					stringBuilder.append(String.valueOf(option.getNumber()));
					stringBuilder.append("_V");
					stringBuilder.append("\t");
					stringBuilder.append("'");
					appendQuestionLabel(stringBuilder, option);
					stringBuilder.append(Csv.encode("- Other write in"));
					stringBuilder.append("'.\n");
				}
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssColumn() throws Exception {

		check();

		checkSameNum();
		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Option> arr = question.getAllOptions();

		for (int i = 0; i < arr.size(); i++) {
			Option option = arr.get(i);
			if (option.getNumber() < 0) {
				stringBuilder.append(createSpssTitle(i + 1));
				// F20.5 makes the score a numeric column with five decimals, and A6883 makes the
				// write-in a string column.
				stringBuilder.append(" F20.5");
				stringBuilder.append("\r\n");

				if (option.isOtherWriteIn()) {

					stringBuilder.append(createSpssTitle(i + 1));
					stringBuilder.append("_V");
					stringBuilder.append(" A6883");
					stringBuilder.append("\r\n");
				}
			} else {
				stringBuilder.append(createTitle());
				stringBuilder.append("_");
				stringBuilder.append(String.valueOf(option.getNumber()));
				stringBuilder.append(" F20.5");
				stringBuilder.append("\r\n");

				if (option.isOtherWriteIn()) {

					stringBuilder.append(createTitle());
					stringBuilder.append("_");
					stringBuilder.append(String.valueOf(option.getNumber()));
					stringBuilder.append("_V");
					stringBuilder.append(" A6883");
					stringBuilder.append("\r\n");
				}
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public String toHeaderValues() throws Exception {

		check();

		checkSameNum();
		StringBuilder stringBuilder = new StringBuilder();

		ArrayList<Option> arr = question.getAllOptions();
		for (int i = 0, len = arr.size(); i < len; i++) {

			Option option = arr.get(i);

			// Unlike toSpssHeaders, names here always come from createSpssTitle with the 1-based
			// position, whatever the option's number, and each name is wrapped in double quotes.
			stringBuilder.append("\"");
			stringBuilder.append(createSpssTitle(i + 1));
			stringBuilder.append("\"");
			if (option.isOtherWriteIn()) {
				stringBuilder.append(",");
				stringBuilder.append("\"");
				stringBuilder.append(createSpssTitle(i + 1));
				stringBuilder.append("_V");
				stringBuilder.append("\"");

			}
			if ((i + 1) < len) {
				stringBuilder.append(",");
			}

		}
		return stringBuilder.toString();

	}

}
