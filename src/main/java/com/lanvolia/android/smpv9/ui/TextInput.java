/*
 * Wraps an auto-complete text field together with an ImageOption and, when a data binding is set,
 * refills the field's drop-down suggestions on every text change. Each change stores the trimmed
 * text and builds a SQL condition string in stringBuffer. That condition is either a LIKE on this
 * input's own column or, when OPTION_BIND is set, a chain of conditions built by setOptionData. It
 * is run through SurveyDao.searchList and the results go to inputToast. Other inputs read this
 * one's text, bindings and question id through the getters while walking an OPTION_BIND chain.
 */
package com.lanvolia.android.smpv9.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.smpv9.view.impl.SingleSelect;
import com.lanvolia.android.smpv9.view.impl.TextAnswer;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.SurveyValues;

/**
 * 输入框封装，包括自动完成
 */
public class TextInput extends LinearLayout {

	/**
	 * The edit field; it is a MultiAutoCompleteTextView with top gravity and a FILEHEIGHT-based
	 * height when MULTI_LINE is true.
	 */
	private AutoCompleteTextView auto;

    private SmpSurvey survey;

	private ImageOption imageOption;

	private ValueObject textObj;

	/**
	 * Parsed with Boolean.valueOf, so only the text true in any letter case gives true, and a
	 * missing value gives false.
	 */
	private boolean must_input;

    private String qId;

    /**
     * Trimmed text of the field, updated on each change; it stays null until the user first edits,
     * which setOptionData relies on to skip inputs not edited yet.
     */
    private String inputText;

    /**
     * Query condition for the current change; it is reset to null at the start of each change so
     * the first condition added is a LIKE and later ones are joined with and.
     */
    private StringBuffer stringBuffer;

	/**
	 * Last suggestion list; it starts empty and keeps the previous results when a search fails or
	 * no condition is built.
	 */
	private String[] items = new String[0];

	/**
	 * Passed as the first argument of searchList; null or empty turns suggestion lookup off.
	 */
	private String bindData;

	private String bindQues;

    private SurveyDao surveyDao;

