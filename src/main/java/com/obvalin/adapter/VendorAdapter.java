/*
 * Shows vendors as a single-choice list of radio buttons and reports each user choice to a
 * VendorSelection callback. Binding sets each button from the model's selected flag while onBind
 * is true, which mutes the checked-change listener so only user taps count. A tap on the button,
 * or on the row, which clicks the button, disables the row for 50 ms. The row then finds the
 * tapped vendor by identity, toggles it, clears all others, calls the callback and redraws.
 * setData swaps the list by reference and redraws.
 */
package com.obvalin.adapter;

import android.databinding.DataBindingUtil;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obvalin.R;
import com.obvalin.databinding.LayoutVendorItemBinding;
import com.obvalin.model.CreateTask.VendorListArray;

import java.util.ArrayList;

public class VendorAdapter extends RecyclerView.Adapter<VendorAdapter.ViewHolder> {
    private static final String TAG = VendorAdapter.class.getSimpleName();
    private ArrayList<VendorListArray> arrayList = new ArrayList<>();
    /**
     * True only while onBindViewHolder sets a radio button, so that programmatic setChecked is not
     * taken as a user choice.
     */
    private boolean onBind;

    public interface VendorSelection{
        /**
         * Call when vendor is selected for a task
         * @param vendorListArray vendor object for which is selected.
         * @param vendorId -1 if Vendor is unselected, vendorId of selected Vendor.
         * @param maxAllowedDeliveries maxAllowedDeliveries for selected vendor.
         * @param receiptImageEnabled true if images are required for the selected vendor.
         */
        public void selectedVendor(VendorListArray vendorListArray, int vendorId, int maxAllowedDeliveries, boolean receiptImageEnabled);
    }
    /**
     * Receives every user change. When the tapped vendor is deselected, vendorId and
     * maxAllowedDeliveries are both -1.
     */
    private VendorSelection vendorSelection;
    public VendorAdapter(ArrayList<VendorListArray> arrayList, VendorSelection vendorSelection) {
        // Held by reference, so selection flags are written straight into the caller's model
        // objects.
        this.arrayList = arrayList;
        this.vendorSelection = vendorSelection;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vendor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.vendorItemBinding.tvVendorName.setText(arrayList.get(position).getBusinessName());
        // Raised around setChecked so the listener set in the ViewHolder ignores this change.
        onBind = true;
            if (arrayList.get(position).getIsSelected()) {
                holder.vendorItemBinding.radioButton.setChecked(true);
            } else {
                holder.vendorItemBinding.radioButton.setChecked(false);
            }
            onBind = false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return arrayList == null ? 0 : arrayList.size() == 0 ? 0 : arrayList.size();
    }

    public void setData(ArrayList<VendorListArray> arrayList){
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        com.obvalin.databinding.LayoutVendorItemBinding vendorItemBinding;
        public ViewHolder(View itemView) {
            super(itemView);
            vendorItemBinding = DataBindingUtil.bind(itemView);
            // Row taps go through the radio button, so both paths share one listener.
            vendorItemBinding.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vendorItemBinding.radioButton.performClick();
                }
            });
            vendorItemBinding.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!onBind) {
                        try {
                            // The item is captured now because setData may replace the list before
                            // the delayed run. NO_POSITION gives null, which matches no entry, so
                            // the run only re-enables the row.
                            final int tappedPosition = getAdapterPosition();
                            final VendorListArray tappedItem = tappedPosition == RecyclerView.NO_POSITION ? null : arrayList.get(tappedPosition);
                            // Disabled for the 50 ms delay so repeated taps cannot queue extra
                            // toggles.
                            vendorItemBinding.mainLayout.setEnabled(false);
                            vendorItemBinding.radioButton.setEnabled(false);
                            ViewCompat.postOnAnimationDelayed(vendorItemBinding.mainLayout, new Runnable() {
                                @Override
                                public void run() {
                                    int vendorId=-1;
                                    int maxAllowedDeliveries = -1;
                                    boolean receiptImageEnabled = false;
                                    int position = -1;
                                    // Matches by reference, not equals, to find where the tapped
                                    // object sits in the current list.
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        if (arrayList.get(i) == tappedItem) {
                                            position = i;
                                            break;
                                        }
                                    }
                                    if (position == -1) {
                                        vendorItemBinding.mainLayout.setEnabled(true);
                                        vendorItemBinding.radioButton.setEnabled(true);
                                        return;
                                    }
                                    // Tapping the selected vendor clears it and reports -1.
                                    // Tapping another vendor selects it and reads its id, delivery
                                    // limit and image flag, while every other vendor is cleared,
                                    // so at most one stays selected. For example, with B selected,
                                    // tapping A selects A and clears B.
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        if (i == position){
                                            if (arrayList.get(position).getIsSelected()) {
                                                arrayList.get(position).setIsSelected(false);
                                                vendorId = -1;
                                            }else {
                                                arrayList.get(position).setIsSelected(true);
                                                vendorId = arrayList.get(position).getVendorId();
                                                maxAllowedDeliveries = arrayList.get(position).getMaxAllowedDeliveries();
                                                receiptImageEnabled = arrayList.get(position).getReceiptImageEnabled();
                                            }
                                        } else{
                                            arrayList.get(i).setIsSelected(false);
                                        }
                                    }
                                    vendorSelection.selectedVendor(arrayList.get(position), vendorId, maxAllowedDeliveries, receiptImageEnabled);
                                    // The full redraw rebinds every button from the flags, and
                                    // onBind keeps that from firing the listener again.
                                    VendorAdapter.this.notifyDataSetChanged();
                                    vendorItemBinding.mainLayout.setEnabled(true);
                                    vendorItemBinding.radioButton.setEnabled(true);
                                }
                            }, 50);
                        } catch (Exception e) {
                            // The fallback does the same toggle immediately, using the current
                            // adapter position instead of the captured item.
                            e.printStackTrace();
                            vendorItemBinding.mainLayout.setEnabled(true);
                            vendorItemBinding.radioButton.setEnabled(true);

                            int vendorId=-1;
                            int maxAllowedDeliveries = -1;
                            boolean receiptImageEnabled = false;
                            for (int i = 0; i < arrayList.size(); i++) {
                                if (i == getAdapterPosition()){
                                    if (arrayList.get(getAdapterPosition()).getIsSelected()) {
                                        arrayList.get(getAdapterPosition()).setIsSelected(false);
                                        vendorId = -1;
                                    }else {
                                        arrayList.get(getAdapterPosition()).setIsSelected(true);
                                        vendorId = arrayList.get(getAdapterPosition()).getVendorId();
                                        maxAllowedDeliveries = arrayList.get(getAdapterPosition()).getMaxAllowedDeliveries();
                                        receiptImageEnabled = arrayList.get(getAdapterPosition()).getReceiptImageEnabled();
                                    }
                                } else{
                                    arrayList.get(i).setIsSelected(false);
                                }
                            }
                            vendorSelection.selectedVendor(arrayList.get(getAdapterPosition()), vendorId, maxAllowedDeliveries, receiptImageEnabled);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }
}
