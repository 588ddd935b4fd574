/*
 * Shows the locally stored surveys in a searchable list and lets the user fetch new surveys by
 * download code, change the stored uid, or open a survey's detail screen. Background work is
 * started through Schedule; its progress comes back as Message objects via call(), which the
 * nested MessageHandler turns into loader animations, list reloads or a confirm-redownload dialog.
 * The list always shows the adapter's own filtered copy, rebuilt from the surveys field (loaded
 * from SurveyDao) whenever the search text changes or a reload happens. The shared buttonClicked
 * flag lets only one of the settings dialog and the download dialog open at a time, and each
 * dialog exit path clears it.
 */
package com.lanvolia.android.smpv9;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.security.ProviderInstaller;
import com.lanvolia.android.procexecute.data.ValueObject;
import com.lanvolia.android.smpv9.config.SmpConfig;
import com.lanvolia.android.smpv9.schedule.Schedule;
import com.lanvolia.android.smpv9.ui.EditSearch;
import com.lanvolia.android.smpv9.util.StyleUtil;
import com.lanvolia.android.smpv9.util.SurveyUtil;
import com.lanvolia.android.smpv9.util.Util;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.SurveyLite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.SSLContext;

/**
 * Activity that keeps the last created instance in a static field so that code outside the
 * activity, including its own message handler, can reach it through getInstance().
 */
public class SmpSurveyList extends AppCompatActivity implements com.lanvolia.android.smpv9.MessageHandler {

    private RecyclerView surveyListView;
    private MyAdapter adapter;
    /**
     * Full list as last read from surveyDao; the adapter keeps a separate filtered list and
     * rebuilds it from this one on every search or reload.
     */
    private ArrayList<SurveyLite> surveys;
    private RecyclerView.LayoutManager listManager;

    /**
     * True from the moment the search bar starts opening until 250 ms after closeSearchBar starts,
     * so a second open cannot begin while the close animation is still running.
     */
    private boolean searchActive = false;
    private Dialog dlDialog;
    private FrameLayout defaultToolbar;
    private FrameLayout searchToolbar;
    private FrameLayout listOverlay;

    private Toolbar toolbar;
    private TextView dummyFocus;

    private SurveyDao surveyDao;
    private EditSearch txtSearch;
    private EditSearch dlCode;
    private ProgressBar loader;
    private TranslateAnimation loaderIn;
    private TranslateAnimation loaderOut;
    private TranslateAnimation toolbarOut;
    private MessageHandler mHandler;
    /**
     * Set when the slide-in animation starts and cleared when the slide-out ends, so repeated
     * showLoader(true) calls do not restart the slide-in.
     */
    private boolean loaderActive;
    private String downloadCode;
    private String captureSurveyId;
    private ImageView settingsIcon;
    /**
     * Shared guard for the settings and download dialogs; set when either opens and cleared by
     * every path that closes them, so a double tap cannot stack two dialogs.
     */
    private boolean buttonClicked;
    private String averageTimeText;
    private String commenceText;
    /**
     * Holds the most recently created activity; messages and list clicks use it as their context
     * through getInstance().
     */
    private static SmpSurveyList thisActivity;
    private LinearLayout commenceView;
    private LinearLayout completeView;
    private LinearLayout timeView;
    private LinearLayout titleView;
    private ImageView logo;

