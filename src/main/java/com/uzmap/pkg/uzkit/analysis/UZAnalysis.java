package com.uzmap.pkg.uzkit.analysis;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzkit.UZOpenApi;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.UZHttpClient;

/**
 * The app's analytics: events go to the update server (the widget config's preference
 * "updateHost"), with the app's id and this install's id. Nothing is sent when no server is set.
 */
public final class UZAnalysis {

    private static final UZAnalysis sInstance = new UZAnalysis();

    public static UZAnalysis get() {
        return sInstance;
    }

    public void sendEventInfo(String name) {
        String host = UZOpenApi.updateHost();
        if (StringUtils.isEmpty(host)) {
            return;
        }
        FrameConfig config = AppRuntime.getInstance().getStartupConfig();
        RequestParam param = new RequestParam();
        param.setUrl(host + "/event");
        param.setMethod(RequestParam.METHOD_POST);
        param.setRqValue("appId", config.appId);
        param.setRqValue("uuid", UZOpenApi.getUUID());
        param.setRqValue("name", name);
        UZHttpClient.get().execute(param, (RequestListener) null);
    }
}
