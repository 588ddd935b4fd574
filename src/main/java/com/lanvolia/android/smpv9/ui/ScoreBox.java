/*
 * Shows one option of a scoring question: a number box, a score label and the option content, with
 * an optional single-line write-in box beneath. Each edit of the number box takes the old score
 * out of the shared ScoreTotal and puts the new score in. It calls updateEditText before the
 * change and setEditText after it, so the total follows what is typed. A second constructor builds
 * a heading row holding only an ImageOption, marked by isHeading.
 */
package com.lanvolia.android.smpv9.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.Record;

/**
 * <b>打分选项</b>
 * <p>
 * 由分数输入框和选项内容组成，分数变化时同步更新 scoreTotal 的总分
 */

@SuppressLint("ViewConstructor")
public class ScoreBox extends LinearLayout {
	private EditText editScore, editOther;
	private ValueObject optionObj;
	// ScoreTotal累计总分
	private ScoreTotal scoreTotal;
	private SmpSurvey smpsurvey;
	/**
	 * 选项内容
	 */
	private ImageOption imageOption;
	/**
	 * Both default to false; isHeading is set only by the heading constructor.
	 */
	private boolean isOtherWriteIn, isHeading;
	/**
	 * Last text the watcher read from the score box. It is null until the first edit; getScore
	 * reads null as 0 and isEmpty reads it as empty.
	 */
	private String scoreText;
	LinearLayout vLayoutAll;
	String position;// 选项位置

