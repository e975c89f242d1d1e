/*
 * Gives typed access to the views of the layout_fleet_history layout: a RelativeLayout root
 * holding a dot image, a time and type text, an address text, an arrow image, a bottom row and a
 * divider. The static inflate and bind methods either inflate the layout or take an existing view,
 * check its layout tag, and then run the constructor, which casts each slot from mapBindings. The
 * layout has no binding variables, so the dirty-flag methods only track that a rebind is pending.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;

public class LayoutFleetHistoryBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Null means no included layouts are merged in.
        sIncludes = null;
        // Maps ids to slots 1 to 6. For example, R.id.tvAddress maps to 5, so bindings[5] is cast
        // to TextView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgDot, 1);
        sViewsWithIds.put(R.id.llBottom, 2);
        sViewsWithIds.put(R.id.tvTimeAndType, 3);
        sViewsWithIds.put(R.id.imgRightArrow, 4);
        sViewsWithIds.put(R.id.tvAddress, 5);
        sViewsWithIds.put(R.id.vDivider, 6);
    }

    @NonNull
    public final ImageView imgDot;
    @NonNull
    public final ImageView imgRightArrow;
    @NonNull
    public final LinearLayout llBottom;
    @NonNull
    public final RelativeLayout rlTask;
    @NonNull
    public final TextView tvAddress;
    @NonNull
    public final TextView tvTimeAndType;
    /**
     * Typed as plain View, so any view class at R.id.vDivider satisfies the cast.
     */
    @NonNull
    public final View vDivider;
    /**
     * Pending-rebind bits, guarded by synchronized(this). They start at -1, become 0x1 after the
     * constructor's invalidateAll, and become 0 after executeBindings.
     */
    private long mDirtyFlags = -1L;


    public LayoutFleetHistoryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 7 is root slot 0 plus id slots 1 to 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.imgDot = (ImageView) bindings[1];
        this.imgRightArrow = (ImageView) bindings[4];
        this.llBottom = (LinearLayout) bindings[2];
        // Slot 0 is always the root, here exposed as rlTask.
        this.rlTask = (RelativeLayout) bindings[0];
        // bind already checked this tag, so it is cleared before setRootTag records this binding
        // on the root.
        this.rlTask.setTag(null);
        this.tvAddress = (TextView) bindings[5];
        this.tvTimeAndType = (TextView) bindings[3];
        this.vDivider = (View) bindings[6];
        setRootTag(root);
        // Leaves one rebind pending, so hasPendingBindings is true until executeBindings first
        // runs.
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = false;
        // With no declared variables, every variableId returns false.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Returns false for every field, so no property change schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Zeroes the flags under the lock. There are no expressions, so nothing is written to
            // the views.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static LayoutFleetHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent. attachToRoot decides whether root also receives
        // the view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutFleetHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds while DataBindingUtil maps this layout id to this class.
        return (LayoutFleetHistoryBinding) DataBindingUtil.<LayoutFleetHistoryBinding>inflate(inflater, R.layout.layout_fleet_history, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutFleetHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutFleetHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout_ attributes are not resolved against a
        // container, and then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.layout_fleet_history, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutFleetHistoryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutFleetHistoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A different tag, or no tag at all, throws RuntimeException with the tag found, so the
        // constructor's casts never see a view from another layout.
        if (!"layout/layout_fleet_history_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutFleetHistoryBinding(bindingComponent, view);
    }
}
