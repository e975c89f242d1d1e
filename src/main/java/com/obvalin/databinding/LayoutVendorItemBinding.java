/*
 * Wraps a vendor row so callers get its root, radio button and name text as fields. Every factory
 * method reaches the constructor, which takes the views from the slots mapBindings fills using the
 * static id table. bind rejects a view not tagged as this layout's root. Rebinding only sets and
 * clears one dirty bit, and executeBindings writes no view since nothing is bound.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvalin.R;

/**
 * Binds one vendor row of layout_vendor_item; the root is exposed as mainLayout. The layout
 * declares no variables.
 */
public class LayoutVendorItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // radio_button and tvVendorName take slots 1 and 2, and with the root in slot 0 the
        // constructor passes a count of 3; an added id would need slot 3 and a count of 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.radio_button, 1);
        sViewsWithIds.put(R.id.tvVendorName, 2);
    }

    @NonNull
    public final LinearLayout mainLayout;
    @NonNull
    public final RadioButton radioButton;
    @NonNull
    public final TextView tvVendorName;
    /**
     * Begins with all bits set, then invalidateAll in the constructor leaves 0x1.
     */
    private long mDirtyFlags = -1L;

    public LayoutVendorItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observable fields are registered, so no data change is watched.
        super(bindingComponent, root, 0);
        // Slot 0 is the root; the ids above fill the slots after it.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mainLayout = (LinearLayout) bindings[0];
        // Clears the root's layout tag after it was used to find the root, so a second bind on
        // this view throws.
        this.mainLayout.setTag(null);
        // The field is radioButton while the id is radio_button; the slot number from the table is
        // what links them.
        this.radioButton = (RadioButton) bindings[1];
        this.tvVendorName = (TextView) bindings[2];
        // The base class records this binding on the root so it can be found from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until executeBindings has cleared the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is refused because the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Nothing is observed, so false is the only possible answer.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing under the lock keeps an invalidation made meanwhile from being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static LayoutVendorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutVendorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates against the parent so its layout params apply; the view is attached only when
        // attachToRoot is true.
        return (LayoutVendorItemBinding) DataBindingUtil.<LayoutVendorItemBinding>inflate(inflater, R.layout.layout_vendor_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutVendorItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutVendorItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With no parent the root's layout attributes are left unresolved; bind then checks the
        // tag.
        return bind(inflater.inflate(R.layout.layout_vendor_item, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutVendorItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutVendorItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag.
        if (!"layout/layout_vendor_item_0".equals(view.getTag())) {
            // The message carries the tag found, which is null for a view already bound by this
            // class.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutVendorItemBinding(bindingComponent, view);
    }
}
