/*
 * Shows a read-only running total that ScoreBox instances change through paired calls:
 * updateEditText takes back a box's old score and setEditText applies its new one. When isTotal is
 * true, new scores are subtracted from the starting total and old ones added back, so the figure
 * counts down. Otherwise new scores are added and old ones taken away, so it sums upward. Each
 * change is computed in BigDecimal and shown rounded to score_dec places.
 */
package com.lanvolia.android.smpv9.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.wrap.SurveyValues;

import java.math.BigDecimal;

/**
 * <b>总分显示</b>
 * <p>
 * 显示各打分选项累计后的总分，输入框不可编辑
 */
@SuppressLint({ "ViewConstructor", "UseValueOf" })
public class ScoreTotal extends LinearLayout {

	private EditText editText;
	private Boolean isTotal;
	// Boxed values that the constructor and update methods unbox, so neither may be null.
	private Double total;
	private TextView textView;
	// Decimal places as text: "0" shows whole numbers, and any other value must parse as an int.
	private String score_dec;

	public ScoreTotal(Context context, Double total, String average,
			boolean hidden, Boolean isTotal, String position,String score_dec) {
		super(context);
		this.total = total;
		this.isTotal = isTotal;
		this.score_dec=score_dec;
		editText = new EditText(context);
		editText.setWidth(120);
		// At start, a "0" setting truncates the total (7.9 shows as 7), while later updates round
		// half up.
		if(score_dec.equals("0"))
			editText.setText(total.intValue() + "");
		else
			editText.setText(total + "");
		editText.setEnabled(false);// 不可手动修改
		textView = new TextView(context);
		textView.setText(average + getResources().getString(R.string.total));
		textView.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);
		textView.setTextColor(Color.BLACK);
		// right puts the caption before the box in a row, and left puts the box first. top stacks
		// the box over the caption in a 120 by 80 block; any other position stacks the caption
		// over the box.
		if ("right".equalsIgnoreCase(position)) {
			addView(textView);
			addView(editText);
		} else if ("left".equalsIgnoreCase(position)) {
			addView(editText);
			addView(textView);
		} else if ("top".equalsIgnoreCase(position)) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 80);
			LinearLayout llTotal = new LinearLayout(context);
			llTotal.setLayoutParams(lp);
			llTotal.setOrientation(LinearLayout.VERTICAL);
			llTotal.addView(editText);
			llTotal.addView(textView);
			addView(llTotal);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 80);
			LinearLayout llTotal = new LinearLayout(context);
			llTotal.setLayoutParams(lp);
			llTotal.setOrientation(LinearLayout.VERTICAL);
			llTotal.addView(textView);
			llTotal.addView(editText);
			addView(llTotal);
		}

		// A hidden total is still updated; only the view is gone.
		if (hidden)// 页面控制总分显隐
			setVisibility(GONE);
	}


	public void setEditText(String newScore) {
		// Trace with isTotal true, starting from 100: typing "3" into an empty box subtracts 3,
		// giving 97. Typing "0" next adds 3 back, then subtracts 30, giving 70.
		if (isTotal) {
			// 累计
			total = sub(total, Double.parseDouble(newScore));
		} else {
			// 平均
			total = add(total, Double.parseDouble(newScore));
		}
		if(score_dec.equals("0"))
			editText.setText((int) getDoubleNum(total,0) + "");
		else
			editText.setText(getDoubleNum(total,Integer.parseInt(score_dec)) + "");
	}

	public void updateEditText(String newScore) {
		if (isTotal) {
			// 累计
			total = add(total, Double.parseDouble(newScore));
		} else {
			// 平均
			total = sub(total, Double.parseDouble(newScore));
		}
		if(score_dec.equals("0"))
			editText.setText((int) getDoubleNum(total,0) + "");
		else
			editText.setText(getDoubleNum(total,Integer.parseInt(score_dec)) + "");
	}

	/**
	 * 提供精确的减法运算。
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 两个参数的差
	 */
	public static double sub(double v1, double v2) {
		// Going through Double.toString keeps the decimal form as displayed, so 0.3 minus 0.1
		// gives 0.2 rather than 0.19999999999999998.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */
	public static double add(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 提供精确的小数位四舍五入处理。
	 * 
	 * @param num
	 *            需要四舍五入的数字
	 * @param saveCount
	 *            小数点后保留几位
	 * @return 四舍五入后的结果，出错时为0
	 */

	public static double getDoubleNum(double num, int saveCount) {

		double reNum = 0;

		try {

			// NaN or infinite input makes this constructor throw, so the catch returns 0.
			BigDecimal b = new BigDecimal(Double.toString(num));

			reNum = b.setScale(saveCount, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

		} catch (Throwable ex) {

		}

		return reNum;

	}
	
	
	/**
     * 标题区设置
     * @param fontStyle         字体风格
     *           italic:斜体
     *           BOLD:粗体
     * @param fontFamily        字体类型
     * @param fontsize          字体大小
     * @param color             字体颜色
     */
    
  public void setAnswerAreaStyle(String fontStyle,
        		String fontFamily,String fontsize,String color ){
	    if(textView != null){
      	if("italic".equals(fontStyle)){//斜体
  	    	// Italic is made by skewing the paint and keeps the current typeface; fontFamily
  	    	// applies only in the other branch.
  	    	textView.getPaint().setTextSkewX(-0.5f);
  	    	LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  	    	textView.setLayoutParams(lp);
       }else{
      	Typeface type = null;
      	if (fontStyle != null && fontStyle.trim().equalsIgnoreCase("BOLD")){
      		type = Typeface.create(fontFamily, Typeface.BOLD);
      	}else{
      		type = Typeface.create(fontFamily, Typeface.NORMAL);
      	}
      	textView.setTypeface(type);
       }
  	 // fontsize must be a whole number and color a form Color.parseColor accepts, or these lines
  	 // throw.
  	 textView.setTextSize(new Integer(fontsize).intValue());
  	 textView.setTextColor(Color.parseColor(color));
     }
    }
}
