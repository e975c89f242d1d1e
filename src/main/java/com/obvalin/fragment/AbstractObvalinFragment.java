package com.obvalin.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's content fragments (history, slots, penalties, skills, notifications).
 */
public abstract class AbstractObvalinFragment extends Fragment {
}
