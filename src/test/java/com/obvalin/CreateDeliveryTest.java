/*
 * Drives the Create delivery screen against the test server: each test signs in, opens the screen
 * from Home, picks a merchant row by its visible text, then answers the dialogs that follow in
 * turn (the receipt camera, the delivery count, the merchant's field), advancing the clock between
 * steps, and waits for the screen to finish. openCreateDelivery records Home's started-for-result
 * request in fromHome, so returnResult later hands the result of the latest opening back to Home.
 * newProcess runs before every test so no test inherits the file provider's folders. answerCamera
 * must come right after a submit that starts the camera, because it takes the screen's next
 * started request.
 */
package com.obvalin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.obvalin.fragment.CreateDeliveryFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating an order for a merchant from Home's menu: merchant, receipt photo, number of
 * deliveries and the merchant's fields, sent to the server, which stores the order.
 */
public class CreateDeliveryTest extends AppTestBase {

    /** Home's request for the screen last opened from its menu. */
    private ShadowActivity.IntentForResult fromHome;

    /** The file provider keeps the folders of the process it was first asked in; this is a new one. */
    @Before
    public void newProcess() throws Exception {
        // The cache is a private static field, hence setAccessible and get(null); clearing it
        // makes the provider build its folders again for this test's app.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void anOrderWithReceiptCountAndFieldsIsStoredAndListedOnHome() throws Exception {
        HomeActivity home = signInToHome();
        // The pickup row is checked absent first, so the final wait proves that this order put it
        // there rather than the seed.
        assertFalse(rows(home.findViewById(R.id.rvTasks)).toString().contains("Corner Bakehouse, 4 Church Lane"));
        CreateDeliveryFragment screen = openCreateDelivery(home);
        chooseMerchant(screen, "Corner Bakehouse");
        screen.findViewById(R.id.btnSubmit).performClick();
        // This merchant needs a receipt, so the submit starts the camera and the count dialog
        // appears only after the photo is handed back.
        answerCamera(screen);

        // The merchant allows two deliveries: more is cut down to two.
        AlertDialog count = latestDialog();
        EditText input = count.findViewById(R.id.input);
        input.setText("5");
        // Setting "5" reads back "2", so the input is limited to the merchant's maximum as the
        // text is set, not when the dialog is confirmed.
        assertEquals("2", input.getText().toString());
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field dialog appears after a delay; without advancing, latestDialog would still
        // return the count dialog.
        advance(300);

        AlertDialog field = latestDialog();
        assertTrue(dialogText().contains("Order number"));
        ((EditText) field.findViewById(R.id.etCustomFieldValue)).setText("7781");
        field.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(300);

        waitFor("the order", screen::isFinishing);
        // The result code is read from the screen itself; returnResult then delivers it to Home
        // through the request kept in fromHome.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Home reloads today's tasks with the order's pickup at the merchant.
        returnResult(screen, home, fromHome);
        waitFor("the order on Home", () -> rows(home.findViewById(R.id.rvTasks)).toString().contains("Corner Bakehouse, 4 Church Lane"));
    }

    @Test
    public void incompleteStepsAreRefusedAndAnUnfinishedOrderResumesWhenReopened() throws Exception {
        HomeActivity home = signInToHome();
        CreateDeliveryFragment screen = openCreateDelivery(home);
        screen.findViewById(R.id.btnSubmit).performClick();
        // Posted main-thread work is run so the refusal message is shown before the screen's text
        // is read.
        ShadowLooper.idleMainLooper();
        assertTrue(text(screen).contains("Please select a merchant"));

        chooseMerchant(screen, "Green Leaf Grocers");
        screen.findViewById(R.id.btnSubmit).performClick();
        AlertDialog count = latestDialog();
        // Confirming an empty count keeps the dialog open with an error on its input, which is why
        // the same dialog is filled with "1" and confirmed again.
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText input = count.findViewById(R.id.input);
        assertEquals(screen.getString(R.string.please_add_text_to_proceed_text), input.getError().toString());
        input.setText("1");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(300);
        AlertDialog field = latestDialog();
        field.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty field is refused the same way: the dialog stays up, and the negative button
        // then abandons the order while the screen stays open for the next merchant.
        assertTrue(field.isShowing());
        assertEquals("Field can't be empty", ((EditText) field.findViewById(R.id.etCustomFieldValue)).getError().toString());
        field.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A merchant that wants a receipt: the screen is left while the camera is open. Reopened,
        // it shows the merchants with the choice kept, and its photo step keeps them again.
        chooseMerchant(screen, "Corner Bakehouse");
        // The screen is left twice at the camera: once after the choice, then again after
        // reopening, which checks that the resumed photo step keeps the choice a second time.
        leaveAtTheCamera(screen);
        leaveAtTheCamera(openCreateDelivery(home));
        CreateDeliveryFragment resumed = openCreateDelivery(home);
        // No merchant is chosen on this third opening, so the submit only reaches the camera if
        // the kept choice was restored.
        resumed.findViewById(R.id.btnSubmit).performClick();
        answerCamera(resumed);
        AlertDialog resumedCount = latestDialog();
        ((EditText) resumedCount.findViewById(R.id.input)).setText("1");
        resumedCount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(300);
        AlertDialog resumedField = latestDialog();
        assertTrue("the merchant's field is asked", dialogText().contains("Order number"));
        ((EditText) resumedField.findViewById(R.id.etCustomFieldValue)).setText("42");
        resumedField.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(300);
        waitFor("the order", resumed::isFinishing);
    }

