/*
 * Shows an invoice as HTML in a web view, taking the markup from an Extras parcelable stored in
 * the launching intent under that class's name.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.model.Extras;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class InvoiceWebView extends BaseActivity implements View.OnClickListener {

    private final int iBack = R.id.rlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_completed_web_view);
        WebView webViewInvoice = (WebView) findViewById(R.id.webViewInvoice);
        webViewInvoice.getSettings().setJavaScriptEnabled(true);
        Extras extras = getIntent().getExtras().getParcelable(Extras.class.getName());
        String htmlText = extras.getInvoice_html();
        // With a null base URL the HTML is loaded as inline data, decoded as UTF-8.
        webViewInvoice.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        Utils.setOnClickListener(this, findViewById(iBack));
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.view_invoice));
        Font.bind(this, 0, tvTitle);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;
            default:
                break;
        }
    }

    private void performBackAction() {
        // Both the back view and the system back key reach here, so the caller gets RESULT_OK
        // however the screen is left.
        setResult(RESULT_OK);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
