/*
 * Holds a task's invoice marker and its page text and carries both through a Parcel. hasInvoice
 * checks the marker, not the HTML. setInvoice lets the app change the marker after the object is
 * built.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.utility.Utils;

/**
 * Extra data of a task. invoice marks that an invoice exists; invoice_html is its page, sent by
 * /get_extras.
 */
public class Extras implements Parcelable {

    public static final Creator<Extras> CREATOR = new Creator<Extras>() {
        @Override
        public Extras createFromParcel(Parcel in) {
            return new Extras(in);
        }

        @Override
        public Extras[] newArray(int size) {
            return new Extras[size];
        }
    };

    private String invoice;
    private String invoice_html;

    /**
     * Reads invoice and then invoice_html, the order writeToParcel writes them. Both methods must
     * keep the same order.
     */
    protected Extras(Parcel in) {
        invoice = in.readString();
        invoice_html = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoice);
        dest.writeString(invoice_html);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The emptiness check runs on the result of Utils.assign, not on the raw field, so
     * invoice_html plays no part here.
     */
    public boolean hasInvoice() {
        return !Utils.assign(invoice).isEmpty();
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getInvoice_html() {
        return invoice_html;
    }
}
