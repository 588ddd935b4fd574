/*
 * Builds one survey page as a RelativeLayout with three parts: an optional HTML header WebView
 * pinned to the top, an optional footer WebView pinned to the bottom, and a scrolling vertical
 * column of QuestionView children between them. The constructor reads the header and footer text
 * from the survey, creates each WebView only when its text is non-empty, and then loads both
 * through setHeaderAndFooter. The questions list mirrors the children of contentLayout, so
 * addQuestion, removeQuestion and clearQuestion change both together. The page-wide calls such as
 * onShow, onFlip, isSkipped, checkResultSet and onConfigurationChanged walk that list in display
 * order.
 */
package com.lanvolia.android.smpv9.view;

import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.listener.JitterListener;
import com.lanvolia.android.smpv9.theme.ThemesElement;
import com.lanvolia.android.smpv9.theme.ThemesUtil;
import com.lanvolia.android.wrap.SurveyValues;

import java.util.ArrayList;

public class FragView extends RelativeLayout {
    /**
     * Fixed ids let the scroll view's BELOW and ABOVE rules find the header and footer siblings by
     * id.
     */
    private static final int ID_HEADER = 1;
    private static final int ID_FOOTER = 2;

    private boolean DEBUG = false;
    private SmpSurvey smpSurvey;
    /**
     * Starts as the raw page header text, then holds the HTML markup last loaded into headerView,
     * so later reloads reuse the wrapped or themed version.
     */
    private String header;
    private String footer;

    private WebView headerView;
    private WebView footerView;

    private ScrollView scrollView;
    private LinearLayout contentLayout;

    /**
     * Kept in the same order as contentLayout's children; every method below iterates this list
     * rather than the view hierarchy.
     */
    private ArrayList<QuestionView> questions = new ArrayList<QuestionView>();

    private int pageIndex;