    @Test
    public void aCountLeftFromAnAbandonedOrderIsNotSentForTheNextMerchant() {
        CreateDeliveryFragment screen = openCreateDelivery(signInToHome());
        chooseMerchant(screen, "Green Leaf Grocers");
        screen.findViewById(R.id.btnSubmit).performClick();
        AlertDialog count = latestDialog();
        ((EditText) count.findViewById(R.id.input)).setText("3");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(300);
        // Cancelling the field dialog abandons Green Leaf's order with a count of 3 already
        // entered; the test passes only if the next merchant's order, which asks for no count,
        // still finishes.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Bluebell allows one delivery and asks for nothing more.
        chooseMerchant(screen, "Bluebell Pharmacy");
        screen.findViewById(R.id.btnSubmit).performClick();
        advance(300);
        waitFor("the order", screen::isFinishing);
    }

    @Test
    public void aSingleMerchantThatAsksForNothingWaitsForSubmit() {
        JsonArray merchants = server.backend().seed().getAsJsonArray("merchants");
        // Index 1 is removed before index 0 so that the first removal does not shift the second
        // merchant to index 0, leaving the seed with only its third merchant before sign-in.
        merchants.remove(1);
        merchants.remove(0);
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvCreateDelivery).performClick();
        CreateDeliveryFragment screen = startedActivity(home, CreateDeliveryFragment.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor("the merchant", () -> list.getChildCount() == 1);
        advance(300);
        // The condition is true at once, so this wait only lets calls already in flight settle;
        // the screen must still be open afterwards, showing that a lone merchant asking nothing is
        // not submitted by itself.
        waitFor("the calls in flight", () -> true);
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btnSubmit).performClick();
        advance(300);
        waitFor("the order", screen::isFinishing);
    }

    private static void leaveAtTheCamera(CreateDeliveryFragment screen) {
        screen.findViewById(R.id.btnSubmit).performClick();
        // The camera request is taken off the queue but never answered, and the screen is finished
        // as if left while the camera was open.
        shadowOf(screen).getNextStartedActivityForResult();
        screen.finish();
    }

    /** Opens Create delivery from Home's menu and waits for the merchants. */
    private CreateDeliveryFragment openCreateDelivery(HomeActivity home) {
        home.findViewById(R.id.tvCreateDelivery).performClick();
        CreateDeliveryFragment screen = startedActivity(home, CreateDeliveryFragment.class);
        // Each opening replaces fromHome, so it always holds the request of the screen opened
        // last.
        fromHome = shadowOf(home).getNextStartedActivityForResult();
        RecyclerView merchants = screen.findViewById(R.id.recycler_view);
        // Three rows is the seed's merchant count; the single-merchant test opens the screen
        // itself for that reason.
        waitFor("merchants", () -> merchants.getChildCount() == 3);
        return screen;
    }

    private void chooseMerchant(CreateDeliveryFragment screen, String name) {
        RecyclerView merchants = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < merchants.getChildCount(); i++) {
            View row = merchants.getChildAt(i);
            // Rows are matched by contained text, so a row showing more than the name still
            // matches, and the first match is taken.
            if (visibleText(row).contains(name)) {
                row.performClick();
                advance(100);
                return;
            }
        }
        throw new AssertionError("no merchant " + name);
    }

    /**
     * The camera app hands back a photo from the gallery as the receipt, written where the app's
     * file provider (files-path "images") points it.
     */
    private void answerCamera(CreateDeliveryFragment screen) throws Exception {
        // The action is checked before the output URI is read, so a wrong request fails here and
        // not on a null URI.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI's path is resolved against the app's files folder, so the file lands where the
        // screen will read it.
        try (OutputStream photo = new FileOutputStream(new File(app.getFilesDir(), output.getPath()))) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        // The result carries an empty Intent, so the photo reaches the screen only through the
        // file written above.
        shadowOf(screen).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the latest dialog is a support AlertDialog; any other dialog fails the
        // test with a ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
