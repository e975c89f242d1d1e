/*
 * Shows a fleet's slots in a paged list. The first rows come from the FleetInfo in the fragment's
 * arguments, and further pages are fetched by start index as the user scrolls to the end. Both the
 * scroll listener and the OnLoadMoreListener callback call getSlots. getSlots appends each
 * response to the shared fleetSlots list, recomputes hasMorePages from the length the server
 * reports, and passes the list back to the adapter. isPagingApiInProgress blocks a second page
 * request while one is pending.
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
import com.obvalin.adapter.SlotsAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.databinding.FragmentFleetHistoryBinding;
import com.obvalin.listener.OnLoadMoreListener;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.FleetSlots;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

import java.util.ArrayList;

public class SlotsFragment extends AbstractObvalinFragment implements View.OnClickListener, OnLoadMoreListener {
    private static final String TAG = SkillsFragment.class.getSimpleName();
    private FleetInfo fleetInfo;
    private FragmentFleetHistoryBinding fragmentBinding;
    private LinearLayoutManager layoutManager;
    private SlotsAdapter slotsAdapter;
    private int totalItemCount, visibleItemCount, pastVisiblesItems;
    private boolean isPagingApiInProgress, hasMorePages;
    /**
     * Owned by this fragment. The adapter receives this same list again after each page is
     * appended.
     */
    private ArrayList<FleetSlots> fleetSlots;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // initView reads fleetInfo, so these arguments must be set before the view is created.
            fleetInfo = getArguments().getParcelable(FleetInfo.class.getName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        fragmentBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_fleet_history, container, false);
        View view = fragmentBinding.getRoot();
        initView();
        return view;
    }

    private void initView() {
        fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
        fragmentBinding.rlCloseMenu.setOnClickListener(this);
        fragmentBinding.swipeRefreshLayout.setEnabled(false);
        fragmentBinding.rlTitleBar.setVisibility(View.VISIBLE);
        fragmentBinding.tvLabel.setText(R.string.slots);
        // The slots go into a new list, so appending pages does not change the list inside
        // fleetInfo.
        fleetSlots = new ArrayList<>();
        fleetSlots.addAll(fleetInfo.getFleetSlots());
        slotsAdapter = new SlotsAdapter(fleetSlots, fragmentBinding.rvFleetHistory);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fragmentBinding.rvFleetHistory.setLayoutManager(layoutManager);
        fragmentBinding.rvFleetHistory.setAdapter(slotsAdapter);
        // Seeds paging from the arguments. For example, 10 slots held against a slots length of 10
        // means no further page is ever requested.
        this.hasMorePages = fleetSlots.size() != fleetInfo.getSlotsLength();
        fragmentBinding.rvFleetHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0) return;

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                if (!isPagingApiInProgress && hasMorePages) {
                    // Example: 4 visible rows from position 6 of 10 give 10 >= 10, so getSlots is
                    // called with start index 10.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        getSlots(fleetSlots.size());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCloseMenu:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * startIndex 0 counts as a first load. It sets no in-progress flag and shows no pagination
     * bar, passes true to ResponseResolver and to the adapter's first-load argument. The list is
     * not cleared, so results are appended either way.
     */
    private void getSlots(final int startIndex) {
        if (startIndex != 0) {
            isPagingApiInProgress = true;
            slotsAdapter.showPaginationProgressBar(true, true);
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(getActivity()))
                .add("start_index", startIndex)
                .build();
        RestClient.getApiInterface(getActivity()).getSlots(commonParams.getMap()).enqueue(new
                ResponseResolver<CommonResponse>(getActivity(), startIndex == 0, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                FleetSlots[] dataResponse = (FleetSlots[]) commonResponse.toResponseModel(FleetSlots[].class);
                if (startIndex != 0) {
                    isPagingApiInProgress = false;
                    slotsAdapter.showPaginationProgressBar(false, true);
                }
                for (int i = 0; i < dataResponse.length; i++) {
                    fleetSlots.add(dataResponse[i]);
                }
                // hasMorePages turns false once the held count equals the reported length.
                hasMorePages = fleetSlots.size() != commonResponse.getLength();
                slotsAdapter.setData(fleetSlots, startIndex == 0);
            }

            @Override
            public void failure(APIError error) {
                // On failure nothing is appended and hasMorePages keeps its value, so the next
                // downward scroll at the end retries the same start index.
                if (startIndex != 0) {
                    isPagingApiInProgress = false;
                    slotsAdapter.showPaginationProgressBar(false, true);
                }
            }
        });
    }

    @Override
    public void onLoadMore(int size) {
        this.getSlots(size);
    }
}
