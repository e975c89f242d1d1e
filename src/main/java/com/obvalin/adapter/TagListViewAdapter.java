/*
 * Lists tags as checkboxes in a RecyclerView and remembers which ones are ticked. The tick state
 * lives in checkedStates, keyed by adapter position, not in the views. onBindViewHolder reapplies
 * it, so a recycled row shows the right state, and each click writes the box's new state back.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.utility.Font;

import java.util.ArrayList;

public class TagListViewAdapter extends RecyclerView.Adapter<TagListViewAdapter.ViewHolder> {

    private ArrayList<String> tagsList;

    /**
     * Positions never clicked read as false, since SparseBooleanArray.get defaults to false.
     * States are keyed by position, not by tag text, so they do not follow the tags if the list is
     * reordered.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    private VerificationActivity activity;

    public TagListViewAdapter(Activity activity, ArrayList<String> tagsList) {
        this.tagsList = tagsList;
        // The activity must be a VerificationActivity or the cast throws; it supplies the checkbox
        // typeface.
        this.activity = (VerificationActivity) activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_checklist_item, null);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.cbCheckListItem.setText(tagsList.get(position));
        viewHolder.cbCheckListItem.setChecked(checkedStates.get(position));
        // The listener is replaced on every bind and reads the position at click time, because the
        // bound position can go stale. By then the checkbox has already toggled, so isChecked
        // gives the new state.
        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = viewHolder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    checkedStates.put(pos, viewHolder.cbCheckListItem.isChecked());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tagsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox cbCheckListItem;

        public ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = (AppCompatCheckBox) itemView.findViewById(R.id.cbCheckListItem);
            cbCheckListItem.setTypeface(Font.getLight(activity));
        }
    }


}
