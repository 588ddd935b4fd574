/*
 * Shows one survey's AnswerInfo records as a selectable list. The user can filter the list by
 * completion, delete records after typing a confirmation word, upload them, or reopen one in the
 * survey screen. On creation it copies the survey's answer records into a per-survey SurveyDao and
 * starts a background check against the SMP server; the reply rewrites each record's upload status
 * and rebuilds the list through updateHandler. The inner RespondentAdapter keeps the rows, a
 * parallel list of selection flags and a selection count, and its select and deselect paths drive
 * the shared checkbox animations and the look of the activity's delete and upload buttons. Upload
 * progress arrives as Messages through call() and slides the loader in and out; onCreate must run
 * before onCreateView because the list reads surveyDao.
 */
package com.lanvolia.android.smpv9;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolia.android.procexecute.ProcExecute;
import com.lanvolia.android.procexecute.ProcExecuteCallback;
import com.lanvolia.android.procexecute.data.ProcData;
import com.lanvolia.android.smpv9.config.SmpConfig;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.schedule.Schedule;
import com.lanvolia.android.smpv9.util.StyleUtil;
import com.lanvolia.android.smpv9.util.SurveyUtil;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.AnswerInfo;
import com.lanvolia.android.wrap.resultset.ResultSet;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the app's MessageHandler interface so that Schedule, which receives this fragment in
 * upload(), can hand it Messages through call().
 */
public class DetailRespondentFragment extends Fragment implements com.lanvolia.android.smpv9.MessageHandler {
    /**
     * Set to the most recently created instance in onCreate; the static handler class and other
     * screens reach the fragment only through getInstance(), so with two instances alive only the
     * newest one is reached.
     */
    private static DetailRespondentFragment thisFrag;
    /**
     * Opened on the survey's own file in onCreate and used for every list query, status write and
     * delete in this class; the context-based SurveyDao objects created elsewhere are released
     * right after use.
     */
    private SurveyDao surveyDao;
    private String surveyId;
    /**
     * Replaced whole by updateHandler after a server sync with states; otherwise its rows are
     * swapped through updateList when the filter changes.
     */
    private RespondentAdapter listAdapter;
    private LinearLayoutManager listManager;

    private boolean selectState; // whether one or more respondents are selected

    /**
     * True while the header checkbox shows its selected icon; it is set once every row is selected
     * and cleared as soon as any row is deselected or deselectAll runs.
     */
    private boolean selectAllState;
    private AppCompatImageView selectAllSelected;
    private AppCompatImageView selectAllBlank;
    private RelativeLayout selectAll;

    private LinearLayout respondentFilter;
    private RelativeLayout filterSelect;
    private TextView filterText;
    private AppCompatImageView filterCaret;
    private TextView filterAll;
    private TextView filterComplete;
    private TextView filterIncomplete;
    /**
     * Active filter: 0 is all respondents, 1 complete, 2 incomplete; it is set to -1 for a moment
     * so that selectFilter sees the next choice as a change and reloads the rows.
     */
    private int filterState = 0;
    /**
     * True from openFilterList until closeFilterList, so a second tap on the header while the
     * option panel is open does not restart the open animation.
     */
    private boolean filterOpen;
    View rootView;

    /**
     * Shared scale animations used by the header checkbox and by every row's icons; Animation
     * holds a single listener, so each caller replaces it before starting and only the most
     * recently set listener fires.
     */
    private Animation select;
    private Animation deselect;

    private ProgressBar loader;
    private TranslateAnimation loaderIn;
    private TranslateAnimation loaderOut;
    /**
     * Set true when the slide-in starts and false when the slide-out ends, so it tracks the
     * loader's on-screen state rather than the request.
     */
    private Boolean loaderActive;

