/*
 * Shows a fleet's penalty records in a paged list. The view starts a shimmer placeholder and
 * requests the first page at offset 0. A scroll listener then asks for the next page once the last
 * row is on screen, using the number of rows already held as the offset. Each response is appended
 * to the shared data list, hasMorePages is recomputed from the length the server reports, and the
 * list goes back to the adapter. isPagingApiInProgress stops a second page request while one is
 * pending.
 */
package com.obvalin.fragment;

import android.animation.ObjectAnimator;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.adapter.PenaltyAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.databinding.FragmentFleetHistoryBinding;
import com.obvalin.model.PenaltyDataResponse;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;

import java.util.ArrayList;

public class PenaltyFragment extends AbstractObvalinFragment implements View.OnClickListener {

    private static final String TAG = PenaltyFragment.class.getSimpleName();
    private FragmentFleetHistoryBinding fragmentBinding;
    /**
     * Scratch values the scroll listener writes on each check for the end of the list.
     */
    private int totalItemCount, visibleItemCount, pastVisiblesItems;
    private LinearLayoutManager layoutManager;
    private PenaltyAdapter penaltyAdapter;
    private ArrayList<PenaltyDataResponse> data = new ArrayList<>();
    /**
     * hasMorePages starts false, so scrolling cannot page until the first response has compared
     * the loaded count with the reported length.
     */
    private boolean isPagingApiInProgress, hasMorePages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        fragmentBinding.shimmerViewContainer.setAutoStart(true);
        fragmentBinding.shimmerViewContainer.setDuration(1000);
        fragmentBinding.shimmerViewContainer.setRepeatCount(ObjectAnimator.INFINITE);
        fragmentBinding.shimmerViewContainer.setRepeatDelay(0);
        fragmentBinding.shimmerViewContainer.setRepeatMode(ObjectAnimator.RESTART);
        fragmentBinding.shimmerViewContainer.setBaseAlpha(0.1f);
        fragmentBinding.shimmerViewContainer.startShimmerAnimation();
        fragmentBinding.rlCloseMenu.setOnClickListener(this);
        // Pull-to-refresh is turned off, so this screen loads only through the requests below.
        fragmentBinding.swipeRefreshLayout.setEnabled(false);
        fragmentBinding.rlTitleBar.setVisibility(View.VISIBLE);
        fragmentBinding.tvLabel.setText(getString(R.string.penalties));
        penaltyAdapter = new PenaltyAdapter(fragmentBinding.rvFleetHistory);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fragmentBinding.rvFleetHistory.setLayoutManager(layoutManager);
        fragmentBinding.rvFleetHistory.setAdapter(penaltyAdapter);
        // Offset 0 is a first load: the success handler clears data, and no pagination bar is
        // shown.
        getDriverPenaltyData(0);
        fragmentBinding.rvFleetHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll can reach the end of the list.
                if (dy <= 0) return;

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                if (!isPagingApiInProgress && hasMorePages) {
                    // Example: 5 rows on screen, starting at position 15 of 20, give 5 + 15 >= 20,
                    // so the next page is requested with offset data.size().
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        getDriverPenaltyData(data.size());
                    }
                }
            }
        });
    }

    /**
     * size is the offset sent to the server. Any non-zero value sets the in-progress flag and
     * shows the adapter's pagination bar. Both the success and failure handlers reset them.
     */
    private void getDriverPenaltyData(final int size) {
        if (size != 0) {
            isPagingApiInProgress = true;
            penaltyAdapter.showPaginationProgressBar(true, true);
        }

        String fleetId = "";
        // Only the text before the first dot is sent, so "42.7" becomes "42". If splitting throws,
        // the full value is sent instead.
        try {
            fleetId = Dependencies.getFleetId(getActivity()).split("\\.")[0];
        } catch (Exception e) {
            fleetId = Dependencies.getFleetId(getActivity());
        }

        CommonParams commonParams = new CommonParams.Builder()
                .add("fleet_id", fleetId)
                .add("offset", size)
                .build();
        RestClient.getBusinessApiInterface(getActivity()).getDeliveryPenaltyData(commonParams.getMap()).enqueue(new
                ResponseResolver<CommonResponse>(getActivity(), false, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                if (size != 0) {
                    isPagingApiInProgress = false;
                    penaltyAdapter.showPaginationProgressBar(false, true);
                }
                // The placeholder is hidden on every successful response, whatever the offset.
                fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
                PenaltyDataResponse[] dataResponse = (PenaltyDataResponse[]) commonResponse.toResponseModel(PenaltyDataResponse[].class);
                // A first-page result replaces the list instead of extending it.
                if (size == 0)
                    data.clear();

                for (int i = 0; i < dataResponse.length; i++) {
                    data.add(dataResponse[i]);
                }
                // Example: 20 rows held against a reported length of 45 leaves hasMorePages true.
                // At 45 rows it becomes false, and scrolling stops paging.
                hasMorePages = data.size() != commonResponse.getLength();
                penaltyAdapter.setData(data, size == 0);

                // The empty-state layout appears only when the reported length is zero.
                if (commonResponse.getLength() == 0) {
                    fragmentBinding.noOrderLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(APIError error) {
                fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
                // The empty state shows only when nothing has been loaded, so rows from earlier
                // pages stay visible.
                if (data.size() == 0) {
                    fragmentBinding.noOrderLayout.setVisibility(View.VISIBLE);
                }
                if (size != 0) {
                    isPagingApiInProgress = false;
                    penaltyAdapter.showPaginationProgressBar(false, true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // rlCloseMenu is the only id handled here; it leaves the screen through the activity's
        // back handling.
        switch (v.getId()) {
            case R.id.rlCloseMenu:
                getActivity().onBackPressed();
                break;
        }
    }
}