	public TextInput(SmpSurvey app, QuestionView qView, ValueObject obj,
			int width, int height, int optionWidth, int optionHeight,
			boolean hasInnerText, String binddata, String bindQues, String qid,
			String position) {
		super(app);
		this.textObj = obj;
        this.survey = app;
		this.bindData = binddata;
		this.bindQues = bindQues;
        this.qId = qid;
        surveyDao = app.getSurveyDao();
        if(obj.getBooleanValue("MULTI_LINE")) {
            auto = new MultiAutoCompleteTextView(app);
            auto.setGravity(Gravity.TOP);
            auto.setHeight(getFileHeight());
        } else {
		    auto = new AutoCompleteTextView(app);
        }
		// Suggestions are searched from the first typed character.
		auto.setThreshold(1);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				getFileWidth(), LayoutParams.WRAP_CONTENT);
		auto.setLayoutParams(param);
		this.must_input = Boolean.valueOf(obj.getStringValue("MUST_INPUT"));
		imageOption = new ImageOption(app, qView, this.textObj, width, height,
				optionWidth, optionHeight, hasInnerText);
        //设置选项框放置的位置：左，右，上，下
        if(position.equals("LEFT")) {
            setOrientation(HORIZONTAL);
            addView(auto);
            addView(imageOption);
        } else if(position.equals("RIGHT")) {
            setOrientation(HORIZONTAL);
            addView(imageOption);
            addView(auto);
        } else if(position.equals("TOP")) {
            setOrientation(VERTICAL);
            addView(auto);
            addView(imageOption);
        } else {
            setOrientation(VERTICAL);
            addView(imageOption);
            addView(auto);
        }
		auto.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inputText = auto.getText().toString().trim();
				stringBuffer = null;
				if (bindData != null && !bindData.equals("")) {
                    //根据OptionBind决定用什么方法拼接AutoCompleteTextView建议的查询条件
					if(!getOptionBind().equals("")) {
						// The chain starts from this input's own ID in its own question, so
						// setOptionData first finds this input and adds its LIKE, then follows its
						// binding.
						setOptionData(qId,getOptionId());
					} else {
						stringBuffer = new StringBuffer();
						// Example: DATA_BIND city and input O'Ber give "city LIKE '%O''Ber%' ".
						stringBuffer.append(getDataBind()).append(" LIKE '%").append(escapeSql(inputText)).append("%' ");
					}
					// A chain that found no edited input and no answered single select leaves
					// stringBuffer null, and no search runs.
					if(stringBuffer!=null) {
						try{
							items = surveyDao.searchList(bindData, getDataBind(), stringBuffer);
						} catch(Exception e){
							Log.e("Exception", "items is null!");
						}
					}
					// Called even when no new search ran, so the adapter may be rebuilt from the
					// previous items.
					inputToast(items);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public ImageOption getImageOption() {
		return imageOption;
	}

	public int getFileWidth() {
		int fileWidth = 0;
		try {
			fileWidth = Integer.parseInt(textObj.getStringValue("FILEWIDTH"));
		} catch (Exception e) {
			return 195;
		}
		// Example: FILEWIDTH 100 gives 150 pixels; a missing or non-numeric value, or a result of
		// zero or less, gives 195.
		int width = (int) (fileWidth * 1.5);
		return width <= 0 ? 195 : width;
	}

	public int getFileHeight() {
		int fileHeight = 0;
		try {
			fileHeight = Integer.parseInt(textObj.getStringValue("FILEHEIGHT"));
		} catch (Exception e) {
			return 20;
		}
		// Example: FILEHEIGHT 40 gives 60; a value that does not parse gives 20.
		return (int) (fileHeight * 1.5);
	}

	public String getText() {
		return inputText;
	}

	public String getDataBind() {
		return this.textObj.getStringValue("DATA_BIND");
	}

	public String getBindQues() {
		return bindQues;
	}

	public String getQid() {
		return qId;
	}

	public String getOptionBind() {
		return this.textObj.getStringValue("OPTION_BIND");
	}

	public String getOptionId() {
		return this.textObj.getStringValue("ID");
	}

	public boolean isMust_Input() {
		return must_input;
	}

	public void inputToast(String[] list) {
		// The adapter is replaced only when items holds results; with none, the suggestions
		// already attached stay.
		if (items.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(survey,  android.R.layout.simple_dropdown_item_1line, list);
			auto.setAdapter(adapter);
		}
	}

	public void setText(String text) {
		auto.setText(text);
	}

	/**
	 * Walks the OPTION_BIND chain and builds the query condition. The input with this id is
	 * searched first in this input's own question, then in question qid. The first found text adds
	 * a LIKE; later ones add exact matches joined by "and", except an input not edited yet. For
	 * example: "city LIKE '%Ber%' and country='DE' ".
	 */
	public void setOptionData(String qid, String id) {
        //根据绑定的题目拼接自动完成的查询条件
        if(!qid.equals("")) {
            // The lookup always starts in this input's own question, whatever qid is, because
            // this.qId is used here rather than the parameter.
            TextAnswer textQuestion = (TextAnswer)survey.getQuestionView(this.qId,false);
            TextInput textInput = textQuestion.getTextInput(id);
            if (textInput == null) {
                QuestionView tempView = survey.getQuestionView(qid,false);
                // A single select contributes an equality on its bound column, but only when it
                // has a recorded answer.
                if(tempView.getQuestionType() == SurveyValues.TYPE_TEXT_ANSWER) {
                    TextAnswer text = (TextAnswer)tempView;
                    textInput = text.getTextInput(id);
                } else if (tempView.getQuestionType() == SurveyValues.TYPE_SINGLE_SELECT){
                    SingleSelect single = (SingleSelect)tempView;
                    String value = single.getRecordText();
                    if(!value.equals("")) {
                        if(stringBuffer==null) {
                            stringBuffer = new StringBuffer();
                            stringBuffer.append(single.getDataBindText()).append(" = '").append(escapeSql(value)).append("'");
                        } else {
                            stringBuffer.append(" and ").append(single.getDataBindText()).append(" = '").append(escapeSql(value)).append("'");
                        }
                    }
                }
            }
            // A single-select match leaves textInput null, so the chain ends after its equality.
            if (textInput != null) {
                String option = textInput.getOptionBind();
                String dataBind = textInput.getDataBind();
                String text = textInput.getText();
                // The next hop searches the found input's bound question, or its own question when
                // it has none.
                String question = textInput.getBindQues().equals("")?textInput.getQid():textInput.getBindQues();
                if (stringBuffer == null) {
                    stringBuffer = new StringBuffer();
                    stringBuffer.append(dataBind).append(" LIKE '%")
                            .append(escapeSql(text)).append("%' ");
                } else if (text != null) {
                    stringBuffer.append("and ").append(dataBind).append("='")
                            .append(escapeSql(text)).append("' ");
                }
                if (!option.equals("")) {
                    setOptionData(question, option);
                }
            }
        }
	}

	// 转义单引号，避免输入内容破坏SQL条件
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil, and null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public void setInputWidth(int width) {
		// Replaces the params set in the constructor, and the height goes back to WRAP_CONTENT.
		LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT); 
		auto.setLayoutParams(layoutParams); 
	}
	
	public void setInputHeight(int height) {
		auto.setHeight(height);
	}
	
	@Override
	public void setEnabled(boolean enable) {
		// Only the edit field changes; the option image and this layout keep their enabled state.
		auto.setEnabled(enable);
	}

    public String[] getItems() {
        return items;
    }
}
