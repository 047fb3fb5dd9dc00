package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

import android.content.Intent;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.external.DialogUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;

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
    public ApiResult invokeApi(int id, String param) {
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
        default:
            break;
        }
        return null;
    }

    public void notifyStateChanged(boolean starting, String appId) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UZModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void clean() {
        for (UZModule module : modules.values()) {
            module.clean();
        }
        modules.clear();
    }
}
