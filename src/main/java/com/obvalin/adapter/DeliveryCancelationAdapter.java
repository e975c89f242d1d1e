/*
 * Shows a single-choice list of cancellation reasons, where a row whose key is "-1" uses a second
 * layout that also reveals a message view while it is chosen. getItemViewType picks the layout for
 * each row, onCreateViewHolder inflates the matching holder, and onBindViewHolder copies each
 * CancelReason's text and selected flag into the row's check box. When the user presses a row, its
 * holder clears the selected flag on every reason and sets it on the pressed one. It then notifies
 * the CancelationListener and redraws the whole list. The selection lives only in the shared
 * CancelReason objects, so the list passed in reflects the user's choice.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obvalin.R;
import com.obvalin.databinding.ItemCancelReasonLayoutBinding;
import com.obvalin.databinding.ItemExtraReasonLayoutBinding;
import com.obvalin.listener.CancelationListener;
import com.obvalin.model.CancelReason;

import java.util.ArrayList;

public class DeliveryCancelationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    private static final String TAG = DeliveryCancelationAdapter.class.getSimpleName();
    private ArrayList<CancelReason> arrayList = new ArrayList<>();
    private static final int MAIN_VIEW_TYPE = 1;
    private static final int CUSTOM_VIEW_TYPE = 2;
    private CancelationListener listener;
    private String selectedText = "";
    private int selectedPosition;


    /**
     * The list is kept by reference and not copied, so selection flags set here are visible to the
     * code that built it; a null list gives zero rows.
     */
    public DeliveryCancelationAdapter(ArrayList<CancelReason> arrayList, CancelationListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Compares against the literal 1, which equals MAIN_VIEW_TYPE; any other type, including
        // CUSTOM_VIEW_TYPE, gets the extra-reason layout.
        if (viewType == 1)
            return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cancel_reason_layout, parent, false));
        else
            return new ExtraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extra_reason_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MainViewHolder) {
            MainViewHolder mainViewHolder = (MainViewHolder) holder;
            mainViewHolder.cancelBinding.cbCheckListItem.setText(arrayList.get(position).getvalue());

            // The check state is always written from the model because recycled holders keep the
            // previous row's state; the press listeners ignore these programmatic changes because
            // isPressed() is false during binding.
            if (arrayList.get(position).isSelected()) {
                mainViewHolder.cancelBinding.cbCheckListItem.setChecked(true);
            } else {
                mainViewHolder.cancelBinding.cbCheckListItem.setChecked(false);
            }

        } else {
            ExtraViewHolder extraViewHolder = (ExtraViewHolder) holder;
            extraViewHolder.extraBinding.cbCheckListItem.setText(arrayList.get(position).getvalue());

            // The message view is shown or hidden together with the check box, so a recycled
            // extra-reason holder never keeps a message from an earlier binding.
            if (arrayList.get(position).isSelected()) {
                extraViewHolder.extraBinding.cbCheckListItem.setChecked(true);
                extraViewHolder.extraBinding.message.setVisibility(View.VISIBLE);
            } else {
                extraViewHolder.extraBinding.cbCheckListItem.setChecked(false);

                extraViewHolder.extraBinding.message.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A null key would throw here, so every CancelReason needs a key.
        if (arrayList.get(position).getkey().equals("-1")) {
            return CUSTOM_VIEW_TYPE;
        }
        return MAIN_VIEW_TYPE;
    }

    public class ExtraViewHolder extends RecyclerView.ViewHolder {
        public ItemExtraReasonLayoutBinding extraBinding;

        public ExtraViewHolder(View itemView) {
            super(itemView);
            extraBinding = DataBindingUtil.bind(itemView);

            extraBinding.cbCheckListItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // isPressed() limits this to user taps, and the NO_POSITION check skips
                    // holders that are being removed or have not been laid out yet.
                    if (compoundButton.isPressed() && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        extraBinding.message.setVisibility(View.VISIBLE);
                        // Tapping a row that is already selected skips this block, but the redraw
                        // below re-checks its box from the model, so a reason cannot be unchecked
                        // by tapping it again.
                        if (!arrayList.get(getAdapterPosition()).isSelected()) {
                            for (CancelReason reasonsModel : arrayList) {
                                reasonsModel.setSelected(false);
                            }
                            arrayList.get(getAdapterPosition()).setSelected(true);

                            if (listener != null) {
                                listener.onReasonSelected(getAdapterPosition());
                                // Asks the listener to scroll to the last index, for example 4
                                // when there are five reasons, so the revealed message can come
                                // into view.
                                listener.onScrollDown(arrayList.size() - 1);
                            }

                        }

                        // Rebinding every row clears the check box of the previously selected
                        // reason, which the loop above only cleared in the model.
                        notifyDataSetChanged();

                    }

                }
            });
        }
    }


    public class MainViewHolder extends RecyclerView.ViewHolder {
        ItemCancelReasonLayoutBinding cancelBinding;

        public MainViewHolder(View itemView) {
            super(itemView);
            cancelBinding = DataBindingUtil.bind(itemView);
            cancelBinding.cbCheckListItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (compoundButton.isPressed() && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (!arrayList.get(getAdapterPosition()).isSelected()) {
                            for (CancelReason reasonsModel : arrayList) {
                                reasonsModel.setSelected(false);
                            }
                            arrayList.get(getAdapterPosition()).setSelected(true);
                            // Only main rows record their key in selectedText; choosing the extra
                            // row leaves the previous value.
                            selectedText = arrayList.get(getAdapterPosition()).getkey();
                            if (listener != null) {
                                listener.onReasonSelected(getAdapterPosition());
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
