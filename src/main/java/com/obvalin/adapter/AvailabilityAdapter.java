/*
 * Draws a grid of availability cells, each with up to four status dots coloured by its hour slots
 * as available, unavailable or busy. The hosting activity must be an AvailabilityNew. Tapping a
 * cell while that activity's availability data is in edit mode logs a Firebase event and opens
 * EditAvailability for a result, passing the Day the cell belongs to. updateList swaps in new data
 * and redraws every cell.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvalin.R;
import com.obvalin.activities.AvailabilityNew;
import com.obvalin.activities.EditAvailability;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.model.availability.AvailabilityCustomData;
import com.obvalin.model.availability.Day;
import com.obvalin.utility.Transition;

import java.io.Serializable;
import java.util.ArrayList;

public class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<AvailabilityCustomData> availabilityList;

    public AvailabilityAdapter(Activity activity, ArrayList<AvailabilityCustomData> availabilityList) {
        this.activity = activity;
        this.availabilityList = availabilityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.availability_item, parent, false);
        // setMinimumWidth takes pixels, so each cell is at least 600 px wide whatever the screen
        // density.
        taskItem.setMinimumWidth(600);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        AvailabilityCustomData availabilityCustomData = availabilityList.get(position);
        ArrayList<AvailabilityCustomData> arrayListHourData = availabilityCustomData.getAvailabilityCustomDatas();
        View view = null;
        // Slot i colours the dot at the same index in the order vStatus, vStatus2, vStatus3,
        // vStatus4. A status outside the three handled cases leaves that dot's background
        // unchanged.
        for (int i = 0; i < arrayListHourData.size(); i++) {
            switch (i) {
                case 0:
                    view = viewHolder.vStatus;
                    break;
                case 1:
                    view = viewHolder.vStatus2;
                    break;
                case 2:
                    view = viewHolder.vStatus3;
                    break;
                case 3:
                    view = viewHolder.vStatus4;
                    break;
            }
            switch (Constants.AvailableStatus.getStatusByCode(arrayListHourData.get(i).getAvailableStatus())) {
                case AVAILABLE:
                    view.setBackgroundResource(R.drawable.available_oval);
                    break;
                case UNAVAILABLE:
                    view.setBackgroundResource(R.drawable.unavailable_oval);
                    break;
                case BUSY:
                    view.setBackgroundResource(R.drawable.busy_oval);
                    break;
            }
        }
        viewHolder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast only succeeds when the adapter was built with an AvailabilityNew, and
                // that type is needed to reach the day data and NO_OF_DAYS.
                AvailabilityNew activityAvailabilityNew = (AvailabilityNew) activity;
                if (activityAvailabilityNew.getAvailabilityData().isEdit()) {
                    AppManager.getInstance().logFirebaseEvent("sched_date_selected");
                    Bundle extras = new Bundle();
                    // Map the grid position back to its day of the week
                    int dayIndex = position < activityAvailabilityNew.NO_OF_DAYS ? position : position % (activityAvailabilityNew.NO_OF_DAYS);
                    // Positions past the first NO_OF_DAYS cells wrap around to a day index. For
                    // example, if NO_OF_DAYS were 7, position 10 would give 10 % 7 = 3, the fourth
                    // day. The chosen Day is passed under its class name as the key.
                    extras.putSerializable(Day.class.getName(), (Serializable) activityAvailabilityNew.getAvailabilityData().getDays().get(dayIndex));
                    Transition.transitForResult(activity, EditAvailability.class, 528, extras);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return availabilityList.size();
    }

    /**
     * Replaces the list reference rather than merging, then rebinds every visible cell with
     * notifyDataSetChanged.
     */
    public void updateList(ArrayList<AvailabilityCustomData> availabilityList) {
        this.availabilityList = availabilityList;
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout llParent;
        View vStatus;
        View vStatus4;
        View vStatus2;
        View vStatus3;

        public ViewHolder(View itemView) {
            super(itemView);
            llParent = (RelativeLayout) itemView.findViewById(R.id.llParent);
            vStatus = itemView.findViewById(R.id.vStatus);
            vStatus4 = itemView.findViewById(R.id.vStatus4);
            vStatus2 = itemView.findViewById(R.id.vStatus2);
            vStatus3 = itemView.findViewById(R.id.vStatus3);
        }
    }
}
