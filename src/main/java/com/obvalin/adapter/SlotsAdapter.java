/*
 * Lists fleet slots with formatted start and end times, vendor and an active or inactive status,
 * and can show a loading row at the bottom for pagination. The loading row is a single shared
 * FleetSlots with id -1, added to the same list the adapter displays. getItemViewType chooses the
 * loading layout for any item whose id is -1. showPaginationProgressBar adds or removes that
 * sentinel and can post a reused ProgressBarDisplayRunnable to the RecyclerView. The constructor
 * and setData keep the caller's list reference, so the sentinel also appears in the caller's list.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.databinding.LayoutLoadmoreBinding;
import com.obvalin.databinding.LayoutSlotsItemBinding;
import com.obvalin.model.FleetSlots;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.ProgressBarDisplayRunnable;

import java.util.ArrayList;

public class SlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private static final int VIEW_TYPE = 0x000001;
	private static final int VIEW_TYPE_LOADING = 0x000002;
	private ProgressBarDisplayRunnable progressBarDisplayRunnable;
	private RecyclerView recyclerView;
	
	private Context context;
	
	private ArrayList<FleetSlots> fleetSlots = new ArrayList<>();
	
	public SlotsAdapter(ArrayList<FleetSlots> fleetSlots, RecyclerView recyclerView) {
		this.fleetSlots = fleetSlots;
		this.recyclerView = recyclerView;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The context saved here is later used by binding and getColoredString. Those calls only
		// run once a holder has been created, so the context is set by then.
		context = parent.getContext();
		return (viewType == VIEW_TYPE_LOADING)
				? new LoadMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loadmore, parent, false))
				: new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_slots_item, parent, false));
	}
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Loading rows need no data, so only slot rows are bound.
		if (holder instanceof ViewHolder) {
			ViewHolder vh = (ViewHolder) holder;
			onBindViewHolder(vh, position);
		}
	}
	
	public void onBindViewHolder(ViewHolder holder, int position) {
		FleetSlots slots = fleetSlots.get(position);
		SpannableStringBuilder spannableString = new SpannableStringBuilder("Start Time: ");
		// The span ends at length() - 1, so it covers "Start Time:" but not the trailing space.
		// For this 12-character label, the bold black style covers indices 0 to 11.
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		SpannableStringBuilder spannableEndTime = new SpannableStringBuilder("End Time: ");
		spannableEndTime.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableEndTime.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableEndTime.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableEndTime.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		holder.slotsItemBinding.tvStartTime.setText(spannableString);
		holder.slotsItemBinding.tvEndTime.setText(spannableEndTime);
		// Both times are reformatted as "dd MMM, yyyy h:mm aa". If parsing throws, the raw strings
		// from the slot are appended instead.
		try {
			holder.slotsItemBinding.tvStartTime.append(getColoredString(DateUtils.getInstance().parseDateAs(slots.getStartTime(), "dd MMM, yyyy h:mm aa"), R.color.black_70));
			holder.slotsItemBinding.tvEndTime.append(getColoredString(DateUtils.getInstance().parseDateAs(slots.getEndTime(), "dd MMM, yyyy h:mm aa"), R.color.black_70));
		} catch (Exception e) {
			e.printStackTrace();
			holder.slotsItemBinding.tvStartTime.append(getColoredString(slots.getStartTime(), R.color.black_70));
			holder.slotsItemBinding.tvEndTime.append(getColoredString(slots.getEndTime(), R.color.black_70));
		}

		holder.slotsItemBinding.tvStartTime.setTypeface(Font.getLight(context));
		holder.slotsItemBinding.tvEndTime.setTypeface(Font.getLight(context));
		holder.slotsItemBinding.tvVendor.setText(slots.getVendorName());
		// A status of 1 shows as active in green; any other value shows as inactive in red.
		holder.slotsItemBinding.tvStatus.setText(slots.getStatus() == 1 ? R.string.active : R.string.inactive);
		holder.slotsItemBinding.tvStatus.setTextColor(slots.getStatus() == 1 ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.red));
		
	}
	
	@Override
	public int getItemViewType(int position) {
		// Defaults to the regular type. If the lookup throws, for example for a position past the
		// end, the exception is swallowed and the regular type is returned.
		int type = VIEW_TYPE;
		try {
			type = (fleetSlots.get(position).getId() == -1) ? VIEW_TYPE_LOADING : VIEW_TYPE;
		} catch (Exception e) {
			// fall back to the regular item type
		}
		return type;
	}
	
	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return fleetSlots == null ? 0 : fleetSlots.size();
	}
	
	/**
	 * Only the reference is replaced. With notify set to false, the view is not refreshed until
	 * the caller notifies the adapter.
	 */
	public void setData(ArrayList<FleetSlots> fleetSlots, boolean notify) {
		this.fleetSlots = fleetSlots;
		
		if (notify)
			notifyDataSetChanged();
	}
	
	public class LoadMoreHolder extends RecyclerView.ViewHolder {
		private LayoutLoadmoreBinding loadmoreBinding;
		
		public LoadMoreHolder(View itemView) {
			super(itemView);
			this.loadmoreBinding = DataBindingUtil.bind(itemView);
		}
	}
	
	class ViewHolder extends RecyclerView.ViewHolder {
		
		private LayoutSlotsItemBinding slotsItemBinding;
		
		public ViewHolder(View itemView) {
			super(itemView);
			this.slotsItemBinding = DataBindingUtil.bind(itemView);
		}
	}
	
	/**
	 * Colors the whole string by resolving the color resource through the saved context.
	 */
	private Spannable getColoredString(String mString, int colorId) {
		Spannable spannable = new SpannableString(mString);
		spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	
	
	/**
	 * <p>
	 * Call this method while scrolling in recyclerview for setting/adding/removing of progress bar.
	 * </p>
	 * @param isProcess {@code true} for add progressbar at bottom and {@code false} for remove the progressbar.
	 * @param notifyAdapter {@code true} will update recyclerview for changes.
	 */
	public void showPaginationProgressBar(boolean isProcess, boolean notifyAdapter) {
		// A null or empty list makes this a no-op, so no progress row ever appears on an empty
		// list.
		if (fleetSlots != null && fleetSlots.size() != 0) {
			// Only the last item is checked for the sentinel, which means at most one loading row
			// is appended.
			final boolean isProgressBarExist = (fleetSlots.get(fleetSlots.size() - 1).getId() == -1);
			if (isProcess) {
				if (!isProgressBarExist) {
					fleetSlots.add(NotificationProgressBarModel.getInstance());
					if (notifyAdapter) {
						// Posting defers the change notification to the RecyclerView's message
						// queue instead of running it inside the current call. The position is the
						// size after adding: with ten slots, the sentinel lands at index 10 and 11
						// is passed.
						recyclerView.post(getProgressDisplayRunnable(true, fleetSlots.size()));
					}
				}
			} else {
				// Removal looks for the shared sentinel object, and notification is posted only if
				// something was actually removed.
				if (fleetSlots.remove(NotificationProgressBarModel.getInstance())) {
					if (notifyAdapter) {
						recyclerView.post(getProgressDisplayRunnable(false, fleetSlots.size()));
					}
				}
			}
		}
	}
	
	/**
	 * One runnable is created lazily and reused. Each call overwrites its insert flag and
	 * position, so a posted runnable carries the values of the latest call.
	 */
	private ProgressBarDisplayRunnable getProgressDisplayRunnable(boolean isInsert, int position) {
		if (progressBarDisplayRunnable == null) {
			progressBarDisplayRunnable = new ProgressBarDisplayRunnable(this);
		}
		progressBarDisplayRunnable.setInsert(isInsert);
		progressBarDisplayRunnable.setPosition(position);
		return progressBarDisplayRunnable;
	}
	/**
	 * Holds a lazily created FleetSlots with id -1. The field is static, so the same sentinel
	 * object is shared by every SlotsAdapter.
	 */
	private static class NotificationProgressBarModel {
		
		private static FleetSlots progressBarModel;
		
		
		public static FleetSlots getInstance() {
			if (NotificationProgressBarModel.progressBarModel == null) {
				NotificationProgressBarModel.progressBarModel = new FleetSlots(-1);
			}
			return NotificationProgressBarModel.progressBarModel;
		}
	}

}
