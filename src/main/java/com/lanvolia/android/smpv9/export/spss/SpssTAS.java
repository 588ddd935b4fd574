/*
 * Exports a text-answer question with one string column per option. When the TextAnswer's
 * isIncludeCheck() is set, each option also gets a numeric "_N" column coded YES (1) or NO (0).
 * Every method that tests the flag casts question to TextAnswer, so a question of another type
 * throws ClassCastException there. Columns are named by createSpssTitle with the option's 1-based
 * position, and each builder walks getAllOptions() in order. Only toSpssSyntax calls check() and
 * checkSameNum(), and only when the flag is set.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.TextAnswer;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class SpssTAS extends Spss {

	/**
	 * These are the codes written into the "_N" cells and named in their value labels.
	 */
	public static final int YES = 1;
	public static final int NO = 0;

	public SpssTAS(QuestionView question) {
		super(question);
	}

	@Override
	public String toHeaderValues() throws Exception {

		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Option> options = question.getAllOptions();
		for (int i = 0; i < options.size(); i++) {
			stringBuilder.append("\"");
			stringBuilder.append(createSpssTitle(i + 1));
			stringBuilder.append("\"");
			// Names here are wrapped in double quotes, while toSpssHeaders passes them through
			// Csv.encode instead.
			if (((TextAnswer) question).isIncludeCheck()) {
				stringBuilder.append(",");
				stringBuilder.append("\"");
				stringBuilder.append(createSpssTitle(i + 1));
				stringBuilder.append("_N");
				stringBuilder.append("\"");
			}
			if (i + 1 < options.size()) {
				stringBuilder.append(",");
			}

		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssSyntax() throws Exception {
		if (((TextAnswer) question).isIncludeCheck()) {

			check();
			checkSameNum();
			StringBuilder stringBuilder = new StringBuilder();
			ArrayList<Option> arr = question.getAllOptions();
			// Writes one val lab block per "_N" column, with a line for 1 'yes' and a line for 0
			// 'no'. The second line ends in '.' to close the block.
			for (int i = 0; i < arr.size(); i++) {
				stringBuilder.append("val lab\t\t");
				stringBuilder.append(createSpssTitle(i + 1));
				stringBuilder.append("_N");
				stringBuilder.append("\t\t\n");
				stringBuilder.append(YES);
				stringBuilder.append("\t");
				stringBuilder.append("'");
				stringBuilder.append("\t");
				stringBuilder.append("yes");
				stringBuilder.append("\t");
				stringBuilder.append("'");
				stringBuilder.append("\t\n");
				stringBuilder.append(NO);
				stringBuilder.append("\t");
				stringBuilder.append("'");
				stringBuilder.append("\t");
				stringBuilder.append("no");
				stringBuilder.append("\t");
				stringBuilder.append("'");
				stringBuilder.append("\t");
				stringBuilder.append(".");
				stringBuilder.append("\n");
			}
			return stringBuilder.toString();
		}
		// With the flag off the method returns null, so the text columns get no value labels.
		return null;
	}

	@Override
	public String toSpssValues() throws Exception {

		StringBuilder stringBuilder = new StringBuilder();

		ArrayList<Option> arr = question.getAllOptions();

		int len = arr.size();
		// With no options the row is empty.
		if (len <= 0) {
			stringBuilder.append("");
		} else {
			for (int i = 0; i < len; i++) {

				Option option = arr.get(i);

				Record record = getRecordWrap(option.getId(), result);

				if (record == null) {
					stringBuilder.append("");
				} else {
					// A record's text is cleaned by csvStringCheck and then Csv.encode. With no
					// record the text cell stays empty but is still counted.
					stringBuilder.append(Csv.encode(Csv.csvStringCheck(record.getText())));
				}

				// The "_N" cell is written exactly when isIncludeCheck() is set, as in the headers,
				// and left empty when the record has no input. parseBoolean gives YES only for
				// "true" in any letter case; any other text gives NO.
				if (((TextAnswer) question).isIncludeCheck()) {
					stringBuilder.append(",");
					if (record != null && record.getInput() != null && !record.getInput().equals("")) {
						if (Boolean.parseBoolean(record.getInput())) {
							stringBuilder.append(YES);
						} else {
							stringBuilder.append(NO);
						}
					}
					stringBuilder.append("");
				}

				if (i + 1 < len) {
					stringBuilder.append(",");
				}

			}

		}

		return stringBuilder.toString();
	}

	@Override
	public String toSpssHeaders() throws Exception {

		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Option> options = question.getAllOptions();
		for (int i = 0; i < options.size(); i++) {
			stringBuilder.append(Csv.encode(createSpssTitle(i + 1)));
			if (((TextAnswer) question).isIncludeCheck()) {
				stringBuilder.append(",");
				stringBuilder.append(Csv.encode(createSpssTitle(i + 1) + "_N"));
			}
			if (i + 1 < options.size()) {
				stringBuilder.append(",");
			}

		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssQuestion() throws Exception {

		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Option> options = question.getAllOptions();
		for (int i = 0; i < options.size(); i++) {
			Option option = options.get(i);
			stringBuilder.append("var lab\t\t");
			stringBuilder.append(createSpssTitle(i + 1));
			stringBuilder.append("\t");
			stringBuilder.append("'");
			appendQuestionLabel(stringBuilder, option);
			stringBuilder.append("'.\n");

			if (((TextAnswer) question).isIncludeCheck()) {
				stringBuilder.append("var lab\t\t");
				stringBuilder.append(Csv.encode(createSpssTitle(i + 1)));
				stringBuilder.append("_N");
				stringBuilder.append("\t");
				stringBuilder.append("'");
				appendQuestionLabel(stringBuilder, option);
				// The "_N" label is the option's label followed by the encoded suffix "_no
				// feedback".
				stringBuilder.append(Csv.encode("_no feedback"));
				stringBuilder.append("'.\n");
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssColumn() throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<Option> arr = question.getAllOptions();
		for (int i = 0; i < arr.size(); i++) {
			stringBuilder.append(createSpssTitle(i + 1));
			// A6883 is a string format for the answer text, and F1.0 is a one-digit numeric format
			// for the 0/1 code.
			stringBuilder.append(" A6883");
			stringBuilder.append("\r\n");
			if (((TextAnswer) question).isIncludeCheck()) {
				stringBuilder.append(createSpssTitle(i + 1));
				stringBuilder.append("_N F1.0");
				stringBuilder.append("\r\n");
			}

		}
		return stringBuilder.toString();
	}

}
