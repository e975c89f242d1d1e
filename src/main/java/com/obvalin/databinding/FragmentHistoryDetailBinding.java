/*
 * Gives typed access to the views of the fragment_history_detail layout: a title bar, a scrolling
 * content area, compact and full rows for time, type, status and address, name, message, call,
 * navigation and description rows, two lists and a support button. A caller gets an instance from
 * inflate, or from bind on a view it already inflated. Both paths end in the constructor, which
 * casts each entry of the array that mapBindings fills. There are no binding variables or observed
 * fields, so invalidateAll, hasPendingBindings and executeBindings only move one pending flag
 * between set and cleared.
 */
package com.obvalin.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;

public class FragmentHistoryDetailBinding extends ViewDataBinding {

    /**
     * Null means no included layouts, so every slot comes from the root or from sViewsWithIds.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 1 to 25 are assigned one per view id with no gaps. For example, R.id.btnSupport
        // maps to 25, so the constructor casts bindings[25] to Button. Adding a view means adding
        // a slot here, raising the array size in the constructor and adding a matching cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlTitleBar, 1);
        sViewsWithIds.put(R.id.rlCloseMenu, 2);
        sViewsWithIds.put(R.id.tvLabel, 3);
        sViewsWithIds.put(R.id.content_task_details, 4);
        sViewsWithIds.put(R.id.nested_scroll, 5);
        sViewsWithIds.put(R.id.rlAddressMinimized, 6);
        sViewsWithIds.put(R.id.imgDot, 7);
        sViewsWithIds.put(R.id.tvTimeAndTypeMinimized, 8);
        sViewsWithIds.put(R.id.tvTaskStatusMinimized, 9);
        sViewsWithIds.put(R.id.tvAddressMinimized, 10);
        sViewsWithIds.put(R.id.tvTimeAndType, 11);
        sViewsWithIds.put(R.id.tvTaskStatus, 12);
        sViewsWithIds.put(R.id.rlUserName, 13);
        sViewsWithIds.put(R.id.tvName, 14);
        sViewsWithIds.put(R.id.rlMessage, 15);
        sViewsWithIds.put(R.id.rlCall, 16);
        sViewsWithIds.put(R.id.rlAddress, 17);
        sViewsWithIds.put(R.id.tvAddress, 18);
        sViewsWithIds.put(R.id.rlNavigation, 19);
        sViewsWithIds.put(R.id.rlDescription, 20);
        sViewsWithIds.put(R.id.tvDescription, 21);
        sViewsWithIds.put(R.id.rvRefrenceImages, 22);
        sViewsWithIds.put(R.id.llCustomFields, 23);
        sViewsWithIds.put(R.id.rv_additional, 24);
        sViewsWithIds.put(R.id.btnSupport, 25);
    }

    @NonNull
    public final Button btnSupport;
    @NonNull
    public final RelativeLayout contentTaskDetails;
    @NonNull
    public final ImageView imgDot;
    @NonNull
    public final LinearLayout llCustomFields;
    @NonNull
    public final NestedScrollView nestedScroll;
    @NonNull
    public final RelativeLayout rlAddress;
    @NonNull
    public final RelativeLayout rlAddressMinimized;
    @NonNull
    public final RelativeLayout rlCall;
    @NonNull
    public final RelativeLayout rlCloseMenu;
    @NonNull
    public final RelativeLayout rlDescription;
    @NonNull
    public final RelativeLayout rlMessage;
    @NonNull
    public final RelativeLayout rlNavigation;
    @NonNull
    public final RelativeLayout rlTitleBar;
    @NonNull
    public final RelativeLayout rlUserName;
    @NonNull
    public final RecyclerView rvAdditional;
    @NonNull
    public final RecyclerView rvRefrenceImages;
    @NonNull
    public final TextView tvAddress;
    @NonNull
    public final TextView tvAddressMinimized;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final TextView tvLabel;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvTaskStatus;
    @NonNull
    public final TextView tvTaskStatusMinimized;
    @NonNull
    public final TextView tvTimeAndType;
    @NonNull
    public final TextView tvTimeAndTypeMinimized;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Pending-rebind bits, guarded by synchronized(this). The start value -1 sets every bit; the
     * constructor's invalidateAll then leaves only 0x1.
     */
    private long mDirtyFlags = -1L;

    public FragmentHistoryDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 26 covers root slot 0 plus id slots 1 to 25. This binding's highest index, 25,
        // must stay below this size.
        final Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        // The casts run in field-name order, not slot order. Each cast must match the class of the
        // view at that slot in the layout, or construction fails with ClassCastException.
        this.btnSupport = (Button) bindings[25];
        this.contentTaskDetails = (RelativeLayout) bindings[4];
        this.imgDot = (ImageView) bindings[7];
        this.llCustomFields = (LinearLayout) bindings[23];
        // Slot 0 always holds the root view, here a LinearLayout with no public field.
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's layout tag was already checked by bind, so it is cleared before setRootTag
        // records this binding on the root.
        this.mboundView0.setTag(null);
        this.nestedScroll = (NestedScrollView) bindings[5];
        this.rlAddress = (RelativeLayout) bindings[17];
        this.rlAddressMinimized = (RelativeLayout) bindings[6];
        this.rlCall = (RelativeLayout) bindings[16];
        this.rlCloseMenu = (RelativeLayout) bindings[2];
        this.rlDescription = (RelativeLayout) bindings[20];
        this.rlMessage = (RelativeLayout) bindings[15];
        this.rlNavigation = (RelativeLayout) bindings[19];
        this.rlTitleBar = (RelativeLayout) bindings[1];
        this.rlUserName = (RelativeLayout) bindings[13];
        this.rvAdditional = (RecyclerView) bindings[24];
        this.rvRefrenceImages = (RecyclerView) bindings[22];
        this.tvAddress = (TextView) bindings[18];
        this.tvAddressMinimized = (TextView) bindings[10];
        this.tvDescription = (TextView) bindings[21];
        this.tvLabel = (TextView) bindings[3];
        this.tvName = (TextView) bindings[14];
        this.tvTaskStatus = (TextView) bindings[12];
        this.tvTaskStatusMinimized = (TextView) bindings[9];
        this.tvTimeAndType = (TextView) bindings[11];
        this.tvTimeAndTypeMinimized = (TextView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets a single bit instead of restoring -1. executeBindings ignores which bits are
            // set, and any nonzero value makes hasPendingBindings true.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it at once, so several invalidations before
        // the next frame lead to one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction or from any invalidateAll until the next
            // executeBindings clears the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are declared, so every variableId returns false and the value is ignored.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Nothing is observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and zeroes the flags in one locked step, so an invalidateAll that runs
            // afterwards leaves its bit set. With no expressions, the copy is not used further.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentHistoryDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent. attachToRoot decides whether root also
        // receives the inflated view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentHistoryDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil looks up the binding for this layout id, so the cast holds only while
        // that id is mapped to this class.
        return (FragmentHistoryDetailBinding) DataBindingUtil.<FragmentHistoryDetailBinding>inflate(inflater, R.layout.fragment_history_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentHistoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentHistoryDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then passes through bind, so the tag check below applies
        // to this path too.
        return bind(inflater.inflate(R.layout.fragment_history_detail, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentHistoryDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentHistoryDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A missing or different tag throws RuntimeException with the tag found. This stops a view
        // from another layout from reaching the constructor's casts.
        if (!"layout/fragment_history_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentHistoryDetailBinding(bindingComponent, view);
    }
}
