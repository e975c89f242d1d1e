/*
 * Hosts SlotsFragment in the fleet-history layout, with the label set to the slots string, and
 * keeps a parcelled FleetInfo across first launch and recreation. The same bundle that supplies
 * fleetInfo becomes the fragment's arguments. The fragment goes on the back stack, so the last
 * back press needs the exit transition as well as the default pop.
 */
package com.obvalin.activities;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.fragment.SlotsFragment;
import com.obvalin.model.FleetInfo;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;

public class SlotsActivity extends BaseActivity {
    public FleetInfo fleetInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleet_history);
        TextView tvLabel = (TextView) findViewById(R.id.tvLabel);
        tvLabel.setText(R.string.slots);
    }


    @TargetApi(19)
    @Override
    protected void render(Bundle savedInstanceState) {

        Bundle args;
        // A first launch passes the intent extras to the fragment. A recreated activity reads its
        // saved state, and the restored fragment keeps the same arguments.
        if (savedInstanceState == null) {
            args = getIntent().getExtras();
        } else {
            args = savedInstanceState;
        }
        fleetInfo = args.getParcelable(FleetInfo.class.getName());

        // The class-name tag lookup keeps a fragment restored by the system from being added a
        // second time on recreation.
        if (getSupportFragmentManager().findFragmentByTag(SlotsFragment.class.getName()) == null) {
            SlotsFragment slotsFragment = new SlotsFragment();
            slotsFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.main_layout, slotsFragment, SlotsFragment.class.getName())
                    .addToBackStack(SlotsFragment.class.getName())
                    .commitAllowingStateLoss();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same class-name key that render reads, so a recreated activity gets
        // fleetInfo back from savedInstanceState.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onBackPressed() {
        // A count of one means only SlotsFragment is left, so this press leaves the screen; the
        // exit transition runs first, then super pops the last entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            Transition.exit(this);
        }
        super.onBackPressed();
    }

}
