/*
 * Lists the skills of one fleet, taken from a FleetInfo passed in the fragment's arguments. It
 * reuses the fleet-history layout with the shimmer placeholder hidden and pull-to-refresh off, and
 * it makes no network request.
 */
package com.obvalin.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.adapter.SkillsAdapter;
import com.obvalin.databinding.FragmentFleetHistoryBinding;
import com.obvalin.model.FleetInfo;

public class SkillsFragment extends AbstractObvalinFragment implements View.OnClickListener {
    private static final String TAG = SkillsFragment.class.getSimpleName();
    private FleetInfo fleetInfo;
    private FragmentFleetHistoryBinding fragmentBinding;
    private LinearLayoutManager layoutManager;
    private SkillsAdapter skillsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FleetInfo is stored under its class name as the key. initView dereferences
        // fleetInfo, so these arguments must be set before the view is created.
        if (getArguments() != null) {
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
        // The data is already complete, so no loading placeholder is shown.
        fragmentBinding.shimmerViewContainer.setVisibility(View.GONE);
        fragmentBinding.rlCloseMenu.setOnClickListener(this);
        fragmentBinding.swipeRefreshLayout.setEnabled(false);
        fragmentBinding.rlTitleBar.setVisibility(View.VISIBLE);
        fragmentBinding.tvLabel.setText("Skills");
        // The whole skill list goes to the adapter at once. No scroll listener or paging is set
        // up.
        skillsAdapter = new SkillsAdapter(fleetInfo.getSkills());
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fragmentBinding.rvFleetHistory.setLayoutManager(layoutManager);
        fragmentBinding.rvFleetHistory.setAdapter(skillsAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // rlCloseMenu closes the screen through the activity's back handling.
            case R.id.rlCloseMenu:
                getActivity().onBackPressed();
                break;
        }
    }
}
