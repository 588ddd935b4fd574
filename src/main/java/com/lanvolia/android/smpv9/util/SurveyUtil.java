/*
 * Streams a survey JSON document with a forward-only JsonReader and turns what it finds into
 * ValueObject trees or a SurveyLite summary. Each read method scans ahead from the reader's
 * current position with readTo, so calls on one instance consume the stream in order; only
 * readSurveyPage rewinds first. parseArray and parseObject recurse into each other, turning nested
 * arrays and objects into child ValueObjects.
 */
package com.lanvolia.android.smpv9.util;

import android.util.Log;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.wrap.SurveyLite;
import com.lorrano.json.JsonReader;
import com.lorrano.json.JsonToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SurveyUtil {
	private JsonReader reader;
	private File jsonFile;

	public SurveyUtil(String surveyId) throws Throwable {
		this(new File(FileSys.getSurveyFile(surveyId)));
	}

	public SurveyUtil(Reader input) throws Throwable {
		reader = new JsonReader(input);
	}

	public SurveyUtil(File jsonFile) throws Throwable {
		this.jsonFile = jsonFile;
		reader = createJsonReader();
	}
	
	/**
	 * Reopening the file needs jsonFile, which only the File and surveyId constructors set.
	 */
	public void reset(){
		// A reader that cannot rewind is closed and replaced by a fresh one on jsonFile; a failure
		// to reopen is ignored.
		try {
			reader.reset();
		}catch(Throwable e){
			close();
			try {
				reader = createJsonReader();
			}catch(Throwable e1){
			}
		}
	}
	
	private JsonReader createJsonReader() throws UnsupportedEncodingException, FileNotFoundException {
		InputStreamReader isr = new InputStreamReader(new FileInputStream(jsonFile), "UTF-8");
		BufferedReader bufferedReader = new BufferedReader(isr);
		return new JsonReader(bufferedReader);
	}

	public SurveyLite readSurveyLite() throws Throwable {
		SurveyLite result = new SurveyLite();
		parseSurveyLite(result);
		return result;
	}

	public ArrayList<ValueObject> readQuestionGroupObjects() throws Throwable {
		ArrayList<ValueObject> result = new ArrayList<>();
		parseQuestionGroupObject(result);
		return result;
	}
	
	private void parseQuestionGroupObject(ArrayList<ValueObject> result) throws Throwable{
		// Each pass skips to the next QUESTION_GROUP name and then to its opening bracket; the
		// loop ends when either is missing, so groups are collected in document order from the
		// current position.
		while (reader.readTo(QuestionGroup.QUESTION_GROUP) && reader.readTo(JsonToken.ARRAY_BEGIN) == JsonToken.ARRAY_BEGIN) {
			ValueObject groupObject = new ValueObject(QuestionGroup.QUESTION_GROUP);
			parseArray(groupObject, JsonToken.ARRAY_BEGIN);
			result.add(groupObject);
		}
	}

	public ValueObject readSurveyPage(int page) throws Throwable {
		// Rewinds first so that page is counted from the start of the document, whatever earlier
		// reads consumed.
		reset();
		ValueObject result = new ValueObject("SURVEY");
		int count = 0;				
		// Skips page PAGE names and then reads the next one, so page is zero-based: 0 returns the
		// first PAGE and 2 the third. With fewer pages the result is an empty SURVEY object.
		while ( count < page && reader.readTo("PAGE")){
			++count;
		}
		if (reader.readTo("PAGE")) {
			int token = reader.readTo(JsonToken.ARRAY_BEGIN);
			if (token == JsonToken.ARRAY_BEGIN) {
				ValueObject pageObject = new ValueObject("PAGE");
				parseArray(pageObject, JsonToken.ARRAY_BEGIN);
				result.addValueObject(pageObject);
			}
		}
		return result;
	}

	public ValueObject readQuestion(int index) throws Throwable {
		// Unlike readSurveyPage this does not rewind, so index counts QUESTION entries after the
		// current position; 0 returns the next one, and null comes back when none is left.
		int count = 0;				
		while ( count < index && reader.readTo("QUESTION")){
			++count;
		}
		ValueObject result = null;
		if (reader.readTo("QUESTION")) {
			int token = reader.readTo(JsonToken.ARRAY_BEGIN);
			if (token == JsonToken.ARRAY_BEGIN) {
				result = new ValueObject("QUESTION");
				parseArray(result, JsonToken.ARRAY_BEGIN);
			}
		}
		return result;
	}
	
	public ValueObject readQuestion(String qid) throws Throwable {
		int token = JsonToken.NONE;
		ValueObject result = null;	
		// Parses each following QUESTION in turn and returns the first whose ID equals qid, or
		// null once no QUESTION name remains; questions before the current position are not
		// searched.
		while( token != JsonToken.END_DOCUMENT ){
			if (reader.readTo("QUESTION")) {
				token = reader.readTo(JsonToken.ARRAY_BEGIN);
				if (token == JsonToken.ARRAY_BEGIN) {
					result = new ValueObject("QUESTION");
					parseArray(result, JsonToken.ARRAY_BEGIN);
				}
			} else {
				break;
			}
			if (result!=null && result.getStringValue("ID").equals(qid)){
				return result;
			}
		}
		return null;
	}

	public void close() {
		try {
			reader.close();
			reader = null;
		} catch (Throwable t) {
			Log.e("SMP", t.getMessage(), t);
		}
	}

	private void parseArray(ValueObject parent, int token) throws Throwable {
		ValueObject result;
		// stack counts open arrays, starting at one for the bracket the caller has already
		// consumed. Nested brackets raise it and closing brackets lower it, so the loop returns at
		// the matching close or early at the reader's end. Each object met at any depth becomes a
		// child of parent; scalars inside arrays are dropped.
		int stack = 0;
		if (token == JsonToken.ARRAY_BEGIN)
			++stack;
		while (stack != 0) {
			token = reader.read();
			if (token <= JsonReader.READ_END || token == JsonToken.END_DOCUMENT) {
				break;
			}

			switch (token) {
			case JsonToken.OBJECT_BEGIN:
				result = parseObject();
				parent.addValueObject(result);
				break;
			case JsonToken.ARRAY_BEGIN:
				++stack;
				break;
			case JsonToken.ARRAY_END:
				--stack;
				break;
			default:
				break;
			}
		}
	}

	private ValueObject parseObject() throws Throwable {
		ValueObject result = new ValueObject();
		int token;
		// Runs until the object's closing brace. Every NAME token goes to setKey, and every STRING
		// token, after jsonDecode, goes to setValue on this one result; arrays inside become its
		// children through parseArray.
		while (true) {
			token = reader.read();
			if (token <= JsonReader.READ_END || token == JsonToken.END_DOCUMENT || token == JsonToken.OBJECT_END) {
				break;
			}
			switch (token) {
			case JsonToken.ARRAY_BEGIN:
				parseArray(result, JsonToken.ARRAY_BEGIN);
				break;
			case JsonToken.NAME:
				result.setKey(reader.getString());
				break;
			case JsonToken.STRING:
				result.setValue(ValueObject.jsonDecode(reader.getString()));
				break;
			default:
				break;
			}
		}
		return result;
	}

	private void parseSurveyLite(SurveyLite survey) throws Throwable {
		if (reader.readTo("SURVEY") && reader.readTo(JsonToken.ARRAY_BEGIN) == JsonToken.ARRAY_BEGIN) {
			parseSurveyParameters(survey);
		} else {
			throw new IOException("Can not read the survey!");
		}
	}

	private void parseSurveyParameters(SurveyLite survey) throws Throwable {
		int token;
		String key, value;

		// Only NAME tokens matter; each recognised key reads forward to the next string for its
		// value. A PAGE name stops the scan, so page content is left for later calls.
		while (true) {
			token = reader.read();
			if (token <= JsonReader.READ_END || token == JsonToken.END_DOCUMENT) {
				break;
			}
			if (token != JsonToken.NAME)
				continue;

			key = reader.getString();
			if (key.equals("ID")) {
				token = reader.readTo(JsonToken.STRING);
				if (token == JsonToken.STRING) {
					value = reader.getString();
					survey.setSurveyId(value);
					Log.d("SMP", "SURVEY_ID=" + survey.getSurveyId());
				}
			} else if (key.equals("PAGES")) {
				token = reader.readTo(JsonToken.STRING);
				if (token == JsonToken.STRING) {
					value = reader.getString();
					survey.setPages(Integer.parseInt(value));
					Log.d("SMP", "PAGES=" + survey.getPages());
				}
			} else if (key.equals("PARAMETER")) {
				parseSurveyParameter(survey);
			} else if (key.equals("PAGE")) {
				break;
			} else if (key.equals("VALUE")) {
				token = reader.readTo(JsonToken.STRING);
				if (token == JsonToken.STRING) {
					value = reader.getString();
					survey.setValue(value);
				}
			}
		}
	}

	private void parseSurveyParameter(SurveyLite sl) throws Throwable {
		String key = null, value = null;
		int stack, token;
		stack = 0;
		// stack starts at one only if PARAMETER is followed by an array; otherwise the loop is
		// skipped, key stays null and nothing is set.
		if (reader.readTo(JsonToken.ARRAY_BEGIN) == JsonToken.ARRAY_BEGIN)
			++stack;

		while (stack != 0) {
			token = reader.read();
			if (token <= JsonReader.READ_END || token == JsonToken.END_DOCUMENT) {
				break;
			}
			switch (token) {
			case JsonToken.NAME:
				String name = reader.getString();
				if (name.equals("KEY")) {
					token = reader.readTo(JsonToken.STRING);
					if (token == JsonToken.STRING) {
						key = reader.getString();
					}
				} else if (name.equals("VALUE")) {
					token = reader.readTo(JsonToken.STRING);
					if (token == JsonToken.STRING) {
						value = reader.getString();
					}
				}
				break;
			case JsonToken.ARRAY_BEGIN:
				++stack;
				break;
			}
			// also applies when reading a key's value hit the array end
			if (token == JsonToken.ARRAY_END)
				--stack;
		}

		// A parameter without a KEY is ignored.
		if (key == null)
			return;

		value = ValueObject.jsonDecode(value);

		if (key.equals("TITLE")) {
			sl.setTitle(value);
		} else if (key.equals("DESCRIPTION")) {
			sl.setDescription(value);
		} else if (key.equals("LANGUAGE")) {
			sl.setLanguage(value);
		} else if (key.equals("PROJECT_MANAGER")) {
			sl.setProjectManager(value);
		} else if (key.equals("JOBNO")) {
			sl.setJobNo(value);
		} else if (key.equals("CLIENT")) {
			sl.setClient(value);
		} else if (key.equals("COMMENCE_DATE")) {
			sl.setCommence(value);
		} else if (key.equals("PAGE_HEADER")) {
			sl.setPageHeader(value);
		} else if (key.equals("PAGE_FOOTER")) {
			sl.setPageFooter(value);
		} else if (key.equals("SAMPLE_SIZE")) {
			// A non-numeric SAMPLE_SIZE is swallowed and the size is left unchanged.
			try {
				sl.setSize(Integer.parseInt(value));
			} catch (Throwable t) {
			}
		} else if (key.equals("THEMES")) {
			sl.setThemes(value);
			Log.d("SMP", "THEMES=" + sl.getThemes());
		} else if (key.equals("IS_BACK_ENABLE")) {
			// Only the word disable, in any letter case, turns back navigation off; any other
			// value, including null, enables it.
			if ("disable".equalsIgnoreCase(value)) {
				sl.setBackEnable(false);
			} else {
				sl.setBackEnable(true);
			}
		}
	}

	public ValueObject readValueObject() throws Throwable {
		return parseObject();
	}

	/**
	 * Splits into minutes and seconds only above 60, so 60 stays "60s" while 125 gives "2m5s".
	 */
	public static String getFormatCost(Long cost) {
		if (cost > 60) {
			return "" + (cost / 60) + "m" + (cost % 60) + "s";
		} else {
			return "" + cost + "s";
		}
	}

	public static String getAvgTime(SurveyLite sl) {
		// Integer division of total time by completed count: 250 over 3 gives 83, formatted as
		// "1m23s"; zero completions give "0s".
		return getFormatCost(sl.getComplete().intValue() > 0
				? sl.getAlltime().intValue() / sl.getComplete().intValue() : 0L);
	}
}
