package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.device.SensorController;
import com.uzmap.pkg.device.SmsSender;
import com.uzmap.pkg.device.StatusBarHelper;
import com.uzmap.pkg.permission2.PermissionCallback;
import com.uzmap.pkg.permission2.PermissionManager;
import com.uzmap.pkg.permission2.PermissionResult;
import com.uzmap.pkg.util.UriUtils;
import com.uzmap.pkg.uzcore.ActivityPageManager;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.external.DialogUtil;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.uzmodule.UZActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;

import org.json.JSONArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a page's calls: module methods by module and method name, built-in api actions by id.
 * Each web view has one dispatcher, and one instance of each module it uses.
 */
public class Dispatcher {

    private final UZWebView webView;
    private final ApiModule apiModule;
    private final Map<String, UZModule> modules = new HashMap<String, UZModule>();
    private SmsSender smsSender;
    private SensorController sensors;

    public Dispatcher(UZWebView webView, ApiModule apiModule) {
        this.webView = webView;
        this.apiModule = apiModule;
    }

    public String getApiName(int id) {
        return ActionNames.getActionName(id);
    }

    private UZModule getModule(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            String className = AppRuntime.getInstance().getModuleManager().getModuleClass(name);
            if (className == null) {
                return null;
            }
            module = (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(webView);
            module.setModuleName(name);
            modules.put(name, module);
        }
        return module;
    }

