/*
 * Edits the custom fields of the accepted delivery 1002 in place on TaskDetailsActivity and checks
 * the value the server holds for each label. The other tests cover the delivery-details dialog of
 * task 1003, saves that fail with the server stopped or unreachable, and the barcode field of task
 * 4201. Rows are reached by the constants' positions in llCustomFields. Text fields go through
 * type and save, date fields through pickDate with its dialogs, and every outcome is checked
 * inside waitFor, which polls the server through value or saved.
 */
package com.obvalin.taskwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task's custom fields edited in place and kept by the server. */
public class CustomFieldsTest extends TaskWorkTestBase {

    // Rows of the delivery 1002's fields, in the server's order.
    private static final int CASH = 0, NAME = 1, UNITS = 2, EMAIL = 3, PHONE = 4, LINK = 5, DATE = 6, VISIT = 7,
            PAYMENT = 8, ID_CHECKED = 9, PHOTOS = 10;

    @Test
    public void everyFieldTypeIsSavedInPlace() throws IOException {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openAcceptedDelivery(home);
        LinearLayout fields = details.findViewById(R.id.llCustomFields);
        // A read-only field offers no edit control.
        assertFalse(fields.getChildAt(CASH).findViewById(R.id.rlEditSave).isShown());

        // The name is only checked later, together with the other text fields, once the server
        // holds it.
        type(fields.getChildAt(NAME), "Asha Raman");
        // A value of the wrong form is refused on the spot, then the right one is saved.
        EditText units = type(fields.getChildAt(UNITS), "two");
        // The refused value leaves the edit box open with an error, so the next call uses save
        // alone, without tapping edit again.
        assertEquals("Enter numeric values only", units.getError().toString());
        save(fields.getChildAt(UNITS), "2");
        EditText email = type(fields.getChildAt(EMAIL), "asha@");
        assertEquals("Enter valid email", email.getError().toString());
        save(fields.getChildAt(EMAIL), "asha@mail.example");
        type(fields.getChildAt(PHONE), "5550100999");
        // The email row's progress view must be hidden too, so the link tap below acts on a saved
        // value.
        waitFor("text fields saved", () -> value("receiver_name").equals("Asha Raman") && value("units").equals("2")
                && value("receiver_email").equals("asha@mail.example") && value("receiver_phone").equals("5550100999")
                && !fields.getChildAt(EMAIL).findViewById(R.id.vProgress).isShown());

        // A saved link value opens its app; the read-only URL opens the browser.
        fields.getChildAt(EMAIL).findViewById(R.id.tvCustomFieldValue).performClick();
        // Tapping the saved email starts a send-to intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(details).getNextStartedActivity().getAction());
        fields.getChildAt(LINK).findViewById(R.id.tvCustomFieldValue).performClick();
        // The read-only link is built on the test server's base URL and the job id.
        assertEquals(server.baseUrl() + "order_details?job_id=1002", shadowOf(details).getNextStartedActivity().getDataString());

        // DatePickerDialog months count from 0, so month 2 is March and the server stores
        // "3/7/2025".
        pickDate(fields.getChildAt(DATE), 2025, 2, 7);
        pickDate(fields.getChildAt(VISIT), 2025, 2, 8);
        // The visit field asks for a time after the date. 14:05 is then shown and stored as "02:05
        // PM" after the date.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) fields.getChildAt(PAYMENT).findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        // Tapping the checkbox once stores "true".
        fields.getChildAt(ID_CHECKED).findViewById(R.id.rlCheckbox).performClick();
        waitFor("picked fields saved", () -> value("delivered_on").equals("3/7/2025")
                && value("next_visit").equals("3/8/2025 02:05 PM") && value("payment_mode").equals("Card")
                && value("id_checked").equals("true"));
        assertEquals("3/8/2025 02:05 PM", text(fields.getChildAt(VISIT), R.id.tvCustomFieldValue));
        assertEquals("Card", text(fields.getChildAt(PAYMENT), R.id.tvDropDownValue));

        // An image field takes a picture from the gallery; its delete removes it on the server.
        fields.getChildAt(PHOTOS).findViewById(R.id.rlAddImages).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The second item of the image source dialog starts a pick for a result. The photo file's
        // URI is handed back as that result.
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo(details))));
        RecyclerView photos = fields.getChildAt(PHOTOS).findViewById(R.id.rvImages);
        // The server stores the field as a JSON array of URLs under its files/ path. The wait also
        // needs one thumbnail with its progress view hidden.
        waitFor("the photo stored", () -> value("proof_photos").startsWith("[\"" + server.baseUrl() + "files/")
                && photos.getChildCount() == 1 && !photos.getChildAt(0).findViewById(R.id.rlProgress).isShown());
        photos.getChildAt(0).findViewById(R.id.rlDeleteImage).performClick();
        // The delete asks for confirmation first, and the positive button confirms it.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the photo deleted", () -> value("proof_photos").equals("[]"));
    }

    @Test
    public void deliveryDetailsAreAskedBeforeMarkingDelivered() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openTask(home, "Daniel Costa");
        // Marking 1003 delivered first opens a dialog for who received it and their contact
        // number.
        details.findViewById(R.id.rlPositiveAction).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText("Ravi at the gate");
        EditText contact = dialog.findViewById(R.id.ed_contact);
        contact.setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A two-digit contact is refused with the invalid phone error, and the dialog stays open.
        assertEquals(details.getString(R.string.invalid_phone_number), contact.getError().toString());
        assertTrue(dialog.isShowing());
        contact.setText("5550100777");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server stores name and contact joined by ":::".
        waitFor("details saved", () -> saved(1003, "additional_delivery_details")
                .equals("Ravi at the gate:::5550100777"));
        // Then the completion goes on to ask for the mandatory fields first.
        waitFor("the mandatory fields asked", () -> dialogText().contains("- Receiver name\n- Parcels"));
        // The task stays at status 7 while the mandatory fields are still unfilled.
        assertEquals("7", serverStatus(1003));
    }

    @Test
    public void aFailedSaveShowsTheLastSavedValueAgain() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openAcceptedDelivery(home);
        LinearLayout fields = details.findViewById(R.id.llCustomFields);
        // With the server stopped, each of the three saves below fails.
        server.stop();

        ((Spinner) fields.getChildAt(PAYMENT).findViewById(R.id.spnCustomFieldValues)).setSelection(3);
        pickDate(fields.getChildAt(VISIT), 2025, 2, 8);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View checkbox = fields.getChildAt(ID_CHECKED).findViewById(R.id.vCheckbox);
        fields.getChildAt(ID_CHECKED).findViewById(R.id.rlCheckbox).performClick();
        // Since these fields had no saved value before, each one goes back to empty. The visit
        // text is blank, the payment shows the select prompt, and the checkbox shows its unchecked
        // icon again.
        waitFor("the saves to fail", () -> text(fields.getChildAt(VISIT), R.id.tvCustomFieldValue).isEmpty()
                && text(fields.getChildAt(PAYMENT), R.id.tvDropDownValue).equals(details.getString(R.string.select_text))
                && checkbox.isShown() && checkbox.getTag().equals(R.drawable.custom_field_uncheck_icon));
    }

    @Test
    public void aChoiceThatFailedToSaveIsSentWhenPickedAgain() throws IOException {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openAcceptedDelivery(home);
        View payment = ((LinearLayout) details.findViewById(R.id.llCustomFields)).getChildAt(PAYMENT);
        Spinner choices = payment.findViewById(R.id.spnCustomFieldValues);
        String serverUrl = server.baseUrl();
        // closedUrl takes a free port from a socket that is closed at once, so the app's calls
        // reach an address with nothing listening.
        pointAppAt(closedUrl());
        // Reported only when it changes the selection, as a pick from the spinner's list is.
        choices.setSelection(3, false);
        advance(100);
        // After the failure the spinner's label shows the select prompt again.
        waitFor("the save to fail", () -> text(payment, R.id.tvDropDownValue).equals(details.getString(R.string.select_text)));

        pointAppAt(serverUrl);
        // The same index 3 is picked again. The test expects this repeated pick to be sent and
        // saved this time as "Prepaid".
        choices.setSelection(3, false);
        waitFor("the choice saved", () -> value("payment_mode").equals("Prepaid"));
    }

    @Test
    public void aBarcodeFieldIsScannedOrTyped() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openTask(home, "Zoya Mirza");
        // Task 4201's first custom field is the barcode field.
        View row = ((LinearLayout) details.findViewById(R.id.llCustomFields)).getChildAt(0);
        row.findViewById(R.id.rlEdit).performClick();
        // The positive button of the dialog that edit opens leads to the scanner.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent scan = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scanned code comes back in the SCAN_RESULT extra and is saved as the field's value.
        shadowOf(details).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "LK-0042"));
        waitFor("the scanned code saved", () -> saved(4201, "locker_code").equals("LK-0042"));

        row.findViewById(R.id.rlEdit).performClick();
        // The negative button leaves the field open for typing, so save can fill in the code
        // without scanning.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        save(row, "LK-0043");
        waitFor("the typed code saved", () -> saved(4201, "locker_code").equals("LK-0043"));
    }

    private String value(String label) {
        return saved(1002, label);
    }

    /** Edit, type, save; returns the field's edit box. */
    private static EditText type(View row, String value) {
        row.findViewById(R.id.rlEdit).performClick();
        return save(row, value);
    }

    /**
     * Taps save without tapping edit first, so it works only on a row whose edit box is already
     * open.
     */
    private static EditText save(View row, String value) {
        EditText box = row.findViewById(R.id.etCustomFieldValue);
        box.setText(value);
        row.findViewById(R.id.rlEditSave).performClick();
        return box;
    }

    private void pickDate(View row, int year, int month, int day) {
        row.findViewById(R.id.rootCustomFieldCalendar).performClick();
        // The advances before reading the latest dialog and after confirming it let the date
        // dialog show, and let any time dialog that follows appear before the caller reads it.
        advance(100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
    }
}
