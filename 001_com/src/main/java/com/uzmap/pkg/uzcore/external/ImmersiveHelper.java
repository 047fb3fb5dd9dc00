package com.uzmap.pkg.uzcore.external;

import android.app.Activity;
import android.view.View;

/**
 * Lays the activity's content under the status bar, or back below it.
 */
public final class ImmersiveHelper {

    private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public static void enable(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | FLAGS);
    }

    public static void disable(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~FLAGS);
    }
}
