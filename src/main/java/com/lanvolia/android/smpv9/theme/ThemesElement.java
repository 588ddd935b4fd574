/*
 * Holds one node of a theme layout tree, backed by a ValueObject that stores each attribute under
 * a string key. Built from a ValueObject, it wraps that object and recursively wraps each nested
 * ELEMENT child; built empty, it makes a fresh ELEMENT object. Setters write into the backing
 * object and getters read from it, while addThemesElement appends a child to both the child list
 * and the backing object. Themes builds its top-level nodes with this class, and ThemesUtil walks
 * them by getType.
 */
package com.lanvolia.android.smpv9.theme;

import com.lanvolia.android.procexecute.data.ValueObject;

import java.util.ArrayList;

public class ThemesElement {

	/**
	 * Tag name used both for a new node and to find child nodes inside a parent.
	 */
	public static final String XML_ELEMENT = ("ELEMENT");

	public static final String ALIGN_LEFT = ("left");
	public static final String ALIGN_CENTER = ("center");
	public static final String ALIGN_RIGHT = ("right");

	public static final String VALIGN_TOP = ("top");
	public static final String VALIGN_MIDDLE = ("middle");
	public static final String VALIGN_BOTTOM = ("bottom");
	
	private static final String KEY_TYPE = ("type");
	private static final String KEY_WIDTH = ("width");
	private static final String KEY_HEIGHT = ("height");
	private static final String KEY_LEFT = ("left");
	private static final String KEY_TOP = ("top");
	private static final String KEY_ALIGN = ("align");
	private static final String KEY_VALIGN = ("valign");

	public static final String TYPE_HORIZONTAL_PANEL = ("HorizontalPanel");
	public static final String TYPE_VERTICAL_PANEL = ("VerticalPanel");
	public static final String TYPE_ABSOLUTE_PANEL = ("AbsolutePanel");

	public static final String TYPE_HEADER_AREA = ("HeaderArea");
	public static final String TYPE_QUESTION_PANEL = ("QuestionPanel");
	public static final String TYPE_ANSWER_AREA = ("AnswerArea");
	public static final String TYPE_FOOTER_AREA = ("FooterArea");
	public static final String TYPE_BUTTON = ("button");
	public static final String TYPE_RICHTEXT_AREA = ("RichText");
	public static final String TYPE_QUESTION_TEXT = ("QuestionText");
	public static final String TYPE_QUESTION_INSTRUCTION = ("QuestionInstruction");
	public static final String TYPE_QUESTION_WARNING = ("QuestionWarning");
	public static final String TYPE_SURVEY_PROGRESS = ("SurveyProgress");
	
	public static final String RICH_TEXT_HTML = ("html");
	
	public static final String BUTTON_BACK = ("back");
	public static final String BUTTON_SAVE = ("save");
	public static final String BUTTON_CONTINUE = ("continue");
	public static final String BUTTON_SUBMIT = ("submit");
	public static final String BUTTON_URL = ("url");
	public static final String BUTTON_TYPE = ("ButtonType");

	// for panels and buttons
	public static final String CELLSPACE = ("cellspace");

	public static final String BACKGROUND_COLOR = ("backgroundColor");

	public static final String BORDER_WIDTH = ("borderWidth");

	public static final String BORDER_COLOR = ("borderColor");

	public static final String CORNER = ("corner");

	public static final String CORNER_ROUNDED = ("rounded");
	
	/**
	 * Backing store for every attribute; the constructor keeps the given object itself rather than
	 * a copy.
	 */
	private ValueObject elementObject;
	
	/**
	 * Stays null for a node without children, so callers of getThemesElements must handle null, as
	 * ThemesUtil.checkThemesElements does.
	 */
	private ArrayList<ThemesElement> elems;

	public ThemesElement() {
		elementObject = new ValueObject(XML_ELEMENT);
	}

	/**
	 * The value must not be null, since getValueObjects is called on it at once.
	 */
	public ThemesElement(ValueObject value) {
		elementObject = value;
		
		// child elements
		ArrayList<ValueObject> list = elementObject.getValueObjects(XML_ELEMENT);
		int size = list.size();
		// With no children the list is left null, not empty.
		if (size > 0) {
			elems = new ArrayList<ThemesElement>();
			for (int i = 0; i < size; i++) {
				ValueObject valueObject = list.get(i);
				elems.add(new ThemesElement(valueObject));
			} // end for
		} // end if
	}

