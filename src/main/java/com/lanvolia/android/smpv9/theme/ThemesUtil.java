package com.lanvolia.android.smpv9.theme;

import com.lanvolia.android.smpv9.view.PageView;
import com.lanvolia.android.smpv9.view.QuestionView;

import java.util.ArrayList;

/**
 * Walks theme element trees and hands each matching element to a view for styling.
 */
public class ThemesUtil {

	public static final String BOLD = ("BOLD");
	public static final String ITALIC = ("italic");
	public static final String FONT_BOLD = ("fontWeight");
	public static final String FONT_COLOR = ("color");
	public static final String FONT_SIZE = ("fontSize");
	public static final String FONT_FAMILY = ("fontFamily");

	/**
	 * @param view
	 * @param elems
	 */
	public static void checkThemesElements(QuestionView view, ArrayList<ThemesElement> elems) {
		// check
		if (elems == null) {
			// A null list means an element without children, so there is nothing to apply.
			return;
		} // end if

		// read all
		int size = elems.size();
		// Types are matched ignoring case. Types not listed here, such as header and footer areas,
		// are skipped. Layout panels are entered recursively, so the depth follows the theme
		// nesting.
		for (int i = 0; i < size; i++) {
			ThemesElement el = elems.get(i);

			if (ThemesElement.TYPE_ABSOLUTE_PANEL.equalsIgnoreCase(el.getType())) {
				checkThemesElements(view, el.getThemesElements());
			} // end if
			else if (ThemesElement.TYPE_HORIZONTAL_PANEL.equalsIgnoreCase(el.getType())) {
				checkThemesElements(view, el.getThemesElements());
			} // end else
			else if (ThemesElement.TYPE_VERTICAL_PANEL.equalsIgnoreCase(el.getType())) {
				checkThemesElements(view, el.getThemesElements());
			} // end else
			else if (ThemesElement.TYPE_QUESTION_PANEL.equalsIgnoreCase(el.getType())) {
				// A question panel is entered only when a view is given. With a null view nothing
				// below it could be applied anyway.
				if (view != null) {
					checkThemesElements(view, el.getThemesElements());
				} // end if
			} // end else
			else if (ThemesElement.TYPE_ANSWER_AREA.equalsIgnoreCase(el.getType())) {
				if (view != null) {
					view.setAnswerAreaStyle(el);
				} // end if
			} // end else
			else if (ThemesElement.TYPE_QUESTION_TEXT.equalsIgnoreCase(el.getType())) {
				if (view != null) {
					view.setQuestionTextAndInstStyle(true, el);
				} // end if
			} // end else
			else if (ThemesElement.TYPE_QUESTION_INSTRUCTION.equalsIgnoreCase(el.getType())) {
				if (view != null) {
					view.setQuestionTextAndInstStyle(false, el);
				} // end if
			} // end else
			else if (ThemesElement.TYPE_QUESTION_WARNING.equalsIgnoreCase(el.getType())) {
				if (view != null) {
					view.setWarningStyle(el);
				} // end if
			} // end else
		} // end for
	}

	/**
	 * @param view
	 * @param elems
	 */
	public static void checkThemesElements(PageView view, ArrayList<ThemesElement> elems) {
		// check
		if (elems == null) {
			return;
		} // end if

		// read all
		int size = elems.size();
		// The page version applies only header and footer areas and skips question-level types.
		for (int i = 0; i < size; i++) {
			ThemesElement el = elems.get(i);

			if (ThemesElement.TYPE_ABSOLUTE_PANEL.equalsIgnoreCase(el.getType())) {
				checkThemesElements(view, el.getThemesElements());
			} // end if
			else if (ThemesElement.TYPE_HORIZONTAL_PANEL.equalsIgnoreCase(el.getType())) {
				checkThemesElements(view, el.getThemesElements());
			} // end else
			else if (ThemesElement.TYPE_VERTICAL_PANEL.equalsIgnoreCase(el.getType())) {
				checkThemesElements(view, el.getThemesElements());
			} // end else
			else if (ThemesElement.TYPE_HEADER_AREA.equalsIgnoreCase(el.getType())) {
				if (view != null) {
					view.initThemesHeaderOrFooter(true, el);
				} // end if
			} // end else
			else if (ThemesElement.TYPE_FOOTER_AREA.equalsIgnoreCase(el.getType())) {
				if (view != null) {
					view.initThemesHeaderOrFooter(false, el);
				} // end if
			} // end else
		} // end for
	}

}
