/*
 * Robolectric tests for the app's WeChat entry activities. Each test builds the message the SDK's
 * channel would send, starts WXEntryActivity or WXPayEntryActivity with it, and checks what the
 * activity passes on. That is either a broadcast within the app's package or a callback script on
 * a page started through AppHarness. The pay and mini-program contexts are static module fields,
 * so reset clears them after every test to keep the tests independent.
 */
package com.android.yipin.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;
import com.uzmap.pkg.uzmodules.uzWeixin.UzWeixin;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 24: WeChat's callbacks into the app, sent as the WeChat client sends them (the SDK's own
 * request/response classes and channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WeChatEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        UzWeixin.PAY_TYPE = 0;
        UzWeixin.mPayModuleContext = null;
        UzWx.miniToApp = null;
    }

    /** The Intent WeChat sends to one of the app's wxapi activities with this message. */
    private Intent fromWeChat(Class<?> target, Bundle message) {
        // The SDK's token key and message value are added to the bundle, as a real sender adds
        // them.
        message.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = target.getName();
        args.content = "weixin://sendresp";
        args.bundle = message;
        // send starts the target activity; Robolectric records the start instead of launching, so
        // the recorded Intent is returned for the test to build the activity from.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent respond(Class<?> target, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its own fields, such as errCode and type, into the bundle through
        // the SDK's own serialisation.
        resp.toBundle(bundle);
        return fromWeChat(target, bundle);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The search runs from the newest, so the latest broadcast of that action wins when a test
        // sends several.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        // Failing here instead of returning null makes a missing broadcast name its action in the
        // failure message.
        throw new AssertionError("no broadcast " + action);
    }

    /** The page's last answer is for this callback id and holds these names and values. */
    private void assertAnswer(FrameWebView page, int cbId, String... parts) {
        List<String> scripts = AppHarness.scripts(page);
        // Only the last script is checked; it must start with the bridge's callback call for cbId,
        // so cbId 4 gives a prefix ending in $cb.on('4',.
        String last = scripts.get(scripts.size() - 1);
        assertTrue(last, last.startsWith(BridgeScript.bridgeName + "$cb.on('" + cbId + "',"));
        for (String part : parts) {
            assertTrue(last, last.contains(part));
        }
    }

    @Test
    public void authAndMiniProgramResultsAreBroadcast() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c0de";
        // setup runs the activity from create through resume, so it has already handled the
        // response and should be finishing when get returns.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                respond(WXEntryActivity.class, auth)).setup().get();
        Intent share = lastBroadcast(app.getPackageName() + ".weixinshare");
        // The default of -9 differs from the expected 0, so a missing extra fails instead of
        // passing.
        assertEquals(0, share.getIntExtra("errCode", -9));
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, share.getIntExtra("type", 0));
        assertEquals("c0de", share.getStringExtra("code"));
        // The broadcast must be limited to the app's own package.
        assertEquals(app.getPackageName(), share.getPackage());
        assertTrue(activity.isFinishing());

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "from-mini";
        // A second activity gets the mini-program response and must report extMsg through the same
        // broadcast action.
        Robolectric.buildActivity(WXEntryActivity.class, respond(WXEntryActivity.class, mini)).setup();
        assertEquals("from-mini", lastBroadcast(app.getPackageName() + ".weixinshare").getStringExtra("extMsg"));
    }

    @Test
    public void messageFromWeChatOpensTheAppWithItsParams() {
        ActivityController<EntranceActivity> launcher = AppHarness.start();
        FrameWebView page = AppHarness.page(launcher.get(), "root");
        // The activity must answer this pending miniToApp context, which carries callback id 4.
        UzWx.miniToApp = new UZModuleContext("{\"cbId\":4}", page);

        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "page=news";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, bundle)).setup().get();
        assertTrue(activity.isFinishing());
        assertAnswer(page, 4, "app_params", "page=news");

        // Besides answering the page, the activity starts EntranceActivity; newIntent hands that
        // Intent to the running launcher, which must store the params as the page manager's extra
        // JSON.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), open.getComponent().getClassName());
        launcher.newIntent(open);
        assertEquals("{\"app_params\":\"page=news\"}", launcher.get().getPageManager().getExtraJson());
    }

    @Test
    public void payResultIsBroadcastOrAnswersThePayCall() {
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_COMM;
        // With no pay context set, the result goes out as a broadcast that carries the response's
        // errCode.
        Robolectric.buildActivity(WXPayEntryActivity.class, respond(WXPayEntryActivity.class, pay)).setup();
        Intent result = lastBroadcast(app.getPackageName() + ".weixinpay");
        assertEquals(-1, result.getIntExtra("errCode", 0));
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, result.getIntExtra("type", 0));

        ActivityController<EntranceActivity> launcher = AppHarness.start();
        FrameWebView page = AppHarness.page(launcher.get(), "root");
        // PAY_TYPE 1 together with a module context makes the next result answer that page's call,
        // which has callback id 7.
        UzWeixin.PAY_TYPE = 1;
        UzWeixin.mPayModuleContext = new UZModuleContext("{\"cbId\":7}", page);
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class, respond(WXPayEntryActivity.class, pay)).setup();
        assertAnswer(page, 7, "status", "false", "msg", "付款取消");
    }

    @Test
    public void registerReceiverRegistersTheConfiguredAppId() throws Exception {
        AppRuntime runtime = AppRuntime.createInstance(true);
        runtime.init(app);
        runtime.getKeyXmlConfig().load("<keys><item name=\"wxAppId\" value=\"wx5eed\"/></keys>".getBytes("UTF-8"));
        // The SDK treats WeChat as installed only when the package carries the signature it
        // checks, so the test reads that value from the SDK and gives the fake package the same
        // one.
        java.lang.reflect.Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] { new Signature((String) sign.get(null)) };
        shadowOf(app.getPackageManager()).installPackage(weChat);

        // The refresh action reaches the app's registration receiver, and idle lets it run before
        // the check.
        app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        AppHarness.idle();
        // The receiver must answer with a register broadcast whose content names the configured
        // id.
        assertEquals("weixin://registerapp?appid=wx5eed",
                lastBroadcast(ConstantsAPI.ACTION_HANDLE_APP_REGISTER).getStringExtra(ConstantsAPI.CONTENT));
    }
}
