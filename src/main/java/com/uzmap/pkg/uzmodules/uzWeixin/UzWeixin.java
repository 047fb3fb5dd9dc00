/*
 * Has no page methods; the module holds two static fields shared with WXPayEntryActivity, so one
 * payment's setting is seen by all pages and the last one set wins.
 */
package com.uzmap.pkg.uzmodules.uzWeixin;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The WeChat module: holds how a payment's result goes back (read by WXPayEntryActivity).
 */
public class UzWeixin extends UZModule {

    /** 0: the pay result is broadcast as "<package>.weixinpay"; else it answers mPayModuleContext. */
    public static int PAY_TYPE = 0;

    /** The page call that started the payment, answered when PAY_TYPE is not 0. */
    public static UZModuleContext mPayModuleContext;

    public UzWeixin(UZWebView webView) {
        super(webView);
    }
}
