/*
 * Binds the views of the task item layout, including two DividerView separators, to typed public
 * fields. A static id-to-slot table drives mapBindings, which fills an 11-slot array with the root
 * in slot 0, and the constructor casts each slot into its field. The inflate overloads either use
 * DataBindingUtil or inflate the layout and pass the view through bind's tag check. The binding
 * takes no variables, so rebinding only clears the dirty flag.
 */
package com.obvalin.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.obvalin.R;

public class LayoutTaskItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives each child view id a slot from 1 to 10; slot 0 is reserved for the root, which the
     * constructor stores as rlTask.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    public final android.widget.ImageView imgDot;
    public final android.widget.ImageView imgRightArrow;
    public final android.widget.LinearLayout llBottom;
    public final android.widget.RelativeLayout rlTask;
    public final android.widget.TextView tvAddress;
    public final android.widget.TextView tvOtp;
    public final android.widget.TextView tvTimeAndType;
    public final android.view.View vDivider;
    public final android.view.View vOverlay;
    public final com.obvalin.customview.DividerView vSeparator;
    public final com.obvalin.customview.DividerView vSeparatorAboveDot;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.vSeparatorAboveDot, 1);
        sViewsWithIds.put(R.id.imgDot, 2);
        sViewsWithIds.put(R.id.vSeparator, 3);
        sViewsWithIds.put(R.id.llBottom, 4);
        sViewsWithIds.put(R.id.tvTimeAndType, 5);
        sViewsWithIds.put(R.id.imgRightArrow, 6);
        sViewsWithIds.put(R.id.tvAddress, 7);
        sViewsWithIds.put(R.id.tvOtp, 8);
        sViewsWithIds.put(R.id.vDivider, 9);
        sViewsWithIds.put(R.id.vOverlay, 10);
    }

    public LayoutTaskItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 11 covers slots 0 to 10: the ten ids in sViewsWithIds plus the root in slot 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.imgDot = (android.widget.ImageView) bindings[2];
        this.imgRightArrow = (android.widget.ImageView) bindings[6];
        this.llBottom = (android.widget.LinearLayout) bindings[4];
        this.rlTask = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout tag on the root once it has been mapped; setRootTag below then links
        // this binding to the root view.
        this.rlTask.setTag(null);
        this.tvAddress = (android.widget.TextView) bindings[7];
        this.tvOtp = (android.widget.TextView) bindings[8];
        this.tvTimeAndType = (android.widget.TextView) bindings[5];
        this.vDivider = (android.view.View) bindings[9];
        this.vOverlay = (android.view.View) bindings[10];
        this.vSeparator = (com.obvalin.customview.DividerView) bindings[3];
        this.vSeparatorAboveDot = (com.obvalin.customview.DividerView) bindings[1];
        setRootTag(root);
        // Leaves the binding pending until executeBindings runs, which here only resets the flag
        // and touches no view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // All access to mDirtyFlags is under this object's lock, so setting the flag
                // cannot interleave with a check or a reset.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending means any bit is set; the initial all-ones value and the 1 from
            // invalidateAll both count.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses every variable id with false; callers fill the views directly through the public
     * fields instead.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and zeroes the flags under the lock, after which hasPendingBindings returns
            // false; there are no expressions to evaluate.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Delegates with the default binding component; when attachToRoot is false, root only supplies
     * layout params.
     */
    public static LayoutTaskItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutTaskItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (LayoutTaskItemBinding)android.databinding.DataBindingUtil.<LayoutTaskItemBinding>inflate(inflater, com.obvalin.R.layout.layout_task_item, root, attachToRoot, bindingComponent);
    }
    public static LayoutTaskItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutTaskItemBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and hands the new view to bind so the same tag check applies
        // as for existing views.
        return bind(inflater.inflate(com.obvalin.R.layout.layout_task_item, null, false), bindingComponent);
    }
    public static LayoutTaskItemBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LayoutTaskItemBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws when the view's tag is not this layout's tag, for example a view inflated from
        // another layout or one with its tag already cleared.
        if (!"layout/layout_task_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutTaskItemBinding(bindingComponent, view);
    }
}
