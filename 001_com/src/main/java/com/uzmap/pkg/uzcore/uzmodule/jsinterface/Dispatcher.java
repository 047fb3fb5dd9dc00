package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.uzcore.ActivityPageManager;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.DrawerPageView;
import com.uzmap.pkg.uzcore.FrameRefreshView;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.external.DialogUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.AnimatedAction;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.uzmodule.contexts.FrameParams;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModulePageEvent;
import com.uzmap.pkg.uzcore.uzmodule.contexts.RefreshInfo;
import com.uzmap.pkg.uzcore.uzmodule.contexts.WidgetContext;

import org.json.JSONObject;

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
        case 4: case 5: case 7: case 12: case 14: case 15: case 19: case 20: case 25: case 26:
        case 27: case 28: case 29: case 77:
            final int pageAction = id;
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runPageAction(pageAction, param);
                }
            });
            break;
        default:
            break;
        }
        return null;
    }

    /**
     * The page layer's actions: widgets, windows, frames with their refresh header and
     * animation, page events and scripts. A call with no name means the calling page's own
     * window or frame.
     */
    private void runPageAction(int id, String param) {
        FrameWebView page = (FrameWebView) webView;
        DrawerPageView window = page.getHost();
        ActivityPageManager manager = ActivityPageManager.obtain((Activity) page.getContext());
        UZModuleContext args = new UZModuleContext(param, webView);
        FrameRefreshView frame = page.getParent() instanceof FrameRefreshView ? (FrameRefreshView) page.getParent() : null;
        switch (id) {
        case 4:
        case 5:
            manager.dispatchWidget(new WidgetContext(param, webView, id == 4), false);
            break;
        case 7:
            manager.openWindow(new DrawerPageSpec(param, webView));
            break;
        case 12:
            manager.closeWindow(args.optString("name", window.getName()), args.optJSONObject("animation"));
            break;
        case 14:
            manager.execScript(page, args.optString("name", null), args.optString("frameName", null), args.optString("script"));
            break;
        case 15:
            window.openFrame(new FrameParams(param, webView));
            break;
        case 19:
            window.closeFrame(args.optString("name", page.getName()));
            break;
        case 20:
            window.animateFrame(new AnimatedAction(param, webView));
            break;
        case 25:
            if (frame != null) {
                frame.applyRefreshInfo(new RefreshInfo(param, webView), false);
            }
            break;
        case 26:
            if (frame != null) {
                frame.endRefresh();
            }
            break;
        case 29:
            if (frame != null) {
                frame.startAutoRefresh();
            }
            break;
        case 27:
            window.onPageEvent(new ModulePageEvent(param, webView));
            break;
        case 28:
            window.removeEventListener(args.optString("name", null), webView);
            break;
        case 77:
            Html5Event event = new Html5Event(page, args.optString("name", null));
            event.data = new JSONObject();
            try {
                event.data.put("value", args.opt("extra"));
            } catch (Exception e) {
                // a value JSON cannot hold: sent without it
            }
            manager.dispatchHtml5Event(page, event);
            break;
        default:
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
        for (UZModule module : modules.values()) {
            module.clean();
        }
        modules.clear();
    }
}
