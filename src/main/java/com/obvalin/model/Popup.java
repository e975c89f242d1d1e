/*
 * Holds an app popup message: title, text, a current version, an app link and a force flag, all as
 * strings. The object crosses Android components as a Parcelable. The Parcel constructor and
 * writeToParcel share one five-field sequence, and CREATOR is how Android reaches the constructor.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Popup implements Parcelable {
    private String title;
    private String text;
    private String cur_version;
    private String app_url;
    /**
     * The force flag is text, so callers compare its string value rather than testing a boolean.
     */
    private String is_force;

    /**
     * Reads title, text, version, link and flag in the same sequence writeToParcel writes them;
     * changing one side alone swaps values between fields.
     */
    public Popup(Parcel in) {
        title = in.readString();
        text = in.readString();
        cur_version = in.readString();
        app_url = in.readString();
        is_force = in.readString();
    }

    public static Creator<Popup> CREATOR = new Creator<Popup>() {
        @Override
        public Popup createFromParcel(Parcel in) {
            return new Popup(in);
        }

        @Override
        public Popup[] newArray(int size) {
            return new Popup[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCur_version() {
        return cur_version;
    }

    public void setCur_version(String cur_version) {
        this.cur_version = cur_version;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getIs_force() {
        return is_force;
    }

    public void setIs_force(String is_force) {
        this.is_force = is_force;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused; only the five strings are written, in constructor sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(cur_version);
        dest.writeString(app_url);
        dest.writeString(is_force);
    }
}
