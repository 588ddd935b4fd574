package com.lanvolia.android.smpv9.export.spss;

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

/**
 * Exports a pipe question as one yes/no (1/0) variable per piped option. The option set is
 * collected once in the constructor into optionMap, which maps option ID to display text in
 * insertion order. Every later method walks that map, so column count and order agree across
 * headers, labels and values. All variables are named by 1-based position with createSpssTitle.
 */
public class SpssPipe extends Spss {
	public static final int YES = 1;
	public static final int NO = 0;

	/**
	 * Built only by the constructor; when it is empty every export method returns an empty string.
	 */
	LinkedHashMap<String, String> optionMap = null;

	public SpssPipe(QuestionView question) {
		super(question);
		optionMap = initOptionMap();
	}

	@Override
	public String toHeaderValues() throws Exception {
		StringBuilder spss = new StringBuilder();
		int len1 = optionMap.size();
		for (int i = 0; i < len1; i++) {
			spss.append("\"");
			spss.append(createSpssTitle(i + 1));
			spss.append("\"");
			if ((i + 1) < len1)
				spss.append(",");
		}

		return spss.toString();
	}

	/**
	 * Every variable is declared as a 128-character string (A128), even though its values are 1/0.
	 */
	@Override
	public String toSpssColumn() throws Exception {
		StringBuilder spss = new StringBuilder();
		for (int i = 0; i < optionMap.size(); i++) {
			spss.append(createSpssTitle(i + 1))
					.append(" A128").append("\r\n");
		}
		return spss.toString();
	}

	@Override
	public String toSpssHeaders() throws Exception {
		StringBuilder spss = new StringBuilder();
		for (int i = 0; i < optionMap.size(); i++) {
			spss.append(createSpssTitle(i + 1));
			if ((i + 1) < optionMap.size())
				spss.append(",");
		}

		return spss.toString();
	}

	@Override
	public String toSpssQuestion() throws Exception {
		StringBuilder spss = new StringBuilder();

		int i = 0;
		for (Map.Entry<String, String> map : optionMap.entrySet()) {
			spss.append("var lab\t\t").append(createSpssTitle(i + 1))
					.append("\t").append("'");
			appendQuestionLabel(spss, map.getValue());
			spss.append("'.\n");
			i++;
		}
		return spss.toString();
	}

	@Override
	public String toSpssSyntax() throws Exception {
		StringBuilder spss = new StringBuilder();
		for (int i = 0; i < optionMap.size(); i++) {
			spss.append("val lab\t\t").append(createSpssTitle(i + 1))
					.append("\t\t\n").append(YES).append("\t")
					.append("'").append("\t").append("yes")
					.append("\t").append("'").append("\t\n").append(NO)
					.append("\t").append("'").append("\t")
					.append("no").append("\t").append("'")
					.append("\t").append(".\n");
		}
		return spss.toString();
	}

	@Override
	public String toSpssValues() throws Exception {
		StringBuilder spss = new StringBuilder();

		// Checked once; a no-answer result leaves every field empty while still writing the
		// separating commas.
		boolean isNoAnswer = isNoAnswer(result);

		int i = 0;
		for (Map.Entry<String, String> map : optionMap.entrySet()) {
			if (isNoAnswer) {
				spss.append("");
			} else {
				// The map key is the option ID, so selection is decided by whether a record exists
				// for that ID.
				Record r = getRecordWrap(map.getKey(), result);
				if (r != null) {
					spss.append(YES);
				} else {
					spss.append(NO);
				}
			}

			i++;

			// The counter has already been incremented, so no comma follows the final entry.
			if (i < optionMap.size())
				spss.append(",");
		}
		return spss.toString();
	}

	/**
	 * Options are gathered from two sources. The first is pipe configs whose RANDOM_NUMBER is
	 * positive: their option IDs are looked up in the source question to get the text, with an
	 * empty string when no ID matches. The second is pipe option wraps whose random number is
	 * positive, which are added with their own text. Repeated IDs keep their first position but
	 * take the later text. Any exception, such as a non-Pipe question or a non-numeric random
	 * number, stops collection and returns whatever was gathered so far.
	 */
	private LinkedHashMap<String, String> initOptionMap() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

		boolean hasRandomPip = false;
		boolean hasRandomPipOption = false;
		try {
			Pipe pipe = (Pipe) question;
			for (int i = 0; i < pipe.getPipList().size(); i++) {
				QuestionConfig pipQc = pipe.getPipList().get(i);
				int randomNum = pipQc.getDataInt(SurveyValues.RANDOM_NUMBER, 0);

				if (randomNum > 0) {
					String pipeQuestionId = pipQc.getId();
					ArrayList<Option> orgOptions = pipe.getSmpSurvey()
							.getQuestionView(pipeQuestionId, false).getAllOptions();

					ArrayList<ValueObject> options = pipQc.getOptions();
					for (int j = 0; j < options.size(); j++) {
						ValueObject option = options.get(j);
						String id = option.getStringValue("ID");
						String text = "";
						// The scan does not stop at a match, so if several source options share
						// the ID the last one's text wins.
						for (int k = 0; k < orgOptions.size(); k++) {
							Option orgOption = orgOptions.get(k);
							if (orgOptions.get(k).getId().equals(id)) {
								text = orgOption.getText();
							}
						}
						map.put(id, text);
					}

					hasRandomPip = true;
				}
			}

			for (int i = 0; i < pipe.getPipeOptionWraps().size(); i++) {
				PipeOption po = pipe.getPipeOptionWraps().get(i);
				if (Integer.parseInt(po.getRandomNumber()) > 0) {
					List<Option> options = po.getOptions();
					for (int j = 0; j < options.size(); j++) {
						Option option = options.get(j);
						map.put(option.getId(), option.getText());
					}

					hasRandomPipOption = true;
				}
			}

			if (!hasRandomPip && !hasRandomPipOption)
				map = new LinkedHashMap<String, String>();

		} catch (Exception e) {
		}

		return map;
	}
}
