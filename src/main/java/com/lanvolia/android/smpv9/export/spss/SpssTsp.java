/*
 * Exports a free-text question as one SPSS string column, plus a "_V" column when any option of
 * the question is an other write-in. toSpssValues is the only method that reads the result, and it
 * joins the text of every record in it. The other builders use only the title and the write-in
 * test, so headers, labels and formats describe either one column or two. toSpssSyntax returns
 * null, so no value labels are written.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;

import java.util.ArrayList;

public class SpssTsp extends Spss {

	public SpssTsp(QuestionView question) {
		super(question);
	}

	@Override
	public String toHeaderValues() throws Exception {
		String cellRef = createTitle();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("\"");
		stringBuilder.append(cellRef);
		stringBuilder.append("\"");
		// Names here are wrapped in double quotes, while toSpssHeaders passes them through
		// Csv.encode.
		if (isOtherWriteIn()) {
			stringBuilder.append(",");
			stringBuilder.append("\"");
			stringBuilder.append(cellRef+"_V");
			stringBuilder.append("\"");
		}
		return stringBuilder.toString();
	}

	
	private boolean isOtherWriteIn() throws Exception{
		ArrayList<Option> options = question.getAllOptions();
		for (Option option : options) {
			if (option.isOtherWriteIn()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toSpssHeaders() throws Exception {
		String cellRef = createTitle();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(Csv.encode(cellRef));
		if (isOtherWriteIn()) {
			stringBuilder.append(",");
			stringBuilder.append(Csv.encode(cellRef+"_V"));
		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssSyntax() {
		return null;
	}

	@Override
	public String toSpssQuestion() throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("var lab\t\t");
		stringBuilder.append(createTitle());
		stringBuilder.append("\t");
		stringBuilder.append("'");
		appendQuestionLabel(stringBuilder);
		// For a nonzero loop index, the label is followed by "_" plus getLoopExt(), encoded. Index
		// 0 leaves the label unchanged.
		if (getLoopIndex() != 0) {
			stringBuilder.append(Csv.encode("_" + getLoopExt()));
		}
		stringBuilder.append("'.\n");
		return stringBuilder.toString();
	}

	@Override
	public String toSpssValues() throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		// Every record's text across all record lists is appended with no separator, so several
		// non-empty texts end up joined in one cell. Null or empty text adds nothing. An empty
		// "_V" cell follows when the headers have one.
		for (Records rds : result.getRecordsList()) {
			for (Record record : rds.getRecords()) {
				String value = record.getText();
				if (value == null || "".equals(value)) {
					stringBuilder.append("");
				} else {
					stringBuilder.append(Csv.encode(value));
				}
			}
		}
		if (isOtherWriteIn()) {
			stringBuilder.append(",");
		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssColumn() throws Exception {
		String cellRef = createTitle();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(cellRef);
		// A128 is the string format for the answer text, and A6883 is used for the write-in
		// column.
		stringBuilder.append(" A128");
		stringBuilder.append("\r\n");

		if (isOtherWriteIn()) {
			stringBuilder.append(cellRef);
			stringBuilder.append("_V");
			stringBuilder.append(" A6883");
			stringBuilder.append("\r\n");
		}

		return stringBuilder.toString();
	}

}
