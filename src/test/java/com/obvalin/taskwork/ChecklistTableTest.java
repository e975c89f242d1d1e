/*
 * Exercises two list-shaped custom fields of the accepted delivery 1002: the checklist in row 11
 * and the table in row 12 of the task's field list. Each test opens the field's own screen from
 * TaskDetailsActivity, acts there and waits for the server's copy of the field to change. It then
 * leaves that screen and hands its result back, and checks the task the details screen holds. The
 * helpers at the end read the server side: checks reduces the saved checklist JSON to its check
 * values, and cell and statuses read the table's body rows.
 */
package com.obvalin.taskwork;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obvalin.CheckListActivity;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.SubTaskActivity;
import com.obvalin.activities.TaskDetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checklist field (CheckListActivity) and the table field (SubTaskActivity). */
public class ChecklistTableTest extends TaskWorkTestBase {

    /**
     * Each index is used both for the child views of llCustomFields and for the task's custom
     * field list, so the tests expect both to be in the same order.
     */
    private static final int CHECKLIST = 11, TABLE = 12;

    @Test
    public void checklistTicksAreSavedAndReturnedToTheTask() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openAcceptedDelivery(home);
        LinearLayout fields = details.findViewById(R.id.llCustomFields);
        // Before any tick, the checklist field counts as incomplete.
        assertTrue(details.getCurrentTask().getFields().getCustom_field().get(CHECKLIST).isInComplete());

