/*
 * Holds direct references to the views of a cancel-list dialog: a message text, two plain views, a
 * RecyclerView and two buttons under a LinearLayout root. Construction maps them once from the
 * inflated tree. After that, the class only tracks whether a rebind is pending, since it takes no
 * variables. Every inflate and bind overload funnels into the constructor.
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
import android.widget.TextView;

import com.obvalin.R;

public class DialogCancelListBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 1 to 6; slot 0 is the root, exposed here as relative.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button btnCancel;
    public final Button btnDone;
    public final RecyclerView cancelList;
    public final LinearLayout relative;
    public final TextView tvMessage;
    public final View view;
    public final View view1;
    /**
     * -1 marks everything dirty until the constructor's invalidateAll narrows it to 1;
     * executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.tvMessage, 1);
        sViewsWithIds.put(R.id.view, 2);
        sViewsWithIds.put(R.id.cancel_list, 3);
        sViewsWithIds.put(R.id.view1, 4);
        sViewsWithIds.put(R.id.btnCancel, 5);
        sViewsWithIds.put(R.id.btnDone, 6);
    }

    public DialogCancelListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root plus the six ids listed in the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.btnCancel = (Button) bindings[5];
        this.btnDone = (Button) bindings[6];
        this.cancelList = (RecyclerView) bindings[3];
        this.relative = (LinearLayout) bindings[0];
        this.relative.setTag(null);
        this.tvMessage = (TextView) bindings[1];
        this.view = (View) bindings[2];
        this.view1 = (View) bindings[4];
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind pass.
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
        // Uses the same monitor as invalidateAll and executeBindings, so the flag is read
        // consistently across threads.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Takes the flags and zeroes them under the lock; with no variables or expressions,
            // nothing further is applied.
            mDirtyFlags = 0;
        }
    }

    public static DialogCancelListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogCancelListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into the given parent, attaching only when attachToRoot is
        // true, and the result is cast to this class.
        return (DialogCancelListBinding) DataBindingUtil.inflate(inflater, R.layout.dialog_cancel_list, root, attachToRoot, bindingComponent);
    }

    public static DialogCancelListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static DialogCancelListBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach; the inflated root then has to pass the tag check
        // in bind.
        return bind(inflater.inflate(R.layout.dialog_cancel_list, null, false), bindingComponent);
    }

    public static DialogCancelListBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DialogCancelListBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the dialog_cancel_list layout tag; otherwise a RuntimeException
        // reports the tag found.
        if (!"layout/dialog_cancel_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogCancelListBinding(bindingComponent, view);
    }

}
