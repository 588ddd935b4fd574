/*
 * Base class for one survey question panel, laid out vertically. The three-argument constructor
 * reads settings from the question's CONFIG list, creates WebViews for a warning line, the
 * question text and the instruction, and adds the last two through init. onShow loads or starts
 * the stored Result and runs checkEmbed to replace "[name]" placeholders inside label tags with
 * other questions' answers. It then hands off to the subclass's showQuestion. Subclasses supply
 * initQuestion, showQuestion and checkResultSet, and override the option, score and export hooks,
 * which return null or do nothing here. saveResult stores a Result through the SurveyDao and
 * exports its CSV and SPSS forms, and helper methods shuffle or rotate option lists while keeping
 * FIXED options in place.
 */
package com.lanvolia.android.smpv9.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.R;
import com.lanvolia.android.smpv9.SmpSurvey;
import com.lanvolia.android.smpv9.export.csv.Csv;
import com.lanvolia.android.smpv9.export.spss.Spss;
import com.lanvolia.android.smpv9.listener.JitterListener;
import com.lanvolia.android.smpv9.listener.ResultListener;
import com.lanvolia.android.smpv9.theme.ThemesElement;
import com.lanvolia.android.smpv9.theme.ThemesUtil;
import com.lanvolia.android.smpv9.ui.GridButton;
import com.lanvolia.android.smpv9.ui.ScoreBox;
import com.lanvolia.android.smpv9.ui.UiTool;
import com.lanvolia.android.smpv9.view.impl.Loop;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.Option;
import com.lanvolia.android.wrap.QuestionConfig;
import com.lanvolia.android.wrap.QuestionOption;
import com.lanvolia.android.wrap.SurveyValues;
import com.lanvolia.android.wrap.resultset.GlobalValue;
import com.lanvolia.android.wrap.resultset.Record;
import com.lanvolia.android.wrap.resultset.Records;
import com.lanvolia.android.wrap.resultset.Result;
import com.lanvolia.android.wrap.resultset.ResultSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * QuestionView
 */
public abstract class QuestionView extends LinearLayout {
    private boolean DEBUG = false;
    /**
     * NAME and VALUE are the keys inside each CONFIG entry: getParameterObj matches on NAME, and
     * getParameters, getParameterBoolean and getParameterInt read VALUE.
     */
    public static final String NAME = "NAME";
    public static final String VALUE = "VALUE";
    public static final String XML_OPTION_ID = "id";//option内的id
    /**
     * When the last colon-separated part of a multi-select embed's bracket parameter equals this
     * text, the placeholder becomes the number of selected options instead of their text.
     */
    private static final String ANSWER_NUMBER = "ANSWER_NUMBER";
    public static final String SCREENOUT = "screenOut";
    /**
     * An embed whose name equals this, ignoring case, reads a survey-wide GlobalValue from the
     * ResultSet instead of another question's answer.
     */
    private static final String VALUES = "VALUES";
    // loop选项标识
    public static final String LOOP_OPTION_ID = "LOOP_OPTION_ID";
    /**
     * Key of the list of name/value entries that every getParameter* helper and getConfigValue
     * scans.
     */
    public static final String CONFIG = "CONFIG";
    /**
     * Filled once by initConfigs in the constructor from the DATA_CONFIG entries;
     * getQuestionConfigs filters it by key.
     */
    private ArrayList<QuestionConfig> questionConfigs = new ArrayList<QuestionConfig>();

    protected ValueObject obj;

    /**
     * Cache built on the first getAllOptions call; once it is non-null it is returned as is, so
     * later changes in piped questions are not picked up.
     */
    private ArrayList<Option> allOptions;

    protected SmpSurvey smpSurvey;

    /**
     * init attaches these to textView and insView; they are removed before being added again so
     * repeated init calls do not stack listeners.
     */
    private JitterListener questionTextLayoutListener = new JitterListener();
    private JitterListener instLayoutListener = new JitterListener();

    /**
     * Raw question text as read in the constructor; embed and theme rewriting change html, not
     * this, so getDescription always returns the unprocessed text.
     */
    private String questionText = "";

    protected PageView page;

    /**
     * Only the IMAGE_WIDTH default is scaled by dp; the other size defaults stay at a raw 100.
     */
    protected int imgWidth = -1;
    protected int imgHeight = -1;
    protected int txtWidth = -1;
    protected int txtHeight = -1;

    // HeaderImage
    protected int imgHeaderWidth = -1;
    protected int imgHeaderHeight = -1;

    /**
     * Set by onShow and returned by getRe; getResult() reads the DAO again on each call and can
     * differ from this field.
     */
    public Result result = null;

    protected boolean isShowImageDesc = false;
    protected boolean isReversePiping = false;
    protected boolean isRandomize = false;
    protected boolean isSubRandomize = false;
    protected boolean isRandomRotate = false; //随机旋转属性
    /**
     * Set by skipped() and cleared by unskipped(), which also switch the view between GONE and
     * VISIBLE.
     */
    private boolean skipped;//是否跳过问题
    /**
     * Set by removed() and cleared by unremoved(); unlike skipped it does not change visibility,
     * but isSkipped still reports true while it is set.
     */
    private boolean isRemoved;
    // 面板字体属性
    protected String fontWeight = "";
    protected String fontFamily = "";
    protected String fontSize = "";
    protected String fontColor = "";
    /**
     * HTML shown in pointView; setPoint replaces it, and the warning style methods wrap it in
     * styled markup.
     */
    public String warnText = "";
    private ArrayList<ResultListener> listeners = new ArrayList<ResultListener>();
    /**
     * A single listener shared by every embed in this view; it re-runs checkEmbed when a source
     * question reports a new result.
     */
    private EmbedListener embedListener = new EmbedListener();
    /**
     * Stop theme wrapping from being applied twice to html or ins; checkEmbed resets them each
     * time it reloads fresh text.
     */
    private boolean themesQuestionTextOk = false;// 是否已经对文本加了样式
    private boolean themesInstructionOk = false;

    protected List<ValueObject> configs;

    /**
     * Pixels per density-independent pixel, computed in the constructor; for example 2 on a screen
     * with density 2.0.
     */
    protected int dp;

    protected boolean mandatory;

    public String questionId;

    public int questionType;

    protected String questionName;

    /**
     * Shows warnText; the warning style methods and setPoint load it.
     */
    public WebView pointView;

    private WebView textView;
    private WebView insView;
    /**
     * Current HTML loaded into textView and insView; checkEmbed rebuilds them from config, and
     * theme styling wraps them, so they can differ from questionText.
     */
    private String html;
    private String ins;
    /**
     * Read from QUESTION_LABEL; getQuestionLabel falls back to questionText when it is blank.
     */
    private String questionLabel;//问题文本<label>,无<label>标签时取questionText
    /**
     * When both dataBind and bindingData are non-blank, getAllOptions appends options read from
     * the database.
     */
    private String dataBind;
    private String bindingData;

    /**
     * Position value read from the SEQUENCE field.
     */
    private int sequence;

    /**
     * Set and read only through setLoopOption and getLoopOptionWrap.
     */
    private Option loopOption;

    /**
     * Stays 0 unless setLoopIndex is called.
     */
    private int loopIndex;

    /**
     * Layout-inflation constructors; they set none of the survey fields, web views or config,
     * which only the three-argument constructor fills.
     */
    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Suffix read back through getLoopExtName, which turns null into "".
     */
    private String loopExtName;

    /**
     * Created at the end of the main constructor; onTouchEvent passes each touch event to it.
     */
    private GestureDetector gestureDetector;

    /**
     * The order here matters: configs and the WebViews must exist before init adds and loads them,
     * and dp must be computed before IMAGE_WIDTH uses it as the default 100 * dp.
     */
    public QuestionView(final SmpSurvey smpSurvey, PageView page, ValueObject obj) {
        super(smpSurvey);
        Log.d("mdh", "QuestionView");
        this.obj = obj;
        this.smpSurvey = smpSurvey;
        this.page = page;
        configs = obj.getValueObjects(CONFIG);
        setOrientation(LinearLayout.VERTICAL);

        pointView = newWebView(smpSurvey);
        textView = newWebView(smpSurvey);
        insView = newWebView(smpSurvey);

        // Converts 1 dip to pixels for this display, so 16 * dp below gives a 16dp margin at any
        // density.
        dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());