        fields.getChildAt(CHECKLIST).findViewById(R.id.rlCheckList).performClick();
        CheckListActivity checklist = startedActivity(details, CheckListActivity.class);
        RecyclerView items = checklist.findViewById(R.id.rvCheckList);
        // The advance gives the RecyclerView time to lay out its rows before its children are
        // counted.
        advance(100);
        assertEquals(3, items.getChildCount());
        items.getChildAt(1).findViewById(R.id.cbCheckListItem).performClick();
        // The checkbox being enabled again is part of the wait, so the next tap is not made while
        // this save is still under way.
        waitFor("the tick saved", () -> checks(saved(1002, "handover_checklist")).equals("false,true,false")
                && items.getChildAt(1).findViewById(R.id.cbCheckListItem).isEnabled());
        items.getChildAt(1).findViewById(R.id.cbCheckListItem).performClick();
        // Each tick is its own save: the next waits for the last, as a user's next tap would.
        waitFor("the untick saved", () -> checks(saved(1002, "handover_checklist")).equals("false,false,false"));
        // The third tick is followed by an immediate back press, so back arrives while this save
        // is still under way.
        items.getChildAt(2).findViewById(R.id.cbCheckListItem).performClick();
        // Back waits while a save is under way.
        checklist.onBackPressed();
        // The screen is not finishing yet while the save is pending.
        assertFalse(checklist.isFinishing());
        waitFor("both ticks saved", () -> checks(saved(1002, "handover_checklist")).equals("false,false,true"));
        leave(checklist);
        returnResult(checklist, details);
        // With one item ticked, the returned field no longer counts as incomplete.
        assertFalse(details.getCurrentTask().getFields().getCustom_field().get(CHECKLIST).isInComplete());
    }

    @Test
    public void aChecklistWithNoItemsIsLeftAsItWas() {
        TaskDetailsActivity details = openAcceptedDelivery(signInToHome());
        // Emptying the field's data before the screen opens gives it a checklist with no items.
        details.getCurrentTask().getFields().getCustom_field().get(CHECKLIST).setData("");
        ((LinearLayout) details.findViewById(R.id.llCustomFields)).getChildAt(CHECKLIST).findViewById(R.id.rlCheckList).performClick();
        CheckListActivity checklist = startedActivity(details, CheckListActivity.class);
        leave(checklist);
        returnResult(checklist, details);
        // The data comes back as the same empty string, so opening and leaving changed nothing.
        assertEquals("", details.getCurrentTask().getFields().getCustom_field().get(CHECKLIST).getData());
    }

    @Test
    public void tableRowsAreCompletedCanceledUndoneAndEdited() {
        HomeActivity home = signInToHome();
        TaskDetailsActivity details = openAcceptedDelivery(home);
        LinearLayout fields = details.findViewById(R.id.llCustomFields);
        fields.getChildAt(TABLE).findViewById(R.id.rlCheckList).performClick();
        SubTaskActivity table = startedActivity(details, SubTaskActivity.class);
        RecyclerView rows = table.findViewById(R.id.rvCheckList);
        // The table field of this delivery starts with three rows.
        assertEquals(3, rows.getAdapter().getItemCount());

        // Column 4 of each body row holds the row's status. Completing row 0 sets it to 1,
        // cancelling row 1 sets it to 2, and row 2 stays at 0, which gives "1,2,0".
        row(rows, 0).findViewById(R.id.btnComplete).performClick();
        row(rows, 1).findViewById(R.id.btnCancel).performClick();
        waitFor("complete and cancel saved", () -> statuses().equals("1,2,0"));
        assertEquals(table.getString(R.string.canceled_text), visibleText(row(rows, 1).findViewById(R.id.btnAction)).trim());
        // Undoing row 1's cancel puts its status back to 0.
        row(rows, 1).findViewById(R.id.rlRevert).performClick();
        waitFor("undo saved", () -> statuses().equals("1,0,0"));

        // Cancel drops what was typed, so the next save keeps the old value.
        table.findViewById(R.id.rlEdit).performClick();
        // Quantity is the second cell of each row. Here 9 is typed into row 1, whose saved value
        // stays "1".
        qtyCell(row(rows, 1)).setText("9");
        table.findViewById(R.id.rlCancel).performClick();

        // Edit mode: a mandatory cell left empty stops the save; a filled one saves the whole body.
        table.findViewById(R.id.rlEdit).performClick();
        EditText quantity = qtyCell(row(rows, 2));
        assertTrue(quantity.isEnabled());
        quantity.setText("");
        table.findViewById(R.id.rlSave).performClick();
        // Because the save was refused, the save control is still shown and the table is still in
        // edit mode.
        assertTrue(table.findViewById(R.id.rlSave).isShown());
        quantity.setText("5");
        table.findViewById(R.id.rlSave).performClick();
        waitFor("the edited table saved", () -> cell(2, 1).equals("5"));
        // Row 1 still holds "1" because the typed 9 was dropped by the cancel.
        assertEquals("the cancelled edit is not saved", "1", cell(1, 1));
        assertTrue("an editable drop point keeps its place", cell(2, 2).contains("\"lat\""));
        // Saving the edited cells leaves the row statuses as they were.
        assertEquals("1,0,0", statuses());

        leave(table);
        returnResult(table, details);
        // The details screen's copy of the table now carries the edited quantity 5.
        assertTrue(details.getCurrentTask().getFields().getCustom_field().get(TABLE).getFleet_data().contains("\"val\":\"5\""));
    }

    /**
     * Scrolling and then advancing lets the row at that position get a bound view holder. Without
     * that, findViewHolderForAdapterPosition can return null for a row that has not been laid out.
     */
    private View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        advance(100);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditText qtyCell(View row) {
        LinearLayout cells = row.findViewById(R.id.llTablesItems);
        return cells.getChildAt(1).findViewById(R.id.tvTableValue);
    }

    /**
     * An empty saved value means nothing was saved yet. It gives "" without parsing, so waitFor
     * keeps polling. For example, [{"check":false},{"check":true},{"check":false}] gives
     * "false,true,false".
     */
    private static String checks(String checklist) {
        StringBuilder checks = new StringBuilder();
        if (checklist.isEmpty()) {
            return "";
        }
        for (com.google.gson.JsonElement item : JsonParser.parseString(checklist).getAsJsonArray()) {
            checks.append(checks.length() == 0 ? "" : ",").append(item.getAsJsonObject().get("check").getAsString());
        }
        return checks.toString();
    }

    /**
     * The table's body is an array of rows, and each row is an array of cell objects with a "val".
     * For example, cell(2, 1) is body[2][1].val.
     */
    private String cell(int row, int col) {
        JsonArray body = serverField(1002, "items").getAsJsonObject("fleet_data").getAsJsonArray("body");
        return body.get(row).getAsJsonArray().get(col).getAsJsonObject().get("val").getAsString();
    }

    private String statuses() {
        // Before the first save the field has no fleet_data. Returning "" then lets waitFor poll
        // instead of failing on a missing body.
        if (!serverField(1002, "items").has("fleet_data")) {
            return "";
        }
        return cell(0, 4) + "," + cell(1, 4) + "," + cell(2, 4);
    }
}
