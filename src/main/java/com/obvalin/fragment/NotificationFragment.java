/*
 * Lists notifications in a paged RecyclerView and loads the next page as the user scrolls to the
 * bottom. initView shows a shimmer placeholder and requests the first page with start index 0. The
 * scroll listener asks for more, using the current list size as the start index.
 * getNotificationData serves both: a start index of 0 replaces the list, and any other index
 * appends to it and drives a footer progress bar. isPagingApiInProgress and hasMorePages stop page
 * requests from overlapping or running past the server's total.
 */
package com.obvalin.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.adapter.NotificationAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.databinding.FragmentFleetHistoryBinding;
import com.obvalin.model.NotificationData;
import com.obvalin.model.NotificationDataResponse;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

import java.util.ArrayList;

public class NotificationFragment extends AbstractObvalinFragment implements View.OnClickListener{

    private static final String TAG = NotificationFragment.class.getSimpleName();

    private FragmentFleetHistoryBinding fragmentBinding;
    private ArrayList<NotificationData> arrayList = new ArrayList<>();
    private NotificationAdapter notificationAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * Scratch values refreshed on each downward scroll to decide whether the last item is on
     * screen.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;

    private int countRecords;
    private int pageCount;
    /**
     * isPagingApiInProgress blocks a second page request while one is pending. hasMorePages starts
     * false, so no paging happens until the first reply has set it.
     */
    private boolean isPagingApiInProgress, hasMorePages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_fleet_history, container, false);
        View view = fragmentBinding.getRoot();
        initView();
        return view;
    }

    private void initView() {
        fragmentBinding.shimmerViewContainer.setAutoStart(true);
        fragmentBinding.shimmerViewContainer.setDuration(1000);
        // repeat forever, restarting each cycle
        fragmentBinding.shimmerViewContainer.setRepeatCount(-1);
        fragmentBinding.shimmerViewContainer.setRepeatDelay(0);
        fragmentBinding.shimmerViewContainer.setRepeatMode(1);
        fragmentBinding.shimmerViewContainer.setBaseAlpha(0.1f);
        fragmentBinding.shimmerViewContainer.startShimmerAnimation();
        fragmentBinding.rlCloseMenu.setOnClickListener(this);
        // Pull-to-refresh is switched off; the list only grows through scroll paging.
        fragmentBinding.swipeRefreshLayout.setEnabled(false);
        fragmentBinding.rlTitleBar.setVisibility(View.VISIBLE);
        fragmentBinding.tvLabel.setText("Notifications");

        notificationAdapter = new NotificationAdapter(fragmentBinding.rvFleetHistory);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fragmentBinding.rvFleetHistory.setLayoutManager(layoutManager);
        fragmentBinding.rvFleetHistory.setAdapter(notificationAdapter);
        // The first page starts at index 0, which replaces the list rather than appending to it.
        getNotificationData(0);

        fragmentBinding.rvFleetHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!isPagingApiInProgress && hasMorePages) {
                        // True when the last item is on screen. Example: with 10 children visible,
                        // the first at position 40 and 50 items in total, 10 + 40 >= 50, so the
                        // next page is requested from index 50.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            getNotificationData(arrayList.size());
                        }
                    }
                }
            }
        });
    }

    /**
     * size is the start index sent to the server. A value of 0 marks the first load, which skips
     * the footer progress bar and the in-progress flag.
     */
    private void getNotificationData(final int size) {
        if (size != 0) {
            isPagingApiInProgress = true;
            notificationAdapter.showPaginationProgressBar(true, true);
        }

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(getActivity()))
                .add("start_index", size)
                .build();
        RestClient.getApiInterface(getActivity()).getNotificationData(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(getActivity(), false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (size != 0) {
                    isPagingApiInProgress = false;
                    notificationAdapter.showPaginationProgressBar(false, true);
                }
                if (size == 0)
                    arrayList.clear();
                fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
                // Length before appending, so the adapter can tell which rows are new.
                int oldLength = arrayList.size();
                NotificationDataResponse notificationResponse = (NotificationDataResponse) commonResponse.toResponseModel(NotificationDataResponse.class);
                arrayList.addAll(notificationResponse.getNotifications());

                // More pages remain until the list length equals the server's total. Example: 20
                // loaded out of 45 keeps paging on, and 45 out of 45 stops it.
                hasMorePages = arrayList.size() != notificationResponse.getTotalCount();

                notificationAdapter.setData(arrayList, size == 0, oldLength);

                // A total of zero shows the empty-state layout.
                if (notificationResponse.getTotalCount() == 0)
                    fragmentBinding.noOrderLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void failure(APIError error) {
                // Failure clears the in-progress flag so a later scroll can retry; the empty-state
                // layout appears only when nothing has been loaded yet.
                if (size != 0) {
                    isPagingApiInProgress = false;
                    notificationAdapter.showPaginationProgressBar(false, true);
                }
                fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
                if (arrayList.size() == 0)
                    fragmentBinding.noOrderLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired to this listener, and it goes back.
        switch (v.getId()){
            case R.id.rlCloseMenu:
                getActivity().onBackPressed();
                break;
        }
    }
}
