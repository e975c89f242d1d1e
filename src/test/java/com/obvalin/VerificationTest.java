/*
 * Drives the signup verification screen against the test server's backend: each test edits the
 * backend's seed JSON to pick a registration stage or message, signs in, works the form through
 * its views and dialogs, then reads back what the backend stored. Form rows are reached by their
 * position in llCustomFields, so type, pickDate and addGalleryImage all rely on the seed
 * template's field order. Date and time pickers are dialog fragments, so dialogOf idles the main
 * looper before looking for them and pickDate idles again after confirming so the picked value
 * reaches its row. Uploads and submits are asynchronous, which is why each step ends in waitFor on
 * a visible layout or on backend state.
 */
package com.obvalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.fragment.picker.DatePickerFragment;
import com.obvalin.fragment.picker.TimePickerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signup verification: the form with every field type, mandatory fields, review, refresh, approval. */
public class VerificationTest extends AccountTestBase {

    @Test
    public void aNewAgentFillsEveryFieldTypeAndSubmits() throws Exception {
        // An empty signup_data object means the form starts blank and the later reads of
        // signup_data see only the answers this test submits.
        server.backend().seed().getAsJsonObject("agent").add("signup_data", new JsonObject());
        // At stage 3 the screen opens on the start-verification layout, which must be tapped
        // before the form loads.
        VerificationActivity screen = signInAtStage(3, VerificationActivity.class);
        assertTrue(screen.findViewById(R.id.layoutStartVerification).isShown());
        screen.findViewById(R.id.btnStartVerification).performClick();
        waitFor("the form", () -> screen.findViewById(R.id.layoutEnterVerificationDetails).isShown());
        // The template yields ten fields, addressed below by index 0 to 9 in this order.
        assertEquals(10, ((RecyclerView) screen.findViewById(R.id.rvVerificationList)).getAdapter().getItemCount());
        // The team drop-down already holds the seeded team before any choice, and that value is
        // submitted unchanged.
        TextView team = screen.findViewById(R.id.layoutTeams).findViewById(R.id.tvDropDownValue);
        assertEquals("North Zone", team.getText().toString());

        // Nothing is sent while a mandatory field is empty: the dialog lists them.
        screen.findViewById(R.id.btnUploadDocuments).performClick();
        // dialogText reads the shown dialog; only these six labels are checked, each of them for a
        // field left empty here.
        String missing = dialogText();
        for (String field : new String[]{"Full name", "Date of birth", "Vehicle", "Driving licence number",
                "Driving licence photo", "I accept the terms"}) {
            assertTrue(field + " in " + missing, missing.contains(field));
        }
        shownDialog().dismiss();

        LinearLayout fields = screen.findViewById(R.id.llCustomFields);
        type(fields, 0, "Sam Rivera");
        // The month is zero-based as in DatePicker, so 2 is March and the stored answer reads
        // 1995/03/05.
        pickDate(screen, fields.getChildAt(1), 1995, 2, 5);
        ((Spinner) fields.getChildAt(2).findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        // Row 3 is the licence number, sent exactly as typed.
        type(fields, 3, "KA0520200004321");
        addGalleryImage(screen, fields.getChildAt(4));
        // Tapping the row's rlParent ticks the terms box, which is submitted as the string "true".
        fields.getChildAt(5).findViewById(R.id.rlParent).performClick();
        type(fields, 6, "6");
        // Confirming this row's date opens a time picker next; 14:30 then joins the date, and
        // month 0 makes it 2030/01/15 02:30 PM.
        pickDate(screen, fields.getChildAt(7), 2030, 0, 15);
        TimePickerDialog time = (TimePickerDialog) dialogOf(screen, TimePickerFragment.class);
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        fields.getChildAt(8).findViewById(R.id.rlCheckList).performClick();
        RecyclerView checklist = fields.getChildAt(8).findViewById(R.id.rvCheckList);
        assertTrue(checklist.isShown());
        // A RecyclerView binds no children until measured and laid out, so without these two calls
        // getChildAt(1) would return null.
        checklist.measure(0, 0);
        checklist.layout(0, 0, 1000, 1000);
        // Ticking the second checklist row is what puts the Delivery bag entry with check true
        // into the equipment answer.
        checklist.getChildAt(1).findViewById(R.id.cbCheckListItem).performClick();
        // Tapping this row and confirming its dialog starts an activity for result; the result
        // handed back carries a SCAN_RESULT extra that becomes the row's value.
        fields.getChildAt(9).findViewById(R.id.etCustomFieldValue).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "KA05AB1234"));

