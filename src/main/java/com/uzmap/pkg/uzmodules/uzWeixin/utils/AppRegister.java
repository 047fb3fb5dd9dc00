/*
 * Broadcast receiver that, for any received intent, creates a WeChat SDK API and registers it with
 * the app id returned by Util.getAppId.
 */
package com.uzmap.pkg.uzmodules.uzWeixin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The API is created without an app id; the id is supplied afterwards through registerApp.
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);

        String wxId = Util.getAppId(context);

        wxapi.registerApp(wxId);
    }
}
