/*
 * Lets the user edit one day's availability: the Day arrives as a serializable intent extra, its
 * slots are shown in a tall list beside an hour column, and a switch toggles availability for the
 * whole day. A copy of the incoming Day is kept in Prefs under "current_day_slots", so Reset and a
 * failed full-day request can restore it. Save sends the non-busy slots plus any repeat dates
 * through setDayAvailability. Switching a blocked day on sends an all-available change at once. A
 * result carrying the edited Day and a reload flag is set only after a request has succeeded.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.adapter.EditAvailabilityAdapter;
import com.obvalin.adapter.HourViewAdapterForEdit;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.customview.ScrollViewForCalander;
import com.obvalin.customview.ScrollViewForHoursView;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.RepeatAvailabilityDialog;
import com.obvalin.model.UniversalPojo;
import com.obvalin.model.availability.Day;
import com.obvalin.model.availability.Slot;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for back, reset, save, repeat and the overlay, and as the
 * checked-change listener of the full-day switch.
 */
public class EditAvailability extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Static; it holds whatever view setupScrollingSystem last assigned, until that screen is destroyed.
     */
    public static ScrollViewForCalander scrollViewForCalander;
    /**
     * View ids are held in final int fields initialised from constants, so onClick can use them as
     * switch case labels.
     */
    private final int iBack = R.id.rlBack;
    private final int iReset = R.id.btnReset;
    private final int iSave = R.id.btnSave;
    private final int iSetRepeat = R.id.rlRepeat;
    private RecyclerView recyclerView;
    private LinearLayout llResetSave;
    private Day day;
    private SwitchCompat switchAvailability;
    private RelativeLayout rlOverlay;
    private RelativeLayout rlRepeat;
    private TextView tvConfirmUnAvailable, tvFullDayAvailability, tvTitle, tvMarkAvailable, tvRepeat;
    private boolean isAvailabilityChanged;
    private RepeatAvailabilityDialog repeatDialog;
    private JSONArray jsonArrayRepeat;
    private ImageView imgPointingArrow;
    private EditAvailabilityAdapter editAvailabilityAdapter;
    /**
     * Stays null until the first onCheckedChanged call; from then on it is true if any slot of the
     * day is busy.
     */
    private Boolean isBusyOnThatDay = null;
    /**
     * Taken from the repeat dialog's "every_week_status" when the dialog is confirmed; it stays 0
     * until then and is sent with every request.
     */
    private int everyWeekStatus;
    private ScrollViewForHoursView hoursScrollView;
    /**
     * The two scroll listeners mirror each other: scrolling the slot column moves the hour column
     * to the same offset, and the reverse, so the rows stay aligned.
     */
    private ScrollViewForCalander.OnScrollChangedListener scrollViewForCalanderListener = new ScrollViewForCalander.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ScrollViewForCalander who, int l, int t, int oldl, int oldt) {
            hoursScrollView.scrollTo(l, t);
        }
    };
    /**
     * Set only when a save succeeds with repeat dates, because other days changed too. It is
     * returned to the caller as "reload_availability".
     */
    private boolean reloadAvailability;
    private ScrollViewForHoursView.OnScrollChangedListener hoursScrollViewListener = new ScrollViewForHoursView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            scrollViewForCalander.scrollTo(l, t);
        }
    };

    @Override
    protected void init(int layoutResourceID) {
        // The layout argument is ignored, and this screen always inflates
        // activity_edit_availability.
        super.init(R.layout.activity_edit_availability);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setTypeface(Font.getMedium(this), Typeface.ITALIC);
        switchAvailability = (SwitchCompat) findViewById(R.id.switchAvailablity);
        rlOverlay = (RelativeLayout) findViewById(R.id.rlOverlay);
        // The overlay gets this click listener, but onClick has no case for its id, so while the
        // overlay is visible it absorbs taps on the slots beneath it.
        rlOverlay.setOnClickListener(this);
        tvFullDayAvailability = (TextView) findViewById(R.id.tvFullDayAvailability);
        tvConfirmUnAvailable = (TextView) findViewById(R.id.tvConfirmUnAvailable);
        tvConfirmUnAvailable.setTypeface(Font.getMedium(this));
        tvMarkAvailable = (TextView) findViewById(R.id.tvMarkAvailable);
        imgPointingArrow = (ImageView) findViewById(R.id.imgPointingArrow);
        tvMarkAvailable.setTypeface(Font.getMedium(this));
        float scale = getResources().getDisplayMetrics().density;
        recyclerView = (RecyclerView)
                findViewById(R.id.availability_recycler_view);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // The slot list gets a fixed height of 144 × 30 dp in pixels, rounded by +0.5f; at density
        // 2.0 that is 8640 px. Because nested scrolling is off, the outer scroll view does the
        // scrolling.
        int pixels = (int) (144 * 30 * scale + 0.5f);
        params.height = pixels;
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView hour_recycler_view = (RecyclerView)
                findViewById(R.id.hour_recycler_view);
        ViewGroup.LayoutParams params1 = hour_recycler_view.getLayoutParams();
        // The hour list gets the same height as the slot list, so the two scroll views have
        // matching ranges and the mirrored offsets line up.
        int pixels1 = (int) (144 * 30 * scale + 0.5f);
        params1.height = pixels1;
        hour_recycler_view.setHasFixedSize(true);
        hour_recycler_view.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager hourViewLayoutManager =
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        hour_recycler_view.setLayoutManager(hourViewLayoutManager);
        HourViewAdapterForEdit hourViewAdapter =
                new HourViewAdapterForEdit(this);
        hour_recycler_view.setAdapter(hourViewAdapter);
        llResetSave = (LinearLayout) findViewById(R.id.llSaveReset);
        rlRepeat = (RelativeLayout) findViewById(R.id.rlRepeat);
        tvRepeat = (TextView) findViewById(R.id.tvRepeat);
        Button btnReset = (Button) findViewById(R.id.btnReset);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        Font.bind(this, 0, tvTitle, btnSave, btnReset);
        Font.bind(this, 2, tvRepeat);
        Utils.setOnClickListener(this, btnSave, btnReset, findViewById(iBack), rlRepeat);
        // setData needs the views looked up above, and it installs the slot adapter.
        setData();
        setupScrollingSystem();
    }

    @Override
    protected void render(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // The static is cleared only if it still points at this screen's view, so another instance
        // that has since reassigned it keeps its reference.
        if (scrollViewForCalander == findViewById(R.id.scrollViewForCalander)) {
            scrollViewForCalander = null;
        }
        super.onDestroy();
    }

    private void setData() {
        day = (Day) getIntent().getSerializableExtra(Day.class.getName());
        // This snapshot of the day as received is what Reset and a failed full-day request read
        // back. After a successful full-day request, makeAvailableForFullDay overwrites it.
        Prefs.with(this).save("current_day_slots", day);
        // Turns the ISO-style timestamp into an abbreviated month followed by a two-digit day.
        tvTitle.setText(DateUtils.getInstance().parseDateAs(day.getDateTime()
                , "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM dd"));
        editAvailabilityAdapter = new EditAvailabilityAdapter(this, day.getSlots());
        recyclerView.setAdapter(editAvailabilityAdapter);
        // A blocked day opens with the switch off and grey, the overlay over the slots, a prompt
        // and arrow pointing at the switch, and repeating hidden.
        if (day.getIsDayBlocked()) {
            tvMarkAvailable.setVisibility(View.VISIBLE);
            imgPointingArrow.setVisibility(View.VISIBLE);
            tvConfirmUnAvailable.setVisibility(View.GONE);
            tvFullDayAvailability.setText(R.string.unavailable);
            rlOverlay.setVisibility(View.VISIBLE);
            switchAvailability.setChecked(false);
            switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.separator), PorterDuff.Mode.SRC_IN);
            rlRepeat.setVisibility(View.GONE);
        }
        // The listener is attached after setChecked(false), so the initial state does not run
        // onCheckedChanged or send any request.
        switchAvailability.setOnCheckedChangeListener(this);
    }

    public void setupScrollingSystem() {
        scrollViewForCalander = (ScrollViewForCalander) findViewById(R.id.scrollViewForCalander);
        scrollViewForCalander.setOnScrollChangedListener(scrollViewForCalanderListener);
        hoursScrollView = (ScrollViewForHoursView) findViewById(R.id.hoursScrollView);
        hoursScrollView.setOnScrollChangedListener(hoursScrollViewListener);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case iBack:
                performBackAction();
                break;
            case iSetRepeat:
                // The dialog is built once and reused, so its choices carry over between openings
                // until Reset sets it to null.
                if (null == repeatDialog) {
                    repeatDialog = new RepeatAvailabilityDialog.Builder(EditAvailability.this)
                            .setCalendar(day.getDateTime())
                            .listener(new RepeatAvailabilityDialog.Listener() {
                                @Override
                                public void performPositiveAction(int purpose, Bundle backpack) {
                                    everyWeekStatus = backpack.getInt("every_week_status");
                                    jsonArrayRepeat = getRepeatJsonArray(backpack.getStringArrayList("repeat_json"));
                                    int length = jsonArrayRepeat.length();
                                    // With an empty date list the label falls back to the default
                                    // text and the Reset/Save bar is left as it is.
                                    tvRepeat.setText(length > 0 ? backpack.getString("repeat_availability_text") : getString(R.string.repeat_this_day_on));
                                    if (length > 0) setResetSaveVisibility(true);
                                }
                            }).build();
                }
                repeatDialog.show();
                AppManager.getInstance().logFirebaseEvent("sched_repeat_on");
                break;
            case iReset:
                // The day is replaced by the snapshot saved in setData, so Save sends what is shown.
                day = Prefs.with(this).getObject("current_day_slots", Day.class);
                // The adapter is given the restored slots, which drops any selections made on
                // screen.
                editAvailabilityAdapter.reset(day.getSlots());
                setResetSaveVisibility(false);
                // Turning the switch on runs onCheckedChanged, which hides the overlay. If the
                // restored day is blocked, that also sends a full-day-available request straight
                // away.
                if (!switchAvailability.isChecked())
                    switchAvailability.setChecked(true);
                jsonArrayRepeat = null;
                // Dropping the dialog discards its chosen dates, so the next opening starts fresh.
                repeatDialog = null;
                tvRepeat.setText(getString(R.string.repeat_this_day_on));
                AppManager.getInstance().logFirebaseEvent("sched_available_reset");
                break;
            case iSave:
                AppManager.getInstance().logFirebaseEvent("sched_available_save");
                performSaveAction();
                break;
        }
    }

    /**
     * Wraps each date string as {"local_date_time": value}, so two strings give a two-element
     * array. An entry whose put throws is left out. The list must be non-null.
     */
    private JSONArray getRepeatJsonArray(ArrayList<String> alRepeat) {
        JSONArray jsonArrayRepeat = new JSONArray();
        for (String slot : alRepeat) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("local_date_time", slot);
                jsonArrayRepeat.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArrayRepeat;
    }

    /**
     * Busy slots are left out of the request. Slots in AVAILABLE_SELECTED are flipped to
     * UNAVAILABLE and slots in UNAVAILABLE_SELECTED to AVAILABLE, so a toggled selection becomes
     * the new stored state. Every other non-busy slot is sent with its current status. The flips
     * are made on the day's own slots before the request is sent.
     */
    private void performSaveAction() {
        JSONArray jsonArrayChanges = new JSONArray();
        final boolean markFullDayUnavailable = !switchAvailability.isChecked();
        for (Slot slot : day.getSlots()) {
            int slotStatus = slot.getAvailableStatus();
            if (slotStatus != Constants.AvailableStatus.BUSY.status) {
                JSONObject jsonObject = new JSONObject();
                try {
                    switch (Constants.AvailableStatus.getStatusByCode(slotStatus)) {
                        case AVAILABLE_SELECTED:
                            slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status);
                            break;
                        case UNAVAILABLE_SELECTED:
                            slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status);
                            break;
                    }
                    jsonObject.put("slot_timming", slot.getSlotTimming());
                    // When the switch is off, every entry sent carries status 1, whatever the
                    // slot's own status is.
                    jsonObject.put("available_status", markFullDayUnavailable ? 1 : slot.getAvailableStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonArrayChanges.put(jsonObject);
            }
        }
        // Blocking the whole day sends no repeat dates.
        if (markFullDayUnavailable) jsonArrayRepeat = null;
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("local_date_time", day.getDateTime())
                .add("calendar_information_json", jsonArrayChanges)
                .add("copy_to_date_json", jsonArrayRepeat)
                .add("every_week_status", everyWeekStatus)
                .build();
        RestClient.getApiInterface(this).setDayAvailability(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // For this status code the body is read as UniversalPojo, and the day's
                        // edit and view flags are set from its two status fields, where 1 means
                        // true. Leaving the screen waits until the alert is dismissed. If parsing
                        // throws, no alert appears and the screen stays open.
                        if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                            isAvailabilityChanged = true;
                            try {
                                UniversalPojo pojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                                day.setAvailableStatusChanged(true);
                                day.setEdit(pojo.getFleet_calendar__edit_status() == 1);
                                day.setView(pojo.getFleet_calendar__view_status() == 1);
                                new AlertDialog.Builder(EditAvailability.this)
                                        .message(commonResponse.getMessage())
                                        .listener(new AlertDialog.Listener() {
                                            @Override
                                            public void performPostAlertAction(int purpose, Bundle backpack) {
                                                performBackAction();
                                            }
                                        }).build().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            isAvailabilityChanged = true;
                            // When repeat dates were sent, other days changed too, so the caller
                            // is asked to reload instead of the local slots being patched.
                            if (null != jsonArrayRepeat && jsonArrayRepeat.length() > 0) {
                                reloadAvailability = true;
                            } else {
                                if (markFullDayUnavailable) {
                                    // Each non-busy slot is set locally to 1, the same value that
                                    // was sent for it.
                                    for (Slot slot : day.getSlots()) {
                                        if (slot.getAvailableStatus() != Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY))
                                            slot.setAvailableStatus(1);
                                    }
                                    // The day counts as blocked only if it had no busy slot. With
                                    // a busy slot, only its free slots are closed.
                                    day.setIsDayBlocked(!isBusyOnThatDay ? 1 : 0);
                                    AppManager.getInstance().logFirebaseEvent("sched_unavailable");
                                } else {
                                    day.setIsDayBlocked(0);
                                }
                            }
                            performBackAction();
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // On failure the switch is turned back on. That runs onCheckedChanged
                        // again, which hides the overlay.
                        switchAvailability.setChecked(true);
                    }
                });
    }

    /**
     * A result is set only after a successful request. Otherwise the caller gets the activity's
     * default result, which carries no Day.
     */
    private void performBackAction() {
        if (isAvailabilityChanged) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Day.class.getName(), day);
            bundle.putBoolean("reload_availability", reloadAvailability);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same path, so a successful change is reported
        // either way.
        performBackAction();
    }

    /**
     * Shows the Reset/Save bar when true and hides it when false.
     */
    public void setResetSaveVisibility(Boolean isChanged) {
        llResetSave.setVisibility(isChanged ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The track is tinted green when the switch is on and in the separator colour when it is
        // off.
        if (isChecked) {
            switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        } else {
            switchAvailability.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.separator), PorterDuff.Mode.SRC_IN);
        }
        // Worked out once, on the first toggle: the loop stops at the first busy slot with true,
        // and otherwise ends with false.
        if (isBusyOnThatDay == null) {
            for (Slot slot : day.getSlots()) {
                if (slot.getAvailableStatus() == Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY)) {
                    isBusyOnThatDay = true;
                    break;
                } else {
                    isBusyOnThatDay = false;
                }

            }
        }
        tvFullDayAvailability.setText(isChecked ? getString(R.string.available) : getString(R.string.unavailable));
        // Turning off a day that has busy slots asks for confirmation first. OK saves at once, and
        // Cancel turns the switch back on.
        if (!isChecked && isBusyOnThatDay) {
            showMessage();
        } else {
            // Otherwise the overlay and the Reset/Save bar show only while the switch is off, and
            // repeating is offered only while it is on.
            rlOverlay.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            tvConfirmUnAvailable.setVisibility(View.VISIBLE);
            tvMarkAvailable.setVisibility(View.GONE);
            imgPointingArrow.setVisibility(View.GONE);
            setResetSaveVisibility(!isChecked);
            rlRepeat.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // Switching a blocked day on saves immediately, without waiting for Save.
            if (day.getIsDayBlocked() && isChecked) {
                makeAvailableForFullDay();
            }
        }
    }

    private void showMessage() {
        new OptionsDialog.Builder(this)
                .message(R.string.busy_error_message)
                .positiveButton(R.string.ok_text)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        performSaveAction();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        switchAvailability.setChecked(true);
                    }
                }).build().show();
    }

    /**
     * Sets every slot to status 0, busy ones included, both locally and in the request, and
     * refreshes the adapter before sending. On success the unblocked day becomes the new Prefs
     * snapshot, so Reset no longer brings back the blocked state.
     */
    private void makeAvailableForFullDay() {
        JSONArray jsonArrayChanges = new JSONArray();
        for (Slot slot : day.getSlots()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("slot_timming", slot.getSlotTimming());
                slot.setAvailableStatus(0);
                jsonObject.put("available_status", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonArrayChanges.put(jsonObject);
        }
        editAvailabilityAdapter.reset(day.getSlots());
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("local_date_time", day.getDateTime())
                .add("calendar_information_json", jsonArrayChanges)
                .add("copy_to_date_json", jsonArrayRepeat)
                .add("every_week_status", everyWeekStatus)
                .build();
        RestClient.getApiInterface(this).setDayAvailability(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                            isAvailabilityChanged = true;
                            try {
                                UniversalPojo pojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                                day.setAvailableStatusChanged(true);
                                day.setEdit(pojo.getFleet_calendar__edit_status() == 1);
                                day.setView(pojo.getFleet_calendar__view_status() == 1);
                                new AlertDialog.Builder(EditAvailability.this)
                                        .message(commonResponse.getMessage())
                                        .listener(new AlertDialog.Listener() {
                                            @Override
                                            public void performPostAlertAction(int purpose, Bundle backpack) {
                                                performBackAction();
                                            }
                                        }).build().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            isAvailabilityChanged = true;
                            day.setIsDayBlocked(0);
                            // Later Resets restore the unblocked day.
                            Prefs.with(EditAvailability.this).save("current_day_slots", day);
                            editAvailabilityAdapter.updateDay();
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // The blocked snapshot and its slots are restored.
                        day = Prefs.with(EditAvailability.this).getObject("current_day_slots", Day.class);
                        editAvailabilityAdapter.reset(day.getSlots());
                        // Unchecking runs onCheckedChanged again. The lines below bring back the
                        // blocked-day prompt it hides and hide the Reset/Save bar it shows.
                        switchAvailability.setChecked(false);
                        tvMarkAvailable.setVisibility(View.VISIBLE);
                        imgPointingArrow.setVisibility(View.VISIBLE);
                        tvConfirmUnAvailable.setVisibility(View.GONE);
                        setResetSaveVisibility(false);
                    }
                });
    }
}
