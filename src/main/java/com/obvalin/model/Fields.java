/*
 * Groups custom fields, optional app fields, reference image strings, extras and a rating-comment
 * flag, and passes them between Android components as a Parcelable. The CustomField list is
 * rebuilt through CustomField.CREATOR, so each field's transient updatedValue is recomputed on
 * read.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Fields implements Parcelable {

    private ArrayList<CustomField> custom_field;
    private ArrayList<AppOptionalField> app_optional_fields;
    private ArrayList<String> ref_images;
    private Extras extras;
    /**
     * Defaults to 0 and has no setter in this class.
     */
    private int is_rating_comment_enabled = 0;

    public ArrayList<String> getRef_images() {
        return ref_images;
    }

    public ArrayList<AppOptionalField> getApp_optional_fields() {
        return app_optional_fields;
    }

    public void setApp_optional_fields(ArrayList<AppOptionalField> app_optional_fields) {
        this.app_optional_fields = app_optional_fields;
    }

    public ArrayList<CustomField> getCustom_field() {
        return custom_field;
    }

    public void setCustom_field(ArrayList<CustomField> custom_field) {
        this.custom_field = custom_field;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public boolean hasExtras() {
        return extras != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order as writeToParcel: custom fields, optional fields, image strings,
     * extras, then the int flag. Extras is restored with its own class loader.
     */
    protected Fields(Parcel in) {
        custom_field = in.createTypedArrayList(CustomField.CREATOR);
        app_optional_fields = in.createTypedArrayList(AppOptionalField.CREATOR);
        ref_images = in.createStringArrayList();
        extras = in.readParcelable(Extras.class.getClassLoader());
        is_rating_comment_enabled = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(custom_field);
        parcel.writeTypedList(app_optional_fields);
        parcel.writeStringList(ref_images);
        // The flags argument is passed on, so the nested Extras is written with the same flags as
        // its parent.
        parcel.writeParcelable(extras,i);
        parcel.writeInt(is_rating_comment_enabled);
    }

    public static final Parcelable.Creator<Fields> CREATOR = new Parcelable.Creator<Fields>() {
        @Override
        public Fields createFromParcel(Parcel in) {
            return new Fields(in);
        }

        @Override
        public Fields[] newArray(int size) {
            return new Fields[size];
        }
    };

    public int get_is_rating_comment_enabled() {
        return is_rating_comment_enabled;
    }
}
