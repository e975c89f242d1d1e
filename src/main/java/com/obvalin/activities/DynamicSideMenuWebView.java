/*
 * Shows a web page chosen from a dynamic side-menu entry, using the entry's name as the title and
 * its URL as the page. A shimmer placeholder covers the content until the first load finishes, and
 * pull-to-refresh reloads the same URL. The close button and the back key both return RESULT_OK
 * and leave through the shared exit transition.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.model.DynamicMenuOptions;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class DynamicSideMenuWebView extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private SwipeRefreshLayout swipeContainer;
    private ShimmerFrameLayout shimmerFrameLayout;
    private final int iCloseMenu = R.id.rlCloseMenu;
    private DynamicMenuOptions dynamicMenuOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_web_view);
        webView = (WebView) findViewById(R.id.webViewInvoice);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        TextView tvLabel = (TextView) findViewById(R.id.tvLabel);
        webView.getSettings().setAppCacheEnabled(true);
        // JavaScript and the app cache are enabled before any URL is loaded, so the first page
        // load already uses them.
        webView.getSettings().setJavaScriptEnabled(true);
        // The menu entry must be in the launch extras under "dynamic_options"; its name and URL
        // drive the rest of the screen.
        dynamicMenuOptions = getIntent().getExtras().getParcelable("dynamic_options");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page hides the shimmer, shows the swipe container and stops the
                // refresh spinner, so first loads and pull-to-refresh both end here.
                shimmerFrameLayout.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
                swipeContainer.setRefreshing(false);
            }
        });
        tvLabel.setText(dynamicMenuOptions.getName());
        // Only the first load goes through reloadWebView with its shimmer; later refreshes keep
        // the page visible under the spinner.
        reloadWebView();
        Utils.setOnClickListener(this, findViewById(iCloseMenu));
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(dynamicMenuOptions.getUrl());
            }
        });

        Font.bind(DynamicSideMenuWebView.this, 0, tvLabel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iCloseMenu:
                performBackAction();
                break;
        }
    }

    private void performBackAction() {
        // Returns RESULT_OK with no extras.
        setResult(RESULT_OK);
        Transition.exit(this);
    }

    /**
     * Hides the content and starts the shimmer before loading, so the placeholder shows until
     * onPageFinished reverses both.
     */
    private void reloadWebView() {
        swipeContainer.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();
        webView.loadUrl(dynamicMenuOptions.getUrl());
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
