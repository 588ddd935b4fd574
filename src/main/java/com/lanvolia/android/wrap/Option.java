/*
 * Wraps one survey answer option read from a ValueObject, copying its text, media, size, group and
 * numbering attributes into plain fields at construction while keeping the source object for later
 * attribute lookups and serialization. The type string decides rendering: getEmbedHtml emits
 * bordered table markup for image and rich options, sized from the QuestionView's answer area, and
 * returns an empty string for every other type. toValueObject hands back the source object, or
 * builds and caches a minimal text entry for options made with the no-argument constructor.
 */
package com.lanvolia.android.wrap;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.view.QuestionView;

public class Option {
	/** Attribute for Option object */
	public static final String TEXT = "TEXT";
	public static final String URL = "URL";
	public static final String INNER_TEXT = "INNER_TEXT";
	public static final String HTML = "HTML";
	public static final String EMBED = "EMBED";
	public static final String TYPE = "TYPE";
	public static final String WIDTH = "WIDTH";
	public static final String HEIGHT = "HEIGHT";
	public static final String FIXED = "FIXED";
	public static final String ANSWER_GROUP = "ANSWER_GROUP";
	public static final String OTHER_WRITE_IN = "OTHER_WRITE_IN";

	/**
	 * Values of the TYPE attribute; isText, isImage and isRichText compare the stored type against
	 * them with case-sensitive equality.
	 */
	public final static String OPTION_TYPE_TEXT = "text";
	public final static String OPTION_TYPE_FLASH = "flash";
	public final static String OPTION_TYPE_RICH = "rich";
	public final static String OPTION_TYPE_IMAGE = "image";
	public final static String OPTION_TYPE_VIDEO = "video";
	public final static String OPTION_TYPE_AUDIO = "audio";

	private String id = null;
	private String text = null;
	private String url = null;
	private String innerText = null;
	private String html = null;
	private String embed = null;
	private String type = null;
	private String group = null;
	private String name;
	private String exportName;
	private boolean isOtherWriteIn;
	private int width;
	private int height;
	private int number;
	/**
	 * The object this option was read from, or the one toValueObject builds; getAttribute and
	 * isScoredNumBox read straight from it.
	 */
	private ValueObject optionObj;

	public void setId(String id){
		this.id = id;
	}
	
	public Option() {
		// nothing to do
	}

	/**
	 * Each attribute is copied once into a field here; width and height are used only when an
	 * image option is scaled in getEmbedHtml.
	 */
	public Option(ValueObject obj) {
		optionObj = obj;
		name = obj.getStringValue(SurveyValues.NAME);
		id = obj.getStringValue(SurveyValues.ID);
		text = obj.getStringValue(TEXT);
		url = obj.getStringValue(URL);
		innerText = obj.getStringValue(INNER_TEXT);
		html = obj.getStringValue(HTML);
		embed = obj.getStringValue(EMBED);
		type = obj.getStringValue(TYPE);
		width = obj.getIntValue(WIDTH);
		height = obj.getIntValue(HEIGHT);
		group = obj.getStringValue(ANSWER_GROUP);
		isOtherWriteIn = obj.getBooleanValue(OTHER_WRITE_IN);

		this.number = obj.getIntValue(SurveyValues.KEY_NUMBER);
		this.exportName = obj.getStringValue(SurveyValues.EXPORT_NAME);
	}

	public String getId() {
		return id;
	}

	public String getAnswerGroup() {
		return group;
	}

	public String getEmbed() {
		return embed;
	}

	public String getText() {
		return text;
	}

	public void setText(String text){
		this.text = text;
	}

	public String getUrl(){
		return url;
	}

	public void setType(String type){
		this.type = type;
	}

	public String getInnerText(){
		return innerText;
	}

	public String getHtml(){
		return html;
	}

	public String getType(){
		return type;
	}
	
	/**
	 * A missing or empty type counts as text, so an option with no TYPE attribute is handled as a
	 * plain text option.
	 */
	public boolean isText(){
		String type = getType();
		return (type == null || type.equals("") || OPTION_TYPE_TEXT.equals(type));
	}
	
	public boolean isImage() {
		if (OPTION_TYPE_IMAGE.equals(getType())) {
			return true;
		}
		return false;
	}

	public boolean isRichText() {
		if (OPTION_TYPE_RICH.equals(getType())) {
			return true;
		}
		return false;
	}

