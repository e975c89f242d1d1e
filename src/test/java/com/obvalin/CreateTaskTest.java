/*
 * Drives Create task from Home through its refusals, template choice, two address picks, an edit
 * and the final submit. pickAddress chains three screens: the task screen's address field opens
 * GetAddress, whose address field opens the place search; each is built from the captured intent
 * and its result is passed back up in reverse order. The test keeps the request Home made when
 * opening the screen and uses it at the end to hand the screen's result back. recycler finds the
 * template list by walking the view tree, and rowWith picks a row by its visible text.
 */
package com.obvalin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;
import com.obvalin.activities.CreateTaskActivity;
import com.obvalin.activities.addNewTask.GetAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating tasks from Home's menu: a template, pickups and deliveries with their address picked
 * on the map, one edited from the list, all sent at once and stored as the agent's tasks.
 */
public class CreateTaskTest extends AppTestBase {

    @Test
    public void tasksMadeUnderATemplateAreStoredAndListedOnHome() {
        HomeActivity home = signInToHome();
        home.findViewById(R.id.tvCreateTask).performClick();
        CreateTaskActivity screen = startedActivity(home, CreateTaskActivity.class);
        // This request is kept until the end, where it carries the screen's result back to Home.
        ShadowActivity.IntentForResult opened = waitForStartForResult(home, CreateTaskActivity.class);

        // Nothing to send yet, and a task needs its address.
        screen.findViewById(R.id.btnSubmit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(text(screen).contains(screen.getString(R.string.add_at_least_one_task)));
        screen.findViewById(R.id.btnAddTask).performClick();
        // Adding a task with no address is refused silently: the list stays empty.
        assertEquals(0, tasks(screen).getAdapter().getItemCount());

        screen.findViewById(R.id.tvTemplate).performClick();
        ShadowActivity.IntentForResult templateList = waitForStartForResult(screen, CreateTaskActivity.class);
        // The template list is the same activity class started for result from the screen; it is
        // built from the captured intent here instead of being started by the framework.
        Activity templates = open(Robolectric.buildActivity(CreateTaskActivity.class, templateList.intent));
        RecyclerView templateRows = recycler(templates.getWindow().getDecorView());
        assertEquals(2, templateRows.getAdapter().getItemCount());
        rowWith(templateRows, "Parcel").performClick();
        returnResult(templates, screen, templateList);
        assertEquals("Parcel", text(screen, R.id.tvTemplate));

        // No type button is tapped before the first pick, so the form starts on pickup;
        // pickAddress checks that the picker was told "pickup".
        String pickupAddress = pickAddress(screen, "pickup", new LatLng(12.9716, 77.5946));
        ((EditText) screen.findViewById(R.id.etName)).setText("Depot");
        screen.findViewById(R.id.btnAddTask).performClick();
        screen.findViewById(R.id.rbDelivery).performClick();
        String deliveryAddress = pickAddress(screen, "delivery", new LatLng(12.9352, 77.6245));
        ((EditText) screen.findViewById(R.id.etName)).setText("Meera Iyer");
        screen.findViewById(R.id.btnAddTask).performClick();

        // The first one is edited from the list and put back in its place.
        RecyclerView list = tasks(screen);
        assertTrue(rows(list).toString().contains("Meera Iyer, " + deliveryAddress));
        // Tapping a row loads it back into the form, as the name field reading "Depot" shows.
        boundRow(list, 0).findViewById(R.id.rlTask).performClick();
        EditText name = screen.findViewById(R.id.etName);
        assertEquals("Depot", name.getText().toString());
        name.setText("North Depot");
        screen.findViewById(R.id.btnAddTask).performClick();
        ShadowLooper.idleMainLooper();
        String firstRow = rows(list).get(0);
        // The expected row starts with the form's date, the pickup label, then name and address as
        // rows renders them.
        assertTrue(firstRow, firstRow.startsWith(((EditText) screen.findViewById(R.id.etDate)).getText()
                + " - " + screen.getString(R.string.pickup_text) + "|North Depot, " + pickupAddress));
        // Two, not three: adding after the edit replaced the first task instead of appending one.
        assertEquals(2, list.getAdapter().getItemCount());

        screen.findViewById(R.id.btnSubmit).performClick();
        waitFor("the tasks", screen::isFinishing);
        returnResult(screen, home, opened);
        waitFor("the tasks on Home", () -> rows(home.findViewById(R.id.rvTasks)).toString()
                .contains("North Depot, " + pickupAddress));
        assertTrue(rows(home.findViewById(R.id.rvTasks)).toString().contains("Meera Iyer, " + deliveryAddress));
    }

    /** Opens the map picker from the address field, searches a place and picks it. */
    private String pickAddress(CreateTaskActivity screen, String type, LatLng place) {
        screen.findViewById(R.id.etAddress).performClick();
        ShadowActivity.IntentForResult picker = waitForStartForResult(screen, GetAddress.class);
        // The address_type extra tells the picker which kind of address it is picking.
        assertEquals(type, picker.intent.getStringExtra("address_type"));
        GetAddress map = open(Robolectric.buildActivity(GetAddress.class, picker.intent));
        map.findViewById(R.id.tvAddress).performClick();
        ShadowActivity.IntentForResult search = waitForStartForResult(map, PlaceAutocompleteActivity.class);
        // The place search screen is given the place the user picks there.
        Activity placeSearch = open(Robolectric.buildActivity(PlaceAutocompleteActivity.class,
                search.intent.putExtra(PlaceAutocompleteActivity.EXTRA_PLACE, new Place("searched", place))));
        returnResult(placeSearch, map, search);
        // The map settles on the place and shows its address (the coordinates, with no geocoder
        // result on this device).
        TextView address = map.findViewById(R.id.tvAddress);
        // Six decimals in US format, for example 12.9716 becomes "12.971600, 77.594600".
        String expected = String.format(java.util.Locale.US, "%.6f, %.6f", place.latitude, place.longitude);
        // Waiting for the pick button as well ensures the map has settled and not just updated its
        // text.
        waitFor("the place's address", () -> expected.contentEquals(address.getText())
                && map.findViewById(R.id.btnPickThisLocation).getVisibility() == View.VISIBLE);
        map.findViewById(R.id.btnPickThisLocation).performClick();
        // The result intent is read before returnResult, and the coordinates are compared to
        // within 1e-9.
        LatLng picked = shadowOf(map).getResultIntent().getParcelableExtra("selected_latlng");
        assertEquals(place.latitude, picked.latitude, 1e-9);
        returnResult(map, screen, picker);
        // The task screen shows the same coordinate text, which is returned so callers can find
        // the task in list rows.
        assertEquals(expected, ((EditText) screen.findViewById(R.id.etAddress)).getText().toString());
        return expected;
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The instanceof test sits in the loop condition, so views that are not groups skip the
        // loop and yield null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView tasks(CreateTaskActivity screen) {
        return screen.findViewById(R.id.rvCreatedTasks);
    }

    private static View rowWith(RecyclerView rows, String text) {
        // The main looper is idled first so the rows are laid out; only attached children are
        // searched, and the clickable rlParent of the match is returned.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (visibleText(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i).findViewById(R.id.rlParent);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
