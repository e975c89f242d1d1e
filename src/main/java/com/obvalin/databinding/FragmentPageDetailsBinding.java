/*
 * Gives typed access to the views of the fragment_page_details layout: a title bar with a close
 * area and label, a SlidingTabLayout and a ViewPager. Callers use inflate or bind, and both verify
 * the layout tag before the constructor casts the slots that mapBindings fills. There are no
 * binding variables, so the dirty-flag methods only record that a rebind is pending, and
 * executeBindings clears it.
 */
package com.obvalin.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.plugin.SlidingTabLayout;

public class FragmentPageDetailsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Null means no included layouts are merged into the array.
        sIncludes = null;
        // Maps ids to slots 1 to 5. For example, R.id.viewPager maps to 5, so bindings[5] is cast
        // to ViewPager.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlTitleBar, 1);
        sViewsWithIds.put(R.id.rlCloseMenu, 2);
        sViewsWithIds.put(R.id.tvLabel, 3);
        sViewsWithIds.put(R.id.slidingTabs, 4);
        sViewsWithIds.put(R.id.viewPager, 5);
    }

    @NonNull
    public final LinearLayout mainLayout;
    @NonNull
    public final RelativeLayout rlCloseMenu;
    @NonNull
    public final RelativeLayout rlTitleBar;
    @NonNull
    public final SlidingTabLayout slidingTabs;
    @NonNull
    public final TextView tvLabel;
    @NonNull
    public final ViewPager viewPager;
    /**
     * Pending-rebind bits, guarded by synchronized(this). They start at -1, become 0x1 after the
     * constructor's invalidateAll, and become 0 after executeBindings.
     */
    private long mDirtyFlags = -1L;

    public FragmentPageDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 6 is root slot 0 plus id slots 1 to 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        // Here the root at slot 0 is exposed as the public field mainLayout.
        this.mainLayout = (LinearLayout) bindings[0];
        // Its layout tag was already checked by bind, so it is cleared before setRootTag records
        // this binding on the root.
        this.mainLayout.setTag(null);
        this.rlCloseMenu = (RelativeLayout) bindings[2];
        this.rlTitleBar = (RelativeLayout) bindings[1];
        this.slidingTabs = (SlidingTabLayout) bindings[4];
        this.tvLabel = (TextView) bindings[3];
        this.viewPager = (ViewPager) bindings[5];
        setRootTag(root);
        // Leaves a rebind pending from the start, so hasPendingBindings is true until the first
        // executeBindings.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // Zeroes the flags under the lock, which makes hasPendingBindings false again. There is
        // nothing to apply to the views.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentPageDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent. attachToRoot decides whether root receives the
        // inflated view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPageDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentPageDetailsBinding) DataBindingUtil.<FragmentPageDetailsBinding>inflate(inflater, R.layout.fragment_page_details, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentPageDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPageDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with a null parent and attachToRoot false, then applies the tag check in bind.
        return bind(inflater.inflate(R.layout.fragment_page_details, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentPageDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPageDetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any other tag, or no tag, throws RuntimeException with the tag found, before a cast can
        // fail on the wrong views.
        if (!"layout/fragment_page_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentPageDetailsBinding(bindingComponent, view);
    }
}
