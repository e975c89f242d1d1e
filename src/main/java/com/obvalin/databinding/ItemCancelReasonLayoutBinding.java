/*
 * Gives typed access to the item_cancel_reason_layout layout, whose root view is a single
 * AppCompatCheckBox. Callers reach it through inflate or bind. Both check the layout tag before
 * the constructor casts slot 0 of the array that mapBindings fills. There are no variables to
 * bind, so invalidateAll, hasPendingBindings and executeBindings only set and clear one pending
 * flag.
 */
package com.obvalin.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;

public class ItemCancelReasonLayoutBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Both maps are null, because the only view needed is the root, which always takes slot 0.
        sViewsWithIds = null;
    }

    @NonNull
    public final AppCompatCheckBox cbCheckListItem;
    /**
     * Pending-rebind bits, guarded by synchronized(this). They start at -1 and drop to 0x1 when
     * the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public ItemCancelReasonLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 1 holds only the root, so the checkbox is bindings[0].
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.cbCheckListItem = (AppCompatCheckBox) bindings[0];
        // The root's layout tag was already matched by bind, so it is cleared before setRootTag
        // records this binding on the root.
        this.cbCheckListItem.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means a rebind is scheduled but executeBindings has not run yet.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = false;
        // No variables exist, so every variableId is rejected.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and zeroes the flags in one locked step. Nothing is bound, so the copy is
            // unused.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ItemCancelReasonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent. root, when given, supplies the layout
        // parameters for the checkbox.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCancelReasonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemCancelReasonLayoutBinding) DataBindingUtil.<ItemCancelReasonLayoutBinding>inflate(inflater, R.layout.item_cancel_reason_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemCancelReasonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCancelReasonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Without a parent, the checkbox's layout_ attributes are not resolved against a
        // container. bind then checks the tag.
        return bind(inflater.inflate(R.layout.item_cancel_reason_layout, null, false), bindingComponent);
    }

    @NonNull
    public static ItemCancelReasonLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCancelReasonLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // If the tag differs or is missing, RuntimeException reports the tag actually found.
        if (!"layout/item_cancel_reason_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemCancelReasonLayoutBinding(bindingComponent, view);
    }
}
