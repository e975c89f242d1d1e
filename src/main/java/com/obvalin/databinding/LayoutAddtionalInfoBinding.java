/*
 * Wraps a view inflated from layout_addtional_info and keeps its two TextViews, tvText and
 * tvTextValue, as fields so the caller can set their text directly. The inflate overloads route
 * either through DataBindingUtil.inflate or through bind(), and bind() refuses any view whose tag
 * is not this layout's root marker. Because no variables are declared, setVariable accepts nothing
 * and executeBindings does no work beyond clearing the dirty flag.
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
 * Binds one key/value row of layout_addtional_info. The layout declares no variables.
 */
public class LayoutAddtionalInfoBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The values are slot indexes in the array that mapBindings returns. The root always
        // occupies slot 0, so the array size passed below is 3.
        sViewsWithIds.put(R.id.tvText, 1);
        sViewsWithIds.put(R.id.tvTextValue, 2);
    }

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView tvText;
    @NonNull
    public final TextView tvTextValue;
    /**
     * Starts with every bit set. The constructor's invalidateAll replaces this with 0x1, and
     * hasPendingBindings treats any nonzero value as pending.
     */
    private long mDirtyFlags = -1L;

    public LayoutAddtionalInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot 0 is the root; the ids above fill the slots after it.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Removes the layout marker that bind() tested, and setRootTag then stores this binding on
        // the root view.
        this.mboundView0.setTag(null);
        this.tvText = (TextView) bindings[1];
        this.tvTextValue = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every access to mDirtyFlags holds this lock, since a long is not written atomically
        // without it.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings, which here only clears the flag.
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
        // No variable id belongs to this layout, so every call reports it as unknown.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // With no observed fields, a change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The copy and the reset happen under one lock, so a concurrent invalidateAll is kept
            // rather than overwritten.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static LayoutAddtionalInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component that DataBindingUtil holds when called.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutAddtionalInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LayoutAddtionalInfoBinding) DataBindingUtil.<LayoutAddtionalInfoBinding>inflate(inflater, R.layout.layout_addtional_info, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutAddtionalInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutAddtionalInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The view is inflated without a parent, so the caller must add the root to its container.
        return bind(inflater.inflate(R.layout.layout_addtional_info, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutAddtionalInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutAddtionalInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag.
        if (!"layout/layout_addtional_info_0".equals(view.getTag())) {
            // The tag check fails for any view that is not this layout's root, such as a child
            // view or another layout.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutAddtionalInfoBinding(bindingComponent, view);
    }
}
