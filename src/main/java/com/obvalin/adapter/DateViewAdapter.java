/*
 * Lists the dates of an availability schedule as tappable text, one per date. A tap logs a
 * Firebase event and opens EditAvailability for that day through Transition.transitForResult with
 * request code 528. The host activity must be an AvailabilityNew; its availability data decides
 * whether dates can be tapped and supplies the day that is passed on.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.AvailabilityNew;
import com.obvalin.activities.EditAvailability;
import com.obvalin.appdata.AppManager;
import com.obvalin.model.availability.DateData;
import com.obvalin.model.availability.Day;
import com.obvalin.utility.Transition;

import java.io.Serializable;
import java.util.ArrayList;

public class DateViewAdapter extends RecyclerView.Adapter<DateViewAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<DateData> arrayListDates;


    /**
     * The list is kept by reference, and the item count follows its size.
     */
    public DateViewAdapter(Activity activity, ArrayList<DateData> arrayListDates) {
        this.activity = activity;
        this.arrayListDates = arrayListDates;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.date_view_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final DateData dateData = arrayListDates.get(position);
        viewHolder.tvDate.setText(dateData.getDate());
        // The cast throws if the adapter was created with any other Activity.
        final AvailabilityNew activityAvailabilityNew = (AvailabilityNew)activity;
        // Dates can be tapped only when the availability data is in edit mode.
        viewHolder.tvDate.setEnabled(activityAvailabilityNew.getAvailabilityData().isEdit());

        viewHolder.tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().logFirebaseEvent("sched_date_selected");
                Bundle bundle = new Bundle();
                // The day is taken from the activity's days list at this row's position, so that
                // list and the dates list must share order and length. It is passed as a
                // Serializable keyed by Day's class name.
                bundle.putSerializable(Day.class.getName(), (Serializable) activityAvailabilityNew.getAvailabilityData().getDays().get(position));
                Transition.transitForResult(activityAvailabilityNew, EditAvailability.class, 528, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayListDates.size();
    }

  public class ViewHolder extends RecyclerView.ViewHolder {

    private TextView tvDate;

    public ViewHolder(View itemView) {
        super(itemView);
        tvDate = (TextView) itemView.findViewById(R.id.tvDate);
    }
}
}
