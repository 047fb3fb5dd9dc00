/*
 * Receives payment results from the WeChat Open SDK. It uses a transparent window so that nothing
 * visible appears while a result is handled. The static UzWeixin.PAY_TYPE chooses the route. When
 * it is 0, the result is broadcast inside the app under "<package>.weixinpay". Otherwise it is
 * reported through UzWeixin.mPayModuleContext by configCallBack, which relies on that context
 * having been set before the result arrives. onReq and the lifecycle methods only print traces.
 */
package com.android.yipin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWeixin.UzWeixin;
import com.uzmap.pkg.uzmodules.uzWeixin.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;

	
	public WXPayEntryActivity(){
		System.out.println("WXPayEntryActivity");
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate");
        // The transparent window and the cleared decor background keep the activity invisible
        // while it is running.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);

    	api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()));
        api.handleIntent(getIntent(), this);

    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        System.out.println("onNewIntent");
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop");
	}
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		 System.out.println("onDestroy");
	}
	

	@Override
	public void onReq(BaseReq req) {
		 System.out.println("onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);


		// Route 0 uses the same extras as the share entry activity, but with a pay-specific action
		// so that receivers can tell the two apart.
		if(UzWeixin.PAY_TYPE == 0){
			Intent i = new Intent();
			i.putExtra("errCode",resp.errCode);
			i.putExtra("type",resp.getType());
			i.putExtra("msg",resp.errStr);
			if(resp.getType()== ConstantsAPI.COMMAND_SENDAUTH) {
				SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
				i.putExtra("code",sendAuthResp.code);
			}
			i.setAction(this.getPackageName()+".weixinpay");
			i.setPackage(this.getPackageName());
			this.sendBroadcast(i);
		}else{
			String msg = resp.errStr;
			// Other codes keep errStr as the message.
			if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
				msg = "付款失败";
			}else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				msg = "付款取消";
			}
			// Only ERR_OK reports success. For example, a cancelled payment reaches the error
			// callback with status false and the fixed cancel text.
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){
				configCallBack(true,msg,UzWeixin.mPayModuleContext);
			}else{
				configCallBack(false,msg,UzWeixin.mPayModuleContext);
			}
		}
		// Runs on both routes, so the activity closes as soon as the result has been delivered.
		finish();
	}


	/**
	 * Builds {"status": islogin}. On success it adds "result" as msg. On failure it passes the
	 * same object together with a separate error object {"msg": msg}. A JSONException is only
	 * printed, and in that case no callback is sent.
	 */
	private void configCallBack(boolean islogin,String msg,UZModuleContext moduleContext){

		JSONObject resultJson = new JSONObject();
		JSONObject error = new JSONObject();

		try {
			resultJson.put("status", islogin);
			if (islogin) {
				resultJson.put("result",msg);
				moduleContext.success(resultJson, false);
			} else {

				error.put("msg", msg);
				moduleContext.error(resultJson,error,false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