	/**
	 * The result is a tbody holding a three-by-three border grid around the content, meant to be
	 * placed inside a caller's table element.
	 */
	public String getEmbedHtml(QuestionView panel) {
		StringBuilder builder = new StringBuilder();
		if (isImage()) {
			int ansWidth = panel.getAnswerWidth();
			int ansHeight = panel.getAnswerHeight();
			int imgWidth = width;
			int imgHeight = height;
			// Scale the image to fit the answer area, keeping its aspect ratio
			boolean isSized = false;
			// When the stored size already equals the answer area, the image is drawn at that size
			// without scaling.
			if (imgWidth == ansWidth && imgHeight == ansHeight) {
				isSized = true;
			}
			if (!isSized) {
				double ansRatio = ansWidth * 1.0 / ansHeight;
				double imgRatio = imgWidth * 1.0 / imgHeight;
				// An image wider in proportion than the area is fitted to the area width,
				// otherwise to its height; smaller images are enlarged as well. Example: area
				// 200x100 (ratio 2.0) and image 400x100 (ratio 4.0) gives 200x50, while image
				// 50x50 (ratio 1.0) gives 100x100. The int casts truncate.
				if(imgRatio > ansRatio){
					imgWidth = ansWidth;
					imgHeight = (int)(ansWidth / imgRatio);
				}else{
					imgHeight = ansHeight;
					imgWidth = (int)(ansHeight * imgRatio);
				}
			}
			builder.append("<tbody><tr class=\"borderTop\"><td class=\"borderTopLeft\"><div class=\"borderTopLeftInner\"></div></td>");
			builder.append("<td class=\"borderTopCenter\"><div class=\"borderTopCenterInner\"></div></td>");
			builder.append("<td class=\"borderTopRight\"><div class=\"borderTopRightInner\"></div></td></tr>");
			builder.append("<tr class=\"borderMiddle\"><td class=\"borderMiddleLeft\"><div class=\"borderMiddleLeftInner\"></div></td>");
			builder.append("<td class=\"borderMiddleCenter\"><div class=\"borderMiddleCenterInner\">");
			builder.append("<table style=\"background: none repeat scroll 0% 0% rgb(255, 255, 255);\" cellpadding=\"0\" cellspacing=\"0\">");
			// The outer cell always takes the full answer area, so the scaled image sits centred
			// inside a box of constant size.
			builder.append("<tbody><tr><td style=\"vertical-align: middle;\" align=\"center\" height=\"");
			builder.append(panel.getAnswerHeight());
			builder.append("px\" width=\"");
			builder.append(panel.getAnswerWidth());
			builder.append("px\">");
			builder.append("<table style=\"width: ");
			builder.append(panel.getAnswerWidth());
			builder.append("px; height: ");
			builder.append(panel.getAnswerHeight());
			builder.append("px;\" cellpadding=\"0\" cellspacing=\"0\">");
			builder.append("<tbody><tr><td style=\"vertical-align: middle;\" align=\"center\">");
			builder.append("<img title=\"\" style=\"width: ");
			builder.append(imgWidth);
			builder.append("px; height: ");
			builder.append(imgHeight);
			builder.append("px;\" class=\"gwt-Image\" src=\"");
			builder.append(getUrl());
			builder.append("\">");
			builder.append("</td></tr></tbody></table></td></tr>");
			
			//For VisibleImageDescription
			if(panel.isShowDesc()){
				// Both nested divs take the panel's description size and the outer one hides
				// overflow, so long inner text is clipped to that box.
				builder.append("<tr><td style=\"vertical-align: middle;\" align=\"center\">");
				builder.append("<div style=\"width: ");
				builder.append(panel.getDescWidth());
				builder.append("px; height: ");
				builder.append(panel.getDescHeight());
				builder.append("px; overflow: hidden;\">");
				builder.append("<div style=\"width: ");
				builder.append(panel.getDescWidth());
				builder.append("px; height: ");
				builder.append(panel.getDescHeight());
				builder.append("px;\" class=\"gwt-HTML\">");
				builder.append(getInnerText());
				builder.append("</div></div></td></tr>");
			}
			
			builder.append("</tbody></table></div></td><td class=\"borderMiddleRight\"><div class=\"borderMiddleRightInner\"></div></td></tr>");
			builder.append("<tr class=\"borderBottom\"><td class=\"borderBottomLeft\"><div class=\"borderBottomLeftInner\"></div></td>");
			builder.append("<td class=\"borderBottomCenter\"><div class=\"borderBottomCenterInner\"></div></td><td class=\"borderBottomRight\">");
			builder.append("<div class=\"borderBottomRightInner\"></div></td></tr></tbody>");

		} else if (isRichText()) {
			builder.append("<tbody><tr class=\"borderTop\"><td class=\"borderTopLeft\"><div class=\"borderTopLeftInner\"></div></td>");
			builder.append("<td class=\"borderTopCenter\"><div class=\"borderTopCenterInner\"></div></td>");
			builder.append("<td class=\"borderTopRight\"><div class=\"borderTopRightInner\"></div></td></tr>");

			builder.append("<tr class=\"borderMiddle\"><td class=\"borderMiddleLeft\"><div class=\"borderMiddleLeftInner\"></div></td>");
			// Rich options nest three tables; the two inner ones take the answer width and height
			// and centre the option's HTML.
			builder.append("<td class=\"borderMiddleCenter\"><div class=\"borderMiddleCenterInner\"><table style=\"\" cellpadding=\"0\" cellspacing=\"0\">");
			builder.append("<tbody><tr><td style=\"vertical-align: middle;\" align=\"center\">");
			builder.append("<table style=\"width: ");
			builder.append(panel.getAnswerWidth());
			builder.append("px; height: ");
			builder.append(panel.getAnswerHeight());
			builder.append("px;\" cellpadding=\"0\" cellspacing=\"0\">");
			builder.append("<tbody><tr><td style=\"vertical-align: middle;\" align=\"center\">");
			builder.append("<table title=\"\" style=\"width: ");
			builder.append(panel.getAnswerWidth());
			builder.append("px; height: ");
			builder.append(panel.getAnswerHeight());
			builder.append("px;\" cellpadding=\"0\" cellspacing=\"0\">");
			builder.append("<tbody><tr><td style=\"vertical-align: middle;\" align=\"center\"><div class=\"gwt-HTML\">");
			// StringBuilder appends the text "null" when html is null.
			builder.append(getHtml());
			builder.append("</div></td></tr></tbody></table></td></tr></tbody></table></td></tr>");
			
			builder.append("</tbody></table></div></td>");

			builder.append("<td class=\"borderMiddleRight\"><div class=\"borderMiddleRightInner\"></div></td></tr><tr class=\"borderBottom\">");
			builder.append("<td class=\"borderBottomLeft\"><div class=\"borderBottomLeftInner\"></div></td><td class=\"borderBottomCenter\">");
			builder.append("<div class=\"borderBottomCenterInner\"></div></td><td class=\"borderBottomRight\">");
			builder.append("<div class=\"borderBottomRightInner\"></div></td></tr></tbody>");
		}

		return builder.toString();
	}

