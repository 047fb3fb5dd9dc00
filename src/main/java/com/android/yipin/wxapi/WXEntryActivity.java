/*
 * Receives callbacks from the WeChat Open SDK. On creation and on each new intent, the API object
 * parses the delivered intent and calls back onReq or onResp. A request carrying a message from a
 * mini program has its extInfo wrapped as {"app_params": ...}. That object goes to UzWx.miniToApp
 * when it is set, and is also forwarded to EntranceActivity. A response is rebroadcast inside this
 * app's own package under the action "<package>.weixinshare". Both paths end in finish, so the
 * activity shows no screen of its own.
 */
package com.android.yipin.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWeixin.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
    private static final String TAG = "WXEntryActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The third argument, false, turns off the SDK's signature check for this API instance.
        api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()),false);
        api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent just handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq req) {
       try{
           if(req instanceof ShowMessageFromWX.Req){
               ShowMessageFromWX.Req wxMsg = (ShowMessageFromWX.Req) req;
               if (null!=wxMsg) {
                   // The cast assumes the media object is a WXAppExtendObject. Any other type
                   // throws, and the catch below skips both the callback and the launch.
                   String para = ((WXAppExtendObject) wxMsg.message.mediaObject).extInfo;
                   JSONObject jsonObj=new JSONObject();
                   jsonObj.put("app_params",para);
                   if(UzWx.miniToApp!=null) {
                       UzWx.miniToApp.success(jsonObj, false);
                   }
                   startMyActivity(jsonObj);
               }
           }
       }catch (Exception ex) {

       }
       // Runs after the try/catch, so the activity closes whether or not the request was handled.
       finish();
	}

    private void startMyActivity( JSONObject para) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(this, EntranceActivity.class);
        intent.setComponent(cn);
        // With SINGLE_TOP, an EntranceActivity already on top receives the extras through
        // onNewIntent instead of being created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("wx_arguments",para.toString());
        startActivity(intent);
    }

	@Override
	public void onResp(BaseResp resp) {
        Intent i = new Intent();
        i.putExtra("errCode",resp.errCode);
        i.putExtra("type",resp.getType());
        i.putExtra("msg",resp.errStr);
        // The response type decides the cast. Auth responses add the authorization code, and
        // mini-program launches add extMsg.
        if(resp.getType()== ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
            i.putExtra("code",sendAuthResp.code);
        }else if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            i.putExtra("extMsg",launchMiniProgramResp.extMsg);
        }
        i.setAction(this.getPackageName()+".weixinshare");
        // Setting the package limits delivery of the broadcast to receivers in this app.
        i.setPackage(this.getPackageName());
        this.sendBroadcast(i);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");

			break;
		}
		this.finish();
	}

}
