/*
 * Shows one survey's detail screen: a header with title, exit and delete controls, and a two-page
 * pager holding survey details and statistics on page 0 and respondents on page 1. onCreate reads
 * the survey from the database DAO and from the survey's own file, merges both into the detail
 * Bundle that page 0 receives, then binds the header, then the pager, then plays or skips the
 * header opening animation. The pager listener keeps the tab slider, tab colours, the
 * onSurveyPage/onRespondentPage flags and the action buttons in step with the visible page.
 * Deleting a survey runs through a typed confirmation, a background server-sync check, and a
 * second dialog chosen by that result. Starting a survey first asks for fine location permission
 * and launches SmpSurvey whether or not it is granted, passing the outcome along.
 */
package com.lanvolia.android.smpv9;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolia.android.smpv9.config.SmpConfig;
import com.lanvolia.android.smpv9.file.FileSys;
import com.lanvolia.android.smpv9.schedule.Schedule;
import com.lanvolia.android.smpv9.util.StyleUtil;
import com.lanvolia.android.smpv9.util.SurveyUtil;
import com.lanvolia.android.smpv9.util.Util;
import com.lanvolia.android.sqllite.SurveyDao;
import com.lanvolia.android.wrap.SurveyLite;

import java.lang.ref.WeakReference;

/**
 * Activity of the Survey Detail View 1)Titles 2)Statistic 3)Upload Respondent
 */
