/*
 * An ArrayList that tells an optional listener after single-element adds and removes, passing true
 * for an add and false for a remove. Only the four overridden methods notify; other changes such
 * as addAll, set or clear pass silently. The listener runs after the list has changed, so it
 * already sees the new contents.
 */
package com.obvalin.structure;

import java.util.ArrayList;

public class ResponsiveList<T> extends ArrayList<T> {

    public interface Listener {
        void onUpdate(boolean isAdditionOperation);
    }

    /**
     * Null means changes are made without notification.
     */
    private Listener listener;

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        if(listener != null){
            listener.onUpdate(true);
        }
    }

    @Override
    public boolean add(T t) {
        boolean added = super.add(t);
        if(listener != null){
            listener.onUpdate(true);
        }
        return added;
    }

    @Override
    public boolean remove(Object o) {
        // The listener is told even when the object was not found and nothing was removed.
        boolean removed = super.remove(o);
        if(listener != null){
            listener.onUpdate(false);
        }
        return removed;
    }

    @Override
    public T remove(int index) {
        T removed = super.remove(index);
        if(listener != null){
            listener.onUpdate(false);
        }
        return removed;
    }
}
