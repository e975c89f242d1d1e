/*
 * Drives Home's side menu under Robolectric and checks two things: the support screen, and the
 * web-page rows built from the server seed's pages array. The first test clicks the support
 * screen's call, chat and close buttons in turn. Each click is checked by what it starts or by the
 * screen finishing. The second test compares the dynamic menu with the seed's pages, opens one row
 * and checks its URL. It also checks the loading placeholder swap and the result given on back.
 */
package com.obvalin.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivevik.FuguChatActivity;
import com.google.gson.JsonArray;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.DynamicSideMenuWebView;
import com.obvalin.activities.SupportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Support (call, chat) and the side menu's web pages, opened from Home's side menu.
 */
public class SupportTest extends MenuScreenTestBase {

    @Test
    public void supportCallsTheDialerAndOpensTheChatHomeSetUp() {
        HomeActivity home = signInToHome();
        SupportActivity support = openFromMenu(home, R.id.tvSupport, SupportActivity.class);

        support.findViewById(R.id.btnCallus).performClick();
        // getNextStartedActivity takes the oldest queued intent off the queue, so the dial intent
        // must be read before the chat button queues another.
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100199", dial.getDataString());

        // The seed's fleet has chat on: Home initialised it for this agent at sign-in.
        support.findViewById(R.id.btnSupport).performClick();
        FuguChatActivity chat = startedActivity(support, FuguChatActivity.class);
        // The chat screen's visible text must include SUPPORT, which shows it opened on the
        // support conversation.
        assertTrue(text(chat).contains("SUPPORT"));

        support.findViewById(R.id.rlCloseMenu).performClick();
        // isFinishing turns true only once the close control has called finish on the support
        // screen.
        assertTrue(support.isFinishing());
    }

    @Test
    public void eachWebPageOfTheFleetIsAMenuRowThatOpensItsPage() {
        HomeActivity home = signInToHome();
        JsonArray pages = server.backend().seed().getAsJsonArray("pages");
        ViewGroup menu = home.findViewById(R.id.llDynamicMenu);
        // The menu has one row per page entry, so a seed with three pages must give three
        // children.
        assertEquals(pages.size(), menu.getChildCount());
        // Index 1 needs at least two pages in the seed; with fewer, getChildAt returns null and
        // the lookup below throws.
        View secondRow = menu.getChildAt(1);
        String name = pages.get(1).getAsJsonObject().get("name").getAsString();
        assertEquals(name, text(secondRow, R.id.tvLabel));

        secondRow.findViewById(R.id.llDynamicMenuOptions).performClick();
        DynamicSideMenuWebView page = startedActivity(home, DynamicSideMenuWebView.class);
        assertEquals(name, text(page, R.id.tvLabel));
        WebView webView = page.findViewById(R.id.webViewInvoice);
        ShadowWebView shadowWebView = shadowOf(webView);
        // The expected URL is the server base, then "pages/", then the page's path; a path "faq"
        // would give base + "pages/faq".
        String url = server.baseUrl() + "pages/" + pages.get(1).getAsJsonObject().get("path").getAsString();
        assertEquals(url, shadowWebView.getLastLoadedUrl());
        // The shimmer stands in for the page until the web view reports it loaded.
        assertEquals(View.VISIBLE, page.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.swipeContainer).getVisibility());
        // onPageFinished is called by hand on the client the page installed, because the shadow
        // web view loads nothing and never reports a finished page itself.
        shadowWebView.getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, page.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.swipeContainer).getVisibility());

        page.onBackPressed();
        // Back must both set RESULT_OK and finish; a result code without finishing would fail the
        // second check.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }
}
