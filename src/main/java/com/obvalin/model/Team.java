/*
 * Holds a team name and carries it through a Parcel as one string.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A team the agent belongs to.
 */
public class Team implements Parcelable {

    /**
     * Android uses this CREATOR to rebuild a Team, or an array of them, from a Parcel.
     */
    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    private String team_name;

    /**
     * Reads the one string that writeToParcel writes. A null name survives the round trip because
     * Parcel string calls accept null.
     */
    protected Team(Parcel in) {
        team_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(team_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTeam_name() {
        return team_name;
    }
}
