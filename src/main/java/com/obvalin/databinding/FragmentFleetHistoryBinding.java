/*
 * Gives typed access to the views of the fragment_fleet_history layout: a title bar, a shimmer
 * placeholder, a swipe-to-refresh list and an empty-state text. The static inflate and bind
 * methods either inflate the layout or take an existing view, check its layout tag, and then run
 * the constructor. The constructor reads every view from one array that mapBindings fills. The
 * layout declares no binding variables, so the dirty-flag methods only record whether a rebind is
 * pending, and executeBindings just clears that record.
 */
package com.obvalin.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;

public class FragmentFleetHistoryBinding extends ViewDataBinding {

    /**
     * Null means no included layouts are merged into the bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array. For example, R.id.rv_fleet_history maps
     * to 7, so the constructor casts bindings[7] to RecyclerView. A slot changed here must also be
     * changed in the matching cast.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlTitleBar, 1);
        sViewsWithIds.put(R.id.rlCloseMenu, 2);
        sViewsWithIds.put(R.id.tvLabel, 3);
        sViewsWithIds.put(R.id.data_layout, 4);
        sViewsWithIds.put(R.id.shimmer_view_container, 5);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 6);
        sViewsWithIds.put(R.id.rv_fleet_history, 7);
        sViewsWithIds.put(R.id.no_order_layout, 8);
        sViewsWithIds.put(R.id.no_order_text, 9);
    }

    @NonNull
    public final LinearLayout dataLayout;
    @NonNull
    public final RelativeLayout noOrderLayout;
    @NonNull
    public final TextView noOrderText;
    @NonNull
    public final RelativeLayout rlCloseMenu;
    @NonNull
    public final RelativeLayout rlTitleBar;
    @NonNull
    public final RecyclerView rvFleetHistory;
    @NonNull
    public final ShimmerFrameLayout shimmerViewContainer;
    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull
    public final TextView tvLabel;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Bits for pending work, read and written only under synchronized(this). The start value -1
     * sets every bit, invalidateAll narrows it to 0x1, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    public FragmentFleetHistoryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 10 is root slot 0 plus the nine id slots 1 to 9, which makes the array just
        // large enough for the highest index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.dataLayout = (LinearLayout) bindings[4];
        this.mboundView0 = (LinearLayout) bindings[0];
        // bind has already matched the root's layout tag, so the tag is cleared here before
        // setRootTag records this binding on the root.
        this.mboundView0.setTag(null);
        this.noOrderLayout = (RelativeLayout) bindings[8];
        this.noOrderText = (TextView) bindings[9];
        this.rlCloseMenu = (RelativeLayout) bindings[2];
        this.rlTitleBar = (RelativeLayout) bindings[1];
        this.rvFleetHistory = (RecyclerView) bindings[7];
        this.shimmerViewContainer = (ShimmerFrameLayout) bindings[5];
        this.swipeRefreshLayout = (SwipeRefreshLayout) bindings[6];
        this.tvLabel = (TextView) bindings[3];
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so hasPendingBindings returns true until
        // executeBindings runs.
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
        // The layout declares no variables, so every variableId is rejected with false.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed in one locked step, so an invalidateAll that arrives
        // later leaves its bit set. There are no expressions to evaluate, so the copy is not used
        // further.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentFleetHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent. root supplies the layout parameters and, when
        // attachToRoot is true, receives the inflated view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentFleetHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentFleetHistoryBinding) DataBindingUtil.<FragmentFleetHistoryBinding>inflate(inflater, R.layout.fragment_fleet_history, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentFleetHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentFleetHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the layout_ attributes on the root have no parent to resolve
        // against. The view then goes through bind for the tag check.
        return bind(inflater.inflate(R.layout.fragment_fleet_history, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentFleetHistoryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentFleetHistoryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // If the tag is not exactly this string, including when the view has no tag, the method
        // throws RuntimeException with the tag it found.
        if (!"layout/fragment_fleet_history_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentFleetHistoryBinding(bindingComponent, view);
    }
}
