package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The activity that runs the app's pages.
 */
public abstract class UZAppActivity extends Activity {

    public static boolean inLandscape() {
        Configuration config = AppRuntime.getInstance().getContext().getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
