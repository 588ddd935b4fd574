/*
 * Builds one survey answer option as a view. Depending on the option's TYPE, it shows rich or
 * fallback HTML in a WebView, plain text in a TextView, or a bitmap loaded from the survey folder.
 * Every constructor creates the inner vertical layout lay and the centered panel, then calls
 * resize, resizeAnswerTitleColumn or resizeHeaderOption to set type and create the content view.
 * It then optionally adds an INNER_TEXT WebView to panel and attaches panel to lay only for
 * images. The styling, alignment and margin setters act afterwards on the views those steps
 * created.
 */
package com.lanvolia.android.smpv9.ui;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.view.QuestionView;
import com.lanvolia.android.wrap.SurveyValues;

@SuppressLint("ViewConstructor")
public class ImageOption extends LinearLayout {


	/**
	 * Padding added to the wider of text width and image width when sizing panel for inner text:
	 * textWidth 200 and imgWidth 150 give a panel 210 wide.
	 */
	private static int horBorderWidth = 10;
	/**
	 * Extra height added below image plus text for the inner-text panel: imgHeight 150 and
	 * textHeight 40 give 214.
	 */
	private static int verBorderHeight = 24;
	private SmpSurvey smpSurvey;
	/**
	 * Outer vertical layout added to this view; it holds text or web content directly, and holds
	 * the panel only for image options.
	 */
	private LinearLayout lay;
	/**
	 * Horizontally centered column holding the image and any inner-text WebView; its background is
	 * set by the Drawable constructor or setPanelBackground.
	 */
	private LinearLayout panel;
	private ImageView img;
	private WebView webView;
	private TextView txtView;
	/**
	 * Option data read by key (TYPE, TEXT, HTML, URL, WIDTH, HEIGHT, INNER_TEXT, ID); null for the
	 * plain text label constructor.
	 */
	private ValueObject option;
	private LayoutParams lp;
	private int imgWidth;
	private int imgHeight;
	private QuestionView questionView;
	/**
	 * Option TYPE, set by whichever sizing method the constructor calls; stays null when option is
	 * null.
	 */
	private String type;
	private boolean DEBUG = false;
	/**
	 * HTML or text last loaded into the content view; setAnswerAreaStyle wraps it and stores the
	 * result back here.
	 */
	private String text = null;
	/**
	 * Available text width in pixels, computed on the first resize call; -1 means not yet
	 * computed.
	 */
	int qWidth = -1;
	
	/**
	 * Full-width variant: content is sized by resize, and lay spans the parent's width.
	 */
	public ImageOption(SmpSurvey smpSurvey,QuestionView questionView, ValueObject option, int imgWidth, int imgHeight, int textWidth, int textHeight, boolean hasInnerText) {
		super(smpSurvey);
		this.smpSurvey = smpSurvey;
		this.questionView=questionView;

		this.option = option;
		
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		lay = new LinearLayout(this.smpSurvey);
		lay.setOrientation(LinearLayout.VERTICAL);

		panel = new LinearLayout(this.smpSurvey);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);

		setOrientation(LinearLayout.VERTICAL);

		int panelWidth = (textWidth > imgWidth) ? horBorderWidth + textWidth : horBorderWidth + imgWidth;
		int panelHeight = imgHeight + textHeight + verBorderHeight;


		// Without an option no content is built, and lay stays empty until a caller adds to it.
		if (this.option != null) {

			// resize must run before the checks below because it sets type, which the image check
			// reads.
			resize();

			if(hasInnerText){
				LinearLayout llInnerText = new LinearLayout(this.smpSurvey);

				WebView wvInnerText = new WebView(this.smpSurvey);
				String innerText = this.option.getStringValue("INNER_TEXT");
				wvInnerText.loadDataWithBaseURL(this.smpSurvey.getSurveyBaseUrl(), innerText, "text/html", "utf-8", null);

				// The inner text is as wide as the wider of the image and the text.
				int width = (imgWidth > textWidth ? imgWidth : textWidth);

				LayoutParams layoutParams = new LayoutParams(width, textHeight);

				wvInnerText.setLayoutParams(layoutParams);

				llInnerText.addView(wvInnerText);

				panel.addView(llInnerText);
				llInnerText.setLayoutParams(layoutParams);

				LayoutParams panBackgroundLayout = new LayoutParams(panelWidth, panelHeight);

				panel.setLayoutParams(panBackgroundLayout);
			}



			// Panel, and with it any inner text, is attached only for image options; the childless
			// layout after it has 1 px top and bottom padding, leaving a 2 px gap under the panel.
			if(type.equals("image")){

				LinearLayout llImgBackground = new LinearLayout(this.smpSurvey);
				llImgBackground.setPadding(0, 1, 0, 1);
				lay.addView(panel);
				lay.addView(llImgBackground);
			}


		}

