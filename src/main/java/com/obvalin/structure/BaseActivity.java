package com.obvalin.structure;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

import com.obvalin.appdata.AppManager;

import java.util.Locale;

/**
 * Base of the app's screens. onCreate runs init and then render, so a screen can build itself by
 * overriding those two alone; screens with their own onCreate set their content there instead.
 * Every screen reports its resume and pause to AppManager, which tracks the screen in front.
 */
public class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Applies the language chosen in the settings to every screen created after the choice.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(new Locale(AppManager.getInstance().getLanguage(newBase)));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(0);
        render(savedInstanceState);
    }

    /**
     * Sets the content view. Overrides pass their own layout to super; 0 sets nothing, for
     * screens that set their content in their own onCreate.
     */
    protected void init(@LayoutRes int layoutResourceId) {
        if (layoutResourceId != 0) {
            setContentView(layoutResourceId);
        }
    }

    /**
     * Fills the screen once init has run; nothing by default.
     */
    protected void render(Bundle savedInstanceState) {
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().resume(this);
    }

    @Override
    protected void onPause() {
        AppManager.getInstance().pause(this);
        super.onPause();
    }
}