        // With every mandatory field filled, the submit goes through and the screen moves to the
        // pending-review layout.
        screen.findViewById(R.id.btnUploadDocuments).performClick();
        waitFor("the review", () -> screen.findViewById(R.id.layoutVerificationPending).isShown());
        JsonObject answers = server.backend().seed().getAsJsonObject("agent").getAsJsonObject("signup_data");
        assertEquals("Sam Rivera", answers.get("full_name").getAsString());
        assertEquals("1995/03/05", answers.get("date_of_birth").getAsString());
        assertEquals("Scooter", answers.get("vehicle_type").getAsString());
        assertEquals("KA0520200004321", answers.get("licence_number").getAsString());
        // The photo answer is a JSON array string holding one URL under the test server's files/
        // path, which proves the image was uploaded before the submit.
        assertTrue(answers.get("licence_photo").getAsString().matches("\\[\"" + server.baseUrl() + "files/.+\"]"));
        assertEquals("true", answers.get("agree_terms").getAsString());
        assertEquals("6", answers.get("riding_years").getAsString());
        assertEquals("2030/01/15 02:30 PM", answers.get("available_from").getAsString());
        assertTrue(answers.get("equipment").getAsString().contains("{\"value\":\"Delivery bag\",\"check\":\"true\"}"));
        assertEquals("KA05AB1234", answers.get("vehicle_code").getAsString());
        // The team choice is also written to the agent record, and submitting moves
        // registration_status to 4.
        assertEquals("North Zone", agentOnServer().getAsJsonArray("teams").get(0).getAsJsonObject().get("team_name").getAsString());
        assertEquals(4, agentOnServer().get("registration_status").getAsInt());
    }

    /**
     * Stage 5 with an admin message, then stage 6 on the next start, then the approval reached by
     * refresh.
     */
    @Test
    public void failedAndReverifiedAgentsSeeTheReasonAndAnApprovalLeadsHomeOnce() {
        // The message is set on the agent record before sign-in so the failed layout has a reason
        // to show.
        agentOnServer().addProperty("admin_action_message", "Your licence photo is not readable");
        VerificationActivity failed = signInAtStage(5, VerificationActivity.class);
        assertTrue(failed.findViewById(R.id.layoutVerificationFailed).isShown());
        assertTrue(text(failed).contains("Your licence photo is not readable"));

        // The next start, by the stored session, after the admin asked for a new verification.
        agentOnServer().addProperty("registration_status", 6);
        // With review_seconds set to 0 in the seed's signup template, the refresh after a 5 s
        // advance finds the approval.
        server.backend().seed().getAsJsonObject("signup_template").addProperty("review_seconds", 0);
        // launch() starts the app again with the stored session, so no fresh sign-in happens
        // before the re-verification layout.
        VerificationActivity screen = startedActivity(launch(), VerificationActivity.class);
        assertTrue(screen.findViewById(R.id.layoutReVerification).isShown());
        assertTrue(text(screen).contains("Your licence photo is not readable"));
        screen.findViewById(R.id.btnRestartVerification).performClick();
        waitFor("the form", () -> screen.findViewById(R.id.layoutEnterVerificationDetails).isShown());
        LinearLayout fields = screen.findViewById(R.id.llCustomFields);
        // The restarted form is prefilled with the earlier answers, so the name row already shows
        // the seeded name.
        assertEquals("Alex Morgan", ((EditText) fields.getChildAt(0).findViewById(R.id.etCustomFieldValue)).getText().toString());

        screen.findViewById(R.id.btnUploadDocuments).performClick();
        waitFor("the review", () -> screen.findViewById(R.id.layoutVerificationPending).isShown());
        advance(5000);
        screen.findViewById(R.id.btnRefresh).performClick();
        waitFor("the approval", () -> screen.findViewById(R.id.layoutVerificationSuccessful).isShown());
        screen.findViewById(R.id.btnContinue).performClick();
        waitForStart(screen, HomeActivity.class);
        // Continuing sets registration_status to 1 on the server, and assertNotOpened must find no
        // further HomeActivity start from this screen after the one awaited.
        assertEquals(1, agentOnServer().get("registration_status").getAsInt());
        assertNotOpened(screen, HomeActivity.class);
    }

    @Test
    public void aScreenTheSystemRecreatesStillShowsTheStage() {
        agentOnServer().addProperty("admin_action_message", "Your licence photo is not readable");
        agentOnServer().addProperty("registration_status", 5);
        // Building the controller from the intent the sign-in started gives the recreated activity
        // the same extras the real start carried.
        ActivityController<VerificationActivity> controller = Robolectric.buildActivity(VerificationActivity.class,
                waitForStart(signInByCode(), VerificationActivity.class));
        open(controller);
        // recreate destroys and rebuilds the activity as a configuration change does, so the
        // failed stage and its message must be restored from saved state or the intent.
        controller.recreate();
        assertTrue(controller.get().findViewById(R.id.layoutVerificationFailed).isShown());
        assertTrue(text(controller.get()).contains("Your licence photo is not readable"));
    }

    @Test
    public void theFormShowsTheTagsTheServerSent() {
        VerificationActivity screen = signInAtStage(3, VerificationActivity.class);
        screen.findViewById(R.id.btnStartVerification).performClick();
        waitFor("the form", () -> screen.findViewById(R.id.layoutEnterVerificationDetails).isShown());
        LinearLayout fields = screen.findViewById(R.id.llCustomFields);
        // The tags row is taken as the last child rather than a fixed index, so the check holds
        // however many fields precede it.
        View tags = fields.getChildAt(fields.getChildCount() - 1);
        assertEquals("Tags", text(tags, R.id.tvCustomFieldLabel));
        tags.findViewById(R.id.rlCheckList).performClick();
        // The checklist lists the three tags the seed sends, in the order sent.
        assertEquals(Arrays.asList("Two-wheeler", "Night shift", "Cash handling"), rows(tags.findViewById(R.id.rvCheckList)));
    }

    /**
     * Sets the row's EditText text directly, without key events, so any text watcher sees one
     * change.
     */
    private static void type(LinearLayout fields, int row, String value) {
        ((EditText) fields.getChildAt(row).findViewById(R.id.etCustomFieldValue)).setText(value);
    }

    /**
     * Opens the row's date picker, sets the date and confirms; the final idle lets the picked
     * value reach the row before the caller continues.
     */
    private static void pickDate(Activity screen, View row, int year, int month, int day) {
        row.findViewById(R.id.etCustomFieldValue).performClick();
        DatePickerDialog date = (DatePickerDialog) dialogOf(screen, DatePickerFragment.class);
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static android.app.Dialog dialogOf(Activity screen, Class<? extends DialogFragment> type) {
        // Showing a dialog fragment commits a transaction on the main looper, so idling first
        // makes the fragment findable.
        ShadowLooper.idleMainLooper();
        // The cast means this helper works only for a VerificationActivity; the first showing
        // dialog of the requested fragment type is returned.
        for (Fragment fragment : ((VerificationActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A pick from the gallery: the chooser's Gallery item, then the picked file handed back. */
    private void addGalleryImage(VerificationActivity screen, View row) throws Exception {
        row.findViewById(R.id.rlAddImages).performClick();
        // Item 1 of the chooser is the Gallery entry, which starts a GET_CONTENT pick for result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "licence.png");
        // A 64 by 48 PNG is written with javax.imageio, which the JVM running the test provides,
        // so the picked Uri points at a real image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RecyclerView images = row.findViewById(R.id.rvImages);
        // Done only when the row shows one image and template field 4 holds a path under /files/,
        // meaning the upload finished and its URL was stored.
        waitFor("the upload", () -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1
                && screen.getSignupTemplate().get(4).getFleet_data().contains("/files/"));
    }
}
