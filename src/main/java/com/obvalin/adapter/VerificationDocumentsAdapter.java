/*
 * Displays one text row per custom field, showing the field's label. Rows have no click handling,
 * and the list is held by reference from the caller.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.model.CustomField;

import java.util.ArrayList;

public class VerificationDocumentsAdapter extends RecyclerView.Adapter<VerificationDocumentsAdapter.ViewHolder> {

    private final String TAG = getClass().getSimpleName();
    private Activity activity;
    /**
     * Must not be null, since getItemCount calls size on it directly.
     */
    ArrayList<CustomField> customFields;


    public VerificationDocumentsAdapter(Activity activity, ArrayList<CustomField> customFields) {
        this.activity = activity;
        this.customFields = customFields;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The inflater comes from the activity given to the constructor, not from the parent's
        // context.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View notificationView = inflater.inflate(R.layout.verification_item, parent, false);
        return new ViewHolder(notificationView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Shows only the label; the field's other data is not displayed.
        viewHolder.tvVerificationItem.setText(customFields.get(position).getLabel());
    }

    @Override
    public int getItemCount() {
        return customFields.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvVerificationItem;

        public ViewHolder(View itemView) {
            super(itemView);
            tvVerificationItem = itemView.findViewById(R.id.tvVerificationItem);
        }
    }

}
