/*
 * Shows a NotificationFragment inside the fleet history layout, with the label changed to
 * "Notifications".
 */
package com.obvalin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obvalin.fragment.NotificationFragment;
import com.obvalin.utility.Transition;

public class NotificationsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fleet_history);
		((TextView) findViewById(R.id.tvLabel)).setText("Notifications");
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it.
		if (savedInstanceState == null)
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_layout, new NotificationFragment(), NotificationFragment.class.getName())
				.addToBackStack(NotificationFragment.class.getName())
				.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// When only the fragment's own entry is left, the exit transition plays.
		// super.onBackPressed still runs afterwards.
		if(getSupportFragmentManager().getBackStackEntryCount()==1){
			Transition.exit(this);
		}
		super.onBackPressed();
	}
}