	public String getInput() {
		return null;
	}

	public boolean isOtherWriteIn() {
		return isOtherWriteIn;
	}

	/**
	 * Copies only the id; every other field stays at its default and optionObj is null, so
	 * toValueObject on the copy builds an entry holding that id, TYPE text and a null TEXT.
	 */
	public Option pipeClone() {
		Option option = new Option();
		option.id = id;
		return option;
	}

	/**
	 * The fallback entry is built once and cached in optionObj; after that, and for options read
	 * from a ValueObject, the same object is returned, and setText, setType, setId or setNumber
	 * calls made later are not copied into it.
	 */
	public ValueObject toValueObject() {
		if (optionObj == null) {
			optionObj = new ValueObject(SurveyValues.OPTION);
			optionObj.putValue(SurveyValues.ID, id);
			optionObj.putValue(TYPE, OPTION_TYPE_TEXT);
			optionObj.putValue(TEXT, text);
		}
		return optionObj;
	}

	/**
	 * Reads optionObj rather than the copied fields, so it can reach attributes the constructor
	 * does not copy.
	 */
	public String getAttribute(String key) {
		return optionObj.getStringValue(key);
	}

	public boolean isScoredNumBox() {
		return optionObj.getBooleanValue(SurveyValues.ISSCOREDNUMBOX);
	}

	/**
	 * Boxes the int field, so the result is never null.
	 */
	public Integer getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Null and empty both come back as an empty string, so callers never get null.
	 */
	public String getExportName() {
		if (exportName == null || "".equals(exportName)) {
			return "";
		}
		return exportName;
	}

	/**
	 * Falls back to the export name when the name is null or empty; with both absent the result is
	 * an empty string.
	 */
	public String getName() {
		if (name == null || "".equals(name)) {
			return getExportName();
		}
		return name;
	}
}