	public String getType() {
		return elementObject.getStringValue(KEY_TYPE);
	}

	public void setType(String type) {
		// ThemesUtil compares this value case-insensitively against the TYPE_ constants.
		elementObject.putSingleValue(KEY_TYPE, type);
	}

	/**
	 * Width and height are kept as strings exactly as given, with no parsing.
	 */
	public void setSize(String w, String h) {
		elementObject.putSingleValue(KEY_WIDTH, w);
		elementObject.putSingleValue(KEY_HEIGHT, h);
	}

	public String getWidth() {
		return elementObject.getStringValue(KEY_WIDTH);
	}

	public String getHeight() {
		return elementObject.getStringValue(KEY_HEIGHT);
	}

	/**
	 * @param l
	 * @param t
	 */
	public void setPosition(int l, int t) {
		// Ints are stored as decimal strings, e.g. setPosition(10, 20) stores "10" and "20", which
		// getLeft and getTop read back through getIntValue.
		elementObject.putSingleValue(KEY_LEFT, "" + l);
		elementObject.putSingleValue(KEY_TOP, "" + t);
	}

	/**
	 * @return
	 */
	public int getLeft() {
		return elementObject.getIntValue(KEY_LEFT);
	}

	/**
	 * @return
	 */
	public int getTop() {
		return elementObject.getIntValue(KEY_TOP);
	}

	/**
	 * @param align
	 */
	public void setAlign(String align) {
		elementObject.putSingleValue(KEY_ALIGN, align);
	}

	/**
	 * @return
	 */
	public String getAlign() {
		return elementObject.getStringValue(KEY_ALIGN);
	}

	/**
	 * @param valign
	 */
	public void setValign(String valign) {
		elementObject.putSingleValue(KEY_VALIGN, valign);
	}

	/**
	 * @return
	 */
	public String getValign() {
		return elementObject.getStringValue(KEY_VALIGN);
	}
	
	/**
	 * @param key
	 * @return
	 */
	public String getAttribute(String key){
		return elementObject.getStringValue(key);
	}

	/**
	 * @param key
	 * @return
	 */
	public boolean getAttributeBoolean(String key) {
		return elementObject.getBooleanValue(key);
	}

	/**
	 * @param key
	 * @return
	 */
	public int getAttributeInt(String key) {
		// Negative values are clamped to zero: a stored -5 returns 0, a stored 12 returns 12.
		return elementObject.getIntValue(key) < 0 ? 0 : elementObject.getIntValue(key);
	}

	/**
	 * @param key
	 * @param value
	 */
	public void setAttribute(String key, String value) {
		// A null value is stored as an empty string, so the key is still written.
		if (value == null) {
			elementObject.putValue(key, (""));
		} else {
			elementObject.putValue(key, value); // else if data not null put value
		} // end else
	}

	/**
	 * @param key
	 * @param value
	 */
	public void setAttribute(String key, boolean value) {
		elementObject.putValue(key, value);
	}

	/**
	 * @param key
	 * @param value
	 */
	public void setAttribute(String key, int value) {
		elementObject.putValue(key, value);
	}

	/**
	 * @param element
	 */
	public void addThemesElement(ThemesElement element) {
		// Created lazily because a node built without children has a null list.
		if (elems == null) {
			elems = new ArrayList<ThemesElement>();
		} // end if
		elems.add(element);
		// The child's ValueObject is also added, so that the list and the backing object gain the
		// same child in the same order.
		elementObject.addValueObject(element.toValueObject());
	}

	/**
	 * @return the elems
	 */
	public ArrayList<ThemesElement> getThemesElements() {
		// May be null for a leaf; the live list is returned, not a copy.
		return elems;
	}

	/**
	 * @return
	 */
	public ValueObject toValueObject() {
		// Returns the backing object itself, so changes made through it show in the getters.
		return elementObject;
	}

}