    private SmpConfig conf;
    /**
     * Returns whichever activity last ran onCreate, or null before the first one.
     */
    public static SmpSurveyList getInstance()
    {
        return thisActivity;
    }
    /**
     * Loads the survey list before the views are built because initList hands that list to the
     * adapter, and creates mHandler before Schedule.start so that progress messages can be
     * dispatched. The initial list and adapter must exist before initSearchBar's text watcher can
     * fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SMP", "SmpSurveyList.onCreate");
        thisActivity = this;
        conf = SmpConfig.getConfig(this);
        surveyDao = new SurveyDao(this);

        surveys = surveyDao.list();

        setContentView(R.layout.surveylist);
        initToolbar();
        initLoader();
        initSearchBar();
        initList();
        mHandler = new MessageHandler(this);
        initDebugTap();
        if(conf == null) conf = SmpConfig.getConfig(this);
        // Every launch resets the server to the built-in default on the in-memory config without
        // calling save, so a server given by the launching intent below wins for this run.
        conf.setSmpServer(getResources().getString(R.string.defaultUrl));

        Schedule.start(this);
        // When started with extras, a non-empty SMP_SERVER is stored and saved, and the survey id
        // is downloaded at once as the code "SURVEY_ID:<id>"; with an empty or missing server the
        // id is only remembered.
        if(this.getIntent().getExtras() != null)
        {
            captureSurveyId = this.getIntent().getExtras().getString("SURVEY_ID");
            String server = this.getIntent().getExtras().getString("SMP_SERVER");
            if(server != null && !server.equals(""))
            {
                if(conf == null) conf = SmpConfig.getConfig(this);
                conf.setSmpServer(server);
                conf.save();
                searchDownloadCode("SURVEY_ID:" + captureSurveyId);
            }
        }
        // Installs the Google Play services security provider when needed and then builds a
        // TLSv1.2 context and engine; any failure is only printed, so the activity keeps running
        // either way.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Attaches a vertical linear layout and an adapter over the surveys list; setHasFixedSize
     * tells RecyclerView that content changes never alter the list view's own size.
     */
    private void initList()
    {
        surveyListView = findViewById(R.id.surveyListView);
        surveyListView.setHasFixedSize(true);
        listManager = new LinearLayoutManager(this);
        surveyListView.setLayoutManager(listManager);
        MyAdapter adapter = new MyAdapter(surveys);
        surveyListView.setAdapter(adapter);
        surveyListView.setVerticalScrollBarEnabled(true);
        // Reapplies the edge-effect colour whenever the scroll state changes.
        surveyListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                StyleUtil.themeRecyclerView(getApplicationContext(),recyclerView, ContextCompat.getColor(getApplicationContext(),R.color.colorEdgeEffect));
            }
        });
        listOverlay = this.findViewById(R.id.listOverlay);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        logo = findViewById(R.id.toolbar_logo);
        RelativeLayout actionSettings = findViewById(R.id.settingsButton);
        settingsIcon = findViewById(R.id.settingsIcon);

        ImageButton searchButton = findViewById(R.id.searchButton);
        ImageButton downloadButton = findViewById(R.id.downloadButton);
        
        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(searchActive) return;
                openSearchBar();
                searchActive = true;
            }
        });
        actionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonClicked) return;
                // Rotates the gear a further 90 degrees from where it stands (for example 0 to
                // 90); the settings dialog's dismiss listener turns it back by 90.
                float startX = settingsIcon.getRotation() + 90f;

                settingsIcon.animate().rotation(startX).setInterpolator(new DecelerateInterpolator()).setDuration(150);
                buttonClicked = true;
                createSettingDialog();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                checkDownloadPermissions();
            }
        });
        // Colours the status bar only on Lollipop and later, where Window.setStatusBarColor
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.primaryDark));
        }
    }
    private void initDebugTap() {
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Slides the loader in only if it is not already active; hiding always starts the slide-out,
     * even when the loader is already hidden.
     */
    private void showLoader(boolean show)
    {
        if(show)
        {
            if(!loaderActive)
            {
                loader.startAnimation(loaderIn);

            }
        }else{
            loader.startAnimation(loaderOut);
        }
    }
    /**
     * Entry point for background code: the loader change and the optional list reload must touch
     * views, so both are posted to the UI thread.
     */
    public void showLoaderOnUiThread(final boolean show, final boolean updateList)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoader(show);
                if(updateList)
                {
                    notifySurveyListChanged();
                }
            }
        });

    }

    /**
     * Both animations move the bar 200 px on the vertical axis, in from -200 to 0 with an
     * overshoot and out from 0 to -200 with an anticipate; setFillAfter keeps the bar at the end
     * position after each animation finishes.
     */
    private void initLoader()
    {
        loaderIn = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -200,
                Animation.ABSOLUTE, 0);
        loaderIn.setDuration(500);
        loaderIn.setInterpolator(new OvershootInterpolator());
        loaderIn.setFillAfter(true);
        loaderIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                loader.setVisibility(View.VISIBLE);
                loaderActive = true;
            }
            public void onAnimationEnd(Animation animation) {

            }
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The slide-out listener hides the view and clears loaderActive only when the animation
        // ends, so a show(true) during the slide-out is ignored.
        loaderOut = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -200);
        loaderOut.setDuration(500);
        loaderOut.setInterpolator(new AnticipateInterpolator());
        loaderOut.setFillAfter(true);
        loaderOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {


            }
            public void onAnimationEnd(Animation animation) {
                loader.setVisibility(View.INVISIBLE);
                loaderActive = false;
            }
            public void onAnimationRepeat(Animation animation) {


            }
        });
        // The loader starts hidden and inactive; the first showLoader(true) makes it visible when
        // its slide-in begins.
        loader = findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark), PorterDuff.Mode.SRC_IN);
        loader.setVisibility(View.INVISIBLE);
        loaderActive = false;
    }

    /**
     * Builds the download-code dialog once; doCreateDownloadDialog keeps it in dlDialog and reuses
     * it. Every way out (download, cancel, touch outside, back key, IME Go) clears the code field
     * and resets buttonClicked.
     */
    private Dialog createDownloadDialog()
    {
        LayoutInflater factory = LayoutInflater.from(this);
        final View codeView = factory.inflate(R.layout.smpdownloadcode, null);
        this.dlCode = codeView.findViewById(R.id.downloadCode);
        // AllCaps upper-cases text as it is typed, so typing abc12 puts ABC12 in the field and
        // that is the code sent.
        dlCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        final Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.downloadTip)
                .setView(codeView)

                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the keyboard, empties the field so the reused dialog opens blank
                        // next time, then starts the download.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(dlCode.getWindowToken(), 0);
                        String text =dlCode.getText().toString();
                        dlCode.setText("");
                        searchDownloadCode(text);

                        buttonClicked = false;
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlCode.setText("");
                        // Cancelling rather than dismissing makes the cancel listener below run,
                        // so the keyboard is also hidden on this path.
                        dlDialog.cancel();
                        buttonClicked = false;
                    }
                }).setOnCancelListener(new Dialog.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Waits 150 ms before moving focus to the hidden dummy view and hiding the
                        // keyboard from there, so this runs after the dialog has gone.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(dummyFocus == null){
                                    dummyFocus = findViewById(R.id.dummyFocus);
                                }
                                dummyFocus.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(dummyFocus.getWindowToken(),0);
                            }
                        },150);
                        dlCode.setText("");
                        buttonClicked = false;
                    }
                })
                .create();

        // A touch outside cancels, which routes through the same cancel listener as the Cancel
        // button.
        dialog.setCanceledOnTouchOutside(true);

        // The back key arrives here through EditSearch's IME hook while the keyboard is up, so the
        // dialog is cancelled instead of the key only closing the keyboard.
        dlCode.setKeyImeChangeListener(new EditSearch.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dlCode.setText("");
                    dialog.cancel();
                    buttonClicked = false;
                }
            }
        });
        dlCode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Go action does the same as the Download button, then uses the
                // same delayed focus move to hide the keyboard; other actions return false and are
                // left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_GO)
                {
                    String text =dlCode.getText().toString();
                    dlCode.setText("");
                    searchDownloadCode(text);
                    buttonClicked = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dummyFocus == null) {
                                dummyFocus = findViewById(R.id.dummyFocus);
                            }
                            dummyFocus.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(dummyFocus.getWindowToken(),0);
                        }
                    },150);
                    handled = true;
                }
                return handled;
            }
        });
        // Starts with no focused field; the keyboard is brought up separately by
        // doCreateDownloadDialog.
        dlCode.clearFocus();

        return dialog;
    }

    /**
     * Wires the search field: the back key and the back arrow close the bar, the Search action
     * only hides the keyboard, and each text change refilters the list at once.
     */
    private void initSearchBar()
    {
        searchToolbar = findViewById(R.id.searchToolbar);
        txtSearch = searchToolbar.findViewById(R.id.txtSearch);

        txtSearch.setKeyImeChangeListener(new EditSearch.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    closeSearchBar();
                }
            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(),0);
                    if(dummyFocus == null)
                        dummyFocus = findViewById(R.id.dummyFocus);
                    dummyFocus.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence string, int start, int before, int count) {
                // With text present the grey overlay is removed so the filtered rows can be
                // tapped; clearing the text restores the full list and the overlay, which closes
                // the bar when tapped.
                if(string.length() > 0){
                    listOverlay.setVisibility(View.GONE);
                    ((SmpSurveyList.MyAdapter)surveyListView.getAdapter()).filter(string.toString(),surveys);
                }
                else{
                    ((SmpSurveyList.MyAdapter)surveyListView.getAdapter()).filter(null,surveys);
                    listOverlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });
        ImageButton back = searchToolbar.findViewById(R.id.searchBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchBar();
            }
        });
    }

    /**
     * Runs four 150 ms animations at once: the default toolbar fades out, the toolbar goes from
     * primary to white, the status bar from primaryDark to statusGrey, and the list overlay from
     * transparent to greyOverlay. Looks up defaultToolbar on first use, which closeSearchBar also
     * relies on.
     */
    private void openSearchBar()
    {
        if(defaultToolbar == null){
            defaultToolbar = toolbar.findViewById(R.id.defaultToolbar);
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(150);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        defaultToolbar.startAnimation(alphaAnimation);

        int from = ContextCompat.getColor(this,R.color.primary);
        int to   = ContextCompat.getColor(this,R.color.white);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),from,to);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                toolbar.setBackgroundColor((Integer)animator.getAnimatedValue());
            }
        });
        colorAnimation.setDuration(150);
        colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        colorAnimation.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int fromStatus = ContextCompat.getColor(this,R.color.primaryDark);
            int toStatus   = ContextCompat.getColor(this,R.color.statusGrey);
            ValueAnimator colorAnimationStatus = ValueAnimator.ofObject(new ArgbEvaluator(),fromStatus,toStatus);
            colorAnimationStatus.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                    }
                }
            });
            colorAnimationStatus.setDuration(150);
            colorAnimationStatus.setInterpolator(new AccelerateDecelerateInterpolator());
            colorAnimationStatus.start();
        }
        // After the fade, swaps the toolbars, reloads surveys so filtering starts from fresh data,
        // focuses the field and forces the keyboard up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                defaultToolbar.setVisibility(View.GONE);
                searchToolbar.setVisibility(View.VISIBLE);
                Animation open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideinleft);
                searchToolbar.startAnimation(open);
                txtSearch.requestFocus();
                // Replaces the surveys field with a fresh read before any text is typed; filter()
                // clears the adapter's list before copying from this one, so the two must stay
                // separate objects.
                surveys = surveyDao.list();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtSearch, InputMethodManager.SHOW_FORCED);
            }
        },150);

        int from2 = ContextCompat.getColor(this,R.color.transparent);
        int to2   = ContextCompat.getColor(this,R.color.greyOverlay);
        ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(),from2,to2);
        colorAnimation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                listOverlay.setBackgroundColor((Integer)animator.getAnimatedValue());
            }
        });
        colorAnimation2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                listOverlay.setVisibility(View.VISIBLE);
                listOverlay.setClickable(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                listOverlay.setVisibility(View.INVISIBLE);
                listOverlay.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        colorAnimation2.setDuration(150);
        colorAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());

        colorAnimation2.start();
        // While open, tapping the dimmed list closes the search instead of opening a survey.
        listOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchBar();
            }
        });

    }

    /**
     * Restores the full list and hides the keyboard first, then reverses openSearchBar over 250 ms
     * with accelerating animations. It uses defaultToolbar, which is only looked up in
     * openSearchBar, so it must not run before the bar has been opened once.
     */
    public void closeSearchBar()
    {

        ((SmpSurveyList.MyAdapter)surveyListView.getAdapter()).filter(null,surveys);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(),0);
        if(dummyFocus == null){
            dummyFocus = findViewById(R.id.dummyFocus);
        }
        dummyFocus.requestFocus();

        Animation closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideoutleft);
        searchToolbar.startAnimation(closeAnim);

        int from = ContextCompat.getColor(getApplicationContext(),R.color.white);
        int to   = ContextCompat.getColor(getApplicationContext(),R.color.primary);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),from,to);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                toolbar.setBackgroundColor((Integer)animator.getAnimatedValue());
            }
        });
        colorAnimation.setDuration(250);
        colorAnimation.setInterpolator(new AccelerateInterpolator());
        colorAnimation.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int fromStatus = ContextCompat.getColor(getApplicationContext(),R.color.statusGrey);
            int toStatus   = ContextCompat.getColor(getApplicationContext(),R.color.primaryDark);

            ValueAnimator colorAnimationStatus = ValueAnimator.ofObject(new ArgbEvaluator(),fromStatus,toStatus);
            colorAnimationStatus.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
                    }
                }
            });
            colorAnimationStatus.setDuration(250);
            colorAnimationStatus.setInterpolator(new AccelerateInterpolator());
            colorAnimationStatus.start();
        }

        // After 250 ms, swaps back to the default toolbar, empties the field (its watcher
        // refilters with an empty string, which shows everything), fades the toolbar in and only
        // then clears searchActive.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchToolbar.setVisibility(View.GONE);
                defaultToolbar.setVisibility(View.VISIBLE);
                txtSearch.setText("");
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(250);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                defaultToolbar.startAnimation(alphaAnimation);
                searchActive = false;
            }
        },250);

        int from2 = ContextCompat.getColor(this,R.color.whiteOverlay);
        int to2   = ContextCompat.getColor(this,R.color.transparent);
        ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(),from2,to2);
        colorAnimation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                listOverlay.setBackgroundColor((Integer)animator.getAnimatedValue());
            }
        });
        // The overlay becomes invisible and unclickable only when its fade ends; a cancelled fade
        // leaves it visible and clickable.
        colorAnimation2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                listOverlay.setVisibility(View.INVISIBLE);
                listOverlay.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                listOverlay.setVisibility(View.VISIBLE);
                listOverlay.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        colorAnimation2.setDuration(250);
        colorAnimation2.setInterpolator(new AccelerateInterpolator());
        colorAnimation2.start();
        // Removes the close-on-tap listener set by openSearchBar so the overlay no longer closes
        // the search.
        listOverlay.setOnClickListener(null);
    }

    /**
     * Shows the current uid for editing and a build stamp; Save writes the uid to the config and
     * persists it, Cancel only closes.
     */
    private void createSettingDialog()
    {
        LayoutInflater factory = LayoutInflater.from(this);
        final View codeView = factory.inflate(R.layout.settingdialog, null);
        final EditText uidText = codeView.findViewById(R.id.uidtext);

        DateFormat df = new DateFormat();
        // Formats a fixed millisecond timestamp in the yyyy.MM.dd pattern for the build label, not
        // the current time.
        CharSequence sdf = df.format("yyyy.MM.dd", new Date(1567684695454L));
        TextView version = codeView.findViewById(R.id.buildVersion);
        version.setText(sdf);

        final LinearLayout dummyFocus = codeView.findViewById(R.id.dummyFocus);
        uidText.setText(conf.getUid());
        final AlertDialog confirmCreate = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.setting))
                .setView(codeView)
                .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uid = uidText.getText().toString();
                        if(conf == null) conf = SmpConfig.getConfig(SmpSurveyList.this);
                        conf.setUid(uid);
                        conf.save();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),null)
                .create();

        dummyFocus.requestFocus();
        // Dismiss fires for Save, Cancel and a cancel alike, so the gear is turned back 90 degrees
        // and buttonClicked released on every exit.
        confirmCreate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                buttonClicked = false;
                float finishX = settingsIcon.getRotation() - 90f;
                settingsIcon.animate().rotation(finishX).setInterpolator(new DecelerateInterpolator());
            }
        });
        confirmCreate.show();
    }

    @Override
    public void onStart() {
        Log.d("SMP", "SmpSurveyList.onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.d("SMP", "SmpSurveyList.onRestart");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.d("SMP", "SmpSurveyList.onPause");
        // Lets the DAO release its resources while the screen is not in the foreground; onResume
        // reopens it.
        surveyDao.onRecycle();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("SMP", "SmpSurveyList.onResume");
        // The DAO is reopened before the list is reloaded below, since notifySurveyListChanged
        // reads from it.
        surveyDao.open( this );
        super.onResume();
        // Reloads after returning from another screen, keeping the current search text as filter.
        notifySurveyListChanged();
    }


    @Override
    protected void onStop() {
        Log.d("SMP", "SmpSurveyList.onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("SMP", "SmpSurveyList.onDestroy");
        super.onDestroy();
    }
    /**
     * Asks Schedule to download the code with false as second argument, the value used for a first
     * request, and slides the loader in right away.
     */
    private void searchDownloadCode(String code)
    {
        Schedule.downloadSurvey(code,false);
        showLoader(true);
    }

    /**
     * Asks for storage permissions only when write access is missing; otherwise opens the download
     * dialog directly.
     */
    private void checkDownloadPermissions(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The answer comes back in onRequestPermissionsResult with
            // Util.PERMISSION_REQUEST_FILESYSTEM as request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS},
                    Util.PERMISSION_REQUEST_FILESYSTEM);
        } else {
            doCreateDownloadDialog();
        }
    }
    /**
     * Returns early while another dialog owns buttonClicked.
     */
    private void doCreateDownloadDialog(){
        if(buttonClicked) return;
        buttonClicked = true;
        // Builds the dialog on first use and reuses the same instance afterwards.
        if(dlDialog == null)
            dlDialog = createDownloadDialog();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard first and shows the dialog 100 ms later.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dlDialog.show();
            }
        },100);
    }
    /**
     * Only the first result, the write permission, decides: granted opens the download dialog,
     * otherwise a toast is shown; an empty result array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Util.PERMISSION_REQUEST_FILESYSTEM) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doCreateDownloadDialog();
            } else {
                Toast.makeText(this,getString(R.string.fileSystemPermissionDenied) ,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the VALUE string of the first PARAMETER child whose KEY equals key, or null when no
     * child matches.
     */
    public static String getParameter(ValueObject vo, String key)
    {
        ValueObject param = getParameterObj(vo, key);
        return null != param ? param.getStringValue("VALUE"): null;
    }
    /**
     * Linear scan of vo's PARAMETER children returning the first one whose KEY equals key, or
     * null; key must be non-null because equals is called on it.
     */
    public static ValueObject getParameterObj(ValueObject vo, String key)
    {
        ArrayList<ValueObject> params = vo.getValueObjects("PARAMETER");
        int num = params.size();
        for( int i=0; i<num; ++i )
        {
            ValueObject param = params.get(i);
            if(key.equals(param.getStringValue("KEY")))
            {
                return param;
            }
        }
        return null;
    }

    /**
     * Entry point of the MessageHandler interface; passing the message to mHandler defers its
     * handling to the looper mHandler was created on, the one onCreate ran on.
     */
    @Override
    public void call(Message msg) {
        mHandler.sendMessage(msg);
    }
    /**
     * Holds the activity only weakly, so a queued message does not keep it in memory; once the
     * referenced activity is collected, messages are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<SmpSurveyList> mActivity;
        public MessageHandler(SmpSurveyList activity) {
            mActivity = new WeakReference<SmpSurveyList>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            // Only the liveness of the weak reference is checked; the work itself is done on
            // getInstance(), the most recently created activity.
            AppCompatActivity activity = mActivity.get();

            if(null != activity)
            {
                switch( msg.what ) {
                    case Schedule.JOBS_BEGIN:
                        SmpSurveyList.getInstance().jobsBegin();
                        break;
                    case Schedule.ALL_JOBS_DONE:
                        SmpSurveyList.getInstance().allJobsDone();
                        break;
                    case Schedule.SURVEY_LIST_UPDATE:
                        SmpSurveyList.getInstance().notifySurveyListChanged();
                        Log.d("surveyList", "update");
                        break;
                    // survey already downloaded, ask before downloading again
                    case Schedule.SURVEY_REDOWNLOAD_CONFIRM:
                        SmpSurveyList.getInstance();
                        // Opens the redownload question using the current activity as dialog
                        // context.
                        SmpSurveyList.redownloadConfirm(SmpSurveyList.getInstance(), msg);
                        break;
                }
            }
        }
    }

    /**
     * Rereads all surveys from the DAO and reapplies the current search text, so a running search
     * stays filtered after background updates.
     */
    private void notifySurveyListChanged(){
        surveys = surveyDao.list();
        ((SmpSurveyList.MyAdapter)surveyListView.getAdapter()).filter(txtSearch.getText().toString(),surveys);
    }
    private void jobsBegin()
    {
        showLoader(true);
    }
    private void allJobsDone()
    {
        showLoader(false);
    }

    /**
     * Reads DOWNLOAD_CODE from the message data and asks whether to fetch that survey again; Yes
     * requests the download again, No only closes.
     */
    public static void redownloadConfirm( Context context, Message msg){
        final String downloadCode = msg.getData().getString( "DOWNLOAD_CODE" );
        final AlertDialog confirmCreate = new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.confirmRedownloadSurvey) + " " +  downloadCode + "?")
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d( "SMP", "redownloadConfirm: " + downloadCode );
                        // Passes true as second argument, the value used after the user confirms;
                        // first requests in searchDownloadCode pass false.
                        Schedule.downloadSurvey(downloadCode, true);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        confirmCreate.show();
    }

    /**
     * While the search bar is open the back press is swallowed; closing the search goes through
     * the IME back hook or the back arrow instead.
     */
    @Override
    public void onBackPressed() {
        if(searchActive)
        {
            // ignored while the search bar is open
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Adapter over a list it owns and rebuilds in filter(); positions refer to that filtered list,
     * not to the surveys field.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Current visible rows; filter() clears and refills this same list object.
         */
        private ArrayList<SurveyLite> surveyLites;
        /**
         * Position of the last tapped row, used by the fade animations to find its view again.
         */
        private int itemClicked;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout listItemView;
            public ViewHolder(RelativeLayout view) {
                super(view);
                listItemView = view;
            }
        }
        /**
         * Keeps the given list itself as its backing list rather than a copy.
         */
        public MyAdapter(ArrayList<SurveyLite> surveyList) {

            this.surveyLites = surveyList;
            Log.d("surveLites", "" + surveyLites.size());

        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {


            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.surveylistitemnew, parent, false);
            return new ViewHolder(v);
        }


        /**
         * Fills the row from the survey at pos; the labels are prefixed or suffixed with string
         * resources, for example a complete count of 3 shows as 3 followed by the complete string.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int pos) {

            SurveyLite surveyLite = surveyLites.get(pos);
            String title = surveyLite.getTitle();
            final String commence = surveyLite.getCommence();
            final String average = SurveyUtil.getAvgTime(surveyLite);
            final int complete = surveyLite.getComplete();

            RelativeLayout listItemView = holder.listItemView;

            final TextView itemTitle = listItemView.findViewById(R.id.itemTitle);
            final TextView itemCommence = listItemView.findViewById(R.id.itemCommence);
            final TextView itemTime = listItemView.findViewById(R.id.itemTime);
            TextView itemComplete = listItemView.findViewById(R.id.itemComplete);
            itemTitle.setText(title);
            itemCommence.setText(getString(R.string.commenceDate) + commence);
            itemTime.setText(getString(R.string.averageTime) + average);
            itemComplete.setText(complete + getString(R.string.complete));
            // The listener captures pos, so a click reads whatever survey sits at that position in
            // the list at click time.
            listItemView.setOnClickListener(onListItemClick(pos, listItemView, itemTitle ));
        }





        @Override
        public int getItemCount() {
            return surveyLites.size();
        }

        /**
         * A null, empty or single-space query restores every item from original; any other query
         * keeps the items whose lower-cased title contains the lower-cased query. Because
         * surveyLites is cleared first, original must be a different list object, or both would
         * end up empty.
         */
        public void filter(String string, ArrayList<SurveyLite> original){
            surveyLites.clear();
            if(string == null || string.equals(" ") || string.equals("")){
                surveyLites.addAll(original);
                notifyDataSetChanged();
                return;
            }
            // Case-insensitive match: query "Abc" becomes "abc" and keeps a title like "My ABC
            // Survey", which lowercases to "my abc survey".
            string = string.toLowerCase();
            for(int i = 0; i < original.size(); i++)
            {
                SurveyLite currentSurvey = original.get(i);
                String title = currentSurvey.getTitle().toLowerCase();

                Log.d("surveyTitle",title);

                if(title.contains(string))
                {
                    surveyLites.add(currentSurvey);
                }
            }
            notifyDataSetChanged();


        }

        /**
         * Builds the click handler for one row: it records the survey id, hides the keyboard if
         * searching, parks focus, remembers the row and starts SmpSurveyDetail with the row and
         * its title as shared elements.
         */
        protected View.OnClickListener onListItemClick(final int pos, final RelativeLayout thisItem, final TextView itemTitle ){
            return new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // The extras carry the survey id under SURVEY_ID, the title under a key taken
                    // from a string resource, and animate=true on Lollipop and later.
                    SurveyLite surveyLite = surveyLites.get(pos);

                    final Intent intent = new Intent();
                    captureSurveyId = surveyLite.getSurveyId();
                    intent.putExtra("SURVEY_ID", captureSurveyId);
                    intent.putExtra(getString(R.string.title), surveyLite.getTitle());
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        intent.putExtra("animate",true);
                    }
                    intent.setClass(getInstance(), SmpSurveyDetail.class);
                    if(searchActive)
                    {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(),0);
                    }

                    if(dummyFocus == null){
                        dummyFocus = findViewById(R.id.dummyFocus);
                    }
                    dummyFocus.requestFocus();
                    // Saved so the fade animations can locate this row through the layout manager.
                    itemClicked = pos;


                    // On KitKat and later the row and its title are passed to the scene transition
                    // under names taken from string resources; older versions start the activity
                    // without shared elements.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        Pair<View, String> wrapper = Pair.create(thisItem,getString(R.string.wrapperElement));
                        Pair<View, String> container = Pair.create(itemTitle, getString(R.string.titleElement));

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SmpSurveyList.this, wrapper, container);
                        startActivity(intent, options.toBundle());
                    }else{
                        startActivity(intent);
                    }
                }
            };
        }

        private void exitAnimation(){
            RelativeLayout itemView = (RelativeLayout)listManager.findViewByPosition(itemClicked);
            TextView itemCommence = itemView.findViewById(R.id.itemCommence);
            TextView itemTime = itemView.findViewById(R.id.itemTime);
            TextView itemComplete = itemView.findViewById(R.id.itemComplete);
            itemCommence.animate().alpha(0f).setDuration(100);
            itemTime.animate().alpha(0f).setDuration(100);
            itemComplete.animate().alpha(0f).setDuration(100);
        }
        /**
         * Fades the clicked row's commence, time and complete labels back to full opacity over 100
         * ms; the row at itemClicked must still be laid out, since findViewByPosition returns null
         * for a row that is not.
         */
        public void returnAnimation(){
            RelativeLayout itemView = (RelativeLayout)listManager.findViewByPosition(itemClicked);
            TextView itemCommence = itemView.findViewById(R.id.itemCommence);
            TextView itemTime = itemView.findViewById(R.id.itemTime);
            TextView itemComplete = itemView.findViewById(R.id.itemComplete);
            itemCommence.animate().alpha(1f).setDuration(100);
            itemTime.animate().alpha(1f).setDuration(100);
            itemComplete.animate().alpha(1f).setDuration(100);
        }
    }



}