	public ScoreBox(SmpSurvey smpsurvey, QuestionView questionView,
			ValueObject optionObj, String score_label, ScoreTotal scoreTotal,
			String optionposition, int imgWidth, int imgHeight, int textWidth,
			int textHeight, boolean hasInnerText) {
		super(smpsurvey);
		this.optionObj = optionObj;
		// average总分
		this.scoreTotal = scoreTotal;
		this.smpsurvey = smpsurvey;
		this.position = optionposition;
		isOtherWriteIn = this.optionObj
				.getBooleanValue(SurveyValues.OTHER_WRITE_IN);
		editScore = new EditText(smpsurvey);
		editScore.setWidth(120);
		editScore.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);// 设置成可输入小数
		imageOption = new ImageOption(smpsurvey, questionView,
				this.optionObj, imgWidth-270, imgHeight, textWidth, textHeight, hasInnerText);
		TextView label = new TextView(smpsurvey);
		label.setText(score_label);
		label.setWidth(30);
		label.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);
		label.setTextColor(Color.BLACK);
		// lp (520 wide) serves the side-by-side right and left layouts; lp1 (420 by 100) serves
		// the stacked top and default ones.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(520,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(420, 100);
		LinearLayout optLayout = new LinearLayout(smpsurvey);
		LinearLayout ll_score = new LinearLayout(smpsurvey);
		ll_score.setLayoutParams(lp);
		ll_score.setOrientation(LinearLayout.HORIZONTAL);
		// right puts content, box and label in a row; left puts box and label before the content.
		// top stacks the box row above the content, and any other value, null included, stacks it
		// below.
		if ("right".equalsIgnoreCase(optionposition)) {
			optLayout.setLayoutParams(lp);
			optLayout.setOrientation(LinearLayout.HORIZONTAL);
			optLayout.addView(imageOption);
			optLayout.addView(editScore);
			optLayout.addView(label);
		} else if("left".equalsIgnoreCase(optionposition)){
			optLayout.setLayoutParams(lp);
			optLayout.setOrientation(LinearLayout.HORIZONTAL);
			optLayout.addView(editScore);
			optLayout.addView(label);
			optLayout.addView(imageOption);
		}else if ("top".equalsIgnoreCase(optionposition)) {
			optLayout.setLayoutParams(lp1);
			optLayout.setOrientation(LinearLayout.VERTICAL);
			ll_score.addView(editScore);
			ll_score.addView(label);
			optLayout.addView(ll_score);
			optLayout.addView(imageOption);
		}else {
			optLayout.setLayoutParams(lp1);
			optLayout.setOrientation(LinearLayout.VERTICAL);
			ll_score.addView(editScore);
			ll_score.addView(label);
			optLayout.addView(imageOption);
			optLayout.addView(ll_score);
		}
		// init must run before checkOtherWriteIn, which adds the write-in box to the vLayoutAll
		// made here.
		if ("right".equalsIgnoreCase(optionposition) || "left".equalsIgnoreCase(optionposition))
			init(lp, optLayout, optionposition);
		else
			init(lp1, optLayout, optionposition);
		
		addView(vLayoutAll);
		// beforeTextChanged and afterTextChanged run as a pair on every edit. Empty text is
		// skipped on both sides, so clearing the box only takes back the old score; text that is
		// not a number, such as a lone ".", counts as 0 as in getScore.
		editScore.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				scoreText = editScore.getText().toString();
				if (!scoreText.equals("")) {
					// 撤销旧分数对总分的影响
					ScoreBox.this.scoreTotal.updateEditText(getScore() + "");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				scoreText = editScore.getText().toString();
				if (!scoreText.equals("")) {
					// 赋予已有总分，并对后来的分数做计算
					ScoreBox.this.scoreTotal.setEditText(getScore() + "");
				}
			}
		});
		// 配置了 SCORE_AUTO 则预填分数
		int score_auto = questionView.getConfigInt("SCORE_AUTO");
		// A value of zero pre-fills too. The watcher is already attached, so a pre-filled score
		// enters the total like a typed one.
		if (score_auto > -1) {
			editScore.setText(score_auto + "");
		}
		checkOtherWriteIn(smpsurvey);
	}

	public void init(LinearLayout.LayoutParams lp, LinearLayout optLayout,
			String optionposition) {
		vLayoutAll = new LinearLayout(smpsurvey);
		vLayoutAll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(420, 150);
		if ("right".equalsIgnoreCase(optionposition) || "left".equalsIgnoreCase(optionposition))
			lp2 = new LinearLayout.LayoutParams(420, 100);
		if (isOtherWriteIn)
			vLayoutAll.setLayoutParams(lp2);
		else
			vLayoutAll.setLayoutParams(lp);
		vLayoutAll.addView(optLayout);
	}

	// For heading
	public ScoreBox(SmpSurvey mysmpsurvey, QuestionView questionView,
			ValueObject optionObj, int imgWidth, int imgHeight) {
		super(mysmpsurvey);
		imageOption = new ImageOption(mysmpsurvey, questionView, optionObj,
				imgWidth, imgHeight);
		// editScore, optionObj and vLayoutAll stay null here, so getOptionId, setEnabled and
		// resumeRecord need a box from the first constructor.
		isHeading = true;
		addView(imageOption);
		setPadding(20, 0, 0, 0);
		this.setOrientation(LinearLayout.VERTICAL);

	}

	private void checkOtherWriteIn(SmpSurvey mysmpsurvey) {
		if (isOtherWriteIn()) {
			editOther = new EditText(mysmpsurvey);
			editOther.setSingleLine(true);
			editOther.setWidth(300);
			// 加完选项，再加上其他editText
			vLayoutAll.addView(editOther);
		}
	}
	public boolean isOtherWriteIn() {
		return isOtherWriteIn;
	}

	public boolean isHeading() {
		return isHeading;
	}

	public String getOptionId() {
		return optionObj.getStringValue("ID");
	}

	public double getScore() {
		// Any failure, including null scoreText, yields 0; for example, "2.5" gives 2.5 and "."
		// gives 0.
		try {
			return Double.parseDouble(scoreText);
		} catch (Throwable e) {
			return 0;
		}
	}

	public String getScoreText() {
		return scoreText;
	}

	public String getWriteIn() {
		// Null, not empty, when the option has no write-in box.
		return (editOther != null ? editOther.getText().toString() : null);
	}

	/**
	 * Puts a saved score, and its write-in, back in the boxes; the watcher counts it in the total.
	 */
	public void resumeRecord(Record rec) {
		editScore.setText(rec.getText());
		if (editOther != null)
			editOther.setText(rec.getInput());
	}

	public ImageOption getImageOption() {
		return imageOption;
	}

	public boolean isEmpty() {
		return scoreText == null || "".equals(scoreText.trim());
	}

	public String getValue() {
		// Asks the ImageOption for its id, while getOptionId reads ID from the option record.
		return imageOption.getOptionId();
	}

	@Override
	public void setEnabled(boolean enable) {
		editScore.setEnabled(enable);
		if (editOther != null)
			editOther.setEnabled(enable);
	}
}
