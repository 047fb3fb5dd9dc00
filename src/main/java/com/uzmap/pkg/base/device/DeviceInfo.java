package com.uzmap.pkg.base.device;

import android.os.Build;

/**
 * The platform level this runs on.
 */
public final class DeviceInfo {

    public static final int sdkInt = Build.VERSION.SDK_INT;
}
