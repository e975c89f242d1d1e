/*
 * Wraps a view inflated from item_extra_reason_layout and looks up the check box and the message
 * field once, keeping them as fields for the caller. Every inflate overload ends either in
 * DataBindingUtil.inflate or in bind(), which checks the root's tag before the constructor runs.
 * The layout declares no variables, so setVariable rejects each id and executeBindings only
 * consumes the pending flag. As a result, hasPendingBindings reports true from construction until
 * the first binding pass.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvalin.R;

/**
 * Binds the custom cancel reason row of item_extra_reason_layout: a check box and its message
 * field. The layout declares no variables.
 */
public class ItemExtraReasonLayoutBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Each id maps to its slot in the array that mapBindings fills. Slot 0 is the root, so
        // three slots are requested below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cbCheckListItem, 1);
        sViewsWithIds.put(R.id.message, 2);
    }

    @NonNull
    public final AppCompatCheckBox cbCheckListItem;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final EditText message;
    /**
     * -1 sets every bit. invalidateAll in the constructor narrows it to the single bit 0x1, and
     * zero means nothing is pending.
     */
    private long mDirtyFlags = -1L;

    public ItemExtraReasonLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root; the ids above fill the slots after it.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.cbCheckListItem = (AppCompatCheckBox) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's plain tag held the layout marker that bind() checked. It is cleared here, and
        // setRootTag then attaches this binding to the root.
        this.mboundView0.setTag(null);
        this.message = (EditText) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The 64-bit flags are read and written only under this lock, so hasPendingBindings and
        // executeBindings never see a torn value.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // false tells the caller that this layout declares no variable with that id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Nothing observable is bound, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and resetting in one locked step keeps an invalidateAll made from another
            // thread from being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static ItemExtraReasonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses whatever default component DataBindingUtil holds at the time of the call.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemExtraReasonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemExtraReasonLayoutBinding) DataBindingUtil.<ItemExtraReasonLayoutBinding>inflate(inflater, R.layout.item_extra_reason_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemExtraReasonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemExtraReasonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then binds, so the caller must attach the returned root
        // itself.
        return bind(inflater.inflate(R.layout.item_extra_reason_layout, null, false), bindingComponent);
    }

    @NonNull
    public static ItemExtraReasonLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemExtraReasonLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag.
        if (!"layout/item_extra_reason_layout_0".equals(view.getTag())) {
            // Reached when the view is not this layout's root, e.g. a child view or the root of
            // another layout.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemExtraReasonLayoutBinding(bindingComponent, view);
    }
}
