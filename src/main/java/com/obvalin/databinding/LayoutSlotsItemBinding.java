/*
 * Holds the four text views of a work slot row so callers can set them without view lookups. Each
 * factory method ends in the constructor, which pulls the views out of the array mapBindings fills
 * from the static id table. bind accepts only a view tagged as this layout's root. invalidateAll
 * and executeBindings just set and clear one dirty bit; no view is written because the layout
 * binds nothing.
 */
package com.obvalin.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;

/**
 * Binds one work slot row of layout_slots_item. The layout declares no variables.
 */
public class LayoutSlotsItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // tvVendor, tvStartTime, tvEndTime and tvStatus take slots 1 to 4; with the root in slot 0
        // that makes the 5 passed to mapBindings, and a new entry at slot 5 would need a count of
        // 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvVendor, 1);
        sViewsWithIds.put(R.id.tvStartTime, 2);
        sViewsWithIds.put(R.id.tvEndTime, 3);
        sViewsWithIds.put(R.id.tvStatus, 4);
    }

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView tvEndTime;
    @NonNull
    public final TextView tvStartTime;
    @NonNull
    public final TextView tvStatus;
    @NonNull
    public final TextView tvVendor;
    /**
     * Starts fully set; the constructor's invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public LayoutSlotsItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0);
        // Slot 0 is the root; the ids above fill the slots after it.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root tag after mapBindings has used it, so bind on this same view afterwards
        // throws.
        this.mboundView0.setTag(null);
        this.tvEndTime = (TextView) bindings[3];
        this.tvStartTime = (TextView) bindings[2];
        // tvStatus is taken from slot 4, the last one, matching the table rather than field order.
        this.tvStatus = (TextView) bindings[4];
        this.tvVendor = (TextView) bindings[1];
        // Stores this binding on the root through the base class for later lookup from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // The rebind is scheduled, not run here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero from construction until executeBindings first runs, and after every
            // invalidateAll.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // With nothing observed no change can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and resets the flags under the lock that invalidateAll also takes.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static LayoutSlotsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutSlotsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflation goes through DataBindingUtil so the parent's layout params apply; attaching
        // depends on attachToRoot.
        return (LayoutSlotsItemBinding) DataBindingUtil.<LayoutSlotsItemBinding>inflate(inflater, R.layout.layout_slots_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutSlotsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutSlotsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is given, so the root's layout attributes are not resolved; bind then checks
        // the tag.
        return bind(inflater.inflate(R.layout.layout_slots_item, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutSlotsItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutSlotsItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag.
        if (!"layout/layout_slots_item_0".equals(view.getTag())) {
            // Also thrown for a view this class bound before, whose tag is now null.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutSlotsItemBinding(bindingComponent, view);
    }
}
