package com.obvalin.work;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvalin.AppTestBase;
import com.obvalin.appdata.AppManager;

import java.lang.reflect.Field;

/** Helpers for the home, offer, push and notification tests: app-wide state and the rows on screen. */
public abstract class WorkTestBase extends AppTestBase {

    /** App-wide state as before the first screen of the process. */
    protected static void noScreenShownYet() throws Exception {
        Field field = AppManager.class.getDeclaredField("appManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A bound row of the list, laid out on screen. */
    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
