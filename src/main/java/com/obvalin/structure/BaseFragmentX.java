package com.obvalin.structure;

import android.support.v4.app.Fragment;

/**
 * Base of the sign-in screen fragments hosted by LauncherActivity.
 */
public class BaseFragmentX extends Fragment {
}
