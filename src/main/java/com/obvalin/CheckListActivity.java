/*
 * Shows a task's custom-field checklist in a RecyclerView and hands the edited list back to the
 * caller. The field and task arrive as parcelables keyed by class name, from the launching intent
 * or from saved state, and onSaveInstanceState writes them under the same keys. setAdapter parses
 * the list through getChecklist. The same list object given to CheckListAdapter is serialized back
 * into the field on exit. Leaving is held back with a snack bar while the adapter reports it is
 * busy.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.adapter.CheckListAdapter;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.model.Task;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class CheckListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is a switch case label in onClick, so it has to stay final and be initialized from the
     * constant id.
     */
    private final int iBack = R.id.rlBack;

    private CustomField customField;
    private RecyclerView rvCheckList;
    private CheckListAdapter checkListAdapter;
    private Task currentTask;
    /**
     * Holds the parsed list shown by the adapter and written out on exit. It stays null when
     * parsing throws or returns nothing.
     */
    private ArrayList<CustomFieldCheckListItem> checkListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        // init runs after setContentView so its findViewById calls find the layout's views.
        init(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iBack:
                performBackAction();
                break;

        }
    }

    private void init(Bundle savedInstanceState) {
        Log.e(TAG, "init");

        Bundle extras;
        // After recreation the saved bundle is read instead of the intent. Both use the same
        // class-name keys.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }

        // customField must be present, because its display name is read at the end of init.
        customField = extras.getParcelable(CustomField.class.getName());
        currentTask = extras.getParcelable(Task.class.getName());

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        Font.bind(this, 0, tvTitle);
        findViewById(R.id.rlBack).setOnClickListener(this);

        rvCheckList = (RecyclerView) findViewById(R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));

        setAdapter();
        tvTitle.setText(customField.getDisplayName());
    }

    public void performBackAction() {
        // While the adapter's getStatus returns true, the screen stays open and only a snack bar
        // shows.
        if (checkListAdapter != null && checkListAdapter.getStatus()) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
        } else {

            // The edited items are written back into the field's data and returned as the result.
            // With no parsed list nothing is returned, so the field keeps its data.
            if (checkListItems != null) {
                String customFieldData = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                }.getType());
                // Only data is replaced here; fleet_data keeps whatever it held.
                customField.setData(customFieldData);

                Intent data = new Intent();
                Bundle extras = new Bundle();
                extras.putParcelable(CustomField.class.getName(), customField);
                Log.e(TAG, "CustomField Sent: " + customField.toString());
                data.putExtras(extras);
                // When this is skipped, the caller gets the Activity default result,
                // RESULT_CANCELED, with no data.
                setResult(Activity.RESULT_OK, data);
            }

            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter() {
        try {
            // If parsing throws, the assignment never happens, so checkListItems and the adapter
            // stay null. The list is then empty, and going back exits without a result.
            checkListItems = getChecklist(customField);

            if (checkListItems != null) {
                checkListAdapter = new CheckListAdapter(this, checkListItems);
                rvCheckList.setAdapter(checkListAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, "Parse problem", findViewById(R.id.rlParent), 0);
        }

    }

    /**
     * Parses the fleet's own checklist data when present, otherwise the field's data.
     */
    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) throws Exception {
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());

        // If fleet_data is null or "", data is parsed; if fleet_data holds, say, a JSON array,
        // that array is parsed instead. Gson returns null for a null input string, which leaves
        // the adapter unset.
        return customField.getFleet_data() == null ?
                new Gson().fromJson(customField.getData(),
                        new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType()) : customField.getFleet_data().equalsIgnoreCase("") ?
                new Gson().fromJson(customField.getData(),
                        new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType()) : new Gson().fromJson(customField.getFleet_data(),
                new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                }.getType());
    }

    public CustomField getCurrentTaskCustomField() {
        // Returns the same instance whose data is replaced on exit.
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the field and task are saved. On recreation the list is parsed again from
        // customField, whose data is updated only on exit.
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        super.onSaveInstanceState(outState);
    }
}
