package com.obvalin.model;

import java.util.List;

/**
 * Data of a login answer. It is also kept in Prefs as JSON ("login_data") for offline starts.
 */
public class LoginData {

    private List<FleetInfo> fleet_info;
    private Popup popup;

    public List<FleetInfo> getFleetInfo() {
        return fleet_info;
    }

    public Popup getPopup() {
        return popup;
    }
}
