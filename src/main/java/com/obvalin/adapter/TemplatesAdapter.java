/*
 * Lists text templates and, when one is tapped, sends it back to whoever started the host activity
 * and closes that activity. Binding sets the text and a click listener. The listener returns the
 * chosen string as the "selected_template" extra with RESULT_OK.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so the caller's changes show here after a notify call.
     */
    private final ArrayList<String> templatesArray;
    private final Activity activity;

    public TemplatesAdapter(Activity activity, ArrayList<String> templatesArray) {
        this.templatesArray = templatesArray;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.template_item_create_task, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvTemplate.setText(templatesArray.get(position));
        // The listener reads the list at the position captured at bind time. This stays correct as
        // long as the list does not change while the screen is open.
        holder.rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                Bundle extras = new Bundle();
                extras.putString("selected_template",templatesArray.get(position));
                data.putExtras(extras);
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
                Utils.hideSoftKeyboard(activity, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return templatesArray.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView tvTemplate;
        private final RelativeLayout rlParent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTemplate = itemView.findViewById(R.id.tvTemplate);
            rlParent = itemView.findViewById(R.id.rlParent);
        }
    }
}
