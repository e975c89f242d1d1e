/*
 * Keeps a bottom sheet's behaviour while ignoring the user's gestures: touches are neither
 * intercepted nor handled and nested scrolls are declined, so the sheet only moves when its state
 * is set in code.
 */
package com.obvalin.plugin;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bottom sheet behaviour the user cannot drag; only setState moves the sheet.
 */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public UserLockBottomSheetBehavior() {
        super();
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target,
                                       int axes, int type) {
        // Declining nested scrolls stops scrolling content inside the sheet from dragging it.
        return false;
    }
}
