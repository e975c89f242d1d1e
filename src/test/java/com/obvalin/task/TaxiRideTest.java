/*
 * Drives taxi task 3004, opened from Home's "Leena Paul" row, through its ride steps. The first
 * test checks each step's button labels, the status number the server then holds and the status
 * text on screen, and ends on the invoice screen the ride opens. The second test accepts the ride,
 * launches the app again and expects the same ride screen at the accepted step.
 */
package com.obvalin.task;

import android.webkit.WebView;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.InvoiceWebView;
import com.obvalin.activities.TaxiNewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A taxi ride opens its own screen and moves through the ride's statuses. */
public class TaxiRideTest extends TaskTestBase {

    @Test
    public void aRideIsAcceptedReachedStartedAndEndedThenItsInvoiceShows() {
        HomeActivity home = signInToHome();
        TaxiNewActivity ride = openTask(home, "Leena Paul", TaxiNewActivity.class);
        // The header text ends with the task's type, so a taxi row shows "Taxi" last.
        assertTrue(text(ride, R.id.tvTimeAndType).endsWith("Taxi"));
        // button, negative label, status sent, status shown after it
        String[][] steps = {{"Accept", "Decline", "7", "Accepted"}, {"Arrived", "Cancel Ride", "4", "Arrived"},
                {"Start Ride", "Cancel Ride", "1", "Started"}, {"End Ride", "Fail Ride", "2", "Successful"}};
        // Each step must wait for the new status text before the loop goes on, because the next
        // step reads labels the screen only updates then. For example, the first step clicks
        // "Accept" and then waits for server status 7 and the text "Accepted".
        for (String[] step : steps) {
            assertEquals(step[0], text(ride, R.id.tvPositiveAction));
            assertEquals(step[1], text(ride, R.id.btnNegativeAction));
            ride.findViewById(R.id.rlPositiveAction).performClick();
            waitForServerStatus(3004, Integer.parseInt(step[2]));
            waitFor(step[3], () -> text(ride, R.id.tvTaskStatus).equals(step[3]));
        }

        // After the last step, with server status 2, the ride screen is expected to have started
        // the invoice screen.
        InvoiceWebView invoice = startedActivity(ride, InvoiceWebView.class);
        // The invoice HTML is read from the data the WebView was last given through
        // loadDataWithBaseURL.
        String page = shadowOf((WebView) invoice.findViewById(R.id.webViewInvoice)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Invoice INV-3004") && page.contains("Status: Successful"));
    }

    @Test
    public void aRideUnderWayIsResumedWhenTheAppStartsAgain() {
        HomeActivity home = signInToHome();
        TaxiNewActivity ride = openTask(home, "Leena Paul", TaxiNewActivity.class);
        ride.findViewById(R.id.rlPositiveAction).performClick();
        waitForServerStatus(3004, 7);

        // The ride is expected to come back from a fresh launch without passing through Home's
        // list.
        TaxiNewActivity resumed = startedActivity(launch(), TaxiNewActivity.class);
        assertEquals("3004", text(resumed, R.id.tvTaskId));
        assertEquals("Accepted", text(resumed, R.id.tvTaskStatus));
        // The next action is the second step's label, which shows the resumed screen is at the
        // accepted step.
        assertEquals("Arrived", text(resumed, R.id.tvPositiveAction));
    }
}
