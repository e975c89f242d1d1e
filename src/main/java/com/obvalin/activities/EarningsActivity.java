/*
 * Shows a weekly earnings screen: a seven-bar graph of daily totals above a paged list of task
 * entries, both filled from the weekly job report request. onCreate binds the views and asks for
 * the week that starts on this week's Monday. The week arrows, bar taps and scrolling to the end
 * of the list all go through getWeekData, which appends tasks to the list and, for seven-day
 * requests, redraws the labels, axis ticks and bar heights. The fields loading, offset,
 * numberOfDays, currentMondayDate and currentSelectedDate carry state between these calls: loading
 * blocks overlapping requests, and offset is reset to 0 before each fresh load, replaced by each
 * response, and stops scroll paging when it is -1. Tapping a bar switches between a single-day
 * list and the full week, using the View tags from setViewTags to track which bar is selected.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.adapter.EarningAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.earnings.Earnings;
import com.obvalin.model.earnings.WeekReport;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EarningsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Id of the back container, used both to find the view and as a case label in onClick.
	 */
	private final int iBack = R.id.rlBack;
	private FrameLayout frameNoTask;
	private ShimmerFrameLayout shimmerFrameLayout, shimmerFrameLayoutRecycle;
	private ProgressBar progressBar;
	RecyclerView recyclerView;
	ArrayList<WeekTask> weekTaskList = new ArrayList<>();
	private EarningAdapter earningAdapter;
	/**
	 * Scratch counters written by the scroll listener on each downward scroll.
	 */
	int visibleItemCount, pastVisiblesItems, totalItemCount;
	/**
	 * True while a request is in flight; the arrows, bar taps and scroll paging all do nothing
	 * while it is set, and success or failure clears it.
	 */
	private boolean loading = false;
	/**
	 * Paging cursor sent with every request: 0 means a fresh load (and lets success write the week
	 * total), each response replaces it, and -1 stops scroll paging.
	 */
	private int offset = 0;
	/**
	 * Start date of the last seven-day response; empty until the first week loads, after which the
	 * arrows and bar taps step from it.
	 */
	private String currentMondayDate = "";
	List<WeekReport> weekReportList;
	private CoordinatorLayout layoutEarnings;
	private LinearLayout llBar0, llBar1, llBar2, llBar3, llBar4, llBar5, llBar6;
	private View vBar0, vBar1, vBar2, vBar3, vBar4, vBar5, vBar6;
	private AppBarLayout appBarLayout;
	private AppBarLayout.LayoutParams mParams;
	private TextView tvCurrentMonth;
	private TextView tvBarDate0, tvBarDate1, tvBarDate2, tvBarDate3, tvBarDate4, tvBarDate5, tvBarDate6;
	private TextView tvBarValue0, tvBarValue1, tvBarValue2, tvBarValue3, tvBarValue4, tvBarValue5, tvBarValue6;
	/**
	 * Holds the largest day total while a week is parsed, then one quarter of the rounded-up axis
	 * maximum; getHeight treats range * 4 as a full-height bar.
	 */
	double range;
	private TextView tvBarRange1, tvBarRange2, tvBarRange3, tvBarRange4;
	private ImageView tvPreWeek, tvNextWeek;
	private TextView tvCurrentWeek;
	private TextView tvTotalEarnings;
	private CollapsingToolbarLayout collapsingBarGraph;
	/**
	 * Written by every getSelectedDate call, including the week-end lookup in success; the scroll
	 * listener pages from it when only one day is shown.
	 */
	private String currentSelectedDate = "";
	/**
	 * Index i of both lists is day i of the week, matching vBar i and tvBarValue i.
	 */
	private ArrayList<TextView> barDateList;
	private ArrayList<Double> barValueList;
	/**
	 * 7 while the full week is listed, 1 after a bar is tapped to list a single day.
	 */
	private int numberOfDays=7;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earnings);
		final RelativeLayout rlBack = (RelativeLayout) findViewById(iBack);
		// initId must run first, because initBarUi and setViewTags use the views it assigns.
		initId();
		initBarUi();
		setViewTags();
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(linearLayoutManager);
		earningAdapter = new EarningAdapter(this, weekTaskList);
		recyclerView.setAdapter(earningAdapter);
		// Loads the next page once the user scrolls down to the last row, continuing whichever
		// mode (week or single day) is active.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				Log.v("...", "Last Item Wow !");
				if (dy > 0) //check for scroll down
				{
					visibleItemCount = linearLayoutManager.getChildCount();
					totalItemCount = linearLayoutManager.getItemCount();
					pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

					// The end is reached when first visible position plus visible count covers the
					// item count, e.g. first 15 + 5 visible >= 20 items.
					if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
						if (offset != -1) {
							loading = true;
							progressBar.setVisibility(View.VISIBLE);
							// Single-day paging keeps the same day; updateGraph 0 leaves the bar
							// heights as they are.
							if (numberOfDays == 1 && !currentSelectedDate.isEmpty()) {
								getWeekData(currentSelectedDate, numberOfDays, 0);
							} else {
								getWeekData(currentMondayDate, numberOfDays, 0);
							}

						}
					}
				}
			}
		});
		mParams = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0).getLayoutParams();
		// Expands the bar again whenever it is fully collapsed while the list is empty, so the
		// graph cannot stay hidden behind an empty list; e.g. an offset of -400 with a scroll
		// range of 400 gives 0.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				Log.e("onOffsetChanged: ", "" + Math.abs(verticalOffset));
				if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0 && weekTaskList != null && weekTaskList.isEmpty()) {
					appBarLayout.setExpanded(true);
				}
			}
		});
		frameNoTask = (FrameLayout) findViewById(R.id.frameNoTask);
		TextView tvNoTaskMessage = (TextView) findViewById(R.id.tvNoTaskMessage);
		tvNoTaskMessage.setText(getString(R.string.no_earnings_message));
		// The first load starts with the shimmer placeholder shown, the content hidden and every
		// bar at zero height.
		shimmerFrameLayout.setVisibility(View.VISIBLE);
		layoutEarnings.setVisibility(View.GONE);
		clearHeight();
		numberOfDays=7;
		// Set before the request so that clicks and scroll paging are ignored until the first
		// response arrives.
		loading = true;
		getWeekData(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate()), numberOfDays, 1);
		Utils.setOnClickListener(this, rlBack, tvPreWeek, tvNextWeek, llBar0, llBar1, llBar2, llBar3, llBar4, llBar5, llBar6);
	}

	/**
	 * Binds every view the screen uses and fills barDateList in day order 0 to 6.
	 */
	private void initId() {
		shimmerFrameLayoutRecycle = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container_recycler);
		collapsingBarGraph = (CollapsingToolbarLayout) findViewById(R.id.collapsingBarGraph);
		barDateList = new ArrayList<>();
		barValueList = new ArrayList<>();
		layoutEarnings = (CoordinatorLayout) findViewById(R.id.coordinator_layout_earnings);
		vBar0 = findViewById(R.id.vBar0);
		vBar1 = findViewById(R.id.vBar1);
		vBar2 = findViewById(R.id.vBar2);
		vBar3 = findViewById(R.id.vBar3);
		vBar4 = findViewById(R.id.vBar4);
		vBar5 = findViewById(R.id.vBar5);
		vBar6 = findViewById(R.id.vBar6);
		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
		llBar0 = (LinearLayout) findViewById(R.id.llBar0);
		llBar1 = (LinearLayout) findViewById(R.id.llBar1);
		llBar2 = (LinearLayout) findViewById(R.id.llBar2);
		llBar3 = (LinearLayout) findViewById(R.id.llBar3);
		llBar4 = (LinearLayout) findViewById(R.id.llBar4);
		llBar5 = (LinearLayout) findViewById(R.id.llBar5);
		llBar6 = (LinearLayout) findViewById(R.id.llBar6);
		tvCurrentMonth = (TextView) findViewById(R.id.tvCurrentMonth);
		tvBarDate0 = (TextView) findViewById(R.id.tvBarDate0);
		tvBarDate1 = (TextView) findViewById(R.id.tvBarDate1);
		tvBarDate2 = (TextView) findViewById(R.id.tvBarDate2);
		tvBarDate3 = (TextView) findViewById(R.id.tvBarDate3);
		tvBarDate4 = (TextView) findViewById(R.id.tvBarDate4);
		tvBarDate5 = (TextView) findViewById(R.id.tvBarDate5);
		tvBarDate6 = (TextView) findViewById(R.id.tvBarDate6);
		barDateList.add(tvBarDate0);
		barDateList.add(tvBarDate1);
		barDateList.add(tvBarDate2);
		barDateList.add(tvBarDate3);
		barDateList.add(tvBarDate4);
		barDateList.add(tvBarDate5);
		barDateList.add(tvBarDate6);
		tvBarValue0 = (TextView) findViewById(R.id.tvBarValue0);
		tvBarValue1 = (TextView) findViewById(R.id.tvBarValue1);
		tvBarValue2 = (TextView) findViewById(R.id.tvBarValue2);
		tvBarValue3 = (TextView) findViewById(R.id.tvBarValue3);
		tvBarValue4 = (TextView) findViewById(R.id.tvBarValue4);
		tvBarValue5 = (TextView) findViewById(R.id.tvBarValue5);
		tvBarValue6 = (TextView) findViewById(R.id.tvBarValue6);
		tvBarRange1 = (TextView) findViewById(R.id.tvBarRange1);
		tvBarRange2 = (TextView) findViewById(R.id.tvBarRange2);
		tvBarRange3 = (TextView) findViewById(R.id.tvBarRange3);
		tvBarRange4 = (TextView) findViewById(R.id.tvBarRange4);
		tvPreWeek = (ImageView) findViewById(R.id.tvPreWeek);
		tvCurrentWeek = (TextView) findViewById(R.id.tvCurrentWeek);
		tvNextWeek = (ImageView) findViewById(R.id.tvNextWeek);
		tvTotalEarnings = (TextView) findViewById(R.id.tvTotalEarnings);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
		Font.bind(this, 0, tvBarValue0, tvBarValue1, tvBarValue2, tvBarValue3, tvBarValue4, tvBarValue5, tvBarValue6);

	}

	/**
	 * Resets the bars to their default colour and the date labels to half-black, then starts both
	 * shimmer placeholders sweeping every 1000 ms, repeating without end or delay; it runs again
	 * on each week change to clear a highlighted bar.
	 */
	private void initBarUi() {
		int status_bar_color = ContextCompat.getColor(this, R.color.status_bar_color);
		int black_50 = ContextCompat.getColor(this, R.color.black_50);
		vBar0.setBackgroundColor(status_bar_color);
		vBar1.setBackgroundColor(status_bar_color);
		vBar2.setBackgroundColor(status_bar_color);
		vBar3.setBackgroundColor(status_bar_color);
		vBar4.setBackgroundColor(status_bar_color);
		vBar5.setBackgroundColor(status_bar_color);
		vBar6.setBackgroundColor(status_bar_color);
		tvBarDate0.setTextColor(black_50);
		tvBarDate1.setTextColor(black_50);
		tvBarDate2.setTextColor(black_50);
		tvBarDate3.setTextColor(black_50);
		tvBarDate4.setTextColor(black_50);
		tvBarDate5.setTextColor(black_50);
		tvBarDate6.setTextColor(black_50);
		shimmerFrameLayout.setAutoStart(false);
		shimmerFrameLayout.setDuration(1000);
		shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
		shimmerFrameLayout.setRepeatDelay(0);
		shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
		shimmerFrameLayout.setBaseAlpha(0.1f);
		shimmerFrameLayout.startShimmerAnimation();
		shimmerFrameLayoutRecycle.setAutoStart(false);
		shimmerFrameLayoutRecycle.setDuration(1000);
		shimmerFrameLayoutRecycle.setRepeatCount(ValueAnimator.INFINITE);
		shimmerFrameLayoutRecycle.setRepeatDelay(0);
		shimmerFrameLayoutRecycle.setRepeatMode(ValueAnimator.RESTART);
		shimmerFrameLayoutRecycle.setBaseAlpha(0.1f);
		shimmerFrameLayoutRecycle.startShimmerAnimation();
	}

	/**
	 * Tag 0 on a bar view means "not selected"; updateList reads it to choose between selecting
	 * and deselecting. The container tags 0 to 6 are day offsets from Monday, so llBar3 leads
	 * onSelectBar to Monday plus 3 days.
	 */
	public void setViewTags() {
		vBar0.setTag(0);
		vBar1.setTag(0);
		vBar2.setTag(0);
		vBar3.setTag(0);
		vBar3.setTag(0);
		vBar4.setTag(0);
		vBar5.setTag(0);
		vBar6.setTag(0);
		vBar2.setTag(0);
		llBar0.setTag(0);
		llBar1.setTag(1);
		llBar2.setTag(2);
		llBar3.setTag(3);
		llBar4.setTag(4);
		llBar5.setTag(5);
		llBar6.setTag(6);
	}

	@Override public void onClick(final View v) {
		switch (v.getId()) {
			case iBack:
				performBackAction();
				break;
			// Ignored while loading; otherwise it clears the selection, bar values, axis and list,
			// shows the shimmer, and requests the week seven days before the current Monday with
			// updateGraph 1 so the bars animate again.
			case R.id.tvPreWeek:
				if (loading) {
					break;
				}
				loading=true;
				offset=0;
				setViewTags();
				barValueList.clear();
				range=0;
				clearHeight();
				numberOfDays=7;
				initBarUi();
				appBarLayout.setExpanded(true);
				weekTaskList.clear();
				layoutEarnings.setVisibility(View.GONE);
				frameNoTask.setVisibility(View.GONE);
				shimmerFrameLayout.setVisibility(View.VISIBLE);
				if (!currentMondayDate.isEmpty()) {
					getWeekData(DateUtils.getInstance().getPreSevenDate(currentMondayDate), numberOfDays, 1);
				} else {
					// Before any week has loaded, it steps back from this week's Monday instead.
					getWeekData(DateUtils.getInstance().getPreSevenDate(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate())), numberOfDays, 1);
				}
				break;
			// Same reset as the previous-week case, but it requests the week seven days after the
			// current Monday.
			case R.id.tvNextWeek:
				if (loading) {
					break;
				}
				offset=0;
				setViewTags();
				numberOfDays=7;
				loading=true;
				barValueList.clear();
				range=0;
				appBarLayout.setExpanded(true);
				initBarUi();
				clearHeight();
				weekTaskList.clear();
				frameNoTask.setVisibility(View.GONE);
				layoutEarnings.setVisibility(View.GONE);
				shimmerFrameLayout.setVisibility(View.VISIBLE);
				if (!currentMondayDate.isEmpty()) {
					getWeekData(DateUtils.getInstance().getPostSevenDate(currentMondayDate), numberOfDays, 1);
				} else {
					getWeekData(DateUtils.getInstance().getPostSevenDate(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate())), numberOfDays, 1);
				}
				break;
			// Each bar container passes its own bar view, whose tag and parent drive the
			// selection.
			case R.id.llBar0:
				updateList(vBar0);
				break;
			case R.id.llBar1:
				updateList(vBar1);
				break;
			case R.id.llBar2:
				updateList(vBar2);
				break;
			case R.id.llBar3:
				updateList(vBar3);
				break;
			case R.id.llBar4:
				updateList(vBar4);
				break;
			case R.id.llBar5:
				updateList(vBar5);
				break;
			case R.id.llBar6:
				updateList(vBar6);
				break;
			default:
				break;
		}
	}

	/**
	 * Requests numberOfDays days of the report starting at date, using the current offset as the
	 * page cursor. The call is asynchronous and results arrive in success or failure. updateGraph
	 * 1 means success re-animates the seven bars from barValueList.
	 */
	private void getWeekData(final String date, final int numberOfDays, final int updateGraph) {
		final CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("start_date", date)
				.add("offset", offset)
				.add("num_of_days", numberOfDays)
				.build();
		final ResponseResolver<CommonResponse> responseResolver =
				new ResponseResolver<CommonResponse>(this, false, true) {
					@Override public void success(final CommonResponse commonResponse) {
						shimmerFrameLayout.setVisibility(View.GONE);
						Earnings earnings = (Earnings) commonResponse.toResponseModel(Earnings.class);
						// The week total is written only for the first page, so later pages leave
						// it unchanged.
						if (offset == 0) {
							tvTotalEarnings.setText(earnings.getWeek_total());
						}
						offset = earnings.getOffset();
						// Each inner list is one group of tasks: a lone task gets ONLY_TASK, the
						// first of several gets FIRST_TASK and the last gets LAST_TASK; middle
						// tasks are not set here. With three tasks, j=0 is FIRST_TASK and j=2 is
						// LAST_TASK.
						for (List<WeekTask> weekTasks : earnings.getWeek_tasks()) {
							for (int j = 0; j < weekTasks.size(); j++) {
								WeekTask task = weekTasks.get(j);
								if (weekTasks.size() == 1) {
									task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
								} else {
									if (j == 0) {
										task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
									} else if (j == (weekTasks.size() - 1)) {
										task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
									}
								}
								weekTaskList.add(weekTasks.get(j));
							}
						}
						// Only seven-day responses update the header, date labels, axis, graph
						// values and currentMondayDate; single-day responses only add tasks.
						if (numberOfDays == 7) {
							// Offset 6 from the start date gives the week's last day; this call
							// also overwrites currentSelectedDate.
							String weekEndDate = getSelectedDate(date, 6);
							String currentMonth = DateUtils.getInstance().getMonthByDate(date);
							String nextMonth = DateUtils.getInstance().getMonthByDate(weekEndDate);
							// Compares the month of the start date with the month of the week's
							// last day. If they differ, both months are shown on two lines.
							if (!currentMonth.equals(nextMonth)) {
								tvCurrentMonth.setText(DateUtils.getInstance().getMonthByDate(date) + "/\n" + DateUtils.getInstance().getMonthByDate(weekEndDate));
							} else {
								tvCurrentMonth.setText(DateUtils.getInstance().getMonthByDate(date));
							}
							weekReportList = earnings.getWeek_report();
							for (int i = 0; i < weekReportList.size(); i++) {
								// Each date label is the day text over the date, with only its
								// first character in bold.
								SpannableStringBuilder str = new SpannableStringBuilder(weekReportList.get(i).getDay() + "\n" + weekReportList.get(i).getDate());
								str.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								barDateList.get(i).setText(str);
								barValueList.add(Double.valueOf(weekReportList.get(i).getTotal()));
								if (range < barValueList.get(i)) {
									range = barValueList.get(i);
								}
							}
							// The axis top is the largest total rounded, then raised to the next
							// multiple of 100 and split into four ticks: a maximum of 237.4 gives
							// 237, then 300, then range 75. An all-zero week leaves range 0, which
							// setRange shows as 5.
							range = Math.round(range);
							while (range % 100 != 0) {
								range += 1;
							}
							range = range / 4;
							setRange(range);
							// Shows the first and seventh dates, followed by the month and year
							// taken from the week's last day.
							tvCurrentWeek.setText(weekReportList.get(0).getDate() + "-" + weekReportList.get(6).getDate() + " " + DateUtils.getInstance().getMonthByDate(weekEndDate) + " " + DateUtils.getInstance().getYearByDate(weekEndDate));
							if (weekTaskList.isEmpty()) {
								frameNoTask.setVisibility(View.VISIBLE);
								layoutEarnings.setVisibility(View.GONE);
							} else {
								frameNoTask.setVisibility(View.GONE);
								layoutEarnings.setVisibility(View.VISIBLE);
							}
							// Highlights today's date label in black. This only happens when the
							// start date, or the date seven days later, falls in today's year and
							// the month header contains today's month; otherwise the loop stops at
							// its first pass.
							int currentDate = DateUtils.getInstance().getCurrentDay();
							currentMonth = tvCurrentMonth.getText().toString();
							for (int i = 0; i < barDateList.size(); i++) {
								// Compares the label text from its third character onward with
								// today's day of the month.
								String setDate = barDateList.get(i).getText().toString().substring(2);
								if (DateUtils.getInstance().getYearByDate(date).equals(DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getTodaysDate())) || DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getPostSevenDate(date)).equals(DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getTodaysDate()))) {
									if (currentMonth.contains(DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getTodaysDate()))) {
										if (setDate.equals(String.valueOf(currentDate))) {
											barDateList.get(i).setTextColor(ContextCompat.getColor(EarningsActivity.this, R.color.black));
										} else {
											barDateList.get(i).setTextColor(ContextCompat.getColor(EarningsActivity.this, R.color.black_50));
										}
									} else {
										break;
									}
								} else {
									break;
								}
							}
							// Stored only after success, so a failed week change keeps the
							// previous week as the base for the arrows.
							currentMondayDate = date;
						}
						if (updateGraph == 1) {
							setValue(barValueList);
						}
						loading = false;
						progressBar.setVisibility(View.GONE);
						// Drops cached row views before the refresh so every row is built again
						// from the updated list.
						recyclerView.getRecycledViewPool().clear();
						earningAdapter.notifyDataSetChanged();
						shimmerFrameLayoutRecycle.setVisibility(View.GONE);
						// Lifts the touch block set by bar taps once their data has arrived.
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					}

					// On failure, existing rows stay; the empty message and touch unblocking
					// happen only when nothing has loaded yet.
					@Override public void failure(final APIError error) {
						loading = false;
						progressBar.setVisibility(View.GONE);
						shimmerFrameLayout.setVisibility(View.GONE);
						if (weekTaskList.isEmpty()) {
							frameNoTask.setVisibility(View.VISIBLE);
							layoutEarnings.setVisibility(View.GONE);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							shimmerFrameLayoutRecycle.setVisibility(View.GONE);
						}
					}
				};
		RestClient.getApiInterface(this).getWeeklyJobReport(commonParams.getMap()).enqueue(responseResolver);
	}

	/**
	 * Zeroes the bar heights so the next animation starts from the bottom.
	 */
	private void clearHeight() {
		vBar0.getLayoutParams().height = 0;
		vBar1.getLayoutParams().height = 0;
		vBar2.getLayoutParams().height = 0;
		vBar3.getLayoutParams().height = 0;
		vBar4.getLayoutParams().height = 0;
		vBar5.getLayoutParams().height = 0;
		vBar6.getLayoutParams().height = 0;
	}

	/**
	 * Toggles the tapped bar. An unselected bar (tag 0) becomes the only selected one and loads
	 * its single day. Tapping the selected bar again blocks touches, resets the graph and reloads
	 * the whole week with updateGraph 1. Nothing happens while loading.
	 */
	private void updateList(View view) {
		if (!loading) {
			loading = true;
			if ((int) view.getTag() == 0) {
				// Another bar may still be marked as selected.
				setViewTags();
				setBarUI(view);
				view.setTag(1);
			} else {
				offset = 0;
				loading = true;
				barValueList.clear();
				range=0;
				clearHeight();
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				view.setTag(0);
				numberOfDays=7;
				initBarUi();
				weekTaskList.clear();
				if (!currentMondayDate.isEmpty()) {
					getWeekData(currentMondayDate, numberOfDays, 1);
				} else {
					getWeekData(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate()), numberOfDays, 1);
				}

			}
		}
	}

	/**
	 * Dims every bar and date label before the tapped bar is highlighted.
	 */
	private void setBarUI(View view) {
		loading = true;
		int bar_graph_unselected_color = ContextCompat.getColor(this, R.color.bar_graph_unselected_color);
		int black_50 = ContextCompat.getColor(this, R.color.black_50);
		vBar0.setBackgroundColor(bar_graph_unselected_color);
		vBar1.setBackgroundColor(bar_graph_unselected_color);
		vBar2.setBackgroundColor(bar_graph_unselected_color);
		vBar3.setBackgroundColor(bar_graph_unselected_color);
		vBar4.setBackgroundColor(bar_graph_unselected_color);
		vBar5.setBackgroundColor(bar_graph_unselected_color);
		vBar6.setBackgroundColor(bar_graph_unselected_color);
		tvBarDate0.setTextColor(black_50);
		tvBarDate1.setTextColor(black_50);
		tvBarDate2.setTextColor(black_50);
		tvBarDate3.setTextColor(black_50);
		tvBarDate4.setTextColor(black_50);
		tvBarDate5.setTextColor(black_50);
		tvBarDate6.setTextColor(black_50);
		onSelectBar(view);
	}

	/**
	 * Highlights the tapped bar and the TextView at child index 2 of its container, then blocks
	 * touches until the response arrives. When a week is loaded, it lists one day: the current
	 * Monday plus the container's tag.
	 */
	private void onSelectBar(View view) {
		int colorAccent = ContextCompat.getColor(this, R.color.action_bar_color);
		view.setBackgroundColor(colorAccent);
		LinearLayout barParentLayout = (LinearLayout) view.getParent();
		TextView barTextView = (TextView) barParentLayout.getChildAt(2);
		barTextView.setTextColor(colorAccent);
		offset = 0;
		shimmerFrameLayoutRecycle.setVisibility(View.VISIBLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		weekTaskList.clear();
		if (!currentMondayDate.isEmpty()) {
			numberOfDays=1;
			getWeekData(getSelectedDate(currentMondayDate,(Integer)barParentLayout.getTag()), numberOfDays, 0);
		} else {
			// With no week loaded, it falls back to this week's Monday and all seven days.
			numberOfDays=7;
			getWeekData(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate()), numberOfDays, 0);
		}
	}

	private void performBackAction() {
		Transition.exit(this);
	}

	@Override public void onBackPressed() {
		performBackAction();
	}

	/**
	 * Needs seven values in barValueList, one per bar, in day order.
	 */
	private void setValue(ArrayList<Double> barValue) {
		animate(barValue.get(0), vBar0, tvBarValue0);
		animate(barValue.get(1), vBar1, tvBarValue1);
		animate(barValue.get(2), vBar2, tvBarValue2);
		animate(barValue.get(3), vBar3, tvBarValue3);
		animate(barValue.get(4), vBar4, tvBarValue4);
		animate(barValue.get(5), vBar5, tvBarValue5);
		animate(barValue.get(6), vBar6, tvBarValue6);

	}

	/**
	 * A zero value hides its label but keeps its space. The height is capped at 147 dp, the
	 * graph's full height, and grows from 0 to the target over 500 ms after a 200 ms delay, with
	 * the layout params rewritten on each frame.
	 */
	private void animate(final Double targetValue, final View barView, TextView barValue) {
		if (targetValue == 0) {
			barValue.setVisibility(View.INVISIBLE);
		} else {
			barValue.setVisibility(View.VISIBLE);
			barValue.setText(String.valueOf(targetValue));
		}
		int height = getHeight(targetValue);
		if (height > Utils.convertDpToPixels(this, 147)) {
			height = Utils.convertDpToPixels(this, 147);
		}
		ValueAnimator anim = ValueAnimator.ofInt(0, height);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int val = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
				layoutParams.height = val;
				barView.setLayoutParams(layoutParams);
			}
		});
		anim.setStartDelay(200);
		anim.setDuration(500);
		anim.start();
	}

	/**
	 * Fixes the smallest tick at 5 and labels the four ticks as multiples of the truncated range:
	 * 62.5 gives 62, 124, 186 and 248.
	 */
	private void setRange(double range) {
		if (range < 5) {
			range = 5;
		}
		int graphRange = (int) range;
		tvBarRange1.setText(String.valueOf(graphRange));
		tvBarRange2.setText(String.valueOf(graphRange * 2));
		tvBarRange3.setText(String.valueOf(graphRange * 3));
		tvBarRange4.setText(String.valueOf(graphRange * 4));
	}

	/**
	 * Scales the earning as a share of the axis top (range * 4) onto 147 dp; earning 150 with
	 * range 75 gives 50%, or 73.5 dp. Zero or negative earnings give height 0.
	 */
	private int getHeight(double earning) {
		int height = 0;
		if (earning > 0) {
			double heightDouble = (earning * 100 / (range * 4));
			heightDouble = (heightDouble * 147 / 100);
			height = Utils.convertDpToPixels(EarningsActivity.this, (float) heightDouble);
		}

		return height;
	}

	/**
	 * Parses date as "yyyy-MM-dd hh:mm aa", adds i days and formats it the same way; Monday plus 6
	 * gives Sunday at the same time. If parsing fails, it returns today's date from DateUtils.
	 * Every result is also stored in currentSelectedDate.
	 */
	public String getSelectedDate(String date, int i) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
		String newDate = DateUtils.getInstance().getTodaysDate();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
			Date d = dateFormat.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.DATE, i);
			newDate = formatter.format(cal.getTime());
		} catch (ParseException p) {
			p.printStackTrace();
		}
		currentSelectedDate = newDate;
		return newDate;
	}
}
