/*
 * Binds the views of the penalty item layout to typed public fields so callers reach them without
 * id lookups. A static table gives each view id a slot number. The constructor has the base class
 * walk the inflated tree into a 14-slot array and then casts each slot into its field, with the
 * root in slot 0. The inflate overloads either go through DataBindingUtil or inflate the layout
 * directly and pass the view to bind, which rejects a view whose tag is not the expected layout
 * tag. No variables are bound, so a rebind only clears the dirty flag.
 */
package com.obvalin.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.obvalin.R;

public class LayoutPenaltyItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each child view id to its slot in the array that mapBindings fills; slot 0 is not
     * listed here and is read back as the root layout in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    public final android.widget.ImageView imgDot;
    public final android.widget.LinearLayout llBottom;
    public final android.widget.RelativeLayout rlCancelation;
    public final android.widget.RelativeLayout rlDelivery;
    public final android.widget.RelativeLayout rlPickup;
    public final android.widget.RelativeLayout rlStartEnd;
    public final android.widget.RelativeLayout rlTask;
    public final android.widget.TextView tvCancelationAmount;
    public final android.widget.TextView tvDateTime;
    public final android.widget.TextView tvDeliveryAmount;
    public final android.widget.TextView tvOrderId;
    public final android.widget.TextView tvPickupAmount;
    public final android.widget.TextView tvStartEndAmount;
    public final android.view.View vDivider;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imgDot, 1);
        sViewsWithIds.put(R.id.llBottom, 2);
        sViewsWithIds.put(R.id.tvOrderId, 3);
        sViewsWithIds.put(R.id.tvDateTime, 4);
        sViewsWithIds.put(R.id.rlPickup, 5);
        sViewsWithIds.put(R.id.tvPickupAmount, 6);
        sViewsWithIds.put(R.id.rlDelivery, 7);
        sViewsWithIds.put(R.id.tvDeliveryAmount, 8);
        sViewsWithIds.put(R.id.rlStartEnd, 9);
        sViewsWithIds.put(R.id.tvStartEndAmount, 10);
        sViewsWithIds.put(R.id.rlCancelation, 11);
        sViewsWithIds.put(R.id.tvCancelationAmount, 12);
        sViewsWithIds.put(R.id.vDivider, 13);
    }

    public LayoutPenaltyItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 14 is one more than the highest slot in sViewsWithIds (13), so slot 0 fits as
        // well; a smaller size would make the slot reads below index past the array and throw.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.imgDot = (android.widget.ImageView) bindings[1];
        this.llBottom = (android.widget.LinearLayout) bindings[2];
        this.rlCancelation = (android.widget.RelativeLayout) bindings[11];
        this.rlDelivery = (android.widget.RelativeLayout) bindings[7];
        this.rlPickup = (android.widget.RelativeLayout) bindings[5];
        this.rlStartEnd = (android.widget.RelativeLayout) bindings[9];
        this.rlTask = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout tag that bind compared before building this object; setRootTag then
        // links this binding to the root view.
        this.rlTask.setTag(null);
        this.tvCancelationAmount = (android.widget.TextView) bindings[12];
        this.tvDateTime = (android.widget.TextView) bindings[4];
        this.tvDeliveryAmount = (android.widget.TextView) bindings[8];
        this.tvOrderId = (android.widget.TextView) bindings[3];
        this.tvPickupAmount = (android.widget.TextView) bindings[6];
        this.tvStartEndAmount = (android.widget.TextView) bindings[10];
        this.vDivider = (android.view.View) bindings[13];
        setRootTag(root);
        // Marks the binding as pending and asks for a rebind; because executeBindings only resets
        // the flag, no view content is changed by this.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is written and read only under this object's lock, here and in
        // hasPendingBindings and executeBindings, so a reset cannot interleave with a check.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending: the field starts at all ones and invalidateAll
            // sets it to 1, so the binding stays pending until executeBindings sets it to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every variable id is refused with false, so no data can be pushed through this binding; view
     * content has to be set through the public fields.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags in one locked step so hasPendingBindings reports false
            // afterwards; there are no bound expressions for the flags to select.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Uses the default binding component; with attachToRoot false, the root only supplies layout
     * params to the inflated view.
     */
    public static LayoutPenaltyItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutPenaltyItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (LayoutPenaltyItemBinding)android.databinding.DataBindingUtil.<LayoutPenaltyItemBinding>inflate(inflater, com.obvalin.R.layout.layout_penalty_item, root, attachToRoot, bindingComponent);
    }
    public static LayoutPenaltyItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutPenaltyItemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, so the new root gets no layout params from a
        // parent, and then routes through bind for the tag check.
        return bind(inflater.inflate(com.obvalin.R.layout.layout_penalty_item, null, false), bindingComponent);
    }
    public static LayoutPenaltyItemBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutPenaltyItemBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A view from another layout, or one with no tag, fails this comparison and throws a
        // RuntimeException that names the tag it found.
        if (!"layout/layout_penalty_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutPenaltyItemBinding(bindingComponent, view);
    }
}