		// lay matches the parent's width and wraps its content's height.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lay.setLayoutParams(lp);

		this.addView(lay);
		
	}

	/**
	 * Answer-title-column variant: content comes from resizeAnswerTitleColumn, and lay gets a
	 * fixed width.
	 */
	public ImageOption(SmpSurvey smpSurvey,QuestionView questionView, ValueObject option, int imgWidth, int imgHeight, int textWidth, int textHeight, boolean hasInnerText, int width){
		super(smpSurvey);
		this.smpSurvey = smpSurvey;
		this.questionView=questionView;

		this.option = option;

		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		lay = new LinearLayout(this.smpSurvey);
		lay.setOrientation(LinearLayout.VERTICAL);

		panel = new LinearLayout(this.smpSurvey);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);

		setOrientation(LinearLayout.VERTICAL);

		int panelWidth = (textWidth > imgWidth) ? horBorderWidth + textWidth : horBorderWidth + imgWidth;
		int panelHeight = imgHeight + textHeight + verBorderHeight;


		if (this.option != null) {

			resizeAnswerTitleColumn();


			if(hasInnerText){
				LinearLayout llInnerText = new LinearLayout(this.smpSurvey);

				WebView wvInnerText = new WebView(this.smpSurvey);
				String innerText = this.option.getStringValue("INNER_TEXT");
				wvInnerText.loadDataWithBaseURL(this.smpSurvey.getSurveyBaseUrl(), innerText, "text/html", "utf-8", null);

				int viewWidth = (imgWidth > textWidth ? imgWidth : textWidth);

				LayoutParams layoutParams = new LayoutParams(viewWidth, textHeight);

				wvInnerText.setLayoutParams(layoutParams);

				llInnerText.addView(wvInnerText);

				panel.addView(llInnerText);
				llInnerText.setLayoutParams(layoutParams);

				LayoutParams panBackgroundLayout = new LayoutParams(panelWidth, panelHeight);

				panel.setLayoutParams(panBackgroundLayout);
			}



			if(type.equals("image")){

				LinearLayout llImgBackground = new LinearLayout(this.smpSurvey);
				llImgBackground.setPadding(0, 1, 0, 1);
				lay.addView(panel);
				lay.addView(llImgBackground);
			}


		}

		// width is the column width in pixels; weight 1 and bottom gravity let lay take the
		// remaining height of this vertical layout and keep its content at the bottom.
		lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);

		lp.weight = 1;
		lp.gravity = Gravity.BOTTOM;

		lay.setGravity(Gravity.BOTTOM);
		lay.setLayoutParams(lp);

		this.addView(lay);
	}

	/**
	 * Header variant: isHeader chooses resizeHeaderOption with the given width, otherwise resize;
	 * lay wraps its width.
	 */
	public ImageOption(SmpSurvey smpSurvey,QuestionView questionView, ValueObject option, int imgWidth, int imgHeight, int textWidth, int textHeight, boolean hasInnerText, boolean isHeader, int width) {
		super(smpSurvey);
		this.smpSurvey = smpSurvey;
		this.questionView=questionView;

		this.option = option;
		
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		lay = new LinearLayout(this.smpSurvey);
		lay.setOrientation(LinearLayout.VERTICAL);

		panel = new LinearLayout(this.smpSurvey);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);

		setOrientation(LinearLayout.VERTICAL);

		int panelWidth = (textWidth > imgWidth) ? horBorderWidth + textWidth : horBorderWidth + imgWidth;
		int panelHeight = imgHeight + textHeight + verBorderHeight;


		if (this.option != null) {

			if(isHeader){
				resizeHeaderOption(width);
			}else{
				resize();
			}


			if(hasInnerText){
				LinearLayout llInnerText = new LinearLayout(this.smpSurvey);

				WebView wvInnerText = new WebView(this.smpSurvey);
				String innerText = this.option.getStringValue("INNER_TEXT");
				wvInnerText.loadDataWithBaseURL(this.smpSurvey.getSurveyBaseUrl(), innerText, "text/html", "utf-8", null);

				int viewWidth = (imgWidth > textWidth ? imgWidth : textWidth);

				LayoutParams layoutParams = new LayoutParams(viewWidth, textHeight);

				wvInnerText.setLayoutParams(layoutParams);

				llInnerText.addView(wvInnerText);

				panel.addView(llInnerText);
				llInnerText.setLayoutParams(layoutParams);

				LayoutParams panBackgroundLayout = new LayoutParams(panelWidth, panelHeight);

				panel.setLayoutParams(panBackgroundLayout);
			}



			if(type.equals("image")){

				LinearLayout llImgBackground = new LinearLayout(this.smpSurvey);
				llImgBackground.setPadding(0, 1, 0, 1);
				lay.addView(panel);
				lay.addView(llImgBackground);
			}


		}


		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		lp.weight = 1;
		lp.gravity = Gravity.BOTTOM;

		lay.setGravity(Gravity.BOTTOM);
		lay.setLayoutParams(lp);

		this.addView(lay);


	}

	public LinearLayout getPanel(){

		return panel;
	}
	
	/**
	 * Sets the panel background only for image options, since only then is panel attached to lay.
	 */
	public ImageOption(SmpSurvey smpSurvey, QuestionView questionView, ValueObject option, int imgWidth, int imgHeight,
			int textWidth, int textHeight, boolean hasInnerText, Drawable drawable) {
		this(smpSurvey, questionView, option, imgWidth, imgHeight, textWidth, textHeight, hasInnerText);
		if(type.equals("image")){
			panel.setBackgroundDrawable(drawable);		
		}
	}
	/**
	 * Option without text sizes or inner text: text width and height are both 0.
	 */
	public ImageOption(SmpSurvey smpSurvey, QuestionView questionView, ValueObject option, int imgWidth, int imgHeight) {

		this(smpSurvey, questionView, option, imgWidth, imgHeight, 0, 0, false);
	}

	/**
	 * Plain text label: option is null, so no sizing method runs and type stays null; the TextView
	 * is lay's only content, held at the bottom.
	 */
	public ImageOption(SmpSurvey smpSurvey, QuestionView questionView, String text, int imgWidth, int imgHeight) {
		this(smpSurvey, questionView, null, imgWidth, imgHeight, 0, 0, false);
		txtView = new TextView(smpSurvey);
		txtView.setText(text);
		txtView.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);
		txtView.setTextColor(Color.BLACK);
		
		lay.addView(txtView);
		lay.setGravity(Gravity.BOTTOM);
	}


	/**
	 * Builds content for an answer title column; each branch creates exactly one content view.
	 */
	public void resizeAnswerTitleColumn(){
		// Number of pixels in 1 dp, used to scale padding: on a density-3 display px is 3, so the
		// text padding becomes 24 left and 12 elsewhere.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		type = option.getStringValue("TYPE");

		if (type.equals("rich")) {
			webView = new WebView(smpSurvey);

			text = option.getStringValue("HTML");
			text = questionView.checkEmbed(text);

			webView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), text, "text/html", "utf-8", null);

			lay.addView(webView);
		} else if (type.equals("text")) {
			text = option.getStringValue("TEXT");

			txtView = new TextView(smpSurvey);
			txtView.setText(text);
			txtView.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);

			txtView.setTextColor(ContextCompat.getColor(smpSurvey, R.color.gridHeaderText));
			if(DEBUG) txtView.setBackgroundColor(ContextCompat.getColor(smpSurvey, R.color.primary));

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			txtView.setLayoutParams(params);
			txtView.setPadding(px*8, px*4, px*4, px*4);

			lay.addView(txtView);
		} else if (type.equals("image")) {

			// The image path is the survey's folder followed by the option's URL value.
			String imageUrl = FileSys.getSurveyFolder(smpSurvey.getSurvey().getSurveyId()) + option.getStringValue("URL");
			img = new ImageView(smpSurvey);


			img.setPadding(px*8, px*4, px*4, px*4);

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds-only pass fills outWidth and outHeight without a bitmap; no inSampleSize
			// is set afterwards, so the next decode is full size.
			BitmapFactory.decodeFile(imageUrl, options);

			options.inJustDecodeBounds = false;
			try{
				img.setImageBitmap(BitmapFactory.decodeFile(imageUrl, options));
				img.setLayoutParams(new LayoutParams(imgWidth, LayoutParams.WRAP_CONTENT));
			}catch(OutOfMemoryError err){
				Log.e("imageOption OutOfMemory", err.getMessage());
			}

			// The panel is sized and filled here but is attached to lay only by the constructor's
			// image check.
			panel.setLayoutParams(new LayoutParams(imgWidth, LayoutParams.WRAP_CONTENT));
			panel.addView(img);
		} else {
			// Any other type falls back to loading HTML, without passing it through checkEmbed.
			webView = new WebView(smpSurvey);

			text = option.getStringValue("HTML");

			webView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), text, "text/html", "utf-8", null);

			lay.addView(webView);
		}
	}

	/**
	 * Header cell content sized to the given column width; text and images are centered
	 * horizontally.
	 */
	public void resizeHeaderOption(int width){

		type = option.getStringValue("TYPE");

		if (type.equals("rich")) {
			webView = new WebView(smpSurvey);
			if(DEBUG) webView.setBackgroundColor(Color.TRANSPARENT);

			text = option.getStringValue("HTML");
			text = questionView.checkEmbed(text);

			webView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), text, "text/html", "utf-8", null);

			lay.addView(webView);
		} else if (type.equals("text")) {
			text = option.getStringValue("TEXT");

			txtView = new TextView(smpSurvey);
			txtView.setText(text);
			txtView.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);
			txtView.setTextColor(ContextCompat.getColor(smpSurvey, R.color.gridHeaderText));
			if(DEBUG) txtView.setBackgroundColor(ContextCompat.getColor(smpSurvey, R.color.blueDark));

			LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);


			txtView.setLayoutParams(params);
			txtView.setGravity(Gravity.CENTER_HORIZONTAL);

			lay.setGravity(Gravity.CENTER_HORIZONTAL);

			lay.addView(txtView);
		} else if (type.equals("image")) {

			String imageUrl = FileSys.getSurveyFolder(smpSurvey.getSurvey().getSurveyId()) + option.getStringValue("URL");

			img = new ImageView(smpSurvey);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageUrl, options);

			options.inJustDecodeBounds = false;
			try{
				img.setImageBitmap(BitmapFactory.decodeFile(imageUrl, options));
				img.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
			}catch(OutOfMemoryError err){
				Log.e("imageOption OutOfMemory", err.getMessage());
			}

			panel.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
			panel.setGravity(Gravity.CENTER_HORIZONTAL);

			panel.addView(img);
		} else {
			webView = new WebView(smpSurvey);

			text = option.getStringValue("HTML");

			webView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), text, "text/html", "utf-8", null);

			lay.addView(webView);
		}


	}






	/**
	 * Builds content for the full-width layout, sizing text to the screen and fitting images into
	 * imgWidth by imgHeight.
	 */
	public void resize(){
		type = option.getStringValue("TYPE");
		// qWidth is worked out once per instance as the screen width less 96 dp: a 1080 px screen
		// at density 3 gives 1080 - 96 - 192 = 792.
		if(qWidth == -1){
			final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
			qWidth = smpSurvey.getScreenSize().x - 32*px - 64*px;
		}

		if (type.equals("rich")) {
			webView = new WebView(smpSurvey);

			text = option.getStringValue("HTML");
			text = questionView.checkEmbed(text);

			webView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), text, "text/html", "utf-8", null);

			lay.addView(webView);
		} else if (type.equals("text")) {
			text = option.getStringValue("TEXT");

			txtView = new TextView(smpSurvey);
			txtView.setWidth(qWidth);
			txtView.setText(text);
			txtView.setTextSize(SurveyValues.DEFAULT_TEXT_SIZE);
			txtView.setTextColor(Color.BLACK);
			txtView.setPadding(0, 0, 5, 0);
			lay.addView(txtView);

			lay.setGravity(Gravity.BOTTOM);
			
		} else if (type.equals("image")) {

			//THIS OPTION USE XML MEASUREMENT
			String imageUrl = FileSys.getSurveyFolder(smpSurvey.getSurvey().getSurveyId()) + option.getStringValue("URL");
			// WIDTH and HEIGHT come from the option as strings; Integer.parseInt throws
			// NumberFormatException if either is missing or not a whole number.
			int imgXMLWidth = Integer.parseInt(option.getStringValue("WIDTH"));
			int imgXMLHeight = Integer.parseInt(option.getStringValue("HEIGHT"));

			img = new ImageView(smpSurvey);

			// fit the image into imgWidth x imgHeight, keeping its aspect ratio
			if((imgXMLWidth != imgWidth) || (imgXMLHeight != imgHeight)){
				// Example: a 400x200 image fitted into 300x300 has ratio 2, above 1, so it becomes
				// 300 wide and 150 high; a 200x400 image has ratio 0.5 and becomes 150 by 300.
				double width = imgWidth, height = imgHeight;
				double aspectRatio = (double)imgXMLWidth/imgXMLHeight;

				if(aspectRatio > width/height){
					imgXMLWidth = imgWidth;
					imgXMLHeight = (int)(width / aspectRatio);
				}else{
					imgXMLHeight = imgHeight;
					imgXMLWidth = (int)(aspectRatio * height);
				}
			}

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds pass supplies outWidth and outHeight, which computeSampleSize reads
			// below.
			BitmapFactory.decodeFile(imageUrl, options);

			//resize factor
			options.inSampleSize = computeSampleSize(options, -1, imgXMLWidth * imgXMLHeight * 2);
			// The pixel budget is twice the fitted area: a 1200x800 file fitted to 300x150 gets a
			// budget of 90000 and a sample size of 4, so it decodes at 300x200 before the
			// ImageView scales it.
			options.inJustDecodeBounds = false;
			try{
				img.setImageBitmap(BitmapFactory.decodeFile(imageUrl, options));
				img.setLayoutParams(new LayoutParams(imgXMLWidth, imgXMLHeight));
			}catch(OutOfMemoryError err){
				Log.e("imageOption OutOfMemory", err.getMessage());
			}

			// The panel keeps the full target width while the ImageView takes the fitted size, so
			// a narrower image sits centered inside it.
			panel.setLayoutParams(new LayoutParams(imgWidth, LayoutParams.WRAP_CONTENT));

			panel.addView(img);
		} else {
			webView = new WebView(smpSurvey);

			text = option.getStringValue("HTML");

			webView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), text, "text/html", "utf-8", null);

			// Fallback HTML is limited to the qWidth text width.
			lay.setLayoutParams(new LayoutParams(qWidth, LayoutParams.WRAP_CONTENT));
			lay.addView(webView);
		}
	}

	//STYLING
	public void setAnswerAreaStyle(String fontStyle, String fontFamily, String fontSize,  String fontColor){
		// Text styling applies only when a TextView exists, which is for text-type options and the
		// text label.
		if(txtView != null){

			// Italic is simulated by skewing the paint rather than choosing a typeface, so
			// fontFamily is not used here; the view is also set to full width with wrapping
			// height.
			if ("italic".equals(fontStyle)){
				txtView.getPaint().setTextSkewX(-0.5f);
				txtView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			else{
				Typeface tf = null;

				// Any style other than BOLD (case and surrounding spaces ignored) uses the normal
				// weight of fontFamily.
				if(fontStyle != null && fontStyle.trim().equalsIgnoreCase("BOLD")){
					tf = Typeface.create(fontFamily, Typeface.BOLD);
				}else{
					tf = Typeface.create(fontFamily, Typeface.NORMAL);
				}
				txtView.setTypeface(tf);
			}

			// fontSize must parse as an integer and fontColor must be a color string that
			// Color.parseColor accepts; otherwise these calls throw.
			txtView.setTextSize(Integer.valueOf(fontSize));
			txtView.setTextColor(Color.parseColor(fontColor));
		}
		if(webView != null){
			if(text == null || text.trim().equals("")){
				//nothing changes for nothing
			}
			else{
				// The content is wrapped in a div carrying color and style and a font tag carrying
				// the family, then stored back in text and reloaded, so each call wraps the
				// previous result again.
				StringBuffer styleText = new StringBuffer();

				//bold or italic
				if("italic".equals(fontStyle)){

					styleText.append("<div style=\"color: ")
							.append(fontColor)
							.append(";font-style:")
							.append(fontStyle)
							.append(";\"><font style=\"font-family: ")
							.append(fontFamily)
							.append(";\">");
				}else{
					// For non-italic styles fontStyle is written as the font-weight value; for
					// example, bold gives font-weight:bold.
					styleText.append("<div style=\"color: ")
							.append(fontColor)
							.append(";font-weight:")
							.append(fontStyle)
							.append(";\"><font style=\"font-family: ")
							.append(fontFamily)
							.append(";\">");
				}
				styleText.append(text).append("</font></div>");
				text = styleText.toString();
				webView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), text, "text/html", "utf-8", null);

			}
		}
	}

	/**
	 * Compute the sample size from the target side length and the maximum number of pixels
	 * @param opt - bitmap options holding the original image size
	 * @param minSideLength - the target side length, or -1 for none
	 * @param maxNumOfPixels - the maximum number of pixels, or -1 for none
	 * @return the sample size to use when decoding
	 */
	public static int computeSampleSize(BitmapFactory.Options opt, int minSideLength, int maxNumOfPixels){
		// Sizes up to 8 round up to a power of two (3 gives 4, 5 gives 8); larger ones round up to
		// a multiple of 8 (13 gives 16, 17 gives 24). A result of 0 or less becomes 1 because the
		// loop starts at 1.
		int initialSize = computeInitialSampleSize(opt, minSideLength, maxNumOfPixels);
		int roundedSize;

		if (initialSize <= 8){
			roundedSize = 1;

			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		}else{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * Compute the initial sample size from the given maxNumOfPixels
	 * or the target side length
	 * @param options - the bitmap options holding the actual image size
	 * @param minSideLength - the target side length, or -1 for none
	 * @param maxNumOfPixels - the maximum number of pixels, or -1 for none
	 * @return - the initial sample size of the image
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels){
		double width,height;
        double lowerBound,upperBound , w, h ;
        int initialSize = 1;

		//original actual size
		width = options.outWidth;
		height = options.outHeight;

        // lowerBound is the smallest factor that brings the pixel count within maxNumOfPixels:
        // 1200x800 with a budget of 90000 gives ceil(sqrt(10.67)) = 4.
        if (maxNumOfPixels == -1){
            lowerBound = 1;
        }else{
            lowerBound = Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        }

        // upperBound is the largest factor that keeps both sides at least minSideLength; it is 128
        // when no side limit is given.
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            w = Math.floor(width / minSideLength);
            h = Math.floor(height / minSideLength);
            upperBound = Math.min(w, h);
        }

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            initialSize = (int)lowerBound;
        }else {
            // When the bounds overlap, a pixel limit alone uses lowerBound, a side limit uses
            // upperBound, and no limits give 1.
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                initialSize = 1;
            } else if (minSideLength == -1) {
                initialSize = (int)lowerBound;
            } else {
                initialSize = (int)upperBound;
            }
        }

        return initialSize;
    }

    public WebView getWebView(){
    	return webView;
    }

    public String getTextViewText(){
    	// txtView is only created for text options and the text label, so other types throw
    	// NullPointerException here.
    	return txtView.getText().toString();
    }

    public TextView getTextViewWidget()
    {
    	return txtView;
    }
    
    public String getType(){
    	return type;
    }
    
    public boolean isText(){
    	// getType is null when option was null, so this needs an instance built with an option.
    	if(getType().equals("text"))
    		return true;
    	else
    		return false;
    }
    
    public void setPanelBackground(Drawable drawable){ 
    	panel.setBackgroundDrawable(drawable);
    }

    public String getOptionId(){
    	// Labels built from plain text have no option and report a null ID.
    	if(option == null) return null;

    	return option.getStringValue("ID");
    }

    public void setTextAlignCenter()
    {
    	// Only text options have a TextView to align; other types are left unchanged.
    	if(type.equals("text"))
    	{	
	    	txtView.setGravity(Gravity.CENTER);
    	}
    }
    
    public void setPositionRight()
    {
    	// Re-reads TYPE from option, so this needs an instance built with an option.
    	type = option.getStringValue("TYPE");
    	if(type.equals("text"))
    	{
    		txtView.setGravity(Gravity.RIGHT);
    	}
    }
    
    public void setMargin(int left,int top,int right, int bottom)
    {
    	// Replaces lay's params with imgWidth width and wrapping height, dropping any weight or
    	// gravity a constructor set.
    	lp = new LayoutParams(imgWidth, LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, top, right, bottom);

		lay.setLayoutParams(lp);
    }
}
