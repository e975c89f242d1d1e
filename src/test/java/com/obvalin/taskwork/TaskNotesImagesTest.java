/*
 * Exercises the task details screen against the test server: a test opens a task through the
 * inherited sign-in and navigation helpers, clicks the screen's views, and then polls the server's
 * copy of the task with waitFor until the change has arrived. Notes are read back from the server
 * as "text_added" history and barcodes as "barcode_added" history. Each entry ends in a newline,
 * and a pipe separates the value from what follows it. Images go through the gallery picker and
 * the caption screen. The URL the server hands back is then fetched, so the test checks that real
 * bytes were stored.
 */
package com.obvalin.taskwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.EditImageActivity;
import com.obvalin.activities.TaskDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notes, task images and task barcodes, on the server's tasks. */
public class TaskNotesImagesTest extends TaskWorkTestBase {

    @Test
    public void notesAreAddedAndDeletedOnTheServer() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openTask(home, "Daniel Costa");
        // The seeded task already carries one note, so the count starts at one.
        LinearLayout notes = details.findViewById(R.id.llNotes);
        assertEquals(1, notes.getChildCount());

        // The new empty row is inserted at index 0, above the seeded note, which is why it is
        // taken from there.
        details.findViewById(R.id.rlAddNote).performClick();
        View note = notes.getChildAt(0);
        // A second new note is refused while the first is still empty.
        details.findViewById(R.id.rlAddNote).performClick();
        // Only one row was added by the two taps, so the second tap was refused.
        assertEquals(2, notes.getChildCount());

        ((EditText) note.findViewById(R.id.etCustomFieldValue)).setText("Left with the guard");
        // Until a note is saved, this button saves it. The wait also needs the task's local
        // history to reach three entries, which shows the screen has taken in the server's reply
        // and not just sent the request.
        note.findViewById(R.id.rlSaveDelete).performClick();
        waitFor("the note saved", () -> serverHistory(1003, "text_added").contains("Left with the guard|")
                && details.getCurrentTask().getTask_history().size() == 3);
        assertFalse(note.findViewById(R.id.etCustomFieldValue).isEnabled());

        // The same button now deletes the note; the seeded note goes too.
        note.findViewById(R.id.rlSaveDelete).performClick();
        // Once the new note is gone, the seeded note has moved up to index 0.
        notes.getChildAt(0).findViewById(R.id.rlSaveDelete).performClick();
        // An empty "text_added" history means both deletes reached the server, and not just the
        // list.
        waitFor("both notes deleted", () -> serverHistory(1003, "text_added").isEmpty());
        assertEquals(0, notes.getChildCount());
    }

    @Test
    public void aMandatoryTaskBarcodeIsScannedOrTypedBeforeCompletion() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openTask(home, "Zoya Mirza");
        // With no barcode yet, completing is stopped by a dialog asking for one.
        details.findViewById(R.id.rlPositiveAction).performClick();
        assertTrue(dialogText(), dialogText().contains("Add Barcode"));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The task keeps status "7" (paired with ACCEPTED in acceptPickup), so answering that
        // dialog does not complete it.
        assertEquals("7", serverStatus(4201));

        details.findViewById(R.id.rlBarCode).performClick();
        // The positive choice starts the scanner for a result. The reply is faked with a
        // SCAN_RESULT extra carrying the code.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent scan = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CT-7001"));
        waitFor("the scanned barcode stored", () -> serverHistory(4201, "barcode_added").equals("CT-7001|\n"));
        details.findViewById(R.id.rlBarCode).performClick();
        // The negative choice opens a text input in place of the scanner.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) shownDialog().findViewById(R.id.input)).setText("CT-7002");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the typed barcode stored", () -> serverHistory(4201, "barcode_added").equals("CT-7001|\nCT-7002|\n"));
        // Both codes are listed in the order they were added, one per line.
        assertEquals("CT-7001\nCT-7002\n", visibleText(details.findViewById(R.id.llBarcode)));

        details.findViewById(R.id.rlPositiveAction).performClick();
        // With barcodes present, completion reaches the server as status 2.
        waitForServerStatus(4201, 2);
    }

    @Test
    public void aGalleryImageIsUploadedWithItsCaptionViewedAndDeleted() throws IOException {
        HomeActivity home = signInToHome();
        // The pickup must be arrived at before it is editable and accepts images.
        TaskDetailsActivity details = arriveAtPickup(home);

        details.findViewById(R.id.rlAddImages).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(details))));

        // The task asks for a caption: Send shows only once one is typed.
        EditImageActivity caption = startedActivity(details, EditImageActivity.class);
        assertFalse(caption.findViewById(R.id.fabSend).isShown());
        ((EditText) caption.findViewById(R.id.etCaptions)).setText(" Bags at the counter ");
        // The Send button's visibility follows the caption text.
        assertTrue(caption.findViewById(R.id.fabSend).isShown());
        caption.findViewById(R.id.fabSend).performClick();
        returnResult(caption, details);

        // The stored caption has no leading or trailing spaces, so the typed text was trimmed.
        waitFor("the image stored", () -> serverHistory(1001, "image_added").endsWith("|Bags at the counter\n"));
        // The image URL is the part of the history entry before the first pipe.
        String url = serverHistory(1001, "image_added").split("\\|")[0];
        // Fetching more than 100 bytes shows that a real file sits behind the URL.
        assertTrue(fetch(url).length > 100);

        RecyclerView strip = details.findViewById(R.id.rvImages);
        // The thumbnail counts as loaded only once its upload progress is hidden.
        waitFor("the thumbnail", () -> details.findViewById(R.id.llImages).isShown() && strip.getChildCount() == 1
                && !strip.getChildAt(0).findViewById(R.id.rlProgress).isShown());
        strip.getChildAt(0).findViewById(R.id.imgSnapshot).performClick();
        // Lets the viewer dialog show before it is read.
        advance(100);
        Dialog viewer = ShadowDialog.getLatestDialog();
        String shown = visibleText(viewer.getWindow().getDecorView());
        // The viewer shows the position within the images and the caption.
        assertTrue(shown, shown.contains("1 of 1") && shown.contains("Bags at the counter"));
        viewer.findViewById(R.id.rlBack).performClick();

        strip.getChildAt(0).findViewById(R.id.rlDeleteImage).performClick();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the image deleted", () -> serverHistory(1001, "image_added").isEmpty());
        // Lets the adapter and the image section settle after the server-side delete.
        advance(100);
        assertEquals(0, strip.getAdapter().getItemCount());
        assertFalse(details.findViewById(R.id.llImages).isShown());
    }
}
