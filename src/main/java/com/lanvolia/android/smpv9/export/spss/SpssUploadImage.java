/*
 * Exports an image-upload question as a single string column holding the uploaded file's name. The
 * name is the part of the record's value after its last '/', so "a/b/photo.jpg" gives "photo.jpg".
 * A value with no slash is kept whole, because lastIndexOf returns -1 and substring then starts at
 * 0. toSpssSyntax and toHeaderValues return null.
 */
package com.lanvolia.android.smpv9.export.spss;

import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;

public class SpssUploadImage extends Spss {

	public SpssUploadImage(QuestionView question) {
		super(question);
	}

	@Override
	public String toSpssHeaders() throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(createTitle());
		return stringBuilder.toString();
	}

	public boolean isNoAnswer() {
		return isNoAnswer(result);
	}

	@Override
	public String toSpssValues() throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		// No answer gives an empty cell, while an answer whose Records has no record gives "0".
		if (isNoAnswer(result)) {
			stringBuilder.append("");
		} else {
			Records records = result.getRecords();
			Record record = records.getRecord();
			if (record != null) {
				String fullUrl = record.getValue();
				String fileName = fullUrl.substring(fullUrl.lastIndexOf("/") + 1);
				stringBuilder.append(fileName);
			} else { 
				stringBuilder.append(String.valueOf(0));
			}
		}
		return stringBuilder.toString();
	}

	@Override
	public String toSpssSyntax() throws Exception {
		return null;
	}

	@Override
	public String toSpssColumn() throws Exception {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(createTitle());
		// A6883 gives the file-name column a string format.
		stringBuilder.append(" A6883");
		stringBuilder.append("\r\n");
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
		return stringBuilder.toString();
	}

	@Override
	public String toHeaderValues() {
		return null;
	}

}