public class SmpSurveyDetail extends FragmentActivity implements
		com.lanvolia.android.smpv9.MessageHandler {
	/**
	 * Receives the Schedule messages that call() forwards. It is created on the main thread in
	 * onCreate, so its messages are handled there even when call() is invoked from another thread.
	 */
	private MessageHandler mHandler;

	/**
	 * surveyDao is the app-database DAO, reopened in onResume and recycled in onPause;
	 * reportSurveyDao reads the per-survey file that FileSys.getSmpFile returns for surveyId.
	 */
	private SurveyDao surveyDao, reportSurveyDao;
	private String surveyId;
	/**
	 * Built from the database record plus avgTime and the report fields; page 0 gets it through
	 * DetailSurveyFragment.init, and it also supplies the header title.
	 */
	private Bundle detail;

	/**
	 * Assigned in onCreate only while loading succeeds. MessageHandler dispatches through
	 * getInstance() rather than its own weak reference, so it reaches whichever detail screen set
	 * this field last.
	 */
	private static SmpSurveyDetail thisDetail;

	private LinearLayout itemWrapper;
	private TextView itemTitle;
	private RelativeLayout deleteSurveyButton;
	private RelativeLayout exitDetailButton;

	private RelativeLayout detailTabsWrapper;
	private TextView surveyTab;
	private TextView respondentTab;
	private LinearLayout detailTabSlider;

	private ViewPager detailViewPager;

	private AppCompatButton runSurveyButton;
	/**
	 * Set by the exit button so a second tap cannot call gotoSmpSurveyList again; the delete
	 * dialog's dismiss listener clears it.
	 */
	private boolean buttonClicked;
	private AppCompatButton uploadRespondentButton;
	private AppCompatButton deleteRespondentButton;

	static SmpSurveyDetail getInstance() {
		return thisDetail;
	}

	private TextView showtitle;
	private TextView showdescription;
	private TextView showclient;
	private TextView showjob_no;
	private TextView showproject_manager;
	private TextView showcommence;
	private TextView completedView;
	private TextView avgtimeView;
	private TextView showrefuseView;
	private TextView screenoutView;
	private TextView showsuspendView;
	private TextView showterminateView;

	// Location information
	private String latitude = null;
	private String longitude = null;

	/**
	 * Both references are filled in by the adapter's instantiateItem and stay null until the pager
	 * creates that page; the upload, delete and survey-delete paths call into them directly.
	 */
	private DetailSurveyFragment currentSurveyFragment;
	private DetailRespondentFragment currentRespondentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smpsurveydetailnew);
		// Any Throwable while reading either source, merging the Bundle or binding views lands in
		// the catch, which shows errLoadSurvey and leaves without reloading the list.
		try {
			// Get the survey id from intent
			surveyDao = new SurveyDao(this);
			Intent intent = getIntent();
			surveyId = intent.getStringExtra("SURVEY_ID");

			// The second DAO reads the survey's file, not the app database, so the report fields
			// below come from that file.
			reportSurveyDao = new SurveyDao(FileSys.getSmpFile(surveyId));

			SurveyLite survey = surveyDao.getSurveyLite(surveyId);
			SurveyLite surveyReport = reportSurveyDao.loadSurveyLite(surveyId);

			Bundle reportdetail = surveyReport.getBundle();

			thisDetail = this;
			detail = survey.getBundle();
			// avgTime is derived from the database record, not from the file-backed one.
			detail.putString("avgTime", SurveyUtil.getAvgTime(survey));
			// FOR SURVEY REPORT

			detail.putString("description", reportdetail.getString("description"));
			detail.putString("client", reportdetail.getString("client"));
			detail.putString("projectManager", reportdetail.getString("projectManager"));
			detail.putString("commencementDate", reportdetail.getString("commencementDate"));
			detail.putString("jobNo", reportdetail.getString("jobNo"));
			// Initial Header Bar
			initHeader();
			// Must follow initHeader: the pager's page listener reads surveyTab's width and
			// recolours surveyTab and respondentTab, which initHeader binds.
			initViewPager();

			mHandler = new MessageHandler(this);

			// Both branches end in the same header state (blueDark background, 24 sp white title,
			// white survey tab, subtitleGrey respondent tab, blueDarkStatus status bar); the extra
			// only decides whether to animate there.
			if (intent.getBooleanExtra("animate", false)) {
				initAnimations();
			} else {
				initWithoutAnimations();
			}
		} catch (Throwable x) {
			Log.e("SMP", x.getMessage(), x);
			SmpConfig.error(this, getResources().getString(
					R.string.errLoadSurvey));
			gotoSmpSurveyList(false);
			// The jobs would report to this closing screen, whose handler was never made.
			return;
		}

		// Reached only on a successful load; Schedule reports job progress back through call().
		Schedule.start(this);
	}

	private void initHeader() {
		itemWrapper = findViewById(R.id.itemWrapper);

		itemTitle = itemWrapper.findViewById(R.id.itemTitle);
		itemTitle.setText(detail.getString("title"));

		exitDetailButton = itemWrapper
				.findViewById(R.id.exitDetailButton);
		exitDetailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignores repeat taps while the finish transition is already running.
				if (buttonClicked) {
					return;
				}
				buttonClicked = true;
				gotoSmpSurveyList(false);
			}
		});

		deleteSurveyButton = findViewById(R.id.deleteSurveyButton);
		deleteSurveyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteSurvey();
			}
		});

		detailTabsWrapper = itemWrapper
				.findViewById(R.id.detailTabsWrapper);
		surveyTab = detailTabsWrapper
				.findViewById(R.id.surveyTab);
		respondentTab = detailTabsWrapper
				.findViewById(R.id.respondentTab);
		detailTabSlider = detailTabsWrapper
				.findViewById(R.id.detailTabSlider);

		surveyTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps only move the pager; the flags change in onPageSelected, so tapping the tab
				// already shown does nothing.
				if (onSurveyPage) {
					return;
				} else {
					goToSurveyPage();
				}
			}
		});

		respondentTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onRespondentPage) {
					return;
				} else {
					goToRespondentPage();
				}
			}
		});
	}

	private boolean respondentVisibleSet;

	private void initViewPager() {
		SurveyDetailPagerAdapter detailPagerAdapter = new SurveyDetailPagerAdapter(
				getSupportFragmentManager());
		detailViewPager = findViewById(R.id.detailViewPager);
		detailViewPager.setAdapter(detailPagerAdapter);

		runSurveyButton = findViewById(R.id.runSurvey);
		runSurveyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				runSurvey();
			}
		});

		uploadRespondentButton = findViewById(R.id.uploadRespondent);
		uploadRespondentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Relies on instantiateItem having stored page 1's fragment.
				currentRespondentFragment.upload();
			}
		});

		deleteRespondentButton = findViewById(R.id.deleteRespondent);
		deleteRespondentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deleting respondents changes the survey's counts, so page 0's statistics are
				// reloaded from a fresh database read of the same survey.
				currentRespondentFragment.delete();
				currentSurveyFragment.refreshStats(surveyDao.getSurveyLite(
						surveyId).getBundle());
			}
		});

		detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Read when the listener is built, before the first layout pass, so it is re-read when
			// a drag starts and when a page is selected.
			Integer tabWidth = surveyTab.getMeasuredWidth();

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					tabWidth = surveyTab.getMeasuredWidth();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

				// Moves the tab slider along with the page scroll
				if (tabWidth != null) {
					// Example: with tabWidth 300 px, position 0 and offset 0.5 give 150 px,
					// halfway between the tabs; position 1 with offset 0 gives 300 px, under the
					// respondent tab.
					float sliderX = (position + positionOffset) * (tabWidth);
					detailTabSlider.setTranslationX(sliderX);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (tabWidth != null) {
					// Refreshing here covers setCurrentItem from a tab tap, which reaches this
					// listener without a drag ever starting.
					tabWidth = surveyTab.getMeasuredWidth();
				}

				// Page 0: the survey tab fades from grey to white and the respondent tab from
				// white to grey, both over 150 ms and running at the same time.
				if (position == 0) {
					Integer fromBg = ContextCompat.getColor(
							SmpSurveyDetail.this, R.color.subtitleGrey);
					Integer toBg = ContextCompat.getColor(SmpSurveyDetail.this,
							R.color.white);

					ValueAnimator bgAnim = ValueAnimator.ofObject(
							new ArgbEvaluator(),
							fromBg,
							toBg
					);

					bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							surveyTab.setTextColor((Integer) animator
									.getAnimatedValue());
						}
					});
					long animDuration = 150;
					bgAnim.setDuration(animDuration);
					bgAnim.start();

					fromBg = ContextCompat.getColor(SmpSurveyDetail.this,
							R.color.white);
					toBg = ContextCompat.getColor(SmpSurveyDetail.this,
							R.color.subtitleGrey);

					bgAnim = ValueAnimator.ofObject(
							new ArgbEvaluator(),
							fromBg,
							toBg
					);

					bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							respondentTab.setTextColor((Integer) animator
									.getAnimatedValue());
						}
					});
					bgAnim.setDuration(animDuration);
					bgAnim.start();

					onSurveyPage = true;
					onRespondentPage = false;

					// Config run survey button visibility

					// Animate Out
					Animation outAnim = new ScaleAnimation(
							1, 0, 1, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF,
							0.5f);
					// Shrinks upload and delete to scale zero about their centres in 75 ms;
					// fill-after holds them at zero once it ends.
					outAnim.setFillAfter(true);
					outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
					outAnim.setDuration(75);

					uploadRespondentButton.startAnimation(outAnim);
					deleteRespondentButton.startAnimation(outAnim);

					outAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							uploadRespondentButton.setClickable(false);
							deleteRespondentButton.setClickable(false);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Once the respondent buttons have shrunk, the run button scales back
							// in from zero, so only one set of buttons shows at a time.
							Animation inAnim = new ScaleAnimation(
									0, 1, 0, 1,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF,
									0.5f);
							inAnim.setFillAfter(true);
							inAnim.setInterpolator(new AccelerateDecelerateInterpolator());
							inAnim.setDuration(75);

							runSurveyButton.startAnimation(inAnim);
							runSurveyButton.setClickable(true);
							uploadRespondentButton.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					if (currentRespondentFragment != null) {
						// The 150 ms delay matches the tab colour fade, so the respondent
						// selection is cleared after the switch has finished.
						new android.os.Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								currentRespondentFragment.clearSelected();
							}
						}, 150);
					}

				} else if (position == 1) {
					// Page 1 mirrors page 0: the tabs swap colours and the run button shrinks out
					// in place of the respondent buttons.
					Integer fromBg = ContextCompat.getColor(
							SmpSurveyDetail.this, R.color.subtitleGrey);
					Integer toBg = ContextCompat.getColor(SmpSurveyDetail.this,
							R.color.white);

					ValueAnimator bgAnim = ValueAnimator.ofObject(
							new ArgbEvaluator(),
							fromBg,
							toBg
					);

					bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							respondentTab.setTextColor((Integer) animator
									.getAnimatedValue());
						}
					});

					long animDuration = 150;
					bgAnim.setDuration(animDuration);
					bgAnim.start();

					fromBg = ContextCompat.getColor(SmpSurveyDetail.this,
							R.color.white);
					toBg = ContextCompat.getColor(SmpSurveyDetail.this,
							R.color.subtitleGrey);

					bgAnim = ValueAnimator.ofObject(
							new ArgbEvaluator(),
							fromBg,
							toBg
					);

					bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							surveyTab.setTextColor((Integer) animator.getAnimatedValue());
						}
					});
					bgAnim.setDuration(animDuration);
					bgAnim.start();

					onSurveyPage = false;
					onRespondentPage = true;

					// Config run survey button visibility

					// Animate Out
					Animation outAnim = new ScaleAnimation(
							1, 0, 1, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF,
							0.5f);
					outAnim.setFillAfter(true);
					outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
					outAnim.setDuration(75);

					runSurveyButton.startAnimation(outAnim);

					outAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							runSurveyButton.setClickable(false);
							// Upload and delete are made VISIBLE as the run button starts
							// shrinking, so they are laid out before they scale in at its end.
							uploadRespondentButton.setVisibility(View.VISIBLE);
							deleteRespondentButton.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Animation inAnim = new ScaleAnimation(
									0, 1, 0, 1,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF,
									0.5f);
							inAnim.setFillAfter(true);
							inAnim.setInterpolator(new AccelerateDecelerateInterpolator());
							inAnim.setDuration(75);

							uploadRespondentButton.startAnimation(inAnim);
							uploadRespondentButton.setClickable(true);

							deleteRespondentButton.startAnimation(inAnim);
							deleteRespondentButton.setClickable(true);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});


				}
			}
		});

		// Initial tab visibility to hide the upload button when user is viewing
		// the survey detail
		Animation outAnim = new ScaleAnimation(
				1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF,
				0.5f);
		// Duration 0 with fill-after puts both respondent buttons at scale zero from the first
		// frame; they stay VISIBLE, and only the page-1 branch scales them back in.
		outAnim.setFillAfter(true);
		outAnim.setDuration(0);
		uploadRespondentButton.startAnimation(outAnim);
		deleteRespondentButton.startAnimation(outAnim);
	}

	/**
	 * Start on page 0, the pager's initial item; onPageSelected keeps both flags opposite to each
	 * other.
	 */
	private boolean onSurveyPage = true;
	private boolean onRespondentPage = false;

	/**
	 * Serves a fixed two pages: survey details at index 0 and respondents at index 1.
	 */
	public class SurveyDetailPagerAdapter extends FragmentPagerAdapter {
		public SurveyDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int i) {
			// getItem runs only when the FragmentManager holds no fragment for that slot, for
			// example not after a restored state, which is why the activity's fragment references
			// are taken in instantiateItem instead.
			Fragment detailFragment;
			switch (i) {
			case 0:
				detailFragment = new DetailSurveyFragment();
				detailFragment = DetailSurveyFragment.init(detail);
				break;
			case 1:
				detailFragment = new DetailRespondentFragment();
				detailFragment = DetailRespondentFragment.init(surveyId);
				break;
			default:
				return null;
			}
			return detailFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// super returns either the existing or a newly built fragment, so storing it here
			// keeps the references valid in both cases.
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			switch (position) {
			case 0:
				currentSurveyFragment = (DetailSurveyFragment) fragment;
				break;
			case 1:
				currentRespondentFragment = (DetailRespondentFragment) fragment;
				break;
			}

			return fragment;
		}

		private class InitialiseDetailTask extends
				AsyncTask<DetailSurveyFragment, Void, Void> {
			@Override
			protected Void doInBackground(DetailSurveyFragment... detailFragments) {
				return null;
			}
		}
	}

	private void enableRespondentButtons() {
		currentRespondentFragment.enableRespondentButtons();
	}

	private void disableRespondentButtons() {
		currentRespondentFragment.disableRespondentButtons();
	}

	private void goToSurveyPage() {
		detailViewPager.setCurrentItem(0);
	}

	private void goToRespondentPage() {
		detailViewPager.setCurrentItem(1);
	}

	/**
	 * One 250 ms animator drives the header: its colour moves white to blueDark while the same
	 * animated fraction sets the title size (16 to 24 sp), the title colour (black to white) and
	 * both tab colours.
	 */
	private void initAnimations() {
		int fromBg = ContextCompat.getColor(
				getApplicationContext(),
				R.color.white
		);
		int toBg = ContextCompat.getColor(
				getApplicationContext(),
				R.color.blueDark
		);

		int fromTextColor = ContextCompat.getColor(
				getApplicationContext(),
				R.color.black
		);
		int toTextColor = ContextCompat.getColor(
				getApplicationContext(),
				R.color.white
		);

		int subFontColorFrom = ContextCompat.getColor(
				getApplicationContext(),
				R.color.subtitleGrey
		);
		int subFontColorTo = ContextCompat.getColor(
				getApplicationContext(),
				R.color.transparent
		);

		ContextCompat.getColor(
				getApplicationContext(),
				R.color.primary
		);

		// Animate the detail header to open
		ValueAnimator bgAnim = ValueAnimator.ofObject(
				new ArgbEvaluator(),
				fromBg,
				toBg
		);

		long animDuration = 250;
		bgAnim.setDuration(animDuration);
		bgAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				itemWrapper.setBackgroundColor((Integer) animator
						.getAnimatedValue());

				// getAnimatedFraction is the progress after AccelerateDecelerateInterpolator, so
				// size and colours change in step with the background.
				float animProgress = animator.getAnimatedFraction();

				float animatingFontSize = StyleUtil.lerp(16.0f, 24.0f, animProgress);
				itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, animatingFontSize);

				int animatingFontHex = StyleUtil.lerpColour(fromTextColor, toTextColor, animProgress);
				itemTitle.setTextColor(animatingFontHex);

				// Both tabs start transparent; the survey tab ends white and the respondent tab
				// subtitleGrey, marking page 0 as selected.
				int animatingSubFontHex = StyleUtil.lerpColour(subFontColorTo, subFontColorFrom, animProgress);
				int animatingSelectedColour = StyleUtil.lerpColour(subFontColorTo, toTextColor, animProgress);
				surveyTab.setTextColor(animatingSelectedColour);
				respondentTab.setTextColor(animatingSubFontHex);
			}
		});

		bgAnim.start();

		// Animate the status bar colour
		int statusFromColour = ContextCompat.getColor(this, R.color.primaryDark);
		int statusToColour = ContextCompat.getColor(this, R.color.blueDarkStatus);

		ValueAnimator statusBarAnimation = ValueAnimator.ofObject(
				new ArgbEvaluator(),
				statusFromColour,
				statusToColour
		);
		statusBarAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// setStatusBarColor exists only from API 21; older devices keep their status bar
				// colour.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					SmpSurveyDetail.this.getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
				}
			}
		});
		statusBarAnimation.setDuration(150);
		statusBarAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		statusBarAnimation.start();

		// The tab row, exit and delete buttons fade to full opacity after a 250 ms delay, the
		// length of the header animation; ViewPropertyAnimator starts without an explicit start().
		detailTabsWrapper.animate()
				.alpha(1f)
				.setDuration(100).setStartDelay(250);

		exitDetailButton.animate()
				.alpha(1f)
				.setDuration(100)
				.setStartDelay(250);

		deleteSurveyButton.animate()
				.alpha(1f)
				.setDuration(100)
				.setStartDelay(250);

	}

	/**
	 * Applies the end values of initAnimations at once: blueDark header, 24 sp white title, white
	 * survey tab, subtitleGrey respondent tab, blueDarkStatus status bar and fully opaque
	 * controls.
	 */
	private void initWithoutAnimations() {
		Integer toBg = ContextCompat.getColor(getApplicationContext(),
				R.color.white);
		Integer subTextColor = ContextCompat.getColor(getApplicationContext(),
				R.color.subtitleGrey);
		Integer fromBg = ContextCompat.getColor(
				getApplicationContext(),
				R.color.blueDark
		);

		Integer statusColour = ContextCompat.getColor(this, R.color.blueDarkStatus);

		ContextCompat.getColor(
				getApplicationContext(),
				R.color.black
		);

		ContextCompat.getColor(
				getApplicationContext(),
				R.color.primary
		);

		itemWrapper.setBackgroundColor(fromBg);

		itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
		itemTitle.setTextColor(toBg);

		surveyTab.setTextColor(toBg);
		respondentTab.setTextColor(subTextColor);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SmpSurveyDetail.this.getWindow().setStatusBarColor(statusColour);
		}

		detailTabsWrapper.setAlpha(1);
		exitDetailButton.setAlpha(1);
		deleteSurveyButton.setAlpha(1);
	}

	/**
	 * Reverses the opening animation: the tab row and exit button fade out in 100 ms while the
	 * header returns from blueDark to white and the title from 24 sp white to 16 sp black.
	 */
	private void exitAnimations() {
		detailTabsWrapper.animate()
				.alpha(0f)
				.setDuration(100);

		exitDetailButton.animate()
				.alpha(0f)
				.setDuration(100);

		int fromBg = ContextCompat.getColor(
				getApplicationContext(),
				R.color.white
		);
		int toBg = ContextCompat.getColor(
				getApplicationContext(),
				R.color.blueDark
		);
		int toTextColor = ContextCompat.getColor(
				getApplicationContext(),
				R.color.black
		);
		int fromTextColor = ContextCompat.getColor(
				getApplicationContext(),
				R.color.white
		);

		// Arguments run toBg to fromBg, so the background goes from blueDark back to white.
		ValueAnimator bgAnim = ValueAnimator.ofObject(
				new ArgbEvaluator(),
				toBg,
				fromBg
		);
		long animDuration = 250;
		bgAnim.setDuration(animDuration);
		bgAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				itemWrapper.setBackgroundColor((Integer) animator
						.getAnimatedValue());

				float animProgress = animator.getAnimatedFraction();

				float animatingFontSize = StyleUtil.lerp(24.0f, 16.0f, animProgress);
				itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, animatingFontSize);

				int animatingFontHex = StyleUtil.lerpColour(fromTextColor, toTextColor, animProgress);
				itemTitle.setTextColor(animatingFontHex);
			}
		});

		bgAnim.start();
	}

	/**
	 * The first dialog needs the word typed into confirmBox; a match starts a server-sync check,
	 * whose result picks one of two second dialogs, and a mismatch opens
	 * deleteSurveyWrongEnterWarn.
	 */
	public void deleteSurvey() {
		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(this);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View dialogView = inflater.inflate(
				R.layout.surveydeleteconfirm,
				null
		);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder
				.setTitle(R.string.confirmDeleteSurvey)
				.setView(dialogView)
				// Add action buttons
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EditText confirmView = dialogView
								.findViewById(R.id.confirmBox);
						// Compared ignoring case, so "delete" matches too; surrounding spaces are
						// not trimmed and make it fail.
						if ("DELETE".equalsIgnoreCase(confirmView.getText()
								.toString())) {

							// Hide keyboard
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									confirmView.getWindowToken(),
									0
							);

							// checkServerSync is called off the main thread, and its callback
							// reaches the UI only by sending messages to updateHandler.
							new Thread(){
								@Override
								public void run() {
									currentRespondentFragment.checkServerSync(new DetailRespondentFragment.CheckServerCommand() {
										@Override
										public void execute(Boolean serverSync) {
											// Gives the callback's thread a Looper; updateHandler
											// was made during activity construction on the main
											// thread, so its dialogs still open there.
											Looper.prepare();
											// A null result is handled like false: both send
											// message 2; only true sends message 1.
											if(serverSync == null) {
												updateHandler.sendEmptyMessage(2);
											} else if (serverSync){
												updateHandler.sendEmptyMessage(1);
											} else {
												updateHandler.sendEmptyMessage(2);
											}
										}
									});
								}
							}.start();
						} else {
							deleteSurveyWrongEnterWarn();
						}

					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						EditText confirmView = dialogView
								.findViewById(R.id.confirmBox);

						// Hide keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								confirmView.getWindowToken(),
								0);
						dialog.cancel();

					}
				}).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the exit guard and hides the keyboard however the dialog closes: delete,
				// cancel, back or outside tap.
				buttonClicked = false;
				// Close keyboard
				EditText confirmView = dialogView
						.findViewById(R.id.confirmBox);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(confirmView.getWindowToken(), 0);
			}
		});

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the keyboard open for typing the confirmation word; the dialog follows 100 ms
		// later on the main thread.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		}, 100);

	}

	/**
	 * Message 1 opens the surveydeletenotuploadedconfirm dialog and message 2 the
	 * surveydeleteconfirmagain dialog; other codes are ignored.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				confirmDeleteWithNotUploadedRespondents();
			} else if (msg.what == 2) {
				confirmDeleteSurveyAgain();
			}
		}
	};

	private void confirmDeleteWithNotUploadedRespondents() {
		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(SmpSurveyDetail.this);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View dialogView = inflater.inflate(
				R.layout.surveydeletenotuploadedconfirm,
				null
		);
		AlertDialog.Builder builder = new AlertDialog.Builder(SmpSurveyDetail.this);
		final AlertDialog dialog = builder
				.setTitle(R.string.confirmDeleteSurvey)
				.setView(dialogView)
				// Add action buttons
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Removes the database row, then the survey's file, then restarts the
						// survey list so it no longer lists this survey.
						surveyDao.delete(surveyId);
						FileSys.deleteFile(surveyId);
						gotoSmpSurveyList(true);
					}
				})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		}, 100);
	}

	private void confirmDeleteSurveyAgain() {
		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(SmpSurveyDetail.this);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View dialogView = inflater.inflate(
				R.layout.surveydeleteconfirmagain,
				null
		);
		AlertDialog.Builder builder = new AlertDialog.Builder(SmpSurveyDetail.this);
		final AlertDialog dialog = builder
				.setTitle(R.string.confirmDeleteSurvey)
				.setView(dialogView)
				// Add action buttons
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Same three-step deletion as the other second-stage dialog; only the
						// inflated layout differs.
						surveyDao.delete(surveyId);
						FileSys.deleteFile(surveyId);
						gotoSmpSurveyList(true);
					}
				})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		}, 100);
	}

	/**
	 * Shown when the typed confirmation does not match; it deletes nothing.
	 */
	private void deleteSurveyWrongEnterWarn() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SmpSurveyDetail.this);
		final AlertDialog dialog = builder
				.setTitle(R.string.errorConfirmDeleteSurvey)
				// Add action buttons
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}

				}).create();
		dialog.show();
	}

	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A repeat count of 0 limits this to the first event of a held key.
				if (event.getRepeatCount() == 0) {
					gotoSmpSurveyList(false);
					result = true;
				} else {
					result = false;
				}
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Back leaves through gotoSmpSurveyList, so the header exit animation runs and the list is
		// not reloaded.
		gotoSmpSurveyList(false);
	}

	private void runSurvey() {
		// Granted permission starts the survey at once; otherwise the request result arrives in
		// onRequestPermissionsResult, which starts it either way.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// The rationale toast shows only when the system reports the user has declined before.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SmpSurveyDetail.this, getString(R.string.locationPermissionRationale), Toast.LENGTH_LONG).show();
					}
				});
			}
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					Util.PERMISSION_REQUEST_LOCATION);
		} else {
			gotoSmpSurvey(true);
		}
	}

	/**
	 * allowLocation tells SmpSurvey whether location can be used; this screen then finishes, so
	 * back from the survey does not return here.
	 */
	private void gotoSmpSurvey(boolean allowLocation) {
		// Go to the Survey Page of one Survey
		Intent intent = new Intent();
		intent.putExtra("SURVEY_ID", surveyId);
		Log.d("surveyId", surveyId);
		intent.putExtra("locationPermission", allowLocation);
		intent.setClass(getApplicationContext(), SmpSurvey.class);
		startActivity(intent);
		ActivityCompat.finishAfterTransition(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is interrupted, counts as denied. The survey
		// still starts, but with location turned off.
		if (requestCode == Util.PERMISSION_REQUEST_LOCATION) {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				gotoSmpSurvey(true);
			} else {
				Toast.makeText(
					this,
					getString(R.string.locationPermissionDenied),
					Toast.LENGTH_LONG
				).show();

				gotoSmpSurvey(false);
			}
		}
	}

	/**
	 * reloadList finishes the current list instance and starts a new one, which depends on
	 * SmpSurveyList.getInstance() being non-null at that point.
	 */
	private void gotoSmpSurveyList(boolean reloadList) {
		// Return to the survey list
		if (reloadList) {
			// Restart the list activity
			SmpSurveyList.getInstance().finish();
			Intent intent = new Intent();
			intent.setClass(this, SmpSurveyList.class);
			startActivity(intent);
		}
		// Runs before finishing so the header shrinks back while the transition plays. A screen
		// whose survey failed to load has no header bound to animate.
		if (detailTabsWrapper != null)
			exitAnimations();

		ActivityCompat.finishAfterTransition(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the one onOptionsItemSelected handles.
		menu.add(0, 2, 1, "back");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			gotoSmpSurveyList(false);
			break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// The database DAO is recycled while the screen is paused and reopened in onResume, so its
		// use from click handlers falls between those two calls.
		surveyDao.onRecycle();
		super.onPause();
	}

	@Override
	protected void onResume() {
		surveyDao.open(this);	
		super.onResume();
	}

	@Override
	public void call(Message msg) {
		// The message goes through mHandler and is handled on the main thread.
		mHandler.sendMessage(msg);
	}

	/**
	 * Static with a WeakReference so queued messages do not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<SmpSurveyDetail> mActivity;

		public MessageHandler(SmpSurveyDetail activity) {
			mActivity = new WeakReference<SmpSurveyDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SmpSurveyDetail activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case Schedule.JOBS_BEGIN:
					SmpSurveyDetail.getInstance().jobsBegin();
					break;
				case Schedule.ALL_JOBS_DONE:
					SmpSurveyDetail.getInstance().allJobsDone();
					break;
				}
			}
		}
	}

	private void jobsBegin() {
	}

	private void allJobsDone() {
	}

	// Convert dp to pixel
	public static int getPx(Context cxt, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 15 dp gives
		// 22.5 + 0.5 = 23 px; at density 2.0, 16 dp gives 32.5, truncated to 32 px.
		final float scale = cxt.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

}
