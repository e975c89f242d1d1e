/*
 * Inflates one side-menu row for a DynamicMenuOptions entry and shows the entry's name. A tap on
 * the row container opens DynamicSideMenuWebView for a result, with the entry passed as a
 * parcelable under "dynamic_options". render must run before any tap, because openWebView sends
 * the entry that render stored.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.DynamicSideMenuWebView;
import com.obvalin.model.DynamicMenuOptions;
import com.obvalin.utility.Font;
import com.obvalin.utility.Transition;

public class DynamicSideMenuView implements View.OnClickListener {

    private Activity context;
    private final View view;
    private TextView tvLabel;
    private LinearLayout llDynamicMenuOptions;
    private DynamicMenuOptions dynamicMenuOptions;

    public DynamicSideMenuView(Activity context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the caller adds the view that render returns.
        view = layoutInflater.inflate(R.layout.side_menu_item, null);
        tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        llDynamicMenuOptions = (LinearLayout) view.findViewById(R.id.llDynamicMenuOptions);
        Font.bind(context, 3, tvLabel);
    }

    public View render(DynamicMenuOptions dynamicMenuOptions) {
        this.dynamicMenuOptions = dynamicMenuOptions;
        tvLabel.setText(dynamicMenuOptions.getName());
        llDynamicMenuOptions.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llDynamicMenuOptions:
                openWebView();
                break;
        }
    }

    public void openWebView(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("dynamic_options",dynamicMenuOptions);
        // The result goes back to the hosting Activity's onActivityResult under request code 539.
        Transition.transitForResult(context, DynamicSideMenuWebView.class, 539,bundle);
    }
}
