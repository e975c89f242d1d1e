/*
 * Lists extra task details as key and value rows through data binding, with both texts styled by
 * Font.bind. Each value is formatted according to its entry type in getValue before it is shown.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.databinding.LayoutAddtionalInfoBinding;
import com.obvalin.model.AdditionalResponseModel;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class AdditionalHistoryAdapter extends RecyclerView.Adapter<AdditionalHistoryAdapter.ViewHolder> {

    private static final String TAG = AdditionalHistoryAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<AdditionalResponseModel.Datum> arrayList = new ArrayList<>();

    public AdditionalHistoryAdapter(ArrayList<AdditionalResponseModel.Datum> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent when a row is created, and both onBindViewHolder
        // and getValue use it, so binding depends on creation having run first.
        this.context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_addtional_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.addtionalInfoBinding.tvText.setText(arrayList.get(position).getKey());
        holder.addtionalInfoBinding.tvTextValue.setText(getValue(position));
        Font.bind(context,0,holder.addtionalInfoBinding.tvText);
        Font.bind(context,0,holder.addtionalInfoBinding.tvTextValue);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn.
        return arrayList == null ? 0 : arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LayoutAddtionalInfoBinding addtionalInfoBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            addtionalInfoBinding = DataBindingUtil.bind(itemView);
        }
    }

    // Type 1 holds a status code, type 2 a money amount; anything else is shown as is
    private String getValue(int position) {
        int type = arrayList.get(position).getType();
        String value = arrayList.get(position).getValue();
        switch (type) {
            case 1:
                // A type 1 value is looked up as a status code and replaced by that status's
                // display text.
                value = Constants.StatusType.getStatusByValue(value).StatusType;
                break;
            case 2:
                // A type 2 value is parsed as a double, formatted with the money decimal format
                // and placed in the rupees string; a value that is not a number throws
                // NumberFormatException during binding.
                value = context.getString(R.string.rupees_value_format, Utils.getMoneyDecimalFormat().format(Double.parseDouble(value)));
                break;
        }
        return value;
    }
}
