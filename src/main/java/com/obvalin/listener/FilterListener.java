/*
 * Callback pair for applying or clearing a Filters selection.
 */
package com.obvalin.listener;

import com.obvalin.model.Filters;

public interface FilterListener {
    void applyFilter(Filters filters);

    void clearFilter(Filters filters);
}
