/*
 * Carries an earnings summary for a job: two lists of formula fields, a driver one and a customer
 * one, text totals for distance, duration and fields, a rating flag and a rating. The object
 * crosses Android components as a Parcelable, with writeToParcel and the protected Parcel
 * constructor sharing one field sequence. The has-methods let callers skip a list that is null or
 * has no entries.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JobEarningsReport implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(formula_fields);
        dest.writeTypedList(customer_formula_fields);
        dest.writeString(total_distance);
        dest.writeString(total_duration);
        dest.writeString(total_fields);
        dest.writeString(customer_total_fields);
        dest.writeInt(is_rating_comment_enabled);
        dest.writeFloat(rating);

    }

    /**
     * Reached only through CREATOR. createTypedArrayList builds a fresh list from the parcel, so
     * no empty list has to be prepared as in readTypedList.
     */
    protected JobEarningsReport(Parcel in) {
        formula_fields = in.createTypedArrayList(FormulaField.CREATOR);
        customer_formula_fields = in.createTypedArrayList(FormulaField.CREATOR);
        total_distance = in.readString();
        total_duration = in.readString();
        total_fields = in.readString();
        customer_total_fields = in.readString();
        is_rating_comment_enabled = in.readInt();
        rating = in.readFloat();
    }

    public static final Creator<JobEarningsReport> CREATOR = new Creator<JobEarningsReport>() {
        @Override
        public JobEarningsReport createFromParcel(Parcel in) {
            return new JobEarningsReport(in);
        }

        @Override
        public JobEarningsReport[] newArray(int size) {
            return new JobEarningsReport[size];
        }
    };

    public ArrayList<FormulaField> getFormula_fields() {
        return formula_fields;
    }
    /**
     * Returns false both when the list was never set (it starts as null) and when it holds no
     * entries, so callers need no separate null check.
     */
    public boolean hasFormulaFields() {
        return (formula_fields != null && !formula_fields.isEmpty());
    }
    public boolean hasCustomerFormulaFields() {
        return (customer_formula_fields != null && !customer_formula_fields.isEmpty());
    }
    public void setFormula_fields(ArrayList<FormulaField> formula_fields) {
        this.formula_fields = formula_fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<FormulaField> getCustomer_formula_fields() {
        return customer_formula_fields;
    }

    /**
     * Both lists start null; a JSON payload without these keys leaves them null.
     */
    private ArrayList<FormulaField> formula_fields = null;
    private ArrayList<FormulaField> customer_formula_fields = null;
    private String customer_total_fields;

    public String getCustomer_total_fields() {
        return customer_total_fields;
    }

    private String total_distance;
    private String total_duration;

    public String getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(String total_distance) {
        this.total_distance = total_distance;
    }

    public String getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(String total_duration) {
        this.total_duration = total_duration;
    }

    public String getTotal_fields() {
        return total_fields;
    }

    public void setTotal_fields(String total_fields) {
        this.total_fields = total_fields;
    }

    private String total_fields;
    /**
     * Kept as an int rather than a boolean and passed through unchanged by
     * get_is_rating_comment_enabled.
     */
    private int is_rating_comment_enabled;
    private float rating;

    public int get_is_rating_comment_enabled() {
        return is_rating_comment_enabled;
    }

    public float getRating() {
        return rating;
    }
}