        // 初始化问题配置
        initConfigs(obj);
        imgWidth = getParameterInt(obj,"IMAGE_WIDTH", 100 * dp);
        // For example, on a density 2.0 screen imgWidth defaults to 200 pixels while
        // imgHeaderWidth and imgHeight default to 100.
        imgHeaderWidth = getParameterInt(obj,"IMAGE_WIDTH_HEAD", 100);
        imgHeaderHeight = getParameterInt(obj,"IMAGE_HEIGHT_HEAD", 100);
        imgHeight = getParameterInt(obj,"IMAGE_HEIGHT", 100);
        txtWidth = getParameterInt(obj,"DESCRIPTION_WIDTH", 100);
        txtHeight = getParameterInt(obj,"DESCRIPTION_HEIGHT", 100);
        isShowImageDesc = getParameterBoolean(obj,"IS_SHOW_IMAGE_DESC");
        isReversePiping = getParameterBoolean(obj,"IS_REVERSE_PIPING");
        mandatory = getParameterBoolean(obj,"MANDATORY");
        isRandomize = getParameterBoolean(obj,"RANDOMIZE");
        isSubRandomize = getParameterBoolean(obj,"SUB_RANDOMIZE");
        isRandomRotate = getParameterBoolean(obj,"RANDOMROTATE");
        questionId = obj.getStringValue("ID");
        // Integer.parseInt throws NumberFormatException when TYPE is missing or not a whole
        // number, so every question object must carry a numeric TYPE.
        questionType = Integer.parseInt(obj.getStringValue("TYPE"));
        questionName = obj.getStringValue("QUESTION_NAME");
        // getParameter reads an entry's LONG_VALUE, while getParameters below reads its VALUE;
        // each gives null when the entry is absent.
        html = getParameter(obj,"QUESTION_TEXT");
        ins = getParameter(obj,"INSTRUCTION");
        questionLabel = getParameter(obj, "QUESTION_LABEL");
        dataBind = getParameters(obj,"DATA_BIND");
        bindingData = getParameters(obj,"BINDING_DATA");

        // Keeps the unprocessed text, because checkEmbed and theme styling later overwrite html.
        questionText = html;

        // Adds and loads the text and instruction views now, so they appear above anything the
        // subclass adds later.
        init();

        // SKIPPED and REMOVED stored on the question object are applied straight away; skipped()
        // also hides the view.
        if (obj.getBooleanValue("SKIPPED")) {
            skipped();
        }
        if (obj.getBooleanValue("REMOVED")) {
            removed();
        }
        sequence = obj.getIntValue("SEQUENCE");

        SampleGuest sampleGuest = new SampleGuest(smpSurvey);
        gestureDetector = new GestureDetector(this.getContext(), sampleGuest);

