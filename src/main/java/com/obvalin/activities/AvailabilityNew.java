/*
 * Shows a scrollable availability grid for the next NO_OF_DAYS days, with one row per hour and one
 * column per day, each cell holding four quarter-hour statuses. The data comes from the saved
 * state or launch extras, or else from the week-availability API call; createAvailabityArraylist
 * then flattens it into cells on an AsyncTask thread and hands the result to the adapters on the
 * UI thread. Four scroll views are paired so the hour column and the date strip follow the grid.
 * Every exit path returns RESULT_OK with an "is_view_scheduled" flag to the caller, and edits
 * returned under request code 528 update the held data before the grid is rebuilt.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ScrollView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.adapter.AvailabilityAdapter;
import com.obvalin.adapter.DateViewAdapter;
import com.obvalin.adapter.HourViewAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Dependencies;
import com.obvalin.customview.HorizontalScrollViewForCalander;
import com.obvalin.customview.HorizontalScrollViewForDateView;
import com.obvalin.customview.ScrollViewForCalander;
import com.obvalin.customview.ScrollViewForHoursView;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.availability.AvailabilityCustomData;
import com.obvalin.model.availability.AvailabilityData;
import com.obvalin.model.availability.DateData;
import com.obvalin.model.availability.Day;
import com.obvalin.model.availability.Slot;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AvailabilityNew extends BaseActivity implements View.OnClickListener {
    /**
     * Number of day columns, read from the fleet info in onCreate; it sizes the grid span, the
     * date strip width and both loops in createAvailabityArraylist.
     */
    public int NO_OF_DAYS;
    FleetInfo fleetInfo;
    private ShimmerFrameLayout shimmerFrameLayout;
    private RecyclerView dateRecyclerView;
    private AvailabilityAdapter availabilityAdapter;
    private final int iBack = R.id.rlBack;
    private AvailabilityData availabilityData;
    /**
     * Vertical scrolling of the grid is copied to the hour column, and the hours listener below
     * copies it back, so the two stay aligned whichever one the user drags.
     */
    private ScrollViewForCalander.OnScrollChangedListener ScrollViewForCalander_mOnScrollChangedListener = new ScrollViewForCalander.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(final ScrollViewForCalander who, final int l, final int t,
                                    final int oldl, final int oldt) {
            hoursScrollView.scrollTo(l, t);
        }
    };
    /**
     * Mirror of the grid's vertical listener: dragging the hour column moves the grid to the same
     * offset.
     */
    private ScrollViewForHoursView.OnScrollChangedListener ScrollViewForHoursView_mOnScrollChangedListener = new ScrollViewForHoursView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(final ScrollView who, final int l, final int t,
                                    final int oldl, final int oldt) {
            scrollViewForCalander.scrollTo(l, t);
        }
    };
    /**
     * Horizontal scrolling of the grid is copied to the date strip so day headers stay over their
     * columns.
     */
    private HorizontalScrollViewForCalander.OnScrollChangedListener HorizontalScrollViewForCalander_mOnScrollChangedListener = new HorizontalScrollViewForCalander.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(final HorizontalScrollViewForCalander who, final int l, final int t,
                                    final int oldl, final int oldt) {
            datesScrollView.scrollTo(l, t);
        }
    };
    /**
     * Mirror of the grid's horizontal listener: dragging the date strip scrolls the grid sideways.
     */
    private HorizontalScrollViewForDateView.OnScrollChangedListener HorizontalScrollViewForDateView_mOnScrollChangedListener = new HorizontalScrollViewForDateView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(final HorizontalScrollViewForDateView who, final int l, final int t,
                                    final int oldl, final int oldt) {
            horizontalScrollViewForCalander.scrollTo(l, t);
        }
    };
    private HorizontalScrollViewForDateView datesScrollView;
    /**
     * Static, so these references outlive the activity; onDestroy clears them only while they
     * still point at this instance's views.
     */
    public static HorizontalScrollViewForCalander horizontalScrollViewForCalander;
    public static ScrollViewForCalander scrollViewForCalander;
    private ScrollViewForHoursView hoursScrollView;
    /**
     * Flattened grid cells in hour-major order, at index hour * NO_OF_DAYS + day. The same list
     * object is given to the adapter in init and again in updateList.
     */
    private ArrayList<AvailabilityCustomData> avaibilityArraylist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A saved state takes priority over the launch extras, so the availability held before
            // recreation, including edits, is restored instead of being refetched.
            Bundle b = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
            fleetInfo = b.getParcelable(FleetInfo.class.getName());
            availabilityData = (AvailabilityData) b.getSerializable(AvailabilityData.class.getName());
        } catch (Exception e) {
            // Any failure reading the bundle, such as missing extras, falls back to the app-wide
            // fleet info; availabilityData then stays null and init fetches it from the server.
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        NO_OF_DAYS = fleetInfo.getAvailability_days_limit();
        init();
    }

    protected void init() {
        super.init(R.layout.activity_availability_new);
        shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        // The shimmer runs until createAvailabityArraylist hides it, whether or not the build
        // succeeds.
        shimmerFrameLayout.startShimmerAnimation();

        float density = getResources().getDisplayMetrics().density;

        //************** ADD DATA TO AVAILABILITY RECYCLER VIEW ********************* //
        RecyclerView rcvAvailability = (RecyclerView) findViewById(R.id.availability_recycler_view);
        // The grid and the hour column both get a fixed 1440 dp height, so their vertical scroll
        // ranges match for the paired scroll listeners.
        rcvAvailability.getLayoutParams().height = Utils.convertDpToPixels(this, 1440);
        rcvAvailability.setHasFixedSize(true);
        rcvAvailability.setNestedScrollingEnabled(false);
        // The span equals the day count, so the hour-major list fills one grid row per hour: with
        // 7 days, cell 17 is row 2 (hour 2), column 3.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), NO_OF_DAYS);
        rcvAvailability.setLayoutManager(layoutManager);
        availabilityAdapter = new AvailabilityAdapter(this, avaibilityArraylist);
        rcvAvailability.setAdapter(availabilityAdapter);

        //************** ADD DATA TO DATE RECYCLER VIEW ********************* //
        dateRecyclerView = (RecyclerView) findViewById(R.id.date_recycler_view);
        // The date strip gets 60 dp per day, so 7 days give a 420 dp wide strip.
        dateRecyclerView.getLayoutParams().width = Utils.convertDpToPixels(this, NO_OF_DAYS * 60);
        dateRecyclerView.setHasFixedSize(true);
        dateRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), OrientationHelper.HORIZONTAL, false);
        dateRecyclerView.setLayoutManager(linearLayoutManager);

        //************** ADD DATA TO HOUR RECYCLER VIEW ********************* //
        RecyclerView hourRecyclerView = (RecyclerView) findViewById(R.id.hour_recycler_view);
        hourRecyclerView.getLayoutParams().height = Utils.convertDpToPixels(this, 1440);
        hourRecyclerView.setHasFixedSize(true);
        hourRecyclerView.setNestedScrollingEnabled(false);
        hourRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), OrientationHelper.VERTICAL, false));
        HourViewAdapter hourViewAdapter = new HourViewAdapter(this);
        hourRecyclerView.setAdapter(hourViewAdapter);

        Utils.setOnClickListener(this, findViewById(iBack));
        setupScrollingSystem();
        // Data restored from a bundle is drawn directly; only a fresh start without it calls the
        // server.
        if (availabilityData == null) {
            getWeekAvailability();
        } else {
            new CreateAvailabilityArrayList().execute();
        }
    }

    private void getWeekAvailability() {
        // The request sends the access token and today's local date, with blank_array_check set to
        // 1.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(AvailabilityNew.this))
                .add("local_date_time", DateUtils.getInstance().getTodaysDate())
                .add("blank_array_check", 1)
                .build();
        RestClient.getApiInterface(AvailabilityNew.this).getWeekAvailability(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(AvailabilityNew.this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // A status-changed response shows the server's message and, once the dialog is
                // dismissed, closes the screen with is_view_scheduled false instead of drawing the
                // grid.
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    try {
                        new AlertDialog.Builder(AvailabilityNew.this)
                                .message(commonResponse.getMessage())
                                .listener(new AlertDialog.Listener() {
                                    @Override
                                    public void performPostAlertAction(int purpose, Bundle backpack) {
                                        performBackAction(false);
                                    }
                                })
                                .build()
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other success replaces the held data and rebuilds the grid off the UI
                    // thread.
                    availabilityData = (AvailabilityData) commonResponse.toResponseModel(AvailabilityData.class);
                    new CreateAvailabilityArrayList().execute();
                }
            }

            @Override
            public void failure(APIError error) {
                // A network or API failure leaves the current grid as it is and lets the user
                // retry or leave.
                showRetryDialog(error.getMessage());
            }
        });
    }

    private void showRetryDialog(String message) {
        new OptionsDialog.Builder(AvailabilityNew.this)
                .message(message)
                .positiveButton(R.string.retry_text)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // Retry repeats the same request; each further failure opens a new dialog.
                        getWeekAvailability();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        // Cancel leaves the screen with is_view_scheduled true, the same result as
                        // the back button.
                        performBackAction(true);
                    }
                })
                .build()
                .show();
    }

    /**
     * Builds the date headers and the flattened cells. It runs on the AsyncTask thread, and UI
     * changes are posted back in the finally block.
     */
    private void createAvailabityArraylist(AvailabilityData availabilityData) {
        final ArrayList<DateData> arrayListDates = new ArrayList<>();
        try {
            List<Day> daysList = availabilityData.getDays();
            int daysLength = daysList.size();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Reads day i for each of NO_OF_DAYS columns, so a non-empty day list shorter than
            // that throws, which the catch below handles.
            for (int i = 0; i < NO_OF_DAYS; i++) {
                boolean isDayBlocked = false;
                if (daysLength > 0) {
                    isDayBlocked = daysList.get(i).getIsDayBlocked();
                }
                // Each header is a two-line label, the day-of-month above the weekday
                // abbreviation. It starts at today and moves forward one calendar day per column,
                // independent of the dates in the response.
                String after7DaysMonthName = (String) DateFormat.format("dd\nEEE", calendar.getTime());
                arrayListDates.add(new DateData(after7DaysMonthName, isDayBlocked));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            if (daysLength > 0) {
                avaibilityArraylist.clear();
                // Outer loop over 24 hours, inner over days, which produces the hour-major order
                // the grid span expects.
                for (int i = 0; i < 24; i++) {
                    for (int j = 0; j < NO_OF_DAYS; j++) {
                        List<Slot> slots = daysList.get(j).getSlots();
                        ArrayList<AvailabilityCustomData> arrayListPerHourStatus = new ArrayList<>();
                        // Hour i takes slots 4i to 4i+3, so hour 2 uses slots 8 to 11. Each day
                        // therefore needs at least 96 slots.
                        for (int k = i * 4; k < (i * 4) + 4; k++) {
                            arrayListPerHourStatus.add(new AvailabilityCustomData(slots.get(k).getAvailableStatus()));
                        }
                        avaibilityArraylist.add(new AvailabilityCustomData(arrayListPerHourStatus));
                    }
                }
            } else {
                avaibilityArraylist.clear();
                // With no days returned, NO_OF_DAYS * 24 cells with four 0 statuses are built,
                // giving a blank grid of the same shape.
                for (int i = 0; i < (NO_OF_DAYS * 24); i++) {
                    ArrayList<AvailabilityCustomData> arrayListPerHourStatus = new ArrayList<>();
                    for (int k = 0; k < 4; k++) {
                        arrayListPerHourStatus.add(new AvailabilityCustomData(0));
                    }
                    avaibilityArraylist.add(new AvailabilityCustomData(arrayListPerHourStatus));
                }
            }
        } catch (Exception e) {
            // On any exception the cells built so far are kept and a generic error snackbar is
            // shown.
            Utils.snackBar(AvailabilityNew.this, getString(R.string.some_error_occurred), 0);
            e.printStackTrace();
        } finally {
            // Runs after success or failure, so the shimmer is always hidden and the adapters get
            // whatever headers and cells exist.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shimmerFrameLayout.setVisibility(View.GONE);
                    DateViewAdapter dateViewAdapter = new DateViewAdapter(AvailabilityNew.this, arrayListDates);
                    dateRecyclerView.setAdapter(dateViewAdapter);
                    availabilityAdapter.updateList(avaibilityArraylist);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                performBackAction(true);
                break;
        }
    }

    /**
     * The isView flag reaches the caller as the "is_view_scheduled" extra. The back button and the
     * retry dialog's cancel pass true; a status change passes false.
     */
    private void performBackAction(boolean isView) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_view_scheduled", isView);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction(true);
    }

    public AvailabilityData getAvailabilityData() {
        return availabilityData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("requestCode", "==" + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 528 carries either a reload flag or one edited Day. Any other code,
                // or a result other than RESULT_OK, is ignored.
                case 528:
                    if (data.getBooleanExtra("reload_availability", false)) {
                        getWeekAvailability();
                    } else {
                        // The edited day is matched to the held day by its date-time string,
                        // ignoring case. If nothing matches, the data stays as it was but the grid
                        // is still rebuilt.
                        Day updatedDay = (Day) data.getSerializableExtra(Day.class.getName());
                        for (Day day : availabilityData.getDays()) {
                            if (day.getDateTime().equalsIgnoreCase(updatedDay.getDateTime())) {
                                // When the returned day reports a status change, its slots are not
                                // copied: with isView only the edit status is updated, otherwise
                                // the screen closes at once without a rebuild.
                                if (updatedDay.isAvailableStatusChanged()) {
                                    if (updatedDay.isView()) {
                                        availabilityData.setEditStatus(updatedDay.isEdit() ? 1 : 0);
                                    } else {
                                        performBackAction(false);
                                        return;
                                    }
                                } else {
                                    // Without a status change, the edited slots and blocked flag
                                    // overwrite the held day, and the rebuild below draws them.
                                    day.setSlots(updatedDay.getSlots());
                                    day.setIsDayBlocked(updatedDay.getIsDayBlocked() ? 1 : 0);
                                }
                                break;
                            }
                        }
                        new CreateAvailabilityArrayList().execute();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        outState.putSerializable(AvailabilityData.class.getName(), availabilityData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Each static field is cleared only if it still holds this activity's own view, so a view
        // already registered by another instance stays in place.
        if (scrollViewForCalander == findViewById(R.id.scrollViewForCalander)) {
            scrollViewForCalander = null;
        }
        if (horizontalScrollViewForCalander == findViewById(R.id.horizontalScrollViewForCalander)) {
            horizontalScrollViewForCalander = null;
        }
        super.onDestroy();
    }

    /**
     * Needs the layout from init to be loaded first. It also fills the static grid references and
     * pairs each scroll view with its partner.
     */
    public void setupScrollingSystem() {
        scrollViewForCalander = (ScrollViewForCalander) findViewById(R.id.scrollViewForCalander);
        scrollViewForCalander.setOnScrollChangedListener(ScrollViewForCalander_mOnScrollChangedListener);
        horizontalScrollViewForCalander = (HorizontalScrollViewForCalander) findViewById(R.id.horizontalScrollViewForCalander);
        horizontalScrollViewForCalander.setOnScrollChangedListener(HorizontalScrollViewForCalander_mOnScrollChangedListener);
        datesScrollView = (HorizontalScrollViewForDateView) findViewById(R.id.datesScrollView);
        datesScrollView.setOnScrollChangedListener(HorizontalScrollViewForDateView_mOnScrollChangedListener);
        hoursScrollView = (ScrollViewForHoursView) findViewById(R.id.hoursScrollView);
        hoursScrollView.setOnScrollChangedListener(ScrollViewForHoursView_mOnScrollChangedListener);
    }

    /**
     * Only moves the grid build off the UI thread; the result is posted through runOnUiThread, so
     * nothing is done after execution.
     */
    private class CreateAvailabilityArrayList extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            createAvailabityArraylist(availabilityData);
            return null;
        }
    }
}
