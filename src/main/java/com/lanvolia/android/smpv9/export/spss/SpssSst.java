/*
 * Exports a single-choice question as one SPSS numeric column holding the chosen option's code. A
 * "_V" text column is added when any option allows an other write-in. checkSameNum renumbers
 * duplicate option numbers in place, and it collects the numbers it sees in the shared arr list.
 * checkNum hands each fresh number back through the value field. Values and value labels both call
 * checkSameNum first, so their codes agree. Nothing here clears arr or isNum, so numbers gathered
 * by one call stay for later calls on the same object.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;

public class SpssSst extends Spss {
	/**
	 * Holds the last number picked by checkNum, which checkSameNum reads right after calling it.
	 */
	private int value;
	boolean isNum = false;
	/**
	 * Holds the option numbers above zero plus every number handed out by checkNum. checkNum
	 * searches upward for a number that is not in this list.
	 */
	ArrayList<Integer> arr = new ArrayList<Integer>();

	public SpssSst(QuestionView question) {
		super(question);
	}

	@Override
	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toSpssHeaders() throws Exception {
		String cellRef = createTitle();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(cellRef);

		// The "_V" column exists once per question, not once per option, whenever any option is a
		// write-in.
		if (isOtherWriteIn()) {
			stringBuilder.append(",");
			stringBuilder.append(cellRef);
			stringBuilder.append("_V");
		}

		return stringBuilder.toString();
	}

	public boolean isNoAnswer() {
		return isNoAnswer(result);
	}

	@Override
	public String toSpssValues() throws Exception {
		checkSameNum();

		StringBuilder stringBuilder = new StringBuilder();

		ArrayList<Option> arr = question.getAllOptions();

		boolean noAnswer = isNoAnswer(result);
		boolean otherWriteIn = isOtherWriteIn();
		// With no answer, the row is one empty code cell, plus an empty "_V" cell when the
		// question has write-ins.
		if (noAnswer) {
			stringBuilder.append("");
			if (otherWriteIn) {
				stringBuilder.append(",");
				stringBuilder.append("");
			}
			return stringBuilder.toString();
		} else {
			// Only the first option that has a record is written. Its code is its number, or its
			// 1-based position when the number is 0 or below.
			for (int i = 0, len = arr.size(); i < len; i++) {
				Option option = arr.get(i);
				Record record = getRecordWrap(option.getId(), result);
				if (record != null) {

					if (option.getNumber() <= 0) {
						stringBuilder.append(String.valueOf(i + 1));
					} else {
						stringBuilder.append(String.valueOf(option.getNumber()));
					}

					if (otherWriteIn) {
						stringBuilder.append(",");
						// Write-in text comes from getText here, not getInput. Null or blank text
						// leaves the "_V" cell empty.
						if (!(record.getText() == null) && !"".equals(record.getText().trim())) {

							stringBuilder.append(Csv.encode(Csv.csvStringCheck(record.getText())));
						}

					}
					break;
				}
			}
		}
		// no option was answered
		if (stringBuilder.length() == 0) {
			// The code 0 is written when options exist but none of them has a record for this
			// result.
			stringBuilder.append(String.valueOf(0));
			if (otherWriteIn) {
				stringBuilder.append(",");
				stringBuilder.append("");
			}
		}

		return stringBuilder.toString();

	}

	private boolean isOtherWriteIn() throws Exception {
		ArrayList<Option> options = question.getAllOptions();
		for (Option option : options) {
			if (option.isOtherWriteIn()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toSpssSyntax() throws Exception {

		checkSameNum();

		ArrayList<Option> arr = question.getAllOptions();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("val lab\t\t");
		stringBuilder.append(createTitle());
		stringBuilder.append("\t\t\n");
		if (arr != null && arr.size() > 0) {

			for (int i = 0, len = arr.size(); i < len; i++) {

				Option option = arr.get(i);
				String optionLabel = getExportName(option);
				// This uses the same code rule as toSpssValues: number 3 gives 3, while number 0
				// or -1 at index 1 gives 2.
				stringBuilder.append(option.getNumber() > 0 ? option.getNumber() : i + 1);
				stringBuilder.append("\t");
				stringBuilder.append("'");
				stringBuilder.append("\t");
				stringBuilder.append(Csv.encode(Csv.csvStringCheck(optionLabel)));
				stringBuilder.append("\t");
				stringBuilder.append("'");
				stringBuilder.append("\t");
				// Only the last option's line gets '.', which closes the val lab command.
				if (i + 1 == len) {
					stringBuilder.append(".");
				}
				stringBuilder.append("\n");
			}

		} else {
			// With no options the method returns null and no value-label block is written.
			return null;
		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssQuestion() throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("var lab\t\t");
		stringBuilder.append(createTitle());
		stringBuilder.append("\t");
		stringBuilder.append("'");
		stringBuilder.append(Csv.encode(createSpssTitle()));
		stringBuilder.append("'.\n");

		if (isOtherWriteIn()) {
			stringBuilder.append("var lab\t\t");
			stringBuilder.append(createTitle());
			stringBuilder.append("_V");
			stringBuilder.append("\t");
			stringBuilder.append("'");
			stringBuilder.append(Csv.encode(createSpssTitle() + " - Other write in"));
			stringBuilder.append("'.\n");
		}

		return stringBuilder.toString();
	}

	// gives duplicated option numbers a fresh unused number
	@Override
	public void checkSameNum() throws Exception {
		ArrayList<Option> allOptions = question.getAllOptions();
		for (int i = 0; i < allOptions.size(); i++) {
			Option option = allOptions.get(i);
			// Only numbers above zero are stored or set isNum, so a question whose numbers are all
			// zero or negative skips the duplicate pass.
			if (option.getNumber() > 0) {
				isNum = true;
				arr.add(option.getNumber());
			}
		}
		if (isNum) {
			for (int i = 0; i < allOptions.size() - 1; i++) {
				Option option1 = allOptions.get(i);
				for (int j = i + 1; j < allOptions.size(); j++) {
					Option option2 = allOptions.get(j);
					// Pairs with zero numbers are compared, but pairs with negative numbers are
					// not. For example, numbers 1, 1, 2 put 1, 1, 2 in arr. The duplicate at index
					// 1 calls checkNum(1), which steps past 1 and 2 to 3, so the options become 1,
					// 3, 2.
					if (option1.getNumber() >= 0 && option2.getNumber() >= 0 && option1.getNumber().intValue() == option2.getNumber().intValue()) {
						checkNum(1);
						option2.setNumber(value);
					}
				}
			}
		}
	}

	@Override
	public void checkNum(int num) {
		if (arr.contains(num)) {
			num++;
			checkNum(num);
		} else {
			setValue(num);
			arr.add(num);
		}
	}

	@Override
	public String toSpssColumn() throws Exception {
		String cellRef = createTitle();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(cellRef);
		// F5.0 is a numeric format with no decimals for the code, and A6883 is a string format for
		// the write-in text.
		stringBuilder.append(" F5.0");
		stringBuilder.append("\r\n");

		if (isOtherWriteIn()) {
			stringBuilder.append(cellRef);
			stringBuilder.append("_V A6883");
			stringBuilder.append("\r\n");
		}

		return stringBuilder.toString();
	}

	@Override
	public String toHeaderValues() {
		return null;
	}

}