        // 添加面板间距
        if (SurveyValues.TYPE_VIDEO_SHOW != questionType) {
            setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        }
    }

    public ValueObject getObj() {
        return obj;
    }

    public void setObj(ValueObject obj) {
        this.obj = obj;
    }

    @Override
    public void onDetachedFromWindow() {
        // destroyWebViews does nothing in this class; a subclass override runs here before the
        // view is detached.
        destroyWebViews();
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        // Records the survey's origin index as the first back-navigation origin when none is
        // stored, where -1 means none.
        int initialBackOrigin = smpSurvey.getInitialBackOrigin();
        if (initialBackOrigin == -1) {
            initialBackOrigin = smpSurvey.getOriginIndex();
            smpSurvey.setInitialBackOrigin(initialBackOrigin);
        }
        int currentIndex = smpSurvey.getCurrentIndex();

        // At the very start of the survey, origin 0 and index 0, nothing is rebuilt.
        if (initialBackOrigin == 0 && currentIndex == 0) {
            return;
        }
        // Treated as navigating back when the stored origin is at or past the current index. For
        // example origin 5 and current 3 builds three fresh WebViews and runs init again. Origin 2
        // and current 4 instead clears the stored origin back to -1.
        boolean goneBack = initialBackOrigin >= currentIndex;
        if (goneBack) {
            Log.d("goneBack", "" + goneBack);
            pointView = newWebView(smpSurvey);
            textView = newWebView(smpSurvey);
            insView = newWebView(smpSurvey);
            init();
        } else {
            if (smpSurvey.getInitialBackOrigin() != -1) {
                smpSurvey.setInitialBackOrigin(-1);
            }
        }
    }

    /**
     * Every WebView in this class is made here, with the app cache capped at 10 MB.
     */
    private WebView newWebView(SmpSurvey smpSurvey) {
        WebView wv = new WebView(smpSurvey);
        wv.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        return wv;
    }


    public PageView getPage() {
        return page;
    }

    public void setPage(PageView page) {
        this.page = page;
    }

    /*
     * 获取CONFIG中的配置值
     */

    public String getConfigValue(String name) {
        // The first CONFIG entry whose NAME matches wins, and null comes back when none does. The
        // call reads getStringValue(NAME).equals(name), so every entry is expected to have a NAME;
        // getParameterObj compares the other way round.
        for (ValueObject preSetVo : configs) {
            if (preSetVo.getStringValue(NAME).equals(name)) {
                return preSetVo.getStringValue(VALUE);
            }
        }
        return null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only when the gesture detector takes the event, and then also hides the
        // soft keyboard for this window.
        if (gestureDetector.onTouchEvent(event)) {
            //关闭软键盘
            ((InputMethodManager) smpSurvey.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getWindowToken(), 0);
            return true;
        }
        return false;
    }


    public abstract void initQuestion();

    public abstract void showQuestion();

    public PageView getPageView() {
        return page;
    }

    /*
     * 取得图片，显示宽度
     *
     */

    public int getAnswerWidth() {
        // Width of the image area, from IMAGE_WIDTH or the 100 * dp default.
        return imgWidth;
    }

    public int getAnswerHeight() {
        return imgHeight;
    }

    public int getDescWidth() {
        return txtWidth;
    }

    public int getDescHeight() {
        return txtHeight;
    }

    public boolean isShowDesc() {
        return isShowImageDesc;
    }

    /**
     * questionTextView，和instructionView初期化
     * questionText和instruction取的不能为空字符串
     */

    public void init() {
        // Null or empty text leaves that WebView unattached, so a question without an instruction
        // gets no instruction view.
        if (html != null && !html.equals("")) {
            addView(textView);
            textView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), html, "text/html", "utf-8", null);

            // Remove before add, so calling init again, as onAttachedToWindow does, keeps one
            // listener per view.
            textView.removeOnLayoutChangeListener(questionTextLayoutListener);
            textView.addOnLayoutChangeListener(questionTextLayoutListener);
        }

        if (ins != null && !ins.equals("")) {
            addView(insView);
            insView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), ins, "text/html", "utf-8", null);

            insView.removeOnLayoutChangeListener(instLayoutListener);
            insView.addOnLayoutChangeListener(instLayoutListener);
        }
    }

    public int getSequence() {
        return sequence;
    }

    /*
     * 检查文本中的embed标签
     */
    private void checkEmbed() {
        // question text
        html = getParameter(obj,"QUESTION_TEXT");
        // Rebuilds html and ins from the raw config each time, not from the current fields, so
        // earlier substitutions and theme wrappers are dropped before placeholders are filled
        // again. A null return from checkEmbed, for an unknown question name, leaves that view's
        // old content as it was. Both theme flags are reset so ThemesUtil can style the new text
        // again.
        html = checkEmbed(html);
        if (html != null && !html.equals("")) {
            themesQuestionTextOk = false;
            textView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), html, "text/html", "utf-8", null);
        }
        // Instruction
        ins = getParameter(obj,"INSTRUCTION");
        ins = checkEmbed(ins);
        if (ins != null && !ins.equals("")) {
            themesInstructionOk = false;
            insView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), ins, "text/html", "utf-8", null);
        }
        // 主题，对文本进行处理
        if (smpSurvey.getThemes() != null) {
            ThemesUtil.checkThemesElements(this, smpSurvey.getThemes().getThemesElements());
        }

    }

    public String getLoopOptionId() {
        // Identifies which loop option this view was created for; checkLoopEmbed uses it to pick
        // the loop answer to insert.
        return obj.getStringValue(LOOP_OPTION_ID);
    }

    /**
     * 替换文本内容中的embed标签
     *
     * @param html
     * @return
     */
    public String checkEmbed(String html) {
        // Walks each label tag carrying an id, takes the id value as a question name and rewrites
        // the text after it by that question's type. For example, in <label id="Q1">[Q1]</label>
        // the id value is read from index 11 up to the quote at index 13, giving Q1. The default
        // branch then replaces "[Q1]" with Q1's selected options.
        String embedFlag;
        int index = 0;
        // The first search starts at 0; each later one starts just past the closing tag of the
        // label just handled.
        index = checkEmbedFlagIndex(html, index);
        while (index > -1) {
            // Skips the two letters of "id" so checkStartIndex begins at the following space,
            // quote or equals sign.
            index += 2;
            try {
                int idIndex = checkStartIndex(html, index);
                int idEndIndex = checkEndIndex(html, idIndex);
                String name = html.substring(idIndex, idEndIndex);
                String value = "";
                QuestionView view;
                if (VALUES.equalsIgnoreCase(name) == false) {
                    //非通用标签值的相关替换代码
                    view = smpSurvey.getQuestionViewByName(name);
                    if (view == null) {
                        // An unknown question name ends the whole method with null, which makes
                        // the private checkEmbed skip reloading that text.
                        return null;
                    }
                    int questionType = view.getQuestionType();
                    switch (questionType) {
                        // Replaces "[name]" through the closing bracket of the following "[...]"
                        // parameter with a score. TOTAL sums the first score of every record; any
                        // other key reads one record's first score. With no result or no matching
                        // record the score stays 0. For example, [Q2][x:TOTAL] with records
                        // scoring 3.0 and 4.0 becomes "7".
                        case SurveyValues.TYPE_SCORED:
                            Result result = view.getResult();
                            String head = createEmbedFlag(name);
                            int i = html.indexOf(head, idEndIndex);
                            int len = head.length();
                            int j = html.indexOf('[', i + len);
                            int z = html.indexOf(']', j);
                            double score = 0;
                            if (j > -1 && z > -1 && result != null) {
                                // The substring starts at the '[', so the key must follow a colon:
                                // "[x:TOTAL" gives TOTAL, but "[TOTAL" gives "[TOTAL", which
                                // matches neither TOTAL nor a likely record key.
                                String[] param = html.substring(j, z).split(":");
                                String strParam = param[param.length - 1];
                                Records records = result.getRecords();
                                if (records != null) {
                                    if ("TOTAL".equals(strParam.trim())) {
                                        int count = records.count();
                                        for (int k = 0; k < count; k++) {
                                            score += records.get(k).getDoubleScore(0);
                                        }
                                    } else {
                                        Record record = records.get(strParam);
                                        if (record != null) {
                                            score = record.getDoubleScore(0);
                                        }
                                    }
                                }
                            }
                            html = html.substring(0, i) + checkScoreText(score + "") + html.substring(z + 1);
                            break;
                        // Replaces "[name]" plus its "[...:key]" parameter with the text of the
                        // record stored under that key. Without records or that record, the text
                        // is left as it was.
                        case SurveyValues.TYPE_TEXT_ANSWER:
                            result = view.getResult();
                            head = createEmbedFlag(name);
                            i = html.indexOf(head, idEndIndex);
                            len = head.length();
                            j = html.indexOf('[', i + len);
                            z = html.indexOf(']', j);
                            if (j > -1 && z > -1 && result != null) {
                                String strParam = getSecondParam(html, z, j);
                                String strHead = html.substring(0, i);
                                String strTails = html.substring(z + 1);

                                Records records = result.getRecords();
                                if (records == null) {
                                    break;
                                }
                                Record record = records.get(strParam);
                                if (record == null) {
                                    break;
                                }
                                value = record.getText();
                                html = strHead + value + strTails;
                                index = i + value.length();
                            }
                            break;
                        // Loop placeholders are filled from this view's own loop option, not from
                        // the loop question's selected answers.
                        case SurveyValues.TYPE_LOOP:
                            html = checkLoopEmbed(html, (Loop) view, getLoopOptionId());
                            break;
                        // ANSWER_NUMBER yields the count of selected options, and otherwise their
                        // joined text. With nothing selected the placeholder is left and index
                        // jumps past the parameter's closing bracket.
                        case SurveyValues.TYPE_MULTI_SELECT:
                            embedFlag = createEmbedFlag(name);
                            i = html.indexOf(embedFlag, idEndIndex);
                            len = embedFlag.length();
                            j = html.indexOf('[', i + len);
                            z = html.indexOf(']', j);
                            if (j > -1 && z > -1) {
                                String strParam = getSecondParam(html, z, j);
                                String strHead = html.substring(0, i);
                                String strTails = html.substring(z + 1);
                                ArrayList<Option> selectedOptions2 = view.getSelectedOptions();
                                if (ANSWER_NUMBER.equals(strParam)) {
                                    value = "" + selectedOptions2.size();
                                } else if (selectedOptions2.size() > 0) {
                                    value = checkReplace(view, selectedOptions2);
                                } else {
                                    index = z;
                                    break;
                                }
                                html = strHead + value + strTails;
                                index = i + value.length();
                            }
                            break;
                        // Only "[name]" itself is replaced, with no bracket parameter; with no
                        // selection the placeholder stays in the text.
                        default:
                            embedFlag = createEmbedFlag(name);
                            int embedFlagIndex = html.indexOf(embedFlag, idEndIndex);
                            int afterFlagIndex = embedFlagIndex + embedFlag.length();
                            String head2 = html.substring(0, embedFlagIndex);
                            String tail = html.substring(afterFlagIndex);
                            ArrayList<Option> selectedOptions = view.getSelectedOptions();
                            if (selectedOptions.size() > 0) {
                                String replacedHtml = checkReplace(view, selectedOptions);
                                html = head2 + replacedHtml + tail;
                                index = embedFlagIndex + replacedHtml.length();
                            } else {
                                index = afterFlagIndex;
                            }
                            // Subscribes this view to the source question once per placeholder, so
                            // a later answer there re-runs this view's checkEmbed.
                            embedListener.checkListener(embedFlag, getPageView(), view);
                    }

                } else {
                    //通用标签值的相关替换代码：获取问卷通用变量值
                    ResultSet resultSet = smpSurvey.getResultSet();
                    String head = createEmbedFlag(name);
                    int i = html.indexOf(head, idEndIndex);
                    int len = head.length();
                    int j = html.indexOf('[', i + len);
                    int z = html.indexOf(']', j);
                    String score = "0";
                    if (j > -1 && z > -1) {
                        String strParam = getSecondParam(html, z, j);
                        GlobalValue globalValue = resultSet.getGlobalValue(strParam);
                        if (globalValue != null) {
                            score = "" + globalValue.getValue();
                        } else {
                            configError().show();
                        }
                    }
                    html = html.substring(0, i) + checkScoreText(score) + html.substring(z + 1);
                }
            } catch (Throwable ignored) {
                // 标签格式不完整时跳过
            }
            // 8 is the length of "</label>". When no closing tag remains the offset becomes 7, and
            // checkEmbedFlagIndex then returns -1, which ends the loop.
            index = checkEmbedFlagIndex(html, checkEndLabelIndex(html, index) + 8);
        }
        return html;
    }

    /**
     * 取得利用冒号分开的参数列表的最后一个参数
     *
     * @param html
     * @param z
     * @param j
     * @return
     */
    private String getSecondParam(String html, int z, int j) {
        // The range runs from the '[' up to but not including ']', so "[a:b:c" gives c, and text
        // with no colon comes back whole, '[' included.
        String tails = html.substring(j, z);
        String[] param = tails.split(":");
        return param[param.length - 1];
    }

    protected int checkEmbedFlagIndex(String html, int idEndIndex) {
        // A null text is swapped for a single space, which holds no label, so the method returns
        // -1.
        if (html == null) html = " ";

        // Looks for the lowercase tag, then the uppercase one; mixed case such as <Label is not
        // found.
        int preIndex = html.indexOf("<label", idEndIndex);
        if (preIndex < 0) {
            preIndex = html.indexOf("<LABEL", idEndIndex);
        }
        int leftLabel = checkEndLabelIndex(html, idEndIndex);
        if (preIndex < 0) return -1;
        int index = html.indexOf("id", preIndex);
        if (index < 0) {
            index = html.indexOf("ID", preIndex);
        }
        // An "id" past the next closing label tag, counted from the start position, is not taken,
        // so only a label still open at that point counts.
        if (index > leftLabel) {
            return -1;
        }
        return index;
    }

    private int checkEndLabelIndex(String html, int idEndIndex) {
        // Gives the lowercase closing tag if present, else the uppercase one, else -1.
        int leftLabel = html.indexOf("</label>", idEndIndex);
        if (leftLabel < 0) {
            leftLabel = html.indexOf("</LABEL>", idEndIndex);
        }
        return leftLabel;
    }

    private int checkStartIndex(String html, int index) {
        // Skips spaces, quotes and equals signs, so from the '=' in ="Q1" it stops at Q. Running
        // off the end makes charAt throw StringIndexOutOfBoundsException, which checkEmbed's catch
        // absorbs.
        char tmp = html.charAt(index);
        while (tmp == ' ' || tmp == '"' || tmp == '=') {
            if (index >= html.length())
                break;
            tmp = html.charAt(++index);
        }
        return index;
    }

    private int checkEndIndex(String html, int index) {
        // Returns the exclusive end of the id value, the first space, quote or '>' at or after
        // index.
        char tmp = html.charAt(index);
        while (tmp != ' ' && tmp != '"' && tmp != '>') {
            if (index >= html.length())
                break;
            tmp = html.charAt(++index);
        }
        return index;
    }

    /**
     * 替换循环问题的embed标签
     *
     * @param html
     * @return
     */

    private String checkLoopEmbed(String html, Loop view, String optionId) {
        // Replaces each "[loopName]" after a labelled id with the loop option rendered through its
        // question panel. The text comes back unchanged when the option id is unknown, and as soon
        // as no further placeholder is found.
        QuestionOption loopOption = view.getQuestionOption(optionId);
        if (loopOption == null) return html;
        if (html == null) return html;
        QuestionView panel = loopOption.getQuestionPanel();
        Option option = loopOption.getOption();
        int index = 0;
        index = checkEmbedFlagIndex(html, index);
        while (index > -1) {
            try {
                String head = createEmbedFlag(view.getQuestionName());
                int i = html.indexOf(head, index);
                if (i < 0) {
                    return html;
                }
                int len = head.length();
                String left = html.substring(0, i);
                int right = i + len;
                String tail = html.substring(right);
                String replHtml = checkReplace(panel, option);

                html = left + replHtml + tail;
                index = i + replHtml.length();
            } catch (Throwable ignored) {
            }
            index = checkEmbedFlagIndex(html, checkEndLabelIndex(html, index) + 8);
        }
        return html;
    }

    /**
     * Joins the selected options with ",&nbsp;", and other-write-in options show the text typed
     * into their record. Gives "" when the view has no result.
     */
    public String checkReplace(QuestionView view, ArrayList<Option> selectedOptions) {
        // A write-in option's text is read from the record under its id, so every selected
        // write-in option needs a matching record; other options go through the single-option
        // checkReplace.
        Result result = view.getResult();
        StringBuilder buffer = new StringBuilder("");
        if (result != null) {
            Records records = result.getRecords();
            for (int i = 0, size = selectedOptions.size(); i < size; i++) {
                Option opt = selectedOptions.get(i);
                if (opt.isOtherWriteIn()) {
                    buffer.append(records.get(opt.getId()).getText());
                } else {
                    buffer.append(checkReplace(view, opt));
                }
                if (i + 1 < size) {
                    buffer.append(",&nbsp;");
                }
            }
        }
        return buffer.toString();
    }

    public String checkReplace(QuestionView view, Option option) {
        // For non-text options the table wrapper is never blank, so the fallbacks below apply only
        // to text options. For example, a text option with embed "" and input null falls through
        // to its text, say "Yes", and "" comes back only when all three are null.
        String replHtml = null;
        if (option.isText() == false) {
            replHtml = "<table style=\"display:inline\">" + option.getEmbedHtml(view) + "</table>";
        }
        if (isNullString(replHtml)) {
            replHtml = option.getEmbed();
        }
        if (isNullString(replHtml)) {
            replHtml = option.getInput();
        }
        if (isNullString(replHtml)) {
            replHtml = option.getText();
        }
        return replHtml != null ? replHtml : "";
    }

    private boolean isNullString(String str) {
        // Also treats the literal four-letter text null as empty, so it falls through to the next
        // fallback.
        return str == null || "".equals(str.trim()) || str.equals("null");
    }




    protected void initOptions(ArrayList<ValueObject> resultList) {
        // Always clears the caller's list first; if the PIPING question is not found, the list is
        // left empty.
        resultList.clear();
        String pipeQuestionId = getParameters(obj,"PIPING");
        QuestionView pipeView = smpSurvey.getQuestionView(pipeQuestionId, false);
        if (pipeView != null) {
            // Reverse piping carries over the options the source question did not select;
            // otherwise its selected ones.
            if (isReversePiping) {
                ArrayList<Option> unselectedOptions = pipeView.getUnselectedOptions();
                getPipeOptions(pipeView, unselectedOptions, resultList);
            } else {
                ArrayList<Option> selectedOptions = pipeView.getSelectedOptions();
                getPipeOptions(pipeView, selectedOptions, resultList);
            }
        }
    }

    public void getPipeOptions(QuestionView pipeView, ArrayList<Option> selectedOptions,
                               ArrayList<ValueObject> resultList) {
        // The base getSelectedOptions and getUnselectedOptions return null, so piping from a view
        // that does not override them adds nothing.
        if (selectedOptions == null)
            return;

        Result result = pipeView.getResult();
        Records records = null;
        if (result != null) {
            records = result.getRecords();
        }

        for (int i = 0; i < selectedOptions.size(); i++) {
            Option opt = selectedOptions.get(i);
            // A write-in option is cloned, and the clone, not the source option, is given the
            // answer text typed in the source question.
            if (opt.isOtherWriteIn()) {
                opt = opt.pipeClone();
                if (records != null) {
                    Record record = records.get(opt.getId());
                    if (record != null) {
                        opt.setText(record.getText());
                    }
                }
            }
            resultList.add(opt.toValueObject());
        }
    }

    /**
     * @param obj
     * @param name
     * @return
     */
    public static String getParameter(ValueObject obj, String name) {
        // Text settings such as QUESTION_TEXT keep their content under LONG_VALUE, not VALUE.
        ValueObject temp = getParameterObj(obj,name);
        String ret = null;
        if (temp != null)
            ret = temp.getStringValue("LONG_VALUE");
        return ret;
    }

    public static String getParameters(ValueObject obj, String name) {
        ValueObject temp = getParameterObj(obj,name);
        String ret = null;
        if (temp != null)
            ret = temp.getStringValue(VALUE);
        return ret;
    }

    /**
     * An absent entry reads as false, so flags such as MANDATORY are off unless configured.
     */
    public static boolean getParameterBoolean(ValueObject obj, String name) {
        ValueObject temp = getParameterObj(obj,name);
        boolean ret = false;
        if (temp != null)
            ret = temp.getBooleanValue(VALUE);
        return ret;
    }

    /**
     * 取得整型参数
     *
     * @param value 当取不到整数时使用的整数
     */
    public static int getParameterInt(ValueObject obj, String name, int value) {
        // The default covers both an absent entry and, through getIntValue's second argument, an
        // entry whose VALUE cannot be read as an int.
        ValueObject temp = getParameterObj(obj,name);
        int ret = value;
        if (temp != null)
            ret = temp.getIntValue(VALUE, value);
        return ret;
    }

    public static ValueObject getParameterObj(ValueObject obj, String name) {
        // Reads the CONFIG list from the object passed in, not from the configs field. The first
        // entry whose NAME equals name is returned, or null; name itself must not be null.
        ArrayList<ValueObject> tempList = obj.getValueObjects(CONFIG);

        for (int i = 0, size = tempList.size(); i < size; i++) {
            ValueObject temp = tempList.get(i);
            if (!name.equals(temp.getStringValue(NAME)))
                continue;
            return temp;
        }
        return null;
    }

    /**
     * 根据编号取得存储结果的对象
     *
     * @return
     */

    public Result getResult() {
        // Asks the DAO each time; onShow copies the answer into the result field.
        return smpSurvey.getSurveyDao().getResult(questionId);
    }

    public int getQuestionType() {
        return questionType;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getBindingData() {
        // These getters read the config on each call; the dataBind and bindingData fields are read
        // only once, in the constructor.
        return getParameters(obj,"BINDING_DATA");
    }

    public String getBindingQues() {
        return getParameters(obj,"BINDING_QUESTION");
    }

    public String getDataBind() {
        return getParameters(obj,"DATA_BIND");
    }

    public String getoptionBind() {
        return getParameters(obj,"OPTION_BIND");
    }


    public String getButton() {
        return getParameters(obj, SurveyValues.DROP_DOWN_LIST);
    }

    /**
     * 获得配置的整型值，没有返回-1
     */
    public int getConfigInt(String name) {
        // Unlike getParameterInt, no fallback is passed to getIntValue; an absent entry gives -1.
        ValueObject temp = getParameterObj(obj,name);
        int ret = -1;
        if (temp != null)
            ret = temp.getIntValue(VALUE);
        return ret;
    }

    /**
     * 初始化
     */

    public void onInit() {
        // Lets callers initialise any question type without knowing the subclass.
        initQuestion();
    }


    /**
     * 显示
     */

    public void onShow() {
        // The stored result is read, so a page shown again keeps its answers (a resumed answer's
        // set is loaded first); without one a new Result starts timing now. Type 37 always
        // restarts its begin time.
        if (smpSurvey.getAnswerId() != null) {
            // The return value is not used; the call comes before getResult so the DAO reads from
            // the resumed answer.
            smpSurvey.getResultSet(smpSurvey.getSurveyId(), smpSurvey.getAnswerId());
            result = getResult();
        } else {
            result = getResult();
        }

        if (result == null) {
            // The new Result lives only in the field; nothing here stores it, and saveResult is
            // the step that does.
            result = new Result(questionId, questionType);
            result.setBeginTime(UiTool.format(new Date()));
        } else if (result.getBeginTime() == null || "".equals(result.getBeginTime())) {
            result.setBeginTime(UiTool.format(new Date()));
        } else {
            if (result.getQuestionType() == SurveyValues.TYPE_TIME_STAMP) {
                result.setBeginTime(UiTool.format(new Date()));
            }
        }
        // Placeholders are filled before showQuestion so the subclass works with the current text;
        // checkEmbed also reloads both WebViews.
        checkEmbed();
        showQuestion();
    }

    public abstract boolean checkResultSet();

    /**
     * 完成
     */

    public void complete() {
    }

    public void removed() {
        // Only sets the flag; the view stays visible and export data is not cleared.
        isRemoved = true;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void unremoved() {
        isRemoved = false;
    }

    public boolean skipped() {
        // Runs only once per skipped state: hides the view and calls the clearCsvAndSpss hook. It
        // always returns true.
        if (!skipped) {
            skipped = true;
            setVisibility(View.GONE);
            clearCsvAndSpss();
        }
        return true;
    }

    /**
     * 是否为Gate Grid类型
     *
     * @return
     */
    public static boolean isGateGridType(int questionType) {
        // True only for the single- and double-sided grid types.
        if (questionType == SurveyValues.TYPE_GRID
                || questionType == SurveyValues.TYPE_GRID_DOUBLE_SIDED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean unskipped() {
        // Shows the view again but does not restore anything clearCsvAndSpss removed.
        if (skipped) {
            skipped = false;
            setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * 返回该问题是否跳过
     *
     * @return
     */

    public boolean isSkipped(boolean all) {
        // The all argument is not used; a removed question counts as skipped whatever its skipped
        // flag says.
        if (isRemoved()) return true;
        return skipped;
    }

    public final boolean getSkipped() {
        // The bare skipped flag, without the removed check isSkipped applies; final, so subclasses
        // cannot change it.
        return skipped;
    }

    /**
     * 添加问题嵌入监听器
     */
    public void addResultListener(ResultListener listener) {
        // Duplicates are kept; EmbedListener.checkListener avoids registering itself twice for the
        // same placeholder.
        listeners.add(listener);
    }

    /**
     * 调用监听器
     */
    public void callResultListener() {
        // Listeners run in the order added; anything one throws is swallowed so the rest still
        // run.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            ResultListener listener = listeners.get(i);
            try {
                listener.response(this);
            } catch (Throwable t) {
            }
        }
    }

    public ArrayList<Option> getAllOptions() {
        // The list is built once: all options of the SELECT_QUESTION_ID question, then all options
        // of the PIPING question, then this question's own OPTION entries, then database-bound
        // values. A failure while reading OPTION entries is swallowed, keeping what was added
        // before it.
        if (allOptions != null) {
            return allOptions;
        }
        allOptions = new ArrayList<Option>();

        String questionId = getParameters(obj,"SELECT_QUESTION_ID");
        pipingOptions(allOptions, questionId);

        String pipeQuestionId = getParameters(obj,"PIPING");
        pipingOptions(allOptions, pipeQuestionId);
        try {
            ArrayList<ValueObject> temps = obj.getValueObjects("OPTION");
            for (int i = 0, size = temps.size(); i < size; i++) {
                Option opt = new Option(temps.get(i));
                allOptions.add(opt);
            }
        } catch (Throwable t) {
        }
        // 数据绑定：从数据库取得绑定的选项
        if (!isNull(dataBind) && !isNull(bindingData)) {
            allOptions.addAll(getBindOptions());
        }
        return allOptions;
    }

    private ArrayList<Option> getBindOptions() {
        // Each value from the database becomes a text option whose id and text are both that
        // value, with number -1.
        ArrayList<Option> bindOptions = new ArrayList<Option>();
        SurveyDao surveyDao = smpSurvey.getSurveyDao();
        String[] values = surveyDao.searchList(bindingData, dataBind, null);
        for (String value : values) {
            Option option = new Option();
            option.setText(value);
            option.setId(value);
            option.setNumber(-1);
            option.setType("text");
            bindOptions.add(option);
        }
        return bindOptions;
    }

    public static boolean isNull(String str) {
        // Blank counts as null: null, "" and whitespace-only text all return true.
        return str == null || "".equals(str.trim());
    }

    private void pipingOptions(ArrayList<Option> opts, String id) {
        // A blank id or an unknown question adds nothing; otherwise that question's whole option
        // list is appended.
        if (id == null || "".equals(id.trim()))
            return;
        QuestionView view = smpSurvey.getQuestionView(id, false);
        if (view != null) {
            ArrayList<Option> pipingOptions = view.getAllOptions();
            opts.addAll(pipingOptions);
        }
    }

    protected String createEmbedFlag(String id){
        // Wraps a question name in square brackets, so Q1 becomes [Q1].
        return "["+id+"]";
    }
    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getQuestionName() {
        return this.questionName;
    }

    public boolean isLogicType() {
        // True for gate, loop, compute, time stamp and report questions.
        int type = getQuestionType();
        return type == SurveyValues.TYPE_GATE
                || type == SurveyValues.TYPE_LOOP
                || type == SurveyValues.TYPE_COMPUTE
                || type == SurveyValues.TYPE_TIME_STAMP
                || type == SurveyValues.TYPE_REPORT;
    }



    public ArrayList<Option> getUnselectedOptions() {
        // Base hooks for subclasses; the option ones return null here, and the piping and embed
        // code reads them from other views.
        return null;
    }

    public ArrayList<Option> getSelectedOptions() {
        return null;
    }

    /**
     * exportData needs both of these non-null, so with the base versions nothing is exported for
     * this view.
     */
    public Spss getSpss() throws Exception {
        return null;
    }

    public Csv getCsv() throws Exception {
        return null;
    }

    public ValueObject getQuestionObj() {
        return obj;
    }

    // 问题文本和指导语  添加style
    public void setQuestionTextAndInstStyle(boolean q_text,ThemesElement themesElement) {
        // q_text picks the question text or the instruction; a set flag means that text is already
        // styled and returns at once. With a theme element, the text is wrapped in a div and a
        // font tag. The font size is scaled by integer division, size / 3 * 5: "14" gives 14 / 3 =
        // 4, then 20. A size that is not a whole number is used as is. Without a theme element the
        // text is only reloaded and marked done.
        if (q_text){
            if (themesQuestionTextOk)return;
        }else {
            if (themesInstructionOk)return;
        }

        try {
            if (themesElement != null) {
                if ((html != null && !html.trim().equals(""))
                        || (ins != null && !ins.trim().equals(""))) {
                    String fontFamily = themesElement.getAttribute("fontFamily");
                    String fontSize = themesElement.getAttribute("fontSize");
                    String fontSize2 = "";
                    try {
                        fontSize2 = Integer.parseInt(fontSize) / 3 * 5 + "";
                    } catch (Throwable t) {
                        fontSize2 = fontSize;
                    }
                    String color = themesElement.getAttribute("color");
                    String fontWeight = themesElement.getAttribute("fontWeight");

                    StringBuffer buffer = new StringBuffer();
                    // The value "italic" goes into font-style; any other value goes into
                    // font-weight.
                    if (fontWeight.trim().equals("italic")) {
                        buffer.append("<div style=\"color: ").append(color).append(";").
                                append("font-style:").append(fontWeight).append(";").
                                append("\"><font style=\"font-family: ").append(fontFamily).append(";").
                                append("\" size=\"").append(fontSize2).append("\">");
                    } else {
                        buffer.append("<div style=\"color: ").append(color).append(";").
                                append("font-weight:").append(fontWeight).append(";").
                                append("\"><font style=\"font-family: ").append(fontFamily).append(";").
                                append("\" size=\"").append(fontSize2).append("\">");
                    }
                    if (q_text){
                        html = buffer.append(html).append("</font></div>").toString();
                        textView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), html, "text/html", "utf-8", null);

                        themesQuestionTextOk = true;
                    }else {
                        ins = buffer.append(ins).append("</font></div>").toString();
                        insView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), ins, "text/html", "utf-8", null);

                        themesInstructionOk = true;
                    }

                }
            } else {
                //用默认值
                if (q_text){
                    if (html != null && !html.equals("")) {
                        textView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), html, "text/html", "utf-8", null);
                    }
                    themesQuestionTextOk = true;
                }else {
                    if (ins != null && !ins.equals("")) {
                        insView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), ins, "text/html", "utf-8", null);
                    }
                    themesInstructionOk = true;
                }
            }
        }catch (RuntimeException e){
            Log.e("SMP", e.toString());
        }

    }

    /**
     * 问题答案区域的外观
     */
    public void setAnswerAreaStyle(ThemesElement themesElement) {
        // Stores styling for subclasses to apply to the answer area; the size is multiplied by 7.5
        // and truncated, so "4" becomes "30", and text that is not a whole number is kept
        // unscaled. A null element leaves the fields as they were.
        try {
            if (themesElement != null) {
                fontWeight = themesElement.getAttribute("fontWeight");
                fontFamily = themesElement.getAttribute("fontFamily");
                fontSize = themesElement.getAttribute("fontSize");
                String size = "";
                try {
                    size = (int) (Integer.parseInt(fontSize) * 1.5 * 5.0) + "";
                } catch (Throwable t) {
                    size = fontSize;
                }
                fontSize = size;
                fontColor = themesElement.getAttribute("color");
            }

        } catch (RuntimeException e) {
            Log.e("SMP", e.toString());
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        // 重新加载问题文本和指导语
        if (html != null && !html.equals("")) {
            textView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), html, "text/html", "utf-8", null);
        }

        if (ins != null && !ins.equals("")) {
            insView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), ins, "text/html", "utf-8", null);
        }
    }

    /**
     * 创建随机数列表
     */
    public ArrayList<ValueObject> createRandomize(ArrayList<ValueObject> options) {
        // createRandoms gives 1-based positions, hence i - 1. For example, with four options where
        // the second is FIXED, the fixed list is [2]. A shuffle of 3,2,4,1 fills the free slots as
        // [3,2,4,1], so the output is options 3, 2, 4, 1, and the fixed one stays second.
        ArrayList<ValueObject> tempOption = new ArrayList<ValueObject>();
        int[] piList = createRandoms(options.size(), getFixedList(options));
        for (int i : piList) {
            tempOption.add(options.get(i - 1));
        }
        return tempOption;
    }


    /**
     * 创建随机数列表
     */
    public ArrayList<Option> createRandomizeForOptions(ArrayList<Option> options) {
        // Same as createRandomize, with FIXED read through each Option's toValueObject.
        ArrayList<Option> tempOption = new ArrayList<Option>();
        int[] piList = createRandoms(options.size(), getFixedListForOptions(options));
        for (int i : piList) {
            tempOption.add(options.get(i - 1));
        }
        return tempOption;
    }

    public Result getResult(String questionId) {
        // DAO lookup for any question id, not only this one.
        return smpSurvey.getSurveyDao().getResult(questionId);
    }

    protected class RandomList {
        /**
         * list holds 1-based positions built by one of the two constructors.
         */
        protected List<Integer> list;

        /**
         * 构造函数
         *
         * @param maxNumber 数目
         */
        protected RandomList(int maxNumber) {
            // 保存随机结果
            list = new ArrayList<Integer>(maxNumber);
            // Draws without replacement from 1..maxNumber, using a new Random for each draw, so
            // list ends as a random order of every number once.
            List<Integer> numberList = new ArrayList<Integer>(maxNumber);
            for (int i = 1; i <= maxNumber; i++) {
                numberList.add(i);
            }
            for (int i = maxNumber; i > 0; i--) {
                int r = new Random().nextInt(i);
                list.add(numberList.get(r));
                numberList.remove(r);
            }
        }

        /**
         * 构造函数：按顺序左移一位
         *
         * @param maxNumber 数目
         */
        protected RandomList(int maxNumber, boolean rotate) {
            // Gives 1..maxNumber shifted left by one, so 4 gives [2,3,4,1]; the rotate argument
            // only picks this constructor. numberList.get(0) requires maxNumber to be at least 1.
            list = new ArrayList<Integer>(maxNumber);
            List<Integer> numberList = new ArrayList<Integer>(maxNumber);
            for (int i = 1; i <= maxNumber; i++) {
                numberList.add(i);
            }
            for (int i = 1; i < numberList.size(); i++) {
                list.add(numberList.get(i));
            }
            list.add(numberList.get(0));
        }

    }

    /**
     * 创建随机数列表
     */
    protected int[] createRandoms(int maxNumber, List<Integer> fixedList) {
        // Fixed positions are written first and keep their own number, and the zeros left are
        // filled from a shuffled list with those numbers removed. Entries of fixedList must lie in
        // 1..maxNumber. removeAll removes by value, so the free slots receive exactly the unfixed
        // numbers.
        int[] temp = new int[maxNumber];

        for (int i = 0; i < fixedList.size(); i++) {
            temp[fixedList.get(i) - 1] = fixedList.get(i);
        }

        List<Integer> lt = new RandomList(maxNumber).list;

        //取得剔除锁定项目的项目列表
        lt.removeAll(fixedList);
        //设置随机数列（随机选择锁定的项目）
        for (int i = 0; i < maxNumber; i++) {
            if (temp[i] == 0) {
                temp[i] = lt.get(0);
                lt.remove(0);
            }

        }
        return temp;
    }

    /**
     * 创建随机数列表
     */
    protected void createRotateRandom(List<ValueObject> tempOption) {

        // Rotates the list in place to start just after a random index r, keeping FIXED options at
        // their original positions. Non-fixed items at or before r are appended at the end. Their
        // old slots are then removed from the highest down so indices stay valid. For example,
        // A,B,C,D with r = 1 becomes C,D,A,B. When r is the last index, or no non-fixed item lies
        // at or before it, the list is left unchanged.
        int random = new Random().nextInt(tempOption.size());
        HashMap<String, Integer> rangeMap = new HashMap<String, Integer>();
        List<Integer> judgeList = new ArrayList<Integer>();///需要判断的列表
        int rangeIndex = -1;
        for (int i = 0, size = tempOption.size(); i < size; i++) {
            ValueObject option = tempOption.get(i);
            // rangeMap records the original index of every option that is not moved, keyed by ID;
            // fixed options later use it to move back into place.
            if (i > random || random == tempOption.size() - 1) {
                rangeMap.put(option.getStringValue("ID"), i);
            } else if (!option.getBooleanValue("FIXED")) {
                tempOption.add(tempOption.get(i));
                judgeList.add(i);
                if (rangeIndex == -1) {
                    rangeIndex = i;
                }
            } else {
                rangeMap.put(option.getStringValue("ID"), i);
            }
        }

        if (judgeList.size() == 0) {
            return;
        }

        // Deletes the original copies of the appended items, last index first.
        for (int i = tempOption.size() - 1; i > rangeIndex; i--) {
            tempOption.remove(judgeList.get(judgeList.size() - 1).intValue());
            judgeList.remove(judgeList.size() - 1);
            if (judgeList.size() == 0) {
                break;
            }
        }
        // Moves each fixed option forward one swap at a time until it reaches its original index.
        // For example, A,B,C,D with B fixed and r = 1 becomes B,C,D,A after the removal. B is then
        // swapped forward from index 0 to its original index 1, giving C,B,D,A.
        for (int i = tempOption.size() - 1; i >= rangeIndex; i--) {
            ValueObject option = tempOption.get(i);
            if (option.getBooleanValue("FIXED")) {
                String key = option.getStringValue("ID");
                int rangeEndIndex = rangeMap.get(key);
                int cp = i;
                while (cp < rangeEndIndex) {
                    ValueObject option2 = tempOption.get(cp + 1);
                    tempOption.remove(cp + 1);
                    tempOption.add(cp + 1, tempOption.get(cp));
                    tempOption.remove(cp);
                    tempOption.add(cp, option2);
                    cp++;
                }
            }
        }
    }

    /**
     * 创建随机数列表
     */
    protected int[] createRandoms2(int maxNumber, List<Integer> fixedList) {
        // Same steps as createRandoms: fixed positions keep their numbers and the rest are filled
        // from a shuffled list.
        int[] temp = new int[maxNumber];

        for (int i = 0; i < fixedList.size(); i++) {
            temp[fixedList.get(i) - 1] = fixedList.get(i);


        }

        List<Integer> lt = new RandomList(maxNumber).list;

        //取得剔除锁定项目的项目列表
        lt.removeAll(fixedList);
        //设置随机数列（随机选择锁定的项目）
        for (int i = 0; i < maxNumber; i++) {
            if (temp[i] == 0) {
                temp[i] = lt.get(0);
                lt.remove(0);
            }

        }
        return temp;
    }


    public List<Integer> getFixedList(List<ValueObject> tempOption) {
        // 1-based positions of the FIXED entries; FIXED on the first and fourth options gives
        // [1,4].
        List<Integer> fixedList = new ArrayList<Integer>();
        for (int i = 0; i < tempOption.size(); i++) {
            ValueObject tempOptionThis = tempOption.get(i);
            if (tempOptionThis.getBooleanValue("FIXED")) {
                fixedList.add(i + 1);
            }
        }

        return fixedList;
    }

    public List<Integer> getFixedListForOptions(List<Option> tempOption) {
        List<Integer> fixedList = new ArrayList<Integer>();
        for (int i = 0; i < tempOption.size(); i++) {
            ValueObject tempOptionThis = tempOption.get(i).toValueObject();
            if (tempOptionThis.getBooleanValue("FIXED")) {
                fixedList.add(i + 1);
            }
        }

        return fixedList;
    }


    /**
     * 结果小数点后全部为0的情况下只显示整数部分
     *
     * @param str
     * @return
     */
    private String checkScoreText(String str) {
        // Drops a fractional part that reads as zero, so "7.0" becomes "7", while "7.5" and "7"
        // come back unchanged.
        int iIndex = str.lastIndexOf(".");
        if (iIndex < 0) {
            return str;
        }
        int i = 0;
        try {
            i = Integer.parseInt(str.substring(iIndex + 1));
        } catch (Throwable ignored) {
        }
        if (i == 0) {
            return str.substring(0, iIndex);
        } else {
            return str;
        }
    }


    /**
     * Base hook returning null; score-box question types return their boxes.
     */
    public ArrayList<ScoreBox> getBoxs() {

        return null;
    }

    public Option getOption(String optionID) {
        // First option in getAllOptions whose id equals optionID; null for a null id or no match.
        // Each option is expected to have a non-null id.
        Option temp = null;

        if (optionID != null) {
            ArrayList<Option> tempList = getAllOptions();
            for (int i = 0; i < tempList.size(); i++) {
                temp = tempList.get(i);
                if (temp.getId().equals(optionID)) {

                    return temp;
                }
            }

        }
        return null;
    }

    public boolean getOptionStatus(String id) {
        return false;
    }

    public LinearLayout getOptionWidget(String id) {
        return null;
    }

    /**
     * 静态问题 counter 等出来结果
     *
     * @return ArrayList
     */
    public ArrayList<ArrayList<GridButton>> getAllBtnList() {
        return null;
    }

    /**
     * 取得满足条件的所有config
     *
     * @param name
     * @return
     */
    public ArrayList<QuestionConfig> getQuestionConfigs(String name) {
        // Builds a new list on each call, empty when no config matches.
        ArrayList<QuestionConfig> resultList = new ArrayList<QuestionConfig>();
        for (int index = 0, size = questionConfigs.size(); index < size; index++) {
            QuestionConfig questionConfig = questionConfigs.get(index);
            if (questionConfig.checkKey(name)) {
                resultList.add(questionConfig);
            }
        }
        return resultList;
    }

    /**
     * 将vo改成questionConfig
     */
    private void initConfigs(ValueObject vo) {
        // Runs once from the constructor, so questionConfigs reflects only the DATA_CONFIG entries
        // present at construction.
        ArrayList<ValueObject> temps = vo.getValueObjects(QuestionConfig.DATA_CONFIG);
        for (int i = 0, size = temps.size(); i < size; i++) {
            ValueObject temp = temps.get(i);
            QuestionConfig questionConfig = new QuestionConfig(temp);
            questionConfigs.add(questionConfig);
        }
    }

    protected ArrayList<ValueObject> initSubQuestion(ArrayList<ValueObject> options) {
        // A digit from 0 to 9; even digits, five out of ten, make the reversal happen when
        // SUB_RANDOMREVERSE is on.
        int random = (int) (Math.random() * 10);
        boolean needSubRandomReverse = getParameterBoolean(obj,"SUB_RANDOMREVERSE");
        ArrayList<ValueObject> tempOption = new ArrayList<ValueObject>();
        String pipeQuestionId = getParameters(obj,"SUBPIPING");
        QuestionView pipeView = smpSurvey.getQuestionView(pipeQuestionId, false);
        if (pipeView != null) {
            // The selected options of the SUBPIPING question are appended to the caller's own
            // list, which is changed in place.
            getPipeOptions(pipeView, pipeView.getSelectedOptions(), options);
        }

        if (needSubRandomReverse && random % 2 == 0) {
            for (int i = options.size() - 1; i > -1; i--) {
                tempOption.add(options.get(i));
            }
        } else {
            // Without reversal the same list object passed in is returned, not a copy.
            tempOption = options;
        }
        return tempOption;
    }

    /**
     * Empty hook called the first time skipped() hides the view.
     */
    public void clearCsvAndSpss() {

    }

    /**
     * 根据主题文件重写警告问题样式
     */
    public void setWarningStyle(ThemesElement themesElement) {

        // Uses the same size / 3 * 5 scaling as the question text, so "12" gives "20". A blank
        // size becomes 20 and a blank color red before warnText is wrapped and shown; a null
        // element gets the default style instead.
        String fontSize2 = "";
        try {
            if (themesElement != null&&!"".equals(themesElement)) {
                String fontFamily = themesElement.getAttribute("fontFamily");
                String fontSize = themesElement.getAttribute("fontSize");
                fontSize2 = fontSize;
                try {
                    fontSize2 = Integer.parseInt(fontSize) / 3 * 5 + "";
                } catch (Throwable t) {
                    fontSize2 = fontSize;
                }
                String color = themesElement.getAttribute("color");
                String fontWeight = themesElement.getAttribute("fontWeight");
                if (fontSize2 == null || "".equals(fontSize2)) {
                    fontSize2 = "20";
                }
                if (color == null || "".equals(color)) {
                    color = "#FF0000";
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append("<div style=\"color: ").append(color).append(";").
                        append("font-weight:").append(fontWeight).append(";").
                        append("\"><font style=\"font-family: ").append(fontFamily).append(";").
                        append("\" size=\"").append(fontSize2).append("\">");
                buffer.append(warnText).append("</font></div>");
                pointView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), buffer.toString(), "text/html", "utf-8", null);
            } else if (themesElement == null) {
                //补充默认值
                setDefaultWarningStyle();
            }
        } catch (RuntimeException e) {
            Log.e("SMP", "QuestionView.setWarningStyle:" + e.getMessage());
        }
    }

    /**
     * 警告信息使用的样式
     */
    public void setDefaultWarningStyle() {
        // Red text at HTML font size 5 with no family or weight; theme settings are not applied
        // here.
        String color = "#FF0000";
        String fontFamily = "";
        int fontSize = 5;  //html中的字号
        String fontWeight = "";
        StringBuffer buffer = new StringBuffer();
        buffer.append("<div style=\"color: ").append(color).append(";").
                append("font-weight:").append(fontWeight).append(";").
                append("\"><font style=\"font-family: ").append(fontFamily).append(";").
                append("\" size=\"").append(fontSize).append("\">");
        buffer.append(warnText).append("</font></div>");
        pointView.loadDataWithBaseURL(smpSurvey.getSurveyBaseUrl(), buffer.toString(), "text/html", "utf-8", null);
    }
    public void setPoint(String point) {
        // Always uses the default style. An empty point also blanks the WebView, with clearView
        // below API 18 and about:blank otherwise.
        warnText = point;
        if ("".equals(point)) {
        	setDefaultWarningStyle();
        	if (Build.VERSION.SDK_INT < 18)
                pointView.clearView();
            else
                pointView.loadUrl("about:blank");
        } else {
        	setDefaultWarningStyle();
        }
    }

    public AlertDialog.Builder configError() {
        // Only builds the dialog, and callers must call show(); the OK button only closes it. The
        // message puts questionName between the errorHead and errorEnd strings.
        return new AlertDialog.Builder(getContext()).
                setMessage(getResources().getString(R.string.errorHead) + questionName + getResources().getString(R.string.errorEnd)).
                setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    public void saveResult(Result result) {
        // Saves first, so the DAO holds the result before its export rows are built.
        smpSurvey.getSurveyDao().saveResult(result);
        exportData(result);
    }

    /**
     * 输出数据
     */
    protected void exportData(Result result) {
        // Does nothing when the result has no records. Csv and Spss come from the view the survey
        // has registered for this question id. Both must be non-null and the CSV data values
        // non-empty before the JSON row is passed on with the attempt time. Any exception is
        // logged and nothing is exported.
        if (result.getRecords() == null) {
            return;
        }
        HashMap<String, String> metarow = new HashMap<String, String>();
        QuestionView questionView = smpSurvey.getQuestionView(this.questionId);
        JSONObject jsonObject = new JSONObject();

        try {
            Csv csv = questionView.getCsv();
            Spss spss = questionView.getSpss();
            if (csv != null && spss != null) {
                csv.setResultWrap(result);
                spss.setResultWrap(result);
                String dataValues = csv.toDataValues();
                if (dataValues != null && dataValues.length() > 0) {
                    jsonObject.put("CSV_DATAVALUES", dataValues);
                    jsonObject.put("CSV_DATALABELS", csv.toDataLabels());
                    Log.d("mdh", "csv_datalabels: " + csv.toDataLabels());
                    jsonObject.put("SPSS_SPSSVALUES", spss.toSpssValues());
                    metarow.put(this.questionId, jsonObject.toString());
                    smpSurvey.exportData(metarow,smpSurvey.getResultSet().getAttemptTime());
                }
            }
        } catch (Exception e) {//若CSV和SPSS抛异常，则不存，
            Log.e("SMP", e.getMessage());
        }
    }

    public Result getRe() {
        // The Result set by onShow; it does not read the DAO the way getResult() does.
        return result;
    }

    /**
     * 返回用于spss导出的问题标签
     */
    public String getSpssQuestionLabel() {
        // May be null or blank; getQuestionLabel applies the fallback.
        return questionLabel;
    }

    /**
     * 导出时候使用的扩展名，用于加强循环时候的标记
     */
    public void setLoopExtName(String ext) {
        loopExtName = ext;
    }

    /**
     * 取得导出时候使用的扩展名
     *
     * @return
     */
    public String getLoopExtName() {
        // Never null: an unset suffix reads as "".
        return loopExtName == null ? "" : loopExtName;
    }

    /**
     * 返回循环的序号：如果不是循环下的问题返回0
     *
     * @return
     */
    public int getLoopIndex() {
        return loopIndex;
    }

    /**
     * 设置循环的序号
     */
    public void setLoopIndex(int index) {
        this.loopIndex = index;
    }

    public Option getLoopOptionWrap() {
        return loopOption;
    }

    public void setLoopOption(Option loopOption) {
        this.loopOption = loopOption;
    }

    /**
     * 返回用于spss导出的文本
     */
    public String getQuestionLabel() {
        // A blank or missing QUESTION_LABEL falls back to the unprocessed question text.
        return questionLabel == null || questionLabel.trim().equals("") ? getDescription() : questionLabel;
    }

    public String getDescription() {
        return questionText;
    }

    public SmpSurvey getSmpSurvey() {
        return this.smpSurvey;
    }

    public boolean isScoredType(int type) {
        // Checks the type passed in, not this question's own type.
        return type == SurveyValues.TYPE_SHOP
                || type == SurveyValues.TYPE_SLIDE
                || type == SurveyValues.TYPE_VISUAL_SCALE
                || type == SurveyValues.TYPE_SCORED
                || type == SurveyValues.TYPE_RANKING;
    }


    protected void clearExportData() {
        // Hands the current attempt time and this question id to the DAO to update the export data
        // kept for the question.
        SurveyDao surveyDao = smpSurvey.getSurveyDao();
        surveyDao.updateSkipExport(smpSurvey.getResultSet().getAttemptTime(), surveyDao, questionId);
    }

    /**
     * One per QuestionView; embeds maps a placeholder such as "[Q1]" to the question that supplies
     * it.
     */
    private class EmbedListener implements ResultListener {
        private HashMap<String, QuestionView> embeds = new HashMap<String, QuestionView>();

        public EmbedListener() {

        }

        /**
         * Re-runs the outer view's private checkEmbed, which reloads its text from config and
         * fills placeholders again.
         */
        @Override
        public void response(QuestionView view) {
            //调用回调函数
            checkEmbed();
        }

        public void checkListener(String head, PageView pageView, QuestionView view) {
            // Registers only once per placeholder, and only when the source question is on the
            // same PageView.
            if (embeds.get(head) == null && pageView.getQuestionView(view.getQuestionId()) != null) {
                embeds.put(head, view);
                view.addResultListener(this);
            }
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void flipQuestion(){

    }


    /**
     * Empty here; onDetachedFromWindow calls it before the view is detached.
     */
    public void destroyWebViews() {}

}
