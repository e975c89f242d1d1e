/*
 * Gives the create-delivery fragment typed access to its views: title bar controls, a submit
 * button, a shimmer placeholder, an empty-state block and the RecyclerView, all under a
 * LinearLayout root. The constructor resolves them once through mapBindings and marks the binding
 * dirty. Because no variables are accepted, a rebind only clears the dirty flag. The inflate
 * overloads either go through DataBindingUtil with a parent or inflate alone and then pass bind's
 * tag check.
 */
package com.obvalin.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;

public class FragmentCreateDeliveryBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Nine ids map to slots 1 to 9; the root takes slot 0.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button btnSubmit;
    public final LinearLayout container;
    public final RelativeLayout noDataLayout;
    public final TextView noOrderText;
    public final RecyclerView recyclerView;
    public final RelativeLayout rlCloseMenu;
    public final RelativeLayout rlShimmerLayout;
    public final RelativeLayout rlTitleBar;
    public final ShimmerFrameLayout shimmerViewContainer;
    public final TextView tvLabel;
    /**
     * Non-zero means a rebind is pending: -1 before construction finishes, 1 after invalidateAll,
     * and 0 once executeBindings has run.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.rlTitleBar, 1);
        sViewsWithIds.put(R.id.rlCloseMenu, 2);
        sViewsWithIds.put(R.id.tvLabel, 3);
        sViewsWithIds.put(R.id.btnSubmit, 4);
        sViewsWithIds.put(R.id.rl_shimmer_layout, 5);
        sViewsWithIds.put(R.id.shimmer_view_container, 6);
        sViewsWithIds.put(R.id.no_data_layout, 7);
        sViewsWithIds.put(R.id.no_order_text, 8);
        sViewsWithIds.put(R.id.recycler_view, 9);
    }

    public FragmentCreateDeliveryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots, the root plus nine ids; for example, recycler_view is registered as 9 and is
        // cast from bindings[9] below.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        // Each cast assumes the layout's view at that slot has this type; a mismatch throws
        // ClassCastException here.
        this.btnSubmit = (Button) bindings[4];
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.noDataLayout = (RelativeLayout) bindings[7];
        this.noOrderText = (TextView) bindings[8];
        this.recyclerView = (RecyclerView) bindings[9];
        this.rlCloseMenu = (RelativeLayout) bindings[2];
        this.rlShimmerLayout = (RelativeLayout) bindings[5];
        this.rlTitleBar = (RelativeLayout) bindings[1];
        this.shimmerViewContainer = (ShimmerFrameLayout) bindings[6];
        this.tvLabel = (TextView) bindings[3];
        setRootTag(root);
        // Construction ends with one rebind pending.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id because this binding accepts no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flag under the lock; nothing is written to the views afterwards.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static FragmentCreateDeliveryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentCreateDeliveryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Attaches to root only when attachToRoot is true; the cast relies on this layout
        // producing this binding class.
        return (FragmentCreateDeliveryBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_create_delivery, root, attachToRoot, bindingComponent);
    }

    public static FragmentCreateDeliveryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentCreateDeliveryBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached and routes through bind, so the root tag is verified.
        return bind(inflater.inflate(R.layout.fragment_create_delivery, null, false), bindingComponent);
    }

    public static FragmentCreateDeliveryBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentCreateDeliveryBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for fragment_create_delivery is accepted; a dialog_cancel_list root,
        // for example, fails with a RuntimeException.
        if (!"layout/fragment_create_delivery_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCreateDeliveryBinding(bindingComponent, view);
    }

}
