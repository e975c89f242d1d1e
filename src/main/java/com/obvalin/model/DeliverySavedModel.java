/*
 * Holds, in public fields set once by its constructor, a vendor id, a maximum count, an
 * image-required flag, a list of VendorListArray entries and one separate VendorListArray.
 */
package com.obvalin.model;

import com.obvalin.model.CreateTask.VendorListArray;

import java.util.ArrayList;

public class DeliverySavedModel {
    public int vendorId;
    public int maxCount;
    public boolean hasImageRequired;
    public ArrayList<VendorListArray> arrayList;
    public VendorListArray listArray;

    public DeliverySavedModel(int vendorId,int maxCount,boolean hasImageRequired,ArrayList<VendorListArray> arrayList,VendorListArray listArray){
        this.vendorId = vendorId;
        this.maxCount = maxCount;
        this.hasImageRequired = hasImageRequired;
        this.arrayList = arrayList;
        this.listArray = listArray;
    }
}
