/*
 * Routes a web view's calls to code. invoke finds or builds the named module through the module
 * manager and reflection, caching one instance per name, then calls its jsmethod_ method.
 * invokeApi switches on a numeric action id and builds the matching context from the param string.
 * Anything that touches views or dialogs is posted through apiModule to the UI thread. Helpers
 * share the module cache, a lazily made SMS sender and sensor controller, and one static progress
 * dialog. clean releases them, and onActivityResult fans results out to every cached module.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import com.uzmap.pkg.uzcore.DrawerContainer;
import com.uzmap.pkg.uzcore.DrawerPageView;
import com.uzmap.pkg.uzcore.FrameRefreshView;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.cache.CacheManager;
import com.uzmap.pkg.uzcore.external.DialogUtil;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.NotificationPoster;
import com.uzmap.pkg.uzcore.external.PickerDialogs;
import com.uzmap.pkg.uzcore.ui.LoadingDialog;
import com.uzmap.pkg.uzcore.uzmodule.UZActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.AnimatedAction;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DialogContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.DrawerPageSpec;
import com.uzmap.pkg.uzcore.uzmodule.contexts.FrameParams;
import com.uzmap.pkg.uzcore.uzmodule.contexts.Html5Event;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModulePageEvent;
import com.uzmap.pkg.uzcore.uzmodule.contexts.NotificationContext;
import com.uzmap.pkg.uzcore.uzmodule.contexts.PageConfig;
import com.uzmap.pkg.uzcore.uzmodule.contexts.RefreshInfo;
import com.uzmap.pkg.uzcore.uzmodule.contexts.WidgetContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runs a page's calls: module methods by module and method name, built-in api actions by id.
 * Each web view has one dispatcher, and one instance of each module it uses.
 */
public class Dispatcher {

    /**
     * Handed to every context built here and to each module's constructor, so all answers go back
     * to this page.
     */
    private final UZWebView webView;
    private final ApiModule apiModule;
    /**
     * Keyed by the name the page uses; getModule fills it and clean empties it.
     */
    private final Map<String, UZModule> modules = new HashMap<String, UZModule>();
    /**
     * Made on first use and released in clean.
     */
    private SmsSender smsSender;
    private SensorController sensors;
    /** The app's one progress dialog, which any page's hideProgress closes. */
    private static LoadingDialog progress;

    public Dispatcher(UZWebView webView, ApiModule apiModule) {
        this.webView = webView;
        this.apiModule = apiModule;
    }

    /**
     * Resolves the id through ActionNames, whichever ids invokeApi handles.
     */
    public String getApiName(int id) {
        return ActionNames.getActionName(id);
    }