    public FragView(SmpSurvey smpSurvey) {
        super(smpSurvey);
        this.smpSurvey = smpSurvey;
        // Init header and footer
        header = smpSurvey.getSurvey().getPageHeader();
        footer = smpSurvey.getSurvey().getPageFooter();

        LayoutParams layoutParams;

        // These WRAP_CONTENT params are attached to a view only when the header text is non-empty.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (header != null && !header.equals("")) {
            headerView = new WebView(smpSurvey);
            headerView.setId(ID_HEADER);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 3);
            addView(headerView, layoutParams);
            headerView.addOnLayoutChangeListener(new JitterListener());
        }

        contentLayout = new LinearLayout(smpSurvey);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (DEBUG) {
            contentLayout.setBackgroundColor(ContextCompat.getColor(smpSurvey, R.color.lightBlue));
        }
        scrollView = new ScrollView(smpSurvey);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        // The scroll view wraps contentLayout so that a page with more questions than fit on
        // screen can scroll, with both scroll bars hidden.
        scrollView.addView(contentLayout);

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // RelativeLayout resolves these rules by id regardless of child order, so the footer added
        // after this view still bounds it; when no header or footer view was created, no sibling
        // carries that id.
        layoutParams.addRule(RelativeLayout.BELOW, ID_HEADER);
        layoutParams.addRule(RelativeLayout.ABOVE, ID_FOOTER);
        addView(scrollView, layoutParams);

        if (footer != null && !footer.equals("")) {
            footerView = new WebView(smpSurvey);
            footerView.setId(ID_FOOTER);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 2);
            addView(footerView, layoutParams);
        }

        // Runs after both WebViews may exist, since it loads content only into the non-null ones.
        setHeaderAndFooter();
    }

    public void onShow() {
        for (int i = 0, n = questions.size(); i < n; i++) {
            QuestionView nextQuestion = questions.get(i);
            nextQuestion.onShow();
            if (smpSurvey != null && smpSurvey.getThemes() != null) {
                ThemesUtil.checkThemesElements(nextQuestion,
                        smpSurvey.getThemes().getThemesElements());
            }
        }

        // A fling with velocity -1 moves the scroll view toward its top.
        scrollView.fling(-1);
        if (DEBUG) {
            scrollView.setBackgroundColor(ContextCompat.getColor(smpSurvey, R.color.lightRed));
        }
    }

    public void onFlip() {
        for (int i = 0, n = questions.size(); i < n; i++) {
            QuestionView nextQuestionView = questions.get(i);
            nextQuestionView.flipQuestion();
        }
    }

    /**
     * Adds to both the layout and the list so they stay in step; the new question appears below
     * the existing ones.
     */
    public void addQuestion(QuestionView layout) {
        contentLayout.addView(layout);
        questions.add(layout);
    }

    public void removeQuestion(QuestionView layout) {
        contentLayout.removeView(layout);
        questions.remove(layout);
    }

    public void clearQuestion() {
        contentLayout.removeAllViews();
        questions.clear();
    }

    public ArrayList<QuestionView> getQuestions() {
        return questions;
    }

    /**
     * Returns true only when every question reports itself skipped for the given direction; an
     * empty page counts as skipped.
     */
    public boolean isSkipped(boolean jumpForward) {
        for (int i = 0, n = questions.size(); i < n; i++) {
            QuestionView nextQuestionView = questions.get(i);
            if (!nextQuestionView.isSkipped(jumpForward)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the skip state of each question and always returns true.
     */
    public boolean unskipped() {
        for (int i = 0, n = questions.size(); i < n; i++) {
            QuestionView nextQuestionView = questions.get(i);
            nextQuestionView.unskipped();
        }
        return true;
    }

    /**
     * Stops at the first question whose check fails and returns false; questions before it have
     * already had their results saved and the rest are untouched. An empty page returns true.
     */
    public boolean checkResultSet() {
        for (int i = 0, n = questions.size(); i < n; i++) {
            QuestionView nextQuestionView = questions.get(i);
            if (!nextQuestionView.checkResultSet()) {
                return false;
            } else {
                if (nextQuestionView.checkResultSet()) {
                    nextQuestionView.saveResult(nextQuestionView.getRe());
                }
            }
        }

        return true;
    }

    /**
     * Returns the first question whose name matches, or null; questionName must not be null, since
     * equals is called on it.
     */
    public QuestionView getQuestionViewByName(String questionName) {

        for (int i = 0, n = questions.size(); i < n; i++) {

            QuestionView nextQuestionView = questions.get(i);

            if (questionName.equals(nextQuestionView.getQuestionName())) {

                return nextQuestionView;

            }

        }

        return null;

    }

    /**
     * Same lookup by id: the first match or null, with questionId required to be non-null.
     */
    public QuestionView getQuestionView(String questionId) {
        for (int i = 0, n = questions.size(); i < n; i++) {

            QuestionView nextQuestionView = questions.get(i);

            if (questionId.equals(nextQuestionView.getQuestionId())) {

                return nextQuestionView;

            }

        }

        return null;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Wraps the stored header and footer in center tags and loads them with the survey base URL so
     * relative resources resolve. Each call wraps again, so the constructor's single call fixes
     * the markup that later reloads use.
     */
    public void setHeaderAndFooter() {
        if (headerView != null) {
            header = "<center>" + header + "</center>";
            initHeader(header);
        }

        if (footerView != null) {
            footer = "<center>" + footer + "</center>";
            footerView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), footer, "text/html", "utf-8", null);
        }

        if (smpSurvey != null) {
            smpSurvey.getThemes();
        }
    }

    /**
     * Restyles the header or footer with a themes element's font family, size, colour and weight.
     * It returns early only when both texts are empty. When isHeader is true but there is no
     * header view, the styling goes to the footer if one exists.
     */
    public void initThemesHeaderOrFooter(boolean isHeader, ThemesElement themesElement) {
        if ((header == null || header.trim().equals(""))
                && (footer == null || footer.trim().equals(""))) {
            return;
        }

        String fontFamily = themesElement.getAttribute("fontFamily");
        String fontSize = themesElement.getAttribute("fontSize");
        String color = themesElement.getAttribute("color");
        String fontWeight = themesElement.getAttribute("fontWeight");

        StringBuffer sb = new StringBuffer();
        // fontSize must be an integer string or parseInt throws NumberFormatException; it is
        // scaled by 7.5, so "4" gives 4 * 1.5 * 5.0 = 30.0 and the size attribute "30".
        double themesSize = (Integer.parseInt(fontSize));
        themesSize = themesSize * 1.5 * 5.0;
        fontSize = "" + (int) themesSize;
        // The fontWeight attribute doubles as a style value: "italic" is written as font-style,
        // while any other value such as "bold" becomes font-weight.
        if (fontWeight.trim().equals("italic")) {
            sb.append("<div style=\"color: ");
            sb.append(color);
            sb.append(";font-style:");
            sb.append(fontWeight);
            sb.append(";\">");
            sb.append("<font style=\"font-family: ");
            sb.append(fontFamily);
            sb.append(";\" size=\"");
            sb.append(fontSize);
            sb.append("\">");
        } else {
            sb.append("<div style=\"color: ");
            sb.append(color);
            sb.append(";font-weight:");
            sb.append(fontWeight);
            sb.append(";\">");
            sb.append("<font style=\"font-family: ");
            sb.append(fontFamily);
            sb.append(";\" size=\"");
            sb.append(fontSize);
            sb.append("\">");
        }
        if (isHeader && headerView != null) {
            // Wraps the current header, which already holds the center tags, and stores the result
            // so later reloads keep the styling.
            header = sb.append(header).append("</font></div>").toString();
            initHeader(header);
        } else if (footerView != null) {
            footer = sb.append(footer).append("</font></div>").toString();
            footerView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), footer, "text/html", "utf-8", null);
        }
    }

    /**
     * Reloads both WebViews from the stored markup without wrapping it again, then forwards the
     * new configuration to each question.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (headerView != null) {
            initHeader(header);
        }

        if (footerView != null) {
            footerView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), footer, "text/html", "utf-8", null);
        }
        for (int i = 0, n = questions.size(); i < n; i++) {
            QuestionView nextQuestionView = questions.get(i);
            nextQuestionView.onConfigurationChanged(configuration);
        }
    }

    /**
     * Clears first, so passing the list returned by getQuestions leaves the page empty, because
     * that same list is emptied before the loop reads it.
     */
    public void replaceQuestions(ArrayList<QuestionView> questions) {
        clearQuestion();
        for (int i = 0; i < questions.size(); i++) {
            addQuestion(questions.get(i));
        }
    }

    public void unremoved() {
        for (int i = 0, n = questions.size(); i < n; i++) {
            QuestionView nextQuestionView = questions.get(i);
            nextQuestionView.unremoved();
        }
    }

    /**
     * True as soon as any question is of the loop type; false for an empty page.
     */
    public boolean isLoopIn() {
        for (int i = 0, n = questions.size(); i < n; i++) {
            QuestionView nextQuestionView = questions.get(i);
            if (nextQuestionView.getQuestionType() == SurveyValues.TYPE_LOOP) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires headerView to be non-null; every caller checks before calling.
     */
    private void initHeader(String src) {
        headerView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), src, "text/html", "utf-8", null);
    }
}
