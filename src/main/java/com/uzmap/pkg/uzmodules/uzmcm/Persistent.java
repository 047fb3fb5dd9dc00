/*
 * Bridges JavaScript calls to backend requests: each operation reads its arguments from a
 * UZModuleContext, wraps that context in a callback, and hands the work to a ClassManager for data
 * and file operations or to a shared User for account operations. Successful responses go back
 * through context.success, and every onError goes through errorBack, which turns the error text
 * into a JSON object. A single process-wide instance, made by get, holds one AsyncClient that all
 * ClassManagers and the User share, so config changes the client used by every later request.
 * ClassManagers are kept per JS module id and queries per query id; both are created on first
 * lookup and stay until removed.
 */
package com.uzmap.pkg.uzmodules.uzmcm;

import android.content.Context;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ListCallback;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ObjectCallback;
import com.uzmap.pkg.uzmodules.uzmcm.callback.ProgressCallback;
import com.uzmap.pkg.uzmodules.uzmcm.module.ClassManager;
import com.uzmap.pkg.uzmodules.uzmcm.module.User;
import com.uzmap.pkg.uzmodules.uzmcm.operation.Query;
import com.uzmap.pkg.uzmodules.uzmcm.storage.Storage;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class Persistent {
    
    /**
     * Process-wide singleton set by the first call to get; later calls reuse it whatever context
     * or appId they pass.
     */
    private static Persistent instance;
    
    /**
     * One client shared by every ClassManager built in classManagerInstance and by mSharedUser
     * through setClient, so a single config call reconfigures all of them.
     */
    protected AsyncClient mHttpClient;
    
    /**
     * Maps a JS module id to its ClassManager; entries are created lazily by classManagerInstance
     * and dropped by onJsModuleDestroy or removeClassManager.
     */
    protected Hashtable<Integer, ClassManager> mClassManager;
    
    /**
     * Maps a query id to a Query built up by the JS side; count and findAll look queries up here
     * by the "qid" argument.
     */
    private Hashtable<Integer, Query> mQueryInstance;
    
    /**
     * Created on the first user operation and then reused; userUpdatePassword replaces it with a
     * fresh User on each call.
     */
    private User mSharedUser;
    
    /**
     * Storage is loaded before anything else, so the access token that userLogout and
     * userUpdatePassword read through Storage.get() is available once the singleton exists.
     */
    private Persistent(Context context, String appId){
        Storage.load(context);
        mHttpClient = new AsyncClient(appId);
        mClassManager = new Hashtable<Integer, ClassManager>();
        mQueryInstance = new Hashtable<Integer, Query>();
    }
    
    /**
     * Shared by downloadFile's two paths: it adapts progress events to the JS context and starts
     * the transfer on the module's ClassManager.
     */
    private void download(int moduleId, String objectId, String remoteUrl, String savePath,
            String tempCacheDir, final boolean report, final UZModuleContext context) {

        ProgressCallback callback = new ProgressCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }

            @Override
            public void onProgressChanged(int progress, JSONObject response) {
                // Progress 0 is reported to JS only when report is true, and with false as the
                // second success argument; any other progress value is always passed on with true.
                // For example, with report false a 0 event is dropped and a later non-zero event
                // still reaches JS.
                if(progress == 0){
                    if(!report){
                        return;
                    }else{
                        context.success(response, false);
                    }
                }else{
                    context.success(response, true);
                }
            }
            
        };

        ClassManager cm = classManagerInstance(moduleId);
        cm.download(objectId, remoteUrl, savePath, tempCacheDir, report, callback);

    }
    
    /**
     * Builds the JSON sent to context.error from the raw error text. If the text is JSON with an
     * "error" object, that object is sent as it is; otherwise a fallback {"status":0,"msg":errMsg}
     * is made. For example "timeout" is not JSON, so JS receives {"status":0,"msg":"timeout"}.
     */
    private void errorBack(UZModuleContext context, String errMsg) {
        JSONObject errorObj = null;
        try{
            // Parse failures are swallowed on purpose: plain-text messages fall through to the
            // fallback object below.
            JSONObject errMsgObj = new JSONObject(errMsg);
            errorObj = errMsgObj.optJSONObject("error");
        }catch(Exception e){
        }
        
        // Also reached when the text parses but has no "error" object, so a JSON body without that
        // key is wrapped whole as msg.
        if(errorObj == null){
            try {
                errorObj = new JSONObject();
                errorObj.put("status", 0);
                errorObj.put("msg", errMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        context.error(null, errorObj, true);        
    }
    
    /**
     * Lazy singleton: only the first call's context and appId build the instance and its
     * AsyncClient; use config to change the app settings afterwards.
     */
    public static final Persistent get(Context context, String appId){
        if(instance == null){
            instance = new Persistent(context, appId);
        }
        return instance;
    }

    public void captcha(final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String captchaId = context.optString("captchaId");
        // The same lazy-create-then-setClient pattern is repeated in every user operation, so the
        // User always holds the current shared client.
        if(mSharedUser == null){
            mSharedUser = new User();
        }
        mSharedUser.setClient(mHttpClient);
        mSharedUser.captcha(captchaId, callback);
    }

    /**
     * Returns the module's ClassManager, creating and registering one bound to the shared client
     * on first use, so this never returns null.
     */
    protected final ClassManager classManagerInstance(int jsModuleId) {
        ClassManager cm = mClassManager.get(jsModuleId);
        if(cm == null){
            cm = new ClassManager(mHttpClient);
            mClassManager.put(jsModuleId, cm);
        }
        return cm;
    }

    /**
     * Reconfigures the shared client in place, so it affects ClassManagers and the User created
     * before the call as well.
     */
    protected final void config(String appId, String appKey, String server) {
        mHttpClient.config(appId, appKey, server);
    }

    public void count(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        int qid = context.optInt("qid");
        Query query = null;
        // A qid of 0 means no query: ClassManager.count then receives null instead of a Query.
        if(qid != 0){
            query = instanceQuery(qid);
        }
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.count(className, query, callback);
    }

    /**
     * Registers a new Query under its own id and returns that id, which JS passes back later as
     * "qid".
     */
    protected final int createQuery() {
        Query query = instanceQuery(null);
        return query.getId();
    }

    protected final void deleteAll(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String ids = context.optString("value");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.deleteAll(className, ids, callback);
    }

    protected final void deleteById(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.deleteById(className, objectId, callback);
    }

    /**
     * A null list is ignored; ids that are not registered are skipped without error.
     */
    protected final void destroyQuerys(List<Integer> qids) {
        if(qids != null){
            for(Integer qid : qids){
                mQueryInstance.remove(qid);
            }
        }
    }

    /**
     * With a non-empty objectId the file URL is first fetched from the "file" class record;
     * otherwise objectUrl is downloaded directly. Both paths end in download with the same
     * arguments apart from the URL.
     */
    public void downloadFile(final int jsModuleId, final String objectId, final String objectUrl,
            final String savePath, final String tempCacheDir, final boolean report,
            final UZModuleContext context) {
        if(!TextUtils.isEmpty(objectId)){
            ObjectCallback callback = new ObjectCallback() {
                
                @Override
                public void onError(String errMsg) {
                    errorBack(context, errMsg);
                }
                
                @Override
                public void onSuccess(String response) {
                    // A missing "url" key or a response that is not JSON leaves url null.
                    String url = null;
                    try{
                    JSONObject file = new JSONObject(response);
                        url = file.optString("url", null);
                    }catch(Exception e){
                    }
                    if(url != null){
                        download(jsModuleId, objectId, url, savePath, tempCacheDir, report, context);
                    }else{
                        context.success(response, true, true);
                    }
                }
            };
            ClassManager cm = classManagerInstance(jsModuleId);
            cm.findById("file", objectId, callback);
        }else{
            download(jsModuleId, objectId, objectUrl, savePath, tempCacheDir, report, context);
        }
    }

    public void exist(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.exist(className, objectId, callback);
    }

    protected final void findAll(int jsModuleId, final UZModuleContext context) {
        ListCallback callback = new ListCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        int qid = context.optInt("qid");
        // Unlike count, a qid of 0 is still passed to instanceQuery, so key 0 gets a Query that
        // later findAll calls with qid 0 reuse.
        Query query = instanceQuery(qid);
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.findAll(className, query, callback);
    }

    protected final void findById(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.findById(className, objectId, callback);
    }

    /**
     * "value" is {column: step}: each step is added to the object's column.
     */
    protected final void increment(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        String data = context.optString("value");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.increment(className, objectId, data, callback);
    }

    protected final void insert(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String data = context.optString("value");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.insert(className, data, callback);
    }

    protected final void insertAll(int jsModuleId, final UZModuleContext context) {
        ListCallback callback = new ListCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
                
            }
            
        };
        String className = context.optString("class");
        String dataArr = context.optString("value");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.insertAll(className, dataArr, callback);
    }

    /**
     * With null, a new Query is stored under its own id. With a qid, the stored Query is returned,
     * or a new one is stored under that qid; for example instanceQuery(7) with no entry 7 stores
     * the new Query under key 7 rather than under the Query's own id.
     */
    public Query instanceQuery(Integer qid) {
        if(qid == null){
            Query query = new Query();
            mQueryInstance.put(query.getId(), query);
            return query;
        }else{
            Query query = mQueryInstance.get(qid);
            if(query == null){
                query = new Query();
                mQueryInstance.put(qid, query);
            }
            return query;
        }
    }

    /**
     * Lets the module's ClassManager release its resources, then drops it from the map so a later
     * request under this id starts with a new one.
     */
    protected final void onJsModuleDestroy(int jsModuleId) {
        ClassManager cm = classManagerInstance(jsModuleId);
        if(cm != null){
            cm.destroy();
        }
        removeClassManager(jsModuleId);
    }

    public void relationCount(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        String column = context.optString("column");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.relationCount(className, objectId, column, callback);
    }

    public void relationDeleteAll(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        String column = context.optString("column");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.relationDeleteAll(className, objectId, column, callback);
    }

    public void relationFindAll(int jsModuleId, final UZModuleContext context) {
        ListCallback callback = new ListCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        String column = context.optString("column");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.relationFindAll(className, objectId, column, callback);
    }

    public void relationInsert(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
                
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        String column = context.optString("column");
        String data = context.optString("value");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.relationInsert(className, objectId, column, data, callback);
    }

    public void relationInsertAll(int jsModuleId, final UZModuleContext context) {
        ListCallback callback = new ListCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);               
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        String column = context.optString("column");
        String dataArr = context.optString("value");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.relationInsertAll(className, column, objectId, dataArr, callback);
    }

    /**
     * Removes the mapping only; it does not call destroy on the ClassManager.
     */
    protected final void removeClassManager(int jsModuleId) {
        mClassManager.remove(jsModuleId);
    }

    public void requestSmsCode(final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String phoneNumber = context.optString("phoneNumber");
        String captcha = context.optString("captcha");
        String captchaId = context.optString("captchaId");
        if(mSharedUser == null){
            mSharedUser = new User();
        }
        mSharedUser.setClient(mHttpClient);
        mSharedUser.requestSmsCode(phoneNumber, captcha, captchaId, callback);
    }

    protected final void updateAll(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String dataArr = context.optString("value");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.updateAll(className, dataArr, callback);
    }

    protected final void updateById(int jsModuleId, final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String className = context.optString("class");
        String objectId = context.optString("id");
        String data = context.optString("value");
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.updateById(className, objectId, data, callback);
    }

    public void updatePasswordByPhoneNumber(final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String phoneNumber = context.optString("phoneNumber");
        String smsCode = context.optString("smsCode");
        String username = context.optString("username");
        String newPassword = context.optString("password");
        if(mSharedUser == null){
            mSharedUser = new User();
        }
        mSharedUser.setClient(mHttpClient);
        mSharedUser.updatePasswordByPhoneNumber(phoneNumber, smsCode, username, newPassword, callback);
    }

    /**
     * Forwards the upload to the module's ClassManager; the callback below reshapes progress
     * events before they reach JS.
     */
    public void uploadFile(int jsModuleId, String objectId, String name, String url, JSONObject data, final boolean report,
            final UZModuleContext context) {
        ProgressCallback callback = new ProgressCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }

            @Override
            public void onProgressChanged(int progress, JSONObject response) {
                // Progress 0 follows the same rule as in download: it is sent only when report is
                // true.
                if(progress == 0){
                    if(!report){
                        return;
                    }else{
                        context.success(response, false);
                    }
                }else{
                    // Without reporting, only the "body" object of the response is sent, so JS
                    // sees the server payload; with reporting, "msg" and "statusCode" are removed
                    // from the event first.
                    if(!report){
                        response = response.optJSONObject("body");
                    }else{
                        response.remove("msg");
                        response.remove("statusCode");
                    }
                    context.success(response, true);
                }
            }

            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);                
            }
            
        };
        ClassManager cm = classManagerInstance(jsModuleId);
        cm.upload(objectId, name, url, data, report, callback);
    }

    public void userLogin(final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String username = context.optString("username");
        String password = context.optString("password");
        if(mSharedUser == null){
            mSharedUser = new User();
        }
        mSharedUser.setClient(mHttpClient);
        mSharedUser.login(username, password, callback);
    }

    public void userLogout(final UZModuleContext context) {
        // With no stored access token there is no session to end, so JS gets an empty JSON object
        // as success and no request is made.
        if(TextUtils.isEmpty(Storage.get().getUserAccessToken())){
            context.success(new JSONObject(), true);
            return;
        }
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        if(mSharedUser == null){
            mSharedUser = new User();
        }
        mSharedUser.setClient(mHttpClient);
        mSharedUser.logout(callback);
    }

    public void userRegister(final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String username = context.optString("username");
        String password = context.optString("password");
        String email = context.optString("email");
        if(mSharedUser == null){
            mSharedUser = new User();
        }
        mSharedUser.setClient(mHttpClient);
        mSharedUser.register(username, password, email, callback);
    }

    public void userUpdatePassword(final UZModuleContext context) {
        // With no stored access token the request is not sent; JS receives a 401-shaped object
        // through success, not through error.
        if(TextUtils.isEmpty(Storage.get().getUserAccessToken())){
            JSONObject res = new JSONObject();
            try {
                res.put("name", "Error");
                res.put("status", 401);
                res.put("message", "not login");
                res.put("statusCode", 401);
            } catch (Exception e) {
                
            }
            context.success(res, true);
            return;
        }
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String newPassword = context.optString("password");
        if(mSharedUser == null){
            mSharedUser = new User();
        }
        // This replaces the User created just above, so the password update always runs on a fresh
        // User bound to the shared client.
        mSharedUser = new User();
        mSharedUser.setClient(mHttpClient);
        mSharedUser.updatePassword(newPassword, callback);
    }

    public void verifySmsCode(final UZModuleContext context) {
        ObjectCallback callback = new ObjectCallback() {

            @Override
            public void onError(String errMsg) {
                errorBack(context, errMsg);
            }
            
            @Override
            public void onSuccess(String response) {
                context.success(response, true, true);
            }
            
        };
        String phoneNumber = context.optString("phoneNumber");
        String smsCode = context.optString("smsCode");
        if(mSharedUser == null){
            mSharedUser = new User();
        }
        mSharedUser.setClient(mHttpClient);
        mSharedUser.verifySmsCode(phoneNumber, smsCode, callback);
    }


}
