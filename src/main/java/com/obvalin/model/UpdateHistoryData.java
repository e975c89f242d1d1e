package com.obvalin.model;

import java.util.ArrayList;

/**
 * Bus event from FleetHistoryPagerFragment to the history tab at position: either the list of
 * days (historyDatas) or one day's tasks as JSON text (data) with the day's data. hasData is
 * false when the tab has nothing to show.
 */
public class UpdateHistoryData {

    public boolean isUpdated;
    public boolean hasData;
    public int position;
    public ArrayList<FleetHistoryData> historyDatas;
    public String data;
    public FullDayTaskData fullDayTaskData;

    public UpdateHistoryData(boolean isUpdated, boolean hasData, int position, ArrayList<FleetHistoryData> historyDatas) {
        this.isUpdated = isUpdated;
        this.hasData = hasData;
        this.position = position;
        this.historyDatas = historyDatas;
    }

    public UpdateHistoryData(boolean isUpdated, boolean hasData, int position, String data, FullDayTaskData fullDayTaskData) {
        this.isUpdated = isUpdated;
        this.hasData = hasData;
        this.position = position;
        this.data = data;
        this.fullDayTaskData = fullDayTaskData;
    }
}