    private UZModule getModule(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            String className = AppRuntime.getInstance().getModuleManager().getModuleClass(name);
            // A name the module manager does not know returns null without being cached, so it is
            // looked up again on the next call.
            if (className == null) {
                return null;
            }
            // The module class needs a public constructor taking a UZWebView. Any reflection
            // failure is thrown on to invoke, which logs it.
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
            // Only a public method named jsmethod_ plus the call's method name that takes exactly
            // one UZModuleContext is found.
            Method method = module.getClass().getMethod("jsmethod_" + methodName, UZModuleContext.class);
            if (context == null) {
                context = new UZModuleContext(null, webView);
            }
            return method.invoke(module, context);
        } catch (NoSuchMethodException e) {
            Logger.log("no method " + moduleName + "." + methodName);
        } catch (InvocationTargetException e) {
            // A SecurityException raised inside the module is rethrown unwrapped to the caller.
            // Every other failure is logged and ends as null, the same result as a method that
            // returns nothing.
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
        // Most cases build their context here on the calling thread and post only the UI work. The
        // page actions build theirs inside runPageAction on the UI thread.
        switch (id) {
        case 31:
            // Styles 0, 1 and 2 choose the alert, confirm and prompt default buttons in
            // ModuleCallback.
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
            // sms and openContacts post their own UI work after the permission check, so they are
            // called directly.
            sms(new UZModuleContext(param, webView));
            break;
        case 55:
        case 56:
            // 55 starts and 56 stops a sensor. Both use the constructor that skips parseArguments.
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
            // 57 sets the status bar, 58 full screen, 74 keep screen on and 88 screen secure.
            final UZModuleContext window = new UZModuleContext(param, webView);
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setWindowStyle(id, window);
                }
            });
            break;
        case 4: case 5: case 7: case 12: case 14: case 15: case 19: case 20: case 25: case 26:
        case 27: case 28: case 29: case 77:
        case 21: case 23: case 24: case 94: case 95: case 96:
            // runPageAction casts the web view to FrameWebView, so these ids are only valid from
            // such a page.
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runPageAction(id, param);
                }
            });
            break;
        case 34:
            final DialogContext show = new DialogContext(param, webView);
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closing any earlier dialog first keeps one dialog at a time; replacing
                    // progress without it would lose the only reference to the old one.
                    hideProgress();
                    progress = new LoadingDialog(webView.getContext());
                    progress.show(show.title, show.text, show.modal, show.animation);
                }
            });
            break;
        case 35:
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
            break;
        case 62:
            final UZModuleContext picker = new UZModuleContext(param, webView);
            apiModule.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openPicker(picker);
                }
            });
            break;
        case 66:
            final UZModuleContext clean = new UZModuleContext(param, webView);
            // The widget's cache folder lies in the app's cache folder, which the task empties.
            CacheManager.CleanTask task = new CacheManager.CleanTask(null) {
                @Override
                public void onFinish() {
                    clean.success(new JSONObject(), true);
                }
            };
            // timeThan is read as a double, 0 when absent, and narrowed to float for the task.
            task.setExpiry(null, (float) clean.optDouble("timeThan", 0));
            task.execute();
            break;
        case 69:
            NotificationContext notification = new NotificationContext(param, webView);
            // Answered at once with the id NotificationPoster returns for the posted notification.
            int notificationId = NotificationPoster.notify(webView.getContext(), notification);
            notification.success(answer("id", notificationId), true);
            break;
        case 90:
            // Counted like the clean: the app's cache folders hold the widget's.
            new UZModuleContext(param, webView).success(answer("size", CacheManager.getCacheSize(null)), true);
            break;
        default:
            break;
        }
        // The shown cases answer through their contexts' callbacks, never through this return
        // value.
        return null;
    }

    private Activity activity() {
        // Assumes the web view was created with an Activity as its context; the cast fails
        // otherwise.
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
        // The request is made from the UI thread and the action runs from the permission callback,
        // so callers need not post it themselves.
        apiModule.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The action id doubles as the permission request code: 44 for sms, 59 for
                // contacts.
                PermissionManager.requestPermissions(requestCode, new String[] { permission },
                        new PermissionCallback(activity()) {
                            @Override
                            public void onResult(int code, PermissionResult result) {
                                // a request that Android cancelled answers with no entries: not granted
                                if (!result.getEntries().isEmpty() && result.getDeniedPermissions().isEmpty()) {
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
                // A missing numbers array gives an empty list rather than an error.
                String[] numbers = new String[list != null ? list.length() : 0];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = list.optString(i);
                }
                // One sender serves all sms calls of this dispatcher.
                if (smsSender == null) {
                    smsSender = new SmsSender(activity());
                }
                // Each sent or delivered report passes false as the last argument, unlike the
                // one-shot answers elsewhere that pass true, because one call yields several
                // results. A non-null return is reported to the page as a failure with its msg.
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
        // indexOf maps the name to its position, for example gyroscope to 1. A name not in
        // SENSOR_TYPES yields -1, which is passed on unchanged.
        int type = java.util.Arrays.asList(SENSOR_TYPES).indexOf(context.optString("type", "accelerometer"));
        // One controller holds every sensor this page started, so a stop call reaches the
        // controller the start used.
        if (sensors == null) {
            sensors = new SensorController();
        }
        // Stopping ignores sensitivity and gives the page no answer.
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
                // Picks from phone number rows, so the result URI points at a single number.
                Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // Request code 59 matches the permission request code.
                boolean started = ActivityPageManager.obtain(activity()).startActivityForResult(new UZActivityResult() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        JsonParams info = UriUtils.getContactInfo(
                                resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
                        context.success(info.toJSONObject(), true);
                    }
                }, pick, 59, false);
                // A false return from the page manager is reported to the page as busy.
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
        // Window-wide settings go to the activity's page manager; the status bar goes straight to
        // the activity.
        ActivityPageManager manager = ActivityPageManager.obtain(activity());
        switch (id) {
        case 57:
            // An absent color passes -1 to the helper. Style dark passes true and any other style
            // false.
            int color = context.isNull("color") ? -1 : UZCoreUtil.parseColor(context.optString("color"));
            StatusBarHelper.setStatusBarColors(activity(), color, -1, "dark".equals(context.optString("style")));
            break;
        case 58:
            manager.requestFullScreen(context.optBoolean("fullScreen"), false);
            break;
        case 74:
            // keepOn defaults to true, so a call without it turns keep-on on.
            manager.setKeepScreenOn(context.optBoolean("keepOn", true));
            break;
        case 88:
            manager.requestScreenSecure(context.optBoolean("secure"));
            break;
        }
    }

    /**
     * The page layer's actions: widgets, windows, frames with their refresh header and
     * animation, frame groups, drawer layouts and their panes, page events and scripts. A call with no name means the calling page's own
     * window or frame.
     */
    private void runPageAction(int id, String param) {
        // Assumes the calling web view is a FrameWebView hosted in a DrawerPageView window.
        FrameWebView page = (FrameWebView) webView;
        DrawerPageView window = page.getHost();
        ActivityPageManager manager = ActivityPageManager.obtain((Activity) page.getContext());
        // args reads names and flags for the cases that need no dedicated context.
        UZModuleContext args = new UZModuleContext(param, webView);
        // Only a page inside a FrameRefreshView has a refresh header; the refresh ids do nothing
        // otherwise.
        FrameRefreshView frame = page.getParent() instanceof FrameRefreshView ? (FrameRefreshView) page.getParent() : null;
        switch (id) {
        case 4:
        case 5:
            // id 4 passes true and id 5 false into WidgetContext.
            manager.dispatchWidget(new WidgetContext(param, webView, id == 4), false);
            break;
        case 7:
            // Both this case and case 94 use openWindow, since a DrawerModuleContext is a
            // DrawerPageSpec with panes added.
            manager.openWindow(new DrawerPageSpec(param, webView));
            break;
        case 12:
            // With no name, the host window closes itself.
            manager.closeWindow(args.optString("name", window.getName()), args.optJSONObject("animation"));
            break;
        case 14:
            // name and frameName pick the target page; each is null when absent.
            manager.execScript(page, args.optString("name", null), args.optString("frameName", null), args.optString("script"));
            break;
        case 15:
            window.openFrame(new FrameParams(param, webView));
            break;
        case 19:
            // With no name, the calling frame closes itself.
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
            // The page-defined event carries {value: extra}.
            event.data = new JSONObject();
            try {
                event.data.put("value", args.opt("extra"));
            } catch (Exception e) {
                // a value JSON cannot hold: sent without it
            }
            // The event is dispatched from the calling page, which Html5Event also records as
            // from.
            manager.dispatchHtml5Event(page, event);
            break;
        case 21:
            window.openFrameGroup(new PageConfig(param, webView));
            break;
        case 23:
            // index defaults to 0; scroll and reload default to false.
            window.setFrameGroupIndex(args.optString("name", null), args.optInt("index", 0),
                    args.optBoolean("scroll", false), args.optBoolean("reload", false));
            break;
        case 24:
            // A missing name passes null to the window.
            window.closeFrameGroup(args.optString("name", null));
            break;
        case 94:
            manager.openWindow(new DrawerModuleContext(param, webView));
            break;
        case 95:
        case 96:
            // The drawer layout the calling page belongs to: a pane of "type" left or right.
            if (window.getOwner() instanceof DrawerContainer) {
                DrawerContainer drawer = (DrawerContainer) window.getOwner();
                if (id == 96) {
                    drawer.closeDrawers();
                } else {
                    // right selects side 1; left, which is the default, and any other value select
                    // 0.
                    drawer.openSideDrawer("right".equals(args.optString("type", "left")) ? 1 : 0);
                }
            }
            break;
        default:
            break;
        }
    }

    private static void hideProgress() {
        // Nulling after close makes a second hide a no-op.
        if (progress != null) {
            progress.close();
            progress = null;
        }
    }

    /**
     * Builds a one-key answer. It takes a long so both int ids and long sizes fit.
     */
    private static JSONObject answer(String name, long value) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(name, value);
        } catch (Exception e) {
            // a name and a number always go in
        }
        return ret;
    }

    /**
     * type date, time or date_time; date "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "HH:mm", else now.
     * The page gets the chosen year, month (1 to 12), day, hour and minute.
     */
    private void openPicker(final UZModuleContext picker) {
        String type = picker.optString("type", "date");
        // time gives mode 1 and date_time 2; date or any unknown type gives 0.
        int mode = "time".equals(type) ? 1 : "date_time".equals(type) ? 2 : 0;
        Calendar calendar = Calendar.getInstance();
        String date = picker.optString("date", null);
        // Patterns run longest first. DateFormat.parse may stop before the end of the text, so a
        // date-only pattern tried first would accept a full date-and-time value and drop its time.
        String[] patterns = date != null ? new String[] { "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm" } : new String[0];
        for (String pattern : patterns) {
            try {
                Calendar given = Calendar.getInstance();
                given.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
                // A date-only match keeps the current time of day, and a time-only match keeps
                // today's date. The first pattern that parses ends the loop.
                if (pattern.startsWith("yyyy")) {
                    // MONTH is zero-based in both calendars, so it copies across unchanged.
                    calendar.set(given.get(Calendar.YEAR), given.get(Calendar.MONTH), given.get(Calendar.DATE));
                }
                if (pattern.contains("HH")) {
                    calendar.set(Calendar.HOUR_OF_DAY, given.get(Calendar.HOUR_OF_DAY));
                    calendar.set(Calendar.MINUTE, given.get(Calendar.MINUTE));
                }
                break;
            } catch (Exception e) {
                // not in this pattern
            }
        }
        // The chosen values reach the page in one answer through the callback below.
        AlertDialog dialog = PickerDialogs.createPicker(webView.getContext(), mode, calendar,
                new PickerDialogs.DateTimeCallback() {
                    @Override
                    public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                        JSONObject ret = answer("year", year);
                        try {
                            ret.put("month", month).put("day", day).put("hour", hour).put("minute", minute);
                        } catch (Exception e) {
                            // numbers always go in
                        }
                        picker.success(ret, true);
                    }
                });
        dialog.show();
    }

    public void notifyStateChanged(boolean starting, String appId) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every cached module receives every result, whatever the request code.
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
        // Modules are cleaned after the SMS sender and sensors. Clearing the map makes the next
        // invoke build fresh instances.
        for (UZModule module : modules.values()) {
            module.clean();
        }
        modules.clear();
    }
}
