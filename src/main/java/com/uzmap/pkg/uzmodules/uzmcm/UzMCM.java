/*
 * Exposes the data and file operations to JavaScript as jsmethod_ calls; each call first makes
 * sure the shared Persistent exists and then forwards its context with this instance's module id.
 * The id comes from a static counter, so each module instance gets its own ClassManager inside
 * Persistent, and onClean releases it. The download and upload calls also resolve paths against
 * the widget, and downloads pick an external cache directory for temporary data.
 */
package com.uzmap.pkg.uzmodules.uzmcm;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

import org.json.JSONObject;

public class UzMCM extends UZModule {
    
    /**
     * Counts constructed instances in this process; each constructor increments it and keeps the
     * new value as its id, so ids run 1, 2, 3 and are not reused.
     */
    private static int MODULE_COUNT = 0;

    /**
     * Set lazily by checkPersistent; every jsmethod_ calls that first, so the field is non-null
     * before any use.
     */
    protected Persistent mPersistent;
    
    protected int mJsModuleId;

    public UzMCM(UZWebView webView) {
        super(webView);
        MODULE_COUNT++;
        mJsModuleId = MODULE_COUNT;
    }
    
    /**
     * Returns the app's external cache directory with a trailing separator, or null when none is
     * available. On SDK 7 and lower the path is built by hand under external storage and created
     * only if the media is mounted; newer versions use Context.getExternalCacheDir.
     */
    private String externalCacheDir(){
        File dir = null;
        if(Build.VERSION.SDK_INT <= 7){
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                String cacheDir = "Android/data/" +  context().getPackageName() + "/cache";
                try{
                    dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            dir = context().getExternalCacheDir();
        }
        if(dir != null){
            return dir.toString() + File.separator;
        }
        return null;
    }

    /**
     * Persistent is a singleton, so every module instance ends up sharing the same object and its
     * client.
     */
    protected void checkPersistent(){
        if(mPersistent == null){
            mPersistent = Persistent.get(context(), getWidgetInfo().id);
        }
    }

    @UzJavascriptMethod
    public void jsmethod_config(UZModuleContext jsContext) {
        checkPersistent();
        String appId = jsContext.optString("appId", null);
        String appKey = jsContext.optString("appKey");
        String server = jsContext.optString("host");
        
        // An empty or absent appId falls back to the widget id, the same id used when Persistent
        // was first created.
        if(TextUtils.isEmpty(appId)){
            appId = getWidgetInfo().id;
        }
        
        if(server != null && server.endsWith("/")){
            server = server.substring(0, server.length() -1);
        }
        
        mPersistent.config(appId, appKey, server);
    }

    @UzJavascriptMethod
    public void jsmethod_count(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.count(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_deleteAll(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.deleteAll(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_deleteById(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.deleteById(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_downloadFile(UZModuleContext jsContext) {
        checkPersistent();
        String objectId = jsContext.optString("id", null);
        String url = jsContext.optString("url");
        
        String savePath = jsContext.optString("savePath", null);
        // Only a non-empty savePath is resolved to a real path; otherwise it is passed on as null
        // or empty.
        if(!TextUtils.isEmpty(savePath)){
            savePath = UZUtility.makeRealPath(savePath, getWidgetInfo());
        }
        // Recomputed on each call and may be null when no external cache directory exists.
        String tempCacheDir = externalCacheDir();
        
        boolean report = jsContext.optBoolean("report");
        
        mPersistent.downloadFile(mJsModuleId, objectId, url, savePath, tempCacheDir, report, jsContext);
        
    }
    
    @UzJavascriptMethod
    public void jsmethod_exist(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.exist(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_findAll(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.findAll(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_findById(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.findById(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_increment(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.increment(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_insert(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.insert(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_insertAll(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.insertAll(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_updateAll(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.updateAll(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_updateById(UZModuleContext jsContext) {
        checkPersistent();
        mPersistent.updateById(mJsModuleId, jsContext);
    }
    
    @UzJavascriptMethod
    public void jsmethod_uploadFile(UZModuleContext jsContext) {
        checkPersistent();
        String objectId = jsContext.optString("id", null);
        JSONObject data = jsContext.optJSONObject("data");
        boolean report = jsContext.optBoolean("report");

        // Defaults used when "data" or "data.file" is missing; the empty url is still passed
        // through makeRealPath below.
        String name = "";
        String url = "";
        JSONObject values = null;
        if(data != null){
            JSONObject file = data.optJSONObject("file");
            if(file != null){
                name = file.optString("name");
                url = file.optString("url");
            }
            values = data.optJSONObject("values");
        }
        
        url = UZUtility.makeRealPath(url, getWidgetInfo());
        
        mPersistent.uploadFile(mJsModuleId, objectId, name, url, values, report, jsContext);
        
    }

    /**
     * Releases this module's ClassManager in the shared Persistent; if Persistent was never
     * created there is nothing to release.
     */
    @Override
    protected void onClean() {
        if(mPersistent != null){
            mPersistent.onJsModuleDestroy(mJsModuleId);
        }
    }

}
