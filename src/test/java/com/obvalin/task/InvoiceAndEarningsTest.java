/*
 * Opens seeded tasks from Home's list and checks where a finished task's invoice and earnings rows
 * lead, and what the call button does. The first test reads the HTML handed to the invoice web
 * view. It then waits for the earnings screen to fill its distance from the server's copy of the
 * task. The second test compares a task whose call is routed through the server with one whose
 * call opens the dialer. It tells them apart by the dialog shown or the dial intent started.
 */
package com.obvalin.task;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.InvoiceWebView;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.activities.TaskEarningDetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A completed task's invoice and earnings, and the masked call. */
public class InvoiceAndEarningsTest extends TaskTestBase {

    @Test
    public void aCompletedDeliveryShowsItsInvoiceAndItsEarningsFromTheServer() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity screen = openTask(home, "Sara Thomas", TaskDetailsActivity.class);
        assertEquals("Successful", text(screen, R.id.tvTaskStatus));
        // No positive action on a successful task means the workflow has no step left.
        assertFalse("no further step", shown(screen, R.id.rlPositiveAction));

        screen.findViewById(R.id.rlViewInvoice).performClick();
        InvoiceWebView invoice = startedActivity(screen, InvoiceWebView.class);
        // The invoice is passed to the web view as an HTML string with a base URL, not as a URL,
        // so the page is read from the shadow's last loadDataWithBaseURL call.
        String page = shadowOf((WebView) invoice.findViewById(R.id.webViewInvoice)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Invoice INV-1009") && page.contains("Sara Thomas"));

        screen.findViewById(R.id.rlViewEarnings).performClick();
        TaskEarningDetailsActivity earnings = startedActivity(screen, TaskEarningDetailsActivity.class);
        String distance = serverTask(1009).get("total_distance_travelled").getAsString() + " km";
        // The distance arrives after the screen opens, so it is polled. A server value of 12.5
        // must read "12.5 km".
        waitFor("report", () -> text(earnings, R.id.tvTotalDistance).equals(distance));
        assertTrue(shown(earnings, R.id.tvShowEarningDetails));
        // isIndicator true means the rating bar is read-only, which is how an already given rating
        // shows.
        assertTrue("a rating given earlier is only shown", ((RatingBar) earnings.findViewById(R.id.rbUserRating)).isIndicator());
    }

    @Test
    public void aMaskedCallGoesThroughTheServerAndAPlainOneToTheDialer() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity masked = openTask(home, "Spice Route Kitchen", TaskDetailsActivity.class);
        masked.findViewById(R.id.rlCall).performClick();
        // A masked call answers with a dialog saying a call will come, and must start no dial
        // intent.
        assertTrue(dialogText().contains("You will receive a call shortly"));
        assertNull("no dialer", dialed(masked));

        TaskDetailsActivity plain = openTask(home, "Daniel Costa", TaskDetailsActivity.class);
        plain.findViewById(R.id.rlCall).performClick();
        assertEquals("tel:5550100302", dialed(plain));
    }

    /**
     * Drains the started-activity queue and returns the data of the first dial intent, or null
     * when none is queued. Intents met before it are removed from the queue and lost.
     */
    private static String dialed(Activity screen) {
        for (Intent intent = shadowOf(screen).getNextStartedActivity(); intent != null;
                intent = shadowOf(screen).getNextStartedActivity()) {
            if (Intent.ACTION_DIAL.equals(intent.getAction())) {
                return intent.getDataString();
            }
        }
        return null;
    }
}
