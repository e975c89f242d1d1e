/*
 * Shows each checklist item of a custom field as a checkbox and writes the whole list back into
 * that field as JSON whenever the user taps one. Binding copies an item's trimmed text and checked
 * state into the box. A click stores the box's new state on that same item object, then serializes
 * every item with Gson into the field through setFleet_data, so the field holds the current state
 * of all items. Fields marked read-only get disabled checkboxes.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;

import java.util.ArrayList;

public class SignupTemplateChecklistAdapter extends RecyclerView.Adapter<SignupTemplateChecklistAdapter.ViewHolder> {
	
	private ArrayList<CustomFieldCheckListItem> checkListItems;
	
	private VerificationActivity activity;
	
	private CustomField customField;
	
	
	public SignupTemplateChecklistAdapter(Activity activity, @NonNull ArrayList<CustomFieldCheckListItem> checkListItems, CustomField customField) {
		this.checkListItems = checkListItems;
		// The cast throws ClassCastException if the activity passed in is not a
		// VerificationActivity.
		this.activity = (VerificationActivity) activity;
		this.customField = customField;
	}
	
	@Override
	public SignupTemplateChecklistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_checklist_item, null);
		return new ViewHolder(taskItem);
	}
	
	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		final CustomFieldCheckListItem checkListItem = checkListItems.get(position);
		viewHolder.cbCheckListItem.setText(checkListItem.getValue().trim());
		viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());
		
		// A disabled checkbox receives no clicks, so the click listener below cannot change the
		// stored data of a read-only field.
		if (customField.isReadOnly())
		{
			viewHolder.cbCheckListItem.setEnabled(false);
		}
		
		Log.i("getCheck", "==" + position + " " + checkListItem.getCheck());
		viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("onClick","=="+ viewHolder.cbCheckListItem.isChecked());
				// The boolean is turned into the text "true" or "false" before it is stored on the
				// item, and the list is saved right after.
				checkListItem.setCheck(viewHolder.cbCheckListItem.isChecked() + "");
				performSaveAction();
			}
		});
		
	}

	/**
	 * Serializes the entire list rather than only the changed item, and the result replaces the
	 * field's previous data. The TypeToken gives Gson the element type of the generic list.
	 */
	private void performSaveAction() {
		Gson gson = new Gson();
		String data = gson.toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
		}.getType());
		customField.setFleet_data(data);
	}
	
	@Override
	public int getItemCount() {
		return checkListItems.size();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		
		private AppCompatCheckBox cbCheckListItem;
		
		
		public ViewHolder(View itemView) {
			super(itemView);
			cbCheckListItem = (AppCompatCheckBox) itemView.findViewById(R.id.cbCheckListItem);
			// The font is loaded from the adapter's activity, so each holder depends on the
			// enclosing adapter instance.
			cbCheckListItem.setTypeface(Font.getLight(activity));
		}
	}
}
