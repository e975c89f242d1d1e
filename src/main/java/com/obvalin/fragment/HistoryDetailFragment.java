/*
 * Shows the details of one task: its time, status, name and address, an optional list of extra
 * fields, and a support button that opens a chat about the task. onCreate reads the task, the
 * parent list and the extra-field JSON from the fragment arguments. initView then binds them into
 * the layout once the view is inflated, so the arguments must be set before the fragment is
 * created.
 */
package com.obvalin.fragment;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivevik.FuguConfig;
import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.adapter.AdditionalHistoryAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.databinding.FragmentHistoryDetailBinding;
import com.obvalin.model.AdditionalResponseModel;
import com.obvalin.model.Task;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class HistoryDetailFragment extends AbstractObvalinFragment {

    private static final String TAG = HistoryDetailFragment.class.getSimpleName();
    private AdditionalHistoryAdapter historyAdapter;

    private FragmentHistoryDetailBinding fragmentBinding;
    private Task currentTask;
    private ArrayList<Task> parentTasksList = new ArrayList<>();

    private AdditionalResponseModel mAdditionalData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The Task is stored under its class name as key. Any failure while reading the
            // arguments, such as missing arguments, finishes the host activity.
            if (currentTask == null)
                currentTask = getArguments().getParcelable(Task.class.getName());
            parentTasksList = getArguments().getParcelableArrayList("parent_tasks_list");
            // Extra fields arrive as a JSON string under attitional_data. Gson returns null for a
            // null string, and initView checks for that before building the list.
            mAdditionalData= new Gson().fromJson(getArguments().getString("attitional_data"),AdditionalResponseModel.class);

        } catch (Exception e) {
            Log.i("currentTask", "==" + currentTask);
            e.printStackTrace();
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_history_detail, container, false);
        View view = fragmentBinding.getRoot();
        initView();
        return view;
    }

    private void initView() {

        // The merchant name wins when present; an empty or null merchant name falls back to the
        // customer name.
        String customerName = TextUtils.isEmpty(currentTask.getMerchantName()) ? currentTask.getCustomerName() : currentTask.getMerchantName();
        currentTask.getTaskStatusText();
        String address = Utils.assign(currentTask.getJobAddress());
        Utils.assign(currentTask.getJob_description(), "", "-");
        currentTask.getTaskType();
        Utils.assign(currentTask.getFare());


        String taskDate = currentTask.getTimeOfTask(getActivity()).toLowerCase();
        fragmentBinding.tvTimeAndType.setText(taskDate);
        fragmentBinding.tvTaskStatus.setText(currentTask.getTaskStatusText());
        // getTaskStatusColor must give a string that Color.parseColor accepts, such as #RRGGBB, or
        // this throws.
        fragmentBinding.tvTaskStatus.setTextColor(Color.parseColor(currentTask.getTaskStatusColor()));

        fragmentBinding.tvName.setText(customerName);
        // Line breaks are removed so the address reads as one line.
        fragmentBinding.tvAddress.setText(address.replaceAll("\\n", ""));

        Font.bind(getActivity(), 0, fragmentBinding.tvName);
        Font.bind(getActivity(), 0, fragmentBinding.tvAddress);
        Font.bind(getActivity(), 6, fragmentBinding.tvTimeAndType);
        Font.bind(getActivity(), 6, fragmentBinding.tvTaskStatus);

        // The extra-field list is set up only when there is at least one entry; otherwise the
        // RecyclerView is left without an adapter.
        if(mAdditionalData!=null && mAdditionalData.getData()!=null && mAdditionalData.getData().size()>0){
            historyAdapter = new AdditionalHistoryAdapter((ArrayList) mAdditionalData.getData());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            fragmentBinding.rvAdditional.setLayoutManager(layoutManager);
            // Disabling nested scrolling lets the list scroll with the surrounding layout instead
            // of on its own.
            fragmentBinding.rvAdditional.setNestedScrollingEnabled(false);
            fragmentBinding.rvAdditional.setAdapter(historyAdapter);
        }

        fragmentBinding.rlCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        fragmentBinding.btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFugu();
            }
        });
    }

    /**
     * Opens a support chat keyed by JD_Driver_ plus the partner order id, with the fleet id passed
     * both as a tag and as a separate argument. Any exception, such as missing fleet info, is
     * caught and logged, and the button then does nothing visible.
     */
    private void initFugu() {
        try {
            String order_id = "JD_Driver_" + currentTask.getPartnerOrderId();
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Obvalin");
            tags.add("Rider");
            tags.add(AppManager.getInstance().getFleetInfo().getFleet_id());
            String log = "ID: " + currentTask.getPartnerOrderId();
            Log.d(TAG, "transactionId = " + order_id);
            FuguConfig.getInstance().openChatByTransactionId(order_id, AppManager.getInstance().getFleetInfo().getFleet_id(), log, tags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