    /**
     * Calls the module's jsmethod_method; null for an unknown module or method. A call with no
     * context gets one with no arguments.
     */
    public Object invoke(String moduleName, String methodName, UZModuleContext context) {
        try {
            UZModule module = getModule(moduleName);
            if (module == null) {
                return null;
            }
            Method method = module.getClass().getMethod("jsmethod_" + methodName, UZModuleContext.class);
            if (context == null) {
                context = new UZModuleContext(null, webView);
            }
            return method.invoke(module, context);
        } catch (NoSuchMethodException e) {
            Logger.log("no method " + moduleName + "." + methodName);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof SecurityException) {
                throw (SecurityException) e.getCause();
            }
            Logger.log(moduleName + "." + methodName + ": " + e.getCause());
        } catch (Exception e) {
            Logger.log(moduleName + "." + methodName + ": " + e);
        }
        return null;
    }

    /**
     * Runs the built-in action of that id; an id with no action in this program answers nothing.
     */
    public ApiResult invokeApi(final int id, String param) {
        switch (id) {
        case 31:
            final ModuleCallback alert = new ModuleCallback(param, webView, 0);
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showCustomAlert(alert);
                }
            });
            break;
        case 32:
            final ModuleCallback confirm = new ModuleCallback(param, webView, 1);
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showMultiButton(confirm);
                }
            });
            break;
        case 33:
            final ModuleCallback prompt = new ModuleCallback(param, webView, 2);
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showPrompt(prompt);
                }
            });
            break;
        case 44:
            sms(new UZModuleContext(param, webView));
            break;
        case 55:
        case 56:
            final ModuleCallback sensor = new ModuleCallback(param, webView);
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sensor(sensor, id == 55);
                }
            });
            break;
        case 59:
            openContacts(new UZModuleContext(param, webView));
            break;
        case 57:
        case 58:
        case 74:
        case 88:
            final UZModuleContext window = new UZModuleContext(param, webView);
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setWindowStyle(id, window);
                }
            });
            break;
        default:
            break;
        }
        return null;
    }

    private Activity activity() {
        return (Activity) webView.getContext();
    }

    /**
     * The page's failure answer: {status: false} with {msg}.
     */
    private static void fail(UZModuleContext context, String msg) {
        JsonParams err = new JsonParams();
        err.putValue("msg", msg);
        context.error(new JsonParams().put("status", false).toJSONObject(), err.toJSONObject(), true);
    }

    /**
     * Runs the action on the UI thread once the permission is granted; a denial answers the page
     * with a failure.
     */
    private void withPermission(final UZModuleContext context, final int requestCode,
            final String permission, final Runnable action) {
        apiModule.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionManager.requestPermissions(requestCode, new String[] { permission },
                        new PermissionCallback(activity()) {
                            @Override
                            public void onResult(int code, PermissionResult result) {
                                if (result.getDeniedPermissions().isEmpty()) {
                                    action.run();
                                } else {
                                    fail(context, "permission denied");
                                }
                            }
                        });
            }
        });
    }

    /**
     * sms: sends text to each of numbers; every sent and delivered result goes to the callback.
     */
    private void sms(final UZModuleContext context) {
        withPermission(context, 44, Manifest.permission.SEND_SMS, new Runnable() {
            @Override
            public void run() {
                JSONArray list = context.optJSONArray("numbers");
                String[] numbers = new String[list != null ? list.length() : 0];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = list.optString(i);
                }
                if (smsSender == null) {
                    smsSender = new SmsSender(activity());
                }
                JsonParams failed = smsSender.sendSms(numbers, context.optString("text"),
                        new SmsSender.SmsCallback() {
                            @Override
                            public void onResult(JsonParams result) {
                                context.success(result.toJSONObject(), false);
                            }
                        });
                if (failed != null) {
                    fail(context, failed.toJSONObject().optString("msg"));
                }
            }
        });
    }

    private static final String[] SENSOR_TYPES = { "accelerometer", "gyroscope", "magnetic_field",
            "proximity", "orientation", "pressure", "step_counter" };

    /**
     * startSensor / stopSensor of type (SENSOR_TYPES' names, SensorController's codes by
     * position); each reading goes to the start call's callback until stopped.
     */
    private void sensor(ModuleCallback context, boolean start) {
        int type = java.util.Arrays.asList(SENSOR_TYPES).indexOf(context.optString("type", "accelerometer"));
        if (sensors == null) {
            sensors = new SensorController();
        }
        if (!start) {
            sensors.stopSensor(type);
        } else if (!sensors.startSensor(type, context.optInt("sensitivity", -1), context)) {
            fail(context, "sensor not available");
        }
    }

    /**
     * openContacts: the user picks a phone number; the page gets {status, name, phone}.
     */
    private void openContacts(final UZModuleContext context) {
        withPermission(context, 59, Manifest.permission.READ_CONTACTS, new Runnable() {
            @Override
            public void run() {
                Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                boolean started = ActivityPageManager.obtain(activity()).startActivityForResult(new UZActivityResult() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        JsonParams info = UriUtils.getContactInfo(
                                resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
                        context.success(info.toJSONObject(), true);
                    }
                }, pick, 59, false);
                if (!started) {
                    fail(context, "busy");
                }
            }
        });
    }

    /**
     * setStatusBarStyle {style: "dark" | "light", color}, setFullScreen {fullScreen},
     * setKeepScreenOn {keepOn}, setScreenSecure {secure}.
     */
    private void setWindowStyle(int id, UZModuleContext context) {
        ActivityPageManager manager = ActivityPageManager.obtain(activity());
        switch (id) {
        case 57:
            int color = context.isNull("color") ? -1 : UZCoreUtil.parseColor(context.optString("color"));
            StatusBarHelper.setStatusBarColors(activity(), color, -1, "dark".equals(context.optString("style")));
            break;
        case 58:
            manager.requestFullScreen(context.optBoolean("fullScreen"), false);
            break;
        case 74:
            manager.setKeepScreenOn(context.optBoolean("keepOn", true));
            break;
        case 88:
            manager.requestScreenSecure(context.optBoolean("secure"));
            break;
        }
    }

    public void notifyStateChanged(boolean starting, String appId) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UZModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void clean() {
        if (smsSender != null) {
            smsSender.release();
        }
        if (sensors != null) {
            sensors.stopAll();
        }
        for (UZModule module : modules.values()) {
            module.clean();
        }
        modules.clear();
    }
}
