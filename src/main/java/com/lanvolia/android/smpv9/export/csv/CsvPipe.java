/*
 * Exports a piped question, whose columns come from optionMap, built once in the constructor from
 * two sources. Header names are positional, from createSpssTitle(1) up to the map size. Data cells
 * hold 1 or 0 depending on whether a record exists for each option id, and label cells hold the
 * option text. toSpssSyntax returns null and toSpssQuestion returns an empty string.
 */
package com.lanvolia.android.smpv9.export.csv;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.Pipe;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.PipeOption;
import com.lanvolia.android.wrap.QuestionConfig;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.Record;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CsvPipe extends Csv {

	/**
	 * 题目选项
	 */
	LinkedHashMap<String, String> optionMap = null;

	/**
	 * 构造方法
	 *
	 * @param questionView 题目对象
	 */
	public CsvPipe(QuestionView questionView) {
		super(questionView);
		// This runs after super, so the inherited question field is already set when the map is
		// built.
		optionMap = initOptionMap();
	}

	@Override
	public String toHeaderValues() throws Exception {
		StringBuilder buf = new StringBuilder();

		for (int j = 0; j < optionMap.size(); j++) {
			buf.append("\"");
			buf.append(createSpssTitle(j + 1));
			buf.append("\"");
			if (j + 1 < optionMap.size()) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	@Override
	public String toHeaderLabels() throws Exception {
		// pipe类型多选, header 标志和值一样, 直接返回即可
		return toHeaderValues();
	}

	@Override
	public String toDataValues() throws Exception {
		StringBuilder buf = new StringBuilder();

		// 判断如果这个被试者回答的无效答案,或者两种无效答案都为空时,返回("")
		boolean noAnswerFlag = isNoAnswer(result);

		int index = 0;
		// index counts the entries already written, so a comma goes between entries but not after
		// the last one.
		for (Map.Entry<String, String> option : optionMap.entrySet()) {
			if (noAnswerFlag) {
				buf.append("\"\"");
			} else {
				// 判断record结果集队列中,result对象中有没有 option.getKey()
				// 为中的optionId的
				Record record = getRecordWrap(option.getKey(), result);

				if (record == null) {
					buf.append("\"").append(NO).append("\"");
				} else {
					buf.append("\"").append(YES).append("\"");
				}
			}
			index++;
			if (index < optionMap.size()) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	@Override
	public String toDataLabels() throws Exception {
		StringBuilder buf = new StringBuilder();

		int index = 0;
		for (Map.Entry<String, String> option : optionMap.entrySet()) {

			Record record = getRecordWrap(option.getKey(), result);

			if (record == null) {
				buf.append("\"\"");
			} else {
				// The label is the text stored in optionMap, not a value taken from the record.
				buf.append("\"").append(csvStringCheck(option.getValue())).append("\"");

			}
			index++;
			if (index < optionMap.size()) {
				buf.append(",");
			}
		}
		return escapeForSql(buf.toString());
	}

    @Override
    public String toSpssSyntax() {
        return null;
    }

    @Override
    public String toSpssQuestion() throws Exception {
        StringBuilder buf = new StringBuilder();
        return buf.toString();
    }

	/**
	 * First adds the configured options of each pip entry whose RANDOM_NUMBER is above 0. Each id
	 * gets the text of the matching option in the source question, the last match if there are
	 * several, or "" when there is none. Then it adds the options of each pipe option wrap whose
	 * random number parses above 0. A non-numeric random number makes parseInt throw, which stops
	 * collection at that point.
	 */
	private LinkedHashMap<String, String> initOptionMap() {
		LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
		boolean pipOptionFound = false;
		boolean pipeOptionFound = false;
		try {
			Pipe q = (Pipe) question;
			for (int j = 0; j < q.getPipList().size(); j++) {
				QuestionConfig wrapPip = q.getPipList().get(j);
				if (wrapPip.getDataInt(SurveyValues.RANDOM_NUMBER, 0) > 0) {
					String questionId = wrapPip.getId();

					ArrayList<Option> allOptions = q.getSmpSurvey().getQuestionView(questionId, false).getAllOptions();
					ArrayList<ValueObject> options = wrapPip.getOptions();
					pipOptionFound = true;
					for (int c = 0; c < options.size(); c++) {
						String pipeOptId = options.get(c).getStringValue("ID");
						String ext = "";
						for (int i = 0; i < allOptions.size(); i++) {
							Option option = allOptions.get(i);
							if (allOptions.get(i).getId().equals(pipeOptId)) {
								ext = option.getText();
							}
						}
						hashMap.put(pipeOptId, ext);
					}

				}
			}
			// 获取遍历套文件题目对象列表
			for (int j = 0; j < q.getPipeOptionWraps().size(); j++) {
				PipeOption pipeOptionWrap = q.getPipeOptionWraps().get(j);
				// 随机数大于0时才收录其选项
				if (Integer.parseInt(pipeOptionWrap.getRandomNumber()) > 0) {
					pipeOptionFound = true;
					List<Option> options = pipeOptionWrap.getOptions();
					for (int c = 0; c < options.size(); c++) {
						Option option = options.get(c);
						hashMap.put(option.getId(), option.getText());
					}

				}
			}
			if (!pipOptionFound && !pipeOptionFound) {
				hashMap = new LinkedHashMap<>();
			}
		} catch (Exception e) {
			// 出错时保留已收集的选项
		}
        return hashMap;
	}

}
