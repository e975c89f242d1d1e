/*
 * Builds a history pager whose pages 0, 1 and 2 are fed through an Otto bus from two monthly
 * requests for per-day task counts, one for the previous month and one for the current month.
 * initView enqueues both requests. monthCount counts the successful replies: the first reply
 * clears the list, and the second sorts the merged days newest first, starts single-day fetches
 * for the first two days and posts the whole list to page 2. Single-day replies arrive in sucess
 * or failure and are posted for page 0 or 1. They are also cached, so onPageSelected can post them
 * again whenever a page becomes current.
 */
package com.obvalin.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.obvalin.R;
import com.obvalin.activities.FleetHistoryActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.databinding.FragmentPageDetailsBinding;
import com.obvalin.model.DateTasks;
import com.obvalin.model.FleetHistoryData;
import com.obvalin.model.FullDayTaskData;
import com.obvalin.model.Task;
import com.obvalin.model.UpdateHistoryData;
import com.obvalin.plugin.SlidingTabLayout;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.FetchSingleDeliveryData;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FleetHistoryPagerFragment extends AbstractObvalinFragment implements SlidingTabLayout.MyTabClickListener, FetchSingleDeliveryData.SingleDayCallBack {

    private static final String TAG = FleetHistoryPagerFragment.class.getSimpleName();
    private FragmentPageDetailsBinding fragmentBinding;
    private int month;
    private Bus mBus;
    private int year;
    private PagerAdapter mPagerdapter;
    private DateUtils dateUtils;

    /**
     * Number of successful month replies so far. At 0 the next reply starts a fresh list, at 1 the
     * next reply completes it, and at 2 fetchTasksCountFor sends nothing more; failure resets it
     * to 0.
     */
    private int monthCount = 0;
    /**
     * Raw single-day responses for pages 0 and 1, stored by sucess so onPageSelected can post them
     * again; null until the matching fetch succeeds.
     */
    private String todays, yesterdays;
    private FullDayTaskData fullDayTaskDataToday, fullDayTaskDataYesterday;

    private FetchSingleDeliveryData singleDeliveryData;
    /**
     * Days merged from both month replies. After the second reply the list is ordered newest
     * first, with index 0 feeding page 0 and index 1 feeding page 1.
     */
    private ArrayList<FleetHistoryData> historyDatas = new ArrayList<>();
    private ArrayList<Task> timeSortedTasksList = new ArrayList<>();
    private Type listType = new TypeToken<List<Task>>() {}.getType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_page_details, container, false);
        View view = fragmentBinding.getRoot();
        // initView needs the binding set above, and it runs before onStart, so mBus is in place
        // when onStart registers.
        initView();
        fragmentBinding.rlCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with onStop, so the fragment only receives bus events while it is
        // started.
        if (mBus != null)
            mBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBus != null)
            mBus.unregister(this);
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        // The host must be a FleetHistoryActivity; any other activity makes this cast throw.
        mBus = ((FleetHistoryActivity) getActivity()).getBus();
        singleDeliveryData = new FetchSingleDeliveryData(getActivity(), this);
        // The previous month is requested before the current month. Each call builds its own
        // request from the month and year at that moment, so the second call overwriting the
        // fields does not change the first request. Replies may arrive in either order, because
        // the merged list is sorted once both are in.
        renderPreviousMonth();
        renderCurrentMonth();
        mPagerdapter = new PagerAdapter(getChildFragmentManager(), Arrays.asList(getResources().getStringArray(R.array.history_titles)));
        fragmentBinding.viewPager.setAdapter(mPagerdapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        fragmentBinding.viewPager.setOffscreenPageLimit(3);
        fragmentBinding.slidingTabs.setDistributeEvenly(true);
        fragmentBinding.slidingTabs.setViewPager(fragmentBinding.viewPager);
        fragmentBinding.slidingTabs.setOnMyTabClickListener(this);
        fragmentBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Replays cached data for the page just shown. historyDatas is never null, so page
                // 2 always takes the first branch. Pages 0 and 1 post a result with the second
                // flag false until sucess has cached their day data.
                if (position == 2 && historyDatas != null)
                    mBus.post(new UpdateHistoryData(true, true, 2, historyDatas));
                else if (position == 1 && yesterdays != null)
                    mBus.post(new UpdateHistoryData(true, true, 1, yesterdays, fullDayTaskDataYesterday));
                else if (position == 0 && todays != null)
                    mBus.post(new UpdateHistoryData(true, true, 0, todays, fullDayTaskDataToday));
                else
                    mBus.post(new UpdateHistoryData(true, false, position, todays, fullDayTaskDataToday));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onTabClicked(int position) {

    }

    /**
     * Points month and year at the previous month and requests its day counts, but only when they
     * differ from the fields' current values. Example: pmonth 11 with current year Y sets month 11
     * and year Y-1, and the request then sends month 12 and year Y-1.
     */
    public void renderPreviousMonth() {
        dateUtils = DateUtils.getInstance();
        int pmonth = dateUtils.getPreviousMonth();
        int pyear = dateUtils.getCurrentYear();

        if (month != pmonth || year != pyear) {
            month = pmonth;
            // previous month of January belongs to the previous year
            if (month == 11) {
                pyear--;
            }
            year = pyear;
            fetchTasksCountFor();
        }
    }

    /**
     * Points month and year at the current month without any check and requests its day counts.
     * month is zero-based here, so month 4 goes out as 5.
     */
    public void renderCurrentMonth() {
        dateUtils = DateUtils.getInstance();
        int cmonth = dateUtils.getCurrentMonth();
        int cyear = dateUtils.getCurrentYear();
        month = cmonth;
        year = cyear;
        fetchTasksCountFor();
    }

    /**
     * Any exception from the date check counts as valid, so an unparsable date is kept rather than
     * ending the loop in fetchTasksCountFor.
     */
    private boolean isValidDate(String date) {
        try {
            return dateUtils.isDateAfterCurrentDate(date);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Reformats a yyyy-MM-dd date into the dd MMMM yyyy (EEE) label shown for each day, after
     * passing the input through Utils.assign.
     */
    private String getTime(String dateString) {
        return dateUtils.parseDateAs(Utils.assign(dateString), "yyyy-MM-dd", "dd MMMM yyyy (EEE)");
    }

    private void fetchTasksCountFor() {
        // Sends nothing once two month replies have succeeded.
        if (monthCount <= 1) {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(getActivity()))
                    .add("month", month + 1)
                    .add("year", year)
                    .add("version", "v2")
                    .build();
            // Both month requests share this handler. What it does depends on monthCount when the
            // reply arrives, not on which month the reply is for.
            RestClient.getMyApiService(getActivity()).viewTasksForMonth(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(getActivity(), false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    @SuppressWarnings("unchecked")
                    final DateTasks[] dateTask = (DateTasks[]) commonResponse.toResponseModel(DateTasks[].class);
                    // The first reply starts a fresh list, dropping days from any earlier round.
                    if (monthCount == 0)
                        historyDatas.clear();
                    if (monthCount < 2) {
                        // Days are added in reply order until the first one isValidDate rejects;
                        // the rest of that month's array is skipped.
                        for (DateTasks dateTasks : dateTask) {
                            if (isValidDate(dateTasks.getDate()))
                                historyDatas.add(new FleetHistoryData(dateTasks.getDate(), getTime(dateTasks.getDate()), dateTasks.getTotal_tasks()));
                            else
                                break;
                        }
                    }
                    // On the second reply the list holds both months, so it is put in date order
                    // and handed out.
                    if (monthCount == 1) {
                        try {
                            // Sorts by parsed yyyy-MM-dd date, ascending. A date that fails to
                            // parse throws out of the comparator and is caught below, and the list
                            // keeps whatever order the sort had reached.
                            Collections.sort(historyDatas, new Comparator<FleetHistoryData>() {
                                DateFormat f = new SimpleDateFormat("yyyy-MM-dd");

                                @Override
                                public int compare(FleetHistoryData o1, FleetHistoryData o2) {
                                    try {
                                        return f.parse(o1.getDate()).compareTo(f.parse(o2.getDate()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        throw new IllegalArgumentException(e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After a successful sort, reversing makes the list newest first, so index
                        // 0 is the latest day and index 1 the day before it.
                        Collections.reverse(historyDatas);

                        // A missing entry posts an empty result. getTotalTasks is a numeric string,
                        // and a non-number throws NumberFormatException. A day with no tasks posts an
                        // empty result instead of fetching.
                        if (historyDatas.size() > 0 && Integer.parseInt(historyDatas.get(0).getTotalTasks()) > 0)
                            singleDeliveryData.onClickItem(0, historyDatas.get(0).getDate(), false);
                        else
                            mBus.post(new UpdateHistoryData(true, false, 0, "", null));

                        // Page 1 gets the second-newest day, which needs at least two entries;
                        // otherwise it gets an empty result.
                        if (historyDatas.size() > 1 && Integer.parseInt(historyDatas.get(1).getTotalTasks()) > 0)
                            singleDeliveryData.onClickItem(1, historyDatas.get(1).getDate(), false);
                        else
                            mBus.post(new UpdateHistoryData(true, false, 1, "", null));

                        // Page 2 receives the whole merged list right away, while pages 0 and 1
                        // wait for their single-day fetches.
                        mBus.post(new UpdateHistoryData(true, true, 2, historyDatas));

                    }
                    // Counted only on success; failure resets the count instead.
                    monthCount++;
                }

                @Override
                public void failure(APIError error) {
                    // Resetting lets a later call send requests again, and makes the next success
                    // start a fresh list.
                    monthCount = 0;
                    Log.e(TAG, "viewTasksForMonth -> error: " + error.getMessage());
                }
            });
        }
    }

    /**
     * Builds one FleetHistoryFragment per title and passes its index as category_position.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        private final List<String> mTabs;

        public PagerAdapter(FragmentManager fm, List<String> mTabs) {
            super(fm);
            this.mTabs = mTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be rebuilt whenever notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            FleetHistoryFragment frag = new FleetHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category_position", position);
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position);
        }
    }

    @Override
    public void sucess(int leaveFrom, String response, FullDayTaskData fullDayTaskData) {
        mBus.post(new UpdateHistoryData(true, true, leaveFrom, response, fullDayTaskData));
        if (leaveFrom == 0) {
            todays = response;
            fullDayTaskDataToday = fullDayTaskData;
        } else if (leaveFrom == 1) {
            yesterdays = response;
            fullDayTaskDataYesterday = fullDayTaskData;
        }
    }

    @Override
    public void failure(int index, String returnedCode) {
        // Posts an empty JSON array for the failed page, and shows returnedCode in a snackbar only
        // when it is non-empty.
        mBus.post(new UpdateHistoryData(true, false, index, "[]", null));
        if (!TextUtils.isEmpty(returnedCode))
            Utils.snackBar(getActivity(), returnedCode, getActivity().getWindow().getDecorView().findViewById(android.R.id.content), Toast.LENGTH_SHORT);

    }

    //get additional fields
    private void getAdditionalData() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("","")
                .build();
        RestClient.getBusinessApiInterface(getActivity()).getAdditionalTask(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(getActivity(), false, false) {
            @Override
            public void success(CommonResponse response) {

            }

            @Override
            public void failure(APIError error) {

            }
        });
    }
}
