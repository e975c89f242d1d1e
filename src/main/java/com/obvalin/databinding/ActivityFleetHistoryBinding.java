/*
 * Binds the fleet history screen's layout by looking up the root and five id-tagged views once and
 * exposing them as final fields. A dirty-flag word records whether a rebind is pending. The static
 * inflate and bind entry points all end in the constructor, with a tag check on the root when bind
 * is used. No variables are accepted, so executing bindings only clears the flag.
 */
package com.obvalin.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;

public class ActivityFleetHistoryBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each layout id to its slot in the array mapBindings fills; slot 0 is reserved for the
     * root, which has no entry here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final RelativeLayout contentTaskDetails;
    public final FrameLayout mainLayout;
    public final RelativeLayout rlCloseMenu;
    public final RelativeLayout rlTitleBar;
    public final TextView tvLabel;
    /**
     * Starts with every bit set; invalidateAll sets it to 1 and executeBindings to 0, and
     * hasPendingBindings reports true for any non-zero value.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout mboundView0;

    static {
        sViewsWithIds.put(R.id.rlTitleBar, 1);
        sViewsWithIds.put(R.id.rlCloseMenu, 2);
        sViewsWithIds.put(R.id.tvLabel, 3);
        sViewsWithIds.put(R.id.content_task_details, 4);
        sViewsWithIds.put(R.id.main_layout, 5);
    }

    public ActivityFleetHistoryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 plus the five ids above at 1 to 5, so each cast below picks the
        // slot given in the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.contentTaskDetails = (RelativeLayout) bindings[4];
        this.mainLayout = (FrameLayout) bindings[5];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rlCloseMenu = (RelativeLayout) bindings[2];
        this.rlTitleBar = (RelativeLayout) bindings[1];
        this.tvLabel = (TextView) bindings[3];
        setRootTag(root);
        // Schedules a first pass, so hasPendingBindings stays true until executeBindings runs.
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
        // No variable is accepted; false tells the caller this binding does not know the id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Only the flag swap happens; with no variables there is nothing to write to the
            // views.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static ActivityFleetHistoryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityFleetHistoryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityFleetHistoryBinding) DataBindingUtil.inflate(inflater, R.layout.activity_fleet_history, root, attachToRoot, bindingComponent);
    }

    public static ActivityFleetHistoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityFleetHistoryBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and goes through bind, so the root's tag is checked before the
        // binding is built.
        return bind(inflater.inflate(R.layout.activity_fleet_history, null, false), bindingComponent);
    }

    public static ActivityFleetHistoryBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityFleetHistoryBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view from any other layout carries a different tag, or none, and is rejected with a
        // RuntimeException naming that tag.
        if (!"layout/activity_fleet_history_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityFleetHistoryBinding(bindingComponent, view);
    }

}
