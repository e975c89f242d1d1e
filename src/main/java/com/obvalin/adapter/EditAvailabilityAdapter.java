/*
 * Shows a day's availability slots that the user toggles between a plain and a selected state. It
 * compares the working list against a baseline Day read from Prefs under "current_day_slots" and
 * tells EditAvailability whether to show its reset and save controls. The constructor copies the
 * slot references into the adapter's own list. reset restores a list and redraws it, while
 * resetOnError restores a list without a redraw. updateDay rereads the baseline so that later
 * comparisons use the stored day. Each tap flips one slot, redraws every row and runs the
 * comparison.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvalin.R;
import com.obvalin.activities.EditAvailability;
import com.obvalin.appdata.Constants;
import com.obvalin.model.availability.Day;
import com.obvalin.model.availability.Slot;
import com.obvalin.utility.Prefs;

import java.util.ArrayList;
import java.util.List;

public class EditAvailabilityAdapter extends RecyclerView.Adapter<EditAvailabilityAdapter.ViewHolder> {

    private EditAvailability activity;
    private List<Slot> slots = new ArrayList<>();
    private Day day;

    public EditAvailabilityAdapter(EditAvailability activity, ArrayList<Slot> slots) {
        this.activity = activity;
        // Only the references are copied, so the Slot objects are shared with the caller, and
        // toggling a slot also changes the caller's slot.
        this.slots.addAll(slots);
        day = Prefs.with(activity).getObject("current_day_slots", Day.class);
    }

    public void reset(ArrayList<Slot> actualSlots) {
        slots.clear();
        slots.addAll(actualSlots);
        notifyDataSetChanged();
    }

    /**
     * No redraw is requested here, so the rows keep showing their old statuses until something
     * else notifies the adapter.
     */
    public void resetOnError(ArrayList<Slot> actualSlots) {
        slots.clear();
        slots.addAll(actualSlots);
    }

    public void updateDay() {
        day = Prefs.with(activity).getObject("current_day_slots", Day.class);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.edit_availability_item, parent, false);
        return new ViewHolder(taskItem);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlChild;
        private ImageView imgLock;

        public ViewHolder(View itemView) {
            super(itemView);
            rlChild = itemView.findViewById(R.id.rlChild);
            imgLock = itemView.findViewById(R.id.imgLock);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final Slot slot = slots.get(position);

        // One status code picks both the cell background and the centre lock image, so the two
        // always describe the same state.
        viewHolder.rlChild.setBackgroundResource(Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus()).background);
        viewHolder.imgLock.setBackgroundResource(Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus()).centreImageBackground);

        viewHolder.rlChild.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {

                                                      // Taps toggle AVAILABLE with AVAILABLE_SELECTED and
                                                      // UNAVAILABLE with UNAVAILABLE_SELECTED; any other
                                                      // status matches no case, so the tap does nothing.
                                                      switch (Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus())) {
                                                          case AVAILABLE:
                                                              slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE_SELECTED.status);
                                                              notifyDataSetChanged();
                                                              compare();
                                                              break;
                                                          case UNAVAILABLE:
                                                              slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE_SELECTED.status);
                                                              notifyDataSetChanged();
                                                              compare();
                                                              break;
                                                          case AVAILABLE_SELECTED:
                                                              slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status);
                                                              notifyDataSetChanged();
                                                              compare();
                                                              break;
                                                          case UNAVAILABLE_SELECTED:
                                                              slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status);
                                                              notifyDataSetChanged();
                                                              compare();
                                                              break;
                                                      }
                                                  }
                                              }
        );

    }


    /**
     * Compares statuses position by position and stops at the first difference. With a baseline of
     * [AVAILABLE, UNAVAILABLE], changing slot 0 to AVAILABLE_SELECTED shows the controls. Toggling
     * it back makes the lists equal again and hides them.
     */
    public void compare() {
        Boolean equal = true;
        // The loop bound comes from the baseline, so the working list must hold at least as many
        // slots as the stored day.
        for (int i = 0; i < day.getSlots().size(); i++) {
            if (day.getSlots().get(i).getAvailableStatus() != slots.get(i).getAvailableStatus()) {
                equal = false;
                break;
            }
        }

        activity.setResetSaveVisibility(!equal);
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }
}