    // Rebuilds the respondent list once the server sync has updated the upload states
    Handler updateHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // so this runs there and not on the thread that delivered the server reply.
        @Override
        public void handleMessage(Message msg) {
            // A fresh adapter is built from the database instead of calling updateList, so the
            // selection flags and count start from zero and the statuses just written by
            // syncWithServer are read back.
            RecyclerView list = rootView.findViewById(R.id.respondentListView);
            ArrayList<AnswerInfo> answers = surveyDao.answerList();
            listAdapter = new RespondentAdapter(answers);
            list.setAdapter(listAdapter);
            listAdapter.refreshUploadState();
        }
    };


    /**
     * Returns the instance last stored by onCreate, or null if none has been created yet.
     */
    public static DetailRespondentFragment getInstance() {return thisFrag;}

    /**
     * The survey id travels in the arguments Bundle, which the fragment system keeps when it
     * recreates the fragment; onCreate reads it back under the key surveyId, so the fragment has
     * to be built through this factory.
     */
    public static DetailRespondentFragment init(String surveyId) {
        DetailRespondentFragment frag = new DetailRespondentFragment();

        Bundle args = new Bundle();
        args.putString("surveyId", surveyId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        thisFrag = this;
        surveyId = getArguments().getString("surveyId");
        // The answer records are read from the app-wide database and copied into the per-survey
        // database file; the temporary DAO is released straight after the import.
        SurveyDao localSurveyDao = new SurveyDao(getContext());
        surveyDao = new SurveyDao(FileSys.getSmpFile(surveyId));
        surveyDao.importAnswerInfos(surveyId, localSurveyDao);
        localSurveyDao.onRecycle();

        // The first server check runs on its own thread with no command, so its only effects are
        // the stored status updates and, when the server sent states, a list rebuild.
        new Thread() {
            public void run() {
                syncWithServer(surveyDao.answerList(), null);
            }
        }.start();

        // Create Handler
        mHandler = new MessageHandler(this);
    }

    /**
     * Bound to the main Looper once when the class loads; the message handler posts list refreshes
     * through it so that view work runs on the UI thread.
     */
    public static Handler UIHandler;
    static {
        UIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Callback for checkServerSync: it receives true when at least one respondent is not uploaded,
     * false when the server reports all of them uploaded, and null when the reply carried no
     * upload states.
     */
    interface CheckServerCommand {
        void execute(Boolean uploadNeeded);
    }

    /**
     * Lets other screens ask whether anything still needs uploading; it runs the same check as
     * onCreate on a new thread and passes the outcome to the command from inside the request
     * callback.
     */
    public void checkServerSync(final CheckServerCommand checkServerCmd) {
        new Thread() {
            public void run() {
                syncWithServer(surveyDao.answerList(), checkServerCmd);
            }
        }.start();
    }

    /**
     * The three init steps read the newly inflated tree and surveyDao, so onCreate must already
     * have run; initList sets listManager and listAdapter, which the header click handlers set up
     * in initTopBar read later.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.detailrespondentfragment, container, false);

        initTopBar(rootView);
        initList(rootView);
        initLoader(rootView);

        return rootView;
    }

    private void initTopBar(View view) {
        /* Setup select all button */
        selectAll = view.findViewById(R.id.selectAll);
        selectAllBlank = selectAll.findViewById(R.id.selectAllBlank);
        selectAllSelected = selectAll.findViewById(R.id.selectAllSelected);
        // Scales from nothing to full size about the view's centre in 100 ms; fillAfter keeps the
        // final scale, so the icon stays shown after the animation.
        select = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        select.setDuration(100);
        select.setFillAfter(true);
        // The reverse shrink to zero; fillAfter keeps the icon collapsed until another animation
        // is started on it.
        deselect = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        deselect.setDuration(100);
        deselect.setFillAfter(true);
        selectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // If the header is not in select-all mode, a tap selects every row; if it is, the
                // tap clears every selection. The selected icon is shown at animation start and
                // the blank one hidden at the end, so there is no moment with neither icon
                // visible.
                if (!selectAllState) {
                    if (listManager.getItemCount() > 0) { // Won't be called if list is empty.
                        select.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {selectAllSelected.setVisibility(View.VISIBLE);}
                            @Override
                            public void onAnimationEnd(Animation animation) {selectAllBlank.setVisibility(View.INVISIBLE);}
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                        selectAllSelected.startAnimation(select);
                        listAdapter.selectAll();
                    }
                } else
                    listAdapter.deselectAll();
            }
        });

        /* Setup respondent filter button */
        respondentFilter = view.findViewById(R.id.respondentFilter); // Holds the clickable surface
        filterSelect = view.findViewById(R.id.filterSelect); // Actual Layout for the option list
        filterSelect.setFocusable(true);
        filterState = 0; // All respondents set as default option
        filterText = view.findViewById(R.id.filterText);
        filterCaret = view.findViewById(R.id.filterCaret);
        // Taps are ignored while the panel is open; the panel closes only when an option is chosen
        // through selectFilter.
        respondentFilter.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if (!filterOpen) {
                    openFilterList(filterState);
                }
            }
        });

        // Only logs focus changes; the panel does not close when it loses focus.
        filterSelect.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("f", hasFocus+"");
            }
        });

        filterAll = filterSelect.findViewById(R.id.filterAll);
        // The three options map to filter values 0, 1 and 2, the same values that selectFilter and
        // openFilterList switch on.
        filterAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                selectFilter(0);
            }
        });

        filterComplete = filterSelect.findViewById(R.id.filterComplete);
        filterComplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                selectFilter(1);
            }
        });

        filterIncomplete = filterSelect.findViewById(R.id.filterIncomplete);
        filterIncomplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                selectFilter(2);
            }
        });
    }

    /**
     * Loads every respondent unfiltered, which matches the default filterState of 0 set in
     * initTopBar.
     */
    private void initList(View view) {
        /* Setup respondent list */
        RecyclerView list = view.findViewById(R.id.respondentListView);

        listManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(listManager);

        /* Trigger list load */
        ArrayList<AnswerInfo> answers = surveyDao.answerList();
        listAdapter = new RespondentAdapter(answers);
        list.setAdapter(listAdapter);
        list.setVerticalScrollBarEnabled(true);
    }

    /**
     * Sends the ids of the given respondents to the server and reads back answerIdsUploaded, a
     * list of strings matched to the respondents by position. Each entry is parsed with
     * Boolean.parseBoolean, so anything other than a case-insensitive "true" counts as not
     * uploaded.
     */
    private void syncWithServer(final ArrayList<AnswerInfo> respondents, final CheckServerCommand checkServerCmd) {
        ArrayList<String> answers = new ArrayList<>();
        Iterator ansI = respondents.iterator();
        while (ansI.hasNext()) {
            AnswerInfo answer = (AnswerInfo)(ansI.next());
            answers.add(answer.getId());
        }
        // The request is an Extract procedure with EXECUTE set to checkAnswers, the id list under
        // answerIds and the survey id, sent to the server address held in SmpConfig.
        ProcData procData = new ProcData("Extract");
        procData.putValue("EXECUTE","checkAnswers");
        procData.getData().putValues("answerIds",answers);
        procData.getData().putSingleValue("surveyId", surveyId);
        ProcExecute exec = new ProcExecute(SmpConfig.getConfig().getSmpServer());
        exec.sendRequest(procData, new ProcExecuteCallback() {
            @Override
            public void finish(ProcData procDataACK) {

                ArrayList<String> uploadStates = procDataACK.getData().getStringValues("answerIdsUploaded");
                // A null or empty reply skips every write and the list rebuild, and only reports
                // null to the command.
                if ((null != uploadStates) && (!uploadStates.isEmpty())) {
                    // uploadNeeded turns true at the first entry that is not uploaded and stays
                    // true; for example, states true, false, true give true, while true, true give
                    // false.
                    Boolean uploadNeeded = false;
                    for (int i = 0; i < respondents.size(); i++) {
                        Boolean uploaded = Boolean.parseBoolean(uploadStates.get(i));
                        if ((!uploadNeeded) && (!uploaded))
                            uploadNeeded = true;
                        AnswerInfo answerInfo = respondents.get(i);
                        if (uploaded)
                            answerInfo.setUploadstatus(ResultSet.STATUS_UPLOADED);
                        else
                            answerInfo.setUploadstatus(ResultSet.STATUS_NOUPLOADED);
                        // Each respondent's new status is written back so that later list queries,
                        // and the adapter rebuilt below, show it.
                        surveyDao.addOrUpdateAnswerInfo(answerInfo);
                    }
                    if (null != checkServerCmd)
                        checkServerCmd.execute(uploadNeeded);
                    // The rebuild goes through updateHandler so the RecyclerView is touched on
                    // that Handler's thread and not on whichever thread runs this callback; the
                    // command has already run by then.
                    updateHandler.sendEmptyMessage(1);
                } else {
                    if (null != checkServerCmd)
                        checkServerCmd.execute(null);
                }
            }
        });
    }

    /**
     * Expands the option panel from one header-row height to three, fades in the options other
     * than the current one, and slides the header down over the current option's row. Example:
     * with a header height of 48 px and filterState 2, moveDist is 96, so the header ends over the
     * third row while the panel grows from 48 to 144 px in 175 ms. The parameter shadows the field
     * of the same name.
     */
    private void openFilterList(final int filterState) {
        final int totalHeight = selectAll.getHeight();
        final int startHeight = 0;
        final int moveDist = startHeight + totalHeight*filterState;
        OpenAnimation openFilter = new OpenAnimation(filterSelect, totalHeight, totalHeight*3);
        openFilter.setDuration(175);
        openFilter.setFillAfter(true);
        openFilter.setInterpolator(new DecelerateInterpolator());
        openFilter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterSelect.setVisibility(View.VISIBLE);
                filterSelect.setAlpha(1);
                filterSelect.setClickable(true);
                filterCaret.animate().alpha(0);
                filterAll.setAlpha(0);
                // Options fade to 0.4 alpha with start delays of 0, 58 and 116 ms for a staggered
                // reveal; the current option is skipped because the sliding header covers its row.
                if (filterState != 0)
                    filterAll.animate().alpha(0.4f).setDuration(87);
                filterComplete.setAlpha(0);
                if (filterState != 1)
                    filterComplete.animate().alpha(0.4f).setDuration(87).setStartDelay(58);
                filterIncomplete.setAlpha(0);
                if (filterState != 2)
                    filterIncomplete.animate().alpha(0.4f).setDuration(87).setStartDelay(116);
                respondentFilter.animate().y(moveDist).setDuration(116);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the header goes back to its start position and is hidden, so the
                // panel shows all three rows; the current option, skipped during the fade, is then
                // given the same 0.4 alpha.
                respondentFilter.setY(startHeight);
                filterCaret.animate().alpha(1).setDuration(0);
                respondentFilter.setVisibility(View.GONE);
                switch (filterState) {
                    case 0: filterAll.setAlpha(0.4f); break;
                    case 1: filterComplete.setAlpha(0.4f); break;
                    case 2: filterIncomplete.setAlpha(0.4f); break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        filterSelect.startAnimation(openFilter);
        filterOpen = true;
    }

    /**
     * Fades the panel out in 150 ms and shows the header again at the start. CloseAnimation sets
     * the view's own alpha rather than the Transformation, so the panel is left at alpha 0 and
     * hidden; openFilterList puts the alpha back to 1 when it opens next.
     */
    private void closeFilterList() {
        filterAll.setAlpha(0);
        CloseAnimation closeFilter = new CloseAnimation(filterSelect);
        closeFilter.setDuration(150);
        closeFilter.setFillAfter(false);
        closeFilter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                respondentFilter.setVisibility(View.VISIBLE);
                respondentFilter.setClickable(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterSelect.setVisibility(View.GONE);
                filterSelect.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        filterSelect.startAnimation(closeFilter);
        filterOpen = false;
    }

    /**
     * Reloads the rows only when the choice differs from filterState, then records the choice and
     * always closes the panel, so picking the current option just closes it. The complete and
     * incomplete choices use a status query; the all choice uses the unfiltered list.
     */
    private void selectFilter(final int selectId) {
        switch (selectId) {
            case 0:
                if (this.filterState != 0) { // Not already selected
                    filterText.setText(getString(R.string.all));
                    listAdapter.updateList(surveyDao.answerList());
                }
                break;
            case 1:
                if (this.filterState != 1) {
                    filterText.setText(getString(R.string.Complete));
                    listAdapter.updateList(surveyDao.answerListByComplete(surveyId, ResultSet.STATUS_COMPLETE));
                }
                break;
            case 2:
                if (this.filterState != 2) {
                    filterText.setText(getString(R.string.incomplete));
                    listAdapter.updateList(surveyDao.answerListByComplete(surveyId, ResultSet.STATUS_INCOMPLETE));
                }
                break;
        }
        this.filterState = selectId;
        closeFilterList();
    }

    /*
    Rebuilds the list for the active filter and clears the selection.
     */
    public void refreshList() {
        int activeList = filterState;
        filterState = -1; // Forces selectFilter to rebuild the list
        selectFilter(activeList);
        // Clears any selection left after the reload; updateList has already deselected through
        // the old rows.
        listAdapter.deselectAll();
    }

    public boolean getSelectAllState() {
        return selectAllState;
    }

    /**
     * Chooses the button animation from selectState; deselectRow calls it after every row, while
     * updateSelectedState calls it only when selectState changes.
     */
    public void updateRespondentButtons() {
        if (selectState) {
            enableRespondentButtons();
        } else {
            disableRespondentButtons();
        }
    }

    /**
     * Animates the activity's delete and upload buttons, which live in the activity layout and not
     * in rootView, from the disabled colours to red and blue with white text in 150 ms. The upload
     * tint comes from the ArgbEvaluator value, and the delete tint and text colour come from
     * StyleUtil.lerpColour at the same fraction, so all of them change together. Elevation rises
     * from 0 to 4, for example to 2 halfway, only on Lollipop and later, where setElevation
     * exists.
     */
    public void enableRespondentButtons() {
        final AppCompatButton delete = getActivity().findViewById(R.id.deleteRespondent);
        final AppCompatButton upload = getActivity().findViewById(R.id.uploadRespondent);
        Context context = getContext();
        final int backFrom = ContextCompat.getColor(context, R.color.disabledButton);
        final int deleteBackTo = ContextCompat.getColor(context, R.color.lightRed);
        int uploadBackTo = ContextCompat.getColor(context, R.color.lightBlue);
        final int textFrom = ContextCompat.getColor(context, R.color.disabledButtonText);
        final int textTo = ContextCompat.getColor(context, R.color.white);
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), backFrom, uploadBackTo);
        colorAnim.setDuration(150);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float progress = animator.getAnimatedFraction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    float elevationfvalue = progress*4;
                    delete.setElevation(elevationfvalue);
                    upload.setElevation(elevationfvalue);
                }

                // A one-entry ColorStateList gives the button background a single tint colour for
                // this frame.
                ColorStateList backBtnTint = new ColorStateList(new int[][] {new int[] {0}}, new int[] {StyleUtil.lerpColour(backFrom, deleteBackTo, progress)});
                delete.setSupportBackgroundTintList(backBtnTint);
                ColorStateList uploadBtnTint = new ColorStateList(new int[][]{new int[]{0}}, new int[]{(int) animator.getAnimatedValue()});
                upload.setSupportBackgroundTintList(uploadBtnTint);

                int textColour = StyleUtil.lerpColour(textFrom, textTo, progress);
                delete.setTextColor(textColour);
                upload.setTextColor(textColour);
            }
        });
        colorAnim.start();
    }

    /**
     * Mirror of enableRespondentButtons: the same 150 ms blend runs from the active colours back
     * to the disabled ones, and elevation falls as (1 - fraction) * 4, for example to 3 a quarter
     * of the way in.
     */
    public void disableRespondentButtons() {
        final AppCompatButton delete = getActivity().findViewById(R.id.deleteRespondent);
        final AppCompatButton upload = getActivity().findViewById(R.id.uploadRespondent);
        Context context = getContext();
        final int deleteBackFrom = ContextCompat.getColor(context, R.color.lightRed);
        int uploadBackFrom = ContextCompat.getColor(context, R.color.lightBlue);
        final int backTo = ContextCompat.getColor(context, R.color.disabledButton);
        final int textFrom = ContextCompat.getColor(context, R.color.white);
        final int textTo = ContextCompat.getColor(context, R.color.disabledButtonText);
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), uploadBackFrom, backTo);
        colorAnim.setDuration(150);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float progress = animator.getAnimatedFraction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    float elevationFvalue = (1-progress)*4;
                    delete.setElevation(elevationFvalue);
                    upload.setElevation(elevationFvalue);
                }

                ColorStateList backBtnTint = new ColorStateList(new int[][] {new int[] {0}}, new int[] {StyleUtil.lerpColour(deleteBackFrom, backTo, progress)});
                delete.setSupportBackgroundTintList(backBtnTint);
                ColorStateList uploadBtnTint = new ColorStateList(new int[][] {new int[] {0}}, new int[] {(int)animator.getAnimatedValue()});
                upload.setSupportBackgroundTintList(uploadBtnTint);

                int textColour = StyleUtil.lerpColour(textFrom, textTo, progress);
                delete.setTextColor(textColour);
                upload.setTextColor(textColour);
            }
        });
        colorAnim.start();
    }


    /**
     * Resets selection so that we leave no trails of being in select mode.
     */
    public void clearSelected() {
        listAdapter.deselectAll();
    }

    /**
     * Deletes selected respondents after modal input confirmation.
     * if selection is empty it doesn't show the modal.
     */
    public void delete() {
        if (listAdapter.selectNumber > 0) {
            // The dialog layout is inflated once, and each button handler and the dismiss listener
            // look up the same confirmBox field inside it.
            final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.resultdeleteconfirm, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final AlertDialog dialog = builder.setTitle(R.string.confirmDeleteResult)
                                                .setView(dialogView)
                                                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogI, int i) {
                                                        // keyword
                                                        EditText input = dialogView.findViewById(R.id.confirmBox);
                                                        String confirm = "DELETE";
                                                        // Rows are deleted only if the typed text equals
                                                        // DELETE, ignoring case; any other text leaves
                                                        // everything in place and shows an error dialog
                                                        // instead.
                                                        if (confirm.equalsIgnoreCase(input.getText().toString())) {
                                                            // Deletion comes first, then the list is reloaded
                                                            // with filterState forced to -1 so that selectFilter
                                                            // queries the database again for the current filter
                                                            // and the removed rows disappear.
                                                            deleteCheck();
                                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                                            int listState = filterState;
                                                            filterState = -1;
                                                            selectFilter(listState);
                                                        } else {
                                                            deleteWrongEntry(input);
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogI, int i) {
                                                        EditText input = dialogView.findViewById(R.id.confirmBox);
                                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                                        dialogI.cancel();
                                                    }
                                                })
                                                .create();
            // Hides the keyboard however the dialog closes, including the back key or a tap
            // outside it, which the two button handlers do not cover.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogI) {
                    EditText input = dialogView.findViewById(R.id.confirmBox);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });
            // The keyboard is forced open first, and the dialog is shown 100 ms later through a
            // Handler on the calling thread's Looper.
            InputMethodManager imtoggle = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imtoggle.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dialog.show();
                }
            }, 100L);
        }
    }

    /**
     * Hides the keyboard and shows an error dialog with a single OK button; the dialog is built on
     * SmpSurveyDetail's instance rather than on this fragment's context.
     */
    private void deleteWrongEntry(EditText input) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        AlertDialog dialogError = new AlertDialog.Builder(SmpSurveyDetail.getInstance()).setTitle(R.string.errorConfirmDeleteResult)
                                                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                                dialog.cancel();
                                                                                            }
                                                                                        })
                                                                                        .create();
        dialogError.show();
    }

    /**
     * Walks the adapter's rows by index; respondents and selectedRows are parallel lists, so index
     * i names the same row in both. Each selected row loses both its database record and its
     * result file. The adapter itself is not changed here; delete() reloads the list afterwards.
     */
    private void deleteCheck() {
        for(int i=0; i<listAdapter.getItemCount(); i++) {
            AnswerInfo respondent = listAdapter.respondents.get(i);
            if (listAdapter.selectedRows.get(i)) {
                // Delete results from database
                surveyDao.deleteAnswer(respondent.getId());
                // Delete result file
                FileSys.deleteResultSet(surveyId, respondent.getId());
            }
        }
    }

    /**
     * Uploads selected respondents. Falls silent if no selection.
     */
    public void upload() {
        // The loader slides in before the selection is checked, and slides back out at once when
        // nothing is selected.
        showLoader(true);
        if (listAdapter.selectNumber > 0) {
            // Selected ids are joined with commas; if rows 0 and 2 are selected with ids a and c,
            // the buffer builds "a,c," and the last character is removed to give "a,c".
            StringBuffer answerIdBuff = new StringBuffer();
            for(int i=0; i<listAdapter.selectedRows.size(); i++) {
                if (listAdapter.selectedRows.get(i)) {
                    answerIdBuff.append(listAdapter.respondents.get(i).getId());
                    answerIdBuff.append(",");
                }
            }
            if (answerIdBuff.length() > 0) // remove trailing comma
                answerIdBuff.deleteCharAt(answerIdBuff.length() - 1);

            // The fragment is passed as the MessageHandler, so job progress can come back through
            // call() and drive the loader; the selection is cleared straight away, without waiting
            // for the upload to finish.
            Schedule.uploadResultSet(answerIdBuff.toString(), surveyId, this);
            listAdapter.deselectAll();
            listAdapter.refreshUploadState();
        } else {
            showLoader(false);
        }
    }

    /**
     * The loader slides in from 150 px above with an overshoot and out to the same offset with an
     * anticipate curve, each over 500 ms, and fillAfter holds the end position. The listeners read
     * the loader field only when they fire, so creating them before the findViewById below works.
     */
    private void initLoader(View view) {
        loaderIn = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-150,Animation.ABSOLUTE,0);
        loaderIn.setDuration(500);
        loaderIn.setInterpolator(new OvershootInterpolator());
        loaderIn.setFillAfter(true); // maintain position after animation
        loaderIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            loader.setVisibility(View.VISIBLE);
            loaderActive = true;
        }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        loaderOut = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-150);
        loaderOut.setDuration(500);
        loaderOut.setInterpolator(new AnticipateInterpolator());
        loaderOut.setFillAfter(true);
        loaderOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                loader.setVisibility(View.GONE);
                loaderActive = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        loader = view.findViewById(R.id.respLoader);
        // Tints the spinner with the primaryDark colour; it starts INVISIBLE, and the first
        // slide-in makes it VISIBLE.
        loader.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.primaryDark), PorterDuff.Mode.SRC_IN);
        loader.setVisibility(View.INVISIBLE);
        loaderActive = false;
    }

    /**
     * Only starts the in or out animation; visibility and loaderActive change in that animation's
     * listeners.
     */
    private void showLoader(boolean show) {
        Log.d("mdh", "showLoader");
        if (show) {
            Log.d("mdh", "show = true");
            loader.startAnimation(loaderIn);
        } else {
            Log.d("mdh", "show = false");
            loader.startAnimation(loaderOut);
        }
    }

    /**
     * Static, so it holds no strong reference to the fragment; the weak reference only gates
     * handling on the fragment still being reachable, while the work goes to the instance returned
     * by getInstance().
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<DetailRespondentFragment> mActivity ;

        public MessageHandler(DetailRespondentFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailRespondentFragment activity = mActivity.get();

            if (null != activity) {
                switch (msg.what) {
                    // ALL_JOBS_DONE and JOBS_BEGIN only move the loader; ANSWER_LIST_UPDATE also
                    // rebuilds the list for the current filter, posted to the main Looper.
                    case Schedule.ALL_JOBS_DONE:
                        getInstance().showLoader(false);
                        break;
                    case Schedule.ANSWER_LIST_UPDATE:
                        UIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getInstance().showLoader(false);
                                getInstance().refreshList();
                            }
                        });
                        break;
                    case Schedule.JOBS_BEGIN:
                        getInstance().showLoader(true);
                        break;
                }
            }
        }
    }

    /**
     * Created in onCreate; call() depends on it, so messages can only be handled once onCreate has
     * run.
     */
    private MessageHandler mHandler;

    /**
     * May be called from any thread: the message is queued to mHandler, which the main thread
     * made, so the loader is only touched there.
     */
    @Override
    public void call(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Sets the target view's layout height on every frame to StyleUtil.lerp of the start and
     * target heights at the interpolated time, then requests a new layout; willChangeBounds
     * returns true because the view's size changes.
     */
    public class OpenAnimation extends Animation {
        View view;
        final int targetHeight;
        int startHeight;

        public OpenAnimation(View view, int startHeight, int targetHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.targetHeight = targetHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            int newHeight = (int)StyleUtil.lerp(startHeight, targetHeight, interpolatedTime);

            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Fades the view by setting its own alpha to 1 minus the interpolated time, so it reaches 0 at
     * the end and stays there after the animation; its size does not change.
     */
    public class CloseAnimation extends Animation {
        View view;

        public CloseAnimation(View view) {
            this.view = view;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            view.setAlpha(1-interpolatedTime);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Keeps the rows, a parallel list of selection flags and the selected count. The rows are
     * assigned only in the constructor and in updateList, and both build a fresh all-false flag
     * list of the same length.
     */
    public class RespondentAdapter extends RecyclerView.Adapter<RespondentAdapter.ViewHolder> {
        /**
         * Caches a row's upload views, filled the first time the row is attached by
         * initUploadViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout listItemView;
            private Boolean selected;
            private Boolean uploaded;
            private RelativeLayout uploadView;
            private AppCompatImageView notUploadedIcon;
            private AppCompatImageView uploadDoneIcon;

            public ViewHolder(LinearLayout listItemView) {
                super(listItemView);
                this.listItemView = listItemView;
                selected = false;
                uploaded = false;
            }

            public void setSelected(boolean selected) {this.selected = selected;}

            public boolean getSelected() {return selected;}

            public void setUploaded(boolean uploaded) {this.uploaded = uploaded;}

            public boolean getUploaded() {
                return uploaded;
            }

            public RelativeLayout getUploadView() {
                return uploadView;
            }

            public void setUploadView(RelativeLayout uploadView) {
                this.uploadView = uploadView;
            }

            public AppCompatImageView getNotUploadedIcon() {
                return notUploadedIcon;
            }

            public void setNotUploadedIcon(AppCompatImageView notUploadedIcon) {
                this.notUploadedIcon = notUploadedIcon;
            }

            public AppCompatImageView getUploadDoneIcon() {
                return uploadDoneIcon;
            }

            public void setUploadDoneIcon(AppCompatImageView uploadDoneIcon) {
                this.uploadDoneIcon = uploadDoneIcon;
            }
        }

        private ArrayList<AnswerInfo> respondents;
        /**
         * Raised by selectRow and lowered by deselectRow, and reassigned outright by selectAll and
         * deselectAll; updateSelectedState turns it into selectState.
         */
        private int selectNumber;
        private ArrayList<Boolean> selectedRows;

        public RespondentAdapter(ArrayList<AnswerInfo> respondents) {
            this.selectNumber = 0;
            this.selectedRows = new ArrayList<Boolean>();
            this.respondents = respondents;
            this.selectedRows = new ArrayList<Boolean>();
            for (int i = 0; i < this.respondents.size(); i++)
                this.selectedRows.add(false);
        }

        @Override
        public int getItemCount() {return respondents.size();}

        /**
         * Returns the row view only while the LinearLayoutManager has it laid out; rows scrolled
         * off screen give null, and the selection code then changes only their flags.
         */
        public LinearLayout getItem(int position) {
            LinearLayout listItem = (LinearLayout)listManager.findViewByPosition(position);
            if (null != listItem)
                return listItem;
            else
                return null;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        }
        // Inflate the view based on the viewType provided.
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the RecyclerView adds row views to itself.
            LinearLayout listItemView = (LinearLayout) inflater.inflate(R.layout.respondentlistitem, parent, false);

            // Return a new holder instance
            return new ViewHolder(listItemView);
        }

        /**
         * Recycled views keep the icons of their previous row, so on each attach the selected or
         * blank icon and the uploaded or not-uploaded icon are set again from selectedRows and the
         * respondent's stored upload status.
         */
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            int listPosition = holder.getLayoutPosition();
            AnswerInfo respondent = respondents.get(listPosition);
            LinearLayout listItem = holder.listItemView;

            if (selectedRows.get(listPosition)) {
                listItem.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                listItem.findViewById(R.id.blank).setVisibility(View.INVISIBLE);
            } else {
                listItem.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                listItem.findViewById(R.id.blank).setVisibility(View.VISIBLE);
            }
            // The upload views are looked up once per holder and then reused from the cache.
            if (null == holder.getUploadView())
                initUploadViewHolder(listItem, holder);
            holder.setUploaded(respondent.getUploadstatus() == ResultSet.STATUS_UPLOADED);
            if (holder.getUploaded()) {
                holder.getNotUploadedIcon().setVisibility(View.GONE);
                holder.getUploadDoneIcon().setVisibility(View.VISIBLE);
            } else {
                holder.getNotUploadedIcon().setVisibility(View.VISIBLE);
                holder.getUploadDoneIcon().setVisibility(View.GONE);
            }
        }

        private void initUploadViewHolder(LinearLayout listItem, ViewHolder holder) {
            RelativeLayout uploadView = listItem.findViewById(R.id.uploadSingle);

            holder.setUploadView(uploadView);
            holder.setNotUploadedIcon(uploadView.findViewById(R.id.notUploaded));
            holder.setUploadDoneIcon(uploadView.findViewById(R.id.uploadDone));
        }

        // Involves populating data into the item through holder.
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Setup handlers
            LinearLayout listItem = viewHolder.listItemView;
            // The listeners capture the position at bind time, so a click acts on that row index.
            listItem.setOnClickListener(onListItemClick(position));
            listItem.setOnLongClickListener(onListItemLongClick(position));

            // Get respondent data
            AnswerInfo respondent = respondents.get(position);

            // Populate completed status
            TextView completedStatus = listItem.findViewById(R.id.completedStatus);
            // Each status constant maps to a label; any other status leaves the text as the layout
            // or the previous bound row left it.
            switch (respondent.getStatus()) {
                case ResultSet.STATUS_COMPLETE:
                    completedStatus.setText(getString(R.string.Complete));
                    break;
                case ResultSet.STATUS_SCREEN_OUT:
                    completedStatus.setText(getString(R.string.screenedOut));
                    break;
                case ResultSet.STATUS_QUOTAS_OUT:
                    completedStatus.setText(getString(R.string.quotasOut));
                    break;
                case ResultSet.STATUS_ATTEMPT_AFTER_CLOSE:
                    completedStatus.setText(getString(R.string.attemptAfterClose));
                    break;
                case ResultSet.STATUS_INCOMPLETE:
                    completedStatus.setText(getString(R.string.incomplete));
                    break;
                case ResultSet.STATUS_SAVE_AND_EXIT:
                    completedStatus.setText(getString(R.string.saveAndExit));
                    break;
                case ResultSet.STATUS_REDIRECT:
                    completedStatus.setText(getString(R.string.redirect));
                    break;
                case ResultSet.STATUS_SUSPEND:
                    completedStatus.setText(getString(R.string.suspended));
                    break;
                case ResultSet.STATUS_REFUSE:
                    completedStatus.setText(getString(R.string.refused));
                    break;
                case ResultSet.STATUS_TERMINATE:
                    completedStatus.setText(getString(R.string.terminated));
                    break;
            }
            // Populate start datetime
            String[] startTimeD = respondent.getAnswerDate().split(" ");
            // Each stored timestamp is split at the space between its date part and its time part,
            // matching the yyyy-MM-dd HH:mm:ss pattern below, so index 0 is the date and index 1
            // the time.
            String startDate = startTimeD[0];
            String startTime = startTimeD[1];
            TextView startDateT = listItem.findViewById(R.id.startDate);
            TextView startTimeT = listItem.findViewById(R.id.startTime);
            startDateT.setText(startDate);
            startTimeT.setText(startTime);

            // Populate end datetime
            String[] endTimeD = respondent.getElapsedTime().split(" ");
            // getElapsedTime holds the end timestamp in that same format rather than a duration.
            String endDate = endTimeD[0];
            String endTime = endTimeD[1];
            TextView endDateT = listItem.findViewById(R.id.endDate);
            TextView endTimeT = listItem.findViewById(R.id.endTime);
            endDateT.setText(endDate);
            endTimeT.setText(endTime);

            // Calculate survey time
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Long endTimeMil = simpleDate.parse(respondent.getElapsedTime()).getTime();
                Long startTimeMil = simpleDate.parse(respondent.getAnswerDate()).getTime();
                // The millisecond difference becomes whole seconds by integer division; for
                // example 125,400 ms gives 125, which SurveyUtil.getFormatCost turns into display
                // text.
                Long timeTaken = (endTimeMil - startTimeMil)/1000;
                TextView timeTakenT = listItem.findViewById(R.id.timeTaken);
                timeTakenT.setText(SurveyUtil.getFormatCost(timeTaken));
            } catch (ParseException parseError) {
                // No valid entry for the elapsed time
            }
        }

        /**
         * deselectAll runs first because it walks the old rows and flags. The new list then gets a
         * fresh all-false flag list of its own length, and its uploaded rows are rebound.
         */
        public void updateList(ArrayList<AnswerInfo> respondents) {
            deselectAll();
            this.respondents = respondents;
            notifyDataSetChanged();
            this.selectedRows = new ArrayList<Boolean>();
            for (int i = 0; i < this.respondents.size(); i++)
                this.selectedRows.add(false);
            refreshUploadState();
        }

        protected View.OnClickListener onListItemClick(final int position) {
            return new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSelect(position);
                }
            };
        }

        /**
         * A long press always consumes the event. A complete respondent is offered read-only
         * viewing, and any other status is offered continuation; either way a confirm dialog comes
         * first.
         */
        protected View.OnLongClickListener onListItemLongClick(final int position) {
            return new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    final AnswerInfo resp = respondents.get(position);
                    if (resp.getStatus() == ResultSet.STATUS_COMPLETE) {
                        new AlertDialog.Builder(getContext())
                                            .setMessage(getString(R.string.confirmReadOnlySurvey))
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                gotoSmpSurveyForReadOnly(resp,true);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                                            .show();
                    } else {
                        new AlertDialog.Builder(getContext())
                                                .setMessage(getString(R.string.confirmContinueSurvey))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        gotoSmpSurveyForReadOnly(resp, false);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
                    }
                    return true;
                }
            };
        }

        /**
         * Runs Survey.reduceIncomplete on the respondent with a short-lived database handle, then
         * opens SmpSurvey for the answer and survey, adding READ_ONLY only when it is true, and
         * finishes the SmpSurveyDetail activity.
         */
        private void gotoSmpSurveyForReadOnly(AnswerInfo resp, Boolean readOnly) {
            // Reload
            SurveyDao surveyDao = new SurveyDao(getContext());
            Survey.reduceIncomplete(resp, surveyDao);
            surveyDao.onRecycle();
            // Go
            Intent intent = new Intent();
            intent.putExtra("answerId", resp.getId());
            if (readOnly) {
                intent.putExtra("READ_ONLY", true);
            }
            intent.putExtra("SURVEY_ID", resp.getSurveyId());
            intent.setClass(getContext(), SmpSurvey.class);
            startActivity(intent);
            SmpSurveyDetail.getInstance().finish();
        }

        /**
         * selectNumber is raised before the checks, so the comparison with getItemCount uses the
         * new count. With 3 rows and 2 already selected, selecting the third gives 3 equal to 3
         * and takes the select-all branch, which also switches the header checkbox and sets
         * selectAllState.
         */
        private void selectRow(final int position) {
            selectNumber++;
            // Determine row item we're working on.
            LinearLayout row = getItem(position);
            if (null != row) {
                final AppCompatImageView rowSelected = row.findViewById(R.id.selected);
                final AppCompatImageView rowBlank = row.findViewById(R.id.blank);
                if (!selectedRows.get(position) && selectNumber != getItemCount()) {
                    // For individual selection we simply animate the two toggled icons and mark internally.
                    select.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {rowSelected.setVisibility(View.VISIBLE);}
                        @Override
                        public void onAnimationEnd(Animation animation) {rowBlank.setVisibility(View.INVISIBLE);}
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    rowSelected.startAnimation(select);
                    selectedRows.set(position, true);
                    updateSelectedState();
                } else if (!selectedRows.get(position)) {
                    // For select all we first set the selection mode.
                    select.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            selectAllSelected.setVisibility(View.VISIBLE); // Set to display select all icon in place of blank
                            rowSelected.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            selectAllBlank.setVisibility(View.INVISIBLE); // Hide the blank icon
                            rowBlank.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    selectAllSelected.startAnimation(select);
                    selectAllState = true;
                    selectAllSelected.startAnimation(select);
                    rowSelected.startAnimation(select);
                    selectedRows.set(position, true);
                    updateSelectedState();
                }
            } else { // Row doesn't exist
                // Rows that are off screen only get their flag set here; onViewAttachedToWindow
                // draws their icon when they next appear.
                if (!selectedRows.get(position) && selectNumber != getItemCount()) {
                    // For individual selection we simply mark internally.
                    selectedRows.set(position, true);
                    updateSelectedState();
                } else if (!selectedRows.get(position)) {
                    // For select all we first set the selection mode.
                    select.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {selectAllSelected.setVisibility(View.VISIBLE);}
                        @Override
                        public void onAnimationEnd(Animation animation) {selectAllBlank.setVisibility(View.INVISIBLE);}
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    selectAllSelected.startAnimation(select);
                    selectAllState = true;
                    selectAllSelected.startAnimation(select);
                    selectedRows.set(position, true);
                    updateSelectedState();
                }
            }
        }

        /**
         * Clears the row's flag, lowers selectNumber by one and updates the buttons directly. If
         * the header was in select-all mode, its icon is animated back to blank and selectAllState
         * is cleared, whether or not the row is visible.
         */
        private void deselectRow(final int position) {
            final LinearLayout row = getItem(position);
            if (null != row) {
                final AppCompatImageView rowSelected = row.findViewById(R.id.selected);
                final AppCompatImageView rowBlank = row.findViewById(R.id.blank);
                if (selectedRows.get(position)) {
                    if (selectAllState) {
                        deselect.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                rowBlank.setVisibility(View.VISIBLE); // Set to display blank icon in place of selected
                                selectAllBlank.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rowSelected.setVisibility(View.INVISIBLE); // Hide the select icon
                                selectAllSelected.setVisibility(View.INVISIBLE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                        rowSelected.startAnimation(deselect);
                        selectAllSelected.startAnimation(deselect);
                        selectAllState = false;
                    } else {
                        deselect.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation) {rowBlank.setVisibility(View.VISIBLE);}
                            @Override
                            public void onAnimationEnd(Animation animation) {rowSelected.setVisibility(View.INVISIBLE);}
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                        rowSelected.startAnimation(deselect);
                    }
                }
            } else { // Row doesn't exist
                if (selectAllState) {
                    deselect.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            selectAllBlank.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            selectAllSelected.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    selectAllSelected.startAnimation(deselect);
                    selectAllState = false;
                }
            }
            selectedRows.set(position, false);
            selectNumber--;
            updateRespondentButtons();
        }

        /**
         * Sends a row tap to select or deselect according to the row's current flag, then checks
         * again whether any row is still selected.
         */
        private void toggleSelect(final int position) {
            if (!selectedRows.get(position)) {
                selectRow(position);
            } else {
                deselectRow(position);
            }
            updateSelectedState(); // Check if we're in selection mode
        }

        /**
         * Marks each row through selectRow, which also raises selectNumber once per row, then sets
         * the count to the row count and sets selectAllState. At animation start the header
         * listener shows the selected icon on every visible row, and at the end it hides their
         * blank icons.
         */
        public void selectAll() {
            for (int i = 0; i < getItemCount(); i++) {
                selectRow(i);
                selectedRows.set(i, true);
            }
            select.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {
                    selectAllSelected.setVisibility(View.VISIBLE);
                    for (int i = 0; i < getItemCount(); i++) {
                        LinearLayout row = getItem(i);
                        if (null != row)
                            row.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    selectAllBlank.setVisibility(View.INVISIBLE);
                    for (int i = 0; i < getItemCount(); i++) {
                        LinearLayout row = getItem(i);
                        if (null != row)
                            row.findViewById(R.id.blank).setVisibility(View.INVISIBLE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            selectAllSelected.startAnimation(select);
            selectAllState = true;
            selectNumber = getItemCount();
            updateSelectedState();
        }

        /**
         * Does nothing when no row is selected. Otherwise deselectRow runs for each index, the
         * count is set to 0, and the header is reset if it was in select-all mode; the listener
         * gives visible rows their blank icon back.
         */
        public void deselectAll() {
            if (selectNumber > 0) {
                for (int i = 0; i < getItemCount(); i++)
                    deselectRow(i);
                deselect.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        selectAllBlank.setVisibility(View.VISIBLE);
                        for (int i = 0; i < getItemCount(); i++) {
                            LinearLayout row = getItem(i);
                            if (null != row)
                                row.findViewById(R.id.blank).setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        selectAllSelected.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < getItemCount(); i++) {
                            LinearLayout row = getItem(i);
                            if (null != row)
                                row.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                if (selectAllState) {
                    selectAllSelected.startAnimation(deselect);
                    selectAllState = false;
                }
                selectNumber = 0;
                updateSelectedState();
            }
        }

        /**
         * Calls updateRespondentButtons only when selectState changes, so going from 1 to 2
         * selected rows replays no animation, while going from 1 to 0 runs the disable animation.
         */
        public void updateSelectedState() {
            boolean original = selectState;
            if (selectNumber == 0)
                selectState = false;
            else
                selectState = true;
            if (selectState != original)
                updateRespondentButtons();
        }

        /**
         * Asks the RecyclerView to rebind each row whose stored status is uploaded; rows that are
         * not uploaded are left as drawn.
         */
        public void refreshUploadState() {
            for (int i = 0; i < getItemCount(); i++) {
                if (respondents.get(i).getUploadstatus() == ResultSet.STATUS_UPLOADED) {
                    {
                        Log.d("uploaded", i+"");
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }
}
