/*
 * Drives the page's JavaScript bridge object under Robolectric and checks what reaches Android
 * services: a sent SMS, sensor listeners, started activities, window flags, and the scripts the
 * runtime evaluates back into the page. Each test first runs startApp, which grants the chosen
 * permissions, starts the app and keeps the activity and root page in fields. The test then calls
 * the bridge with a payload built by call and reads the newest evaluated script through last. The
 * assertions match that script's text: the callback id in quotes, a JSON.parse of the result, an
 * error part and a trailing boolean.
 */
package com.uzmap.pkg.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.android.internal.telephony.ISms;
import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Job 15: the device actions of the page's bridge (sms, sensors, contacts, window styles) and the
 * runtime permissions they ask for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DeviceActionsTest {

    /**
     * Set by startApp and read by last, so every test must call startApp before either is used.
     */
    private EntranceActivity activity;
    private FrameWebView page;

    /**
     * Permissions are granted on the shadow application before the harness starts the activity, so
     * the first permission check already sees them. With no arguments nothing is granted and the
     * runtime has to ask. The bridge object is the one registered on the page under
     * BridgeScript.bridgeName, taken from the shadow WebView's recorded JavaScript interfaces.
     */
    private ApiModule startApp(String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(granted);
        activity = AppHarness.start().get();
        page = AppHarness.page(activity, "root");
        return (ApiModule) shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName);
    }

    /**
     * Returns the newest script evaluated on the page. With none recorded, size() - 1 is -1 and
     * get throws.
     */
    private String last() {
        List<String> scripts = AppHarness.scripts(page);
        return scripts.get(scripts.size() - 1);
    }

    /**
     * The arg string is inserted raw, so it must already be valid JSON; for example, call(1, "{}")
     * gives {"arg":{},"cbId":1}.
     */
    private static String call(int cbId, String arg) {
        return "{\"arg\":" + arg + ",\"cbId\":" + cbId + "}";
    }

    @Test
    public void smsGoesToEachNumberAndTheSentResultToThePage() {
        // the phone's SMS service, which the host lacks: its defaults (subscription 0)
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] { ISms.class }, (proxy, method, args) ->
                        method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false
                                : method.getReturnType() == IBinder.class ? new Binder() : null));
        // SEND_SMS is granted up front, so no permission dialog comes between the call and the
        // send. The number list ends with an empty entry.
        ApiModule api = startApp(Manifest.permission.SEND_SMS);
        api.G(44, call(1, "{\"numbers\":[\"10086\",\"10010\",\"\"],\"text\":\"hi\"}"));
        AppHarness.idle();
        // the empty number is skipped: the last message went to the second
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The shadow keeps only the most recent message, so 10010 here shows the second number was
        // sent and the empty third one produced no send.
        assertEquals("10010", sent.getDestinationAddress());
        assertEquals("hi", sent.getText());

        // the phone reports the message sent
        activity.sendOrderedBroadcast(new Intent("APICLOUD.SMS.SEND"), null, null, null,
                Activity.RESULT_OK, null, null);
        // An ordered broadcast is used so that its initial result code, RESULT_OK, is what a
        // receiver reads through getResultCode.
        AppHarness.idle();
        // The checked callback is cbId 1 from the first call, now answered with status true and
        // msg "sent".
        assertTrue(last(), last().contains("'1',JSON.parse('{\\\"status\\\":true,\\\"msg\\\":\\\"sent\\\"}'), '',false"));
    }

    @Test
    public void deniedPermissionAfterTheSettingsScreenFailsTheCall() {
        // Nothing is granted, so the call with id 59 has to request a permission; the first
        // requested permission must be READ_CONTACTS.
        ApiModule api = startApp();
        api.G(59, call(2, "{}"));
        AppHarness.idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        // no rationale left to show: the user is sent to the app's settings, and comes back
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        // The app's settings screen is started for a result with this request code. Coming back
        // with the permission still not granted must fail callback 2.
        assertEquals(16061, settings.requestCode);
        // receiveResult delivers the cancelled result to the activity's onActivityResult, as if
        // the user had left the settings screen.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppHarness.idle();
        assertTrue(last(), last().contains("'2',JSON.parse('{\\\"status\\\":false}'),JSON.parse('{\\\"msg\\\":\\\"permission denied\\\"}'),true"));
    }

    @Test
    public void permissionRequestCancelledByAndroidFailsTheCallWithoutSending() {
        // Two identical calls with cbId 3 and 4 are made before the looper is idled, so both run
        // while SEND_SMS is still not granted.
        ApiModule api = startApp();
        api.G(44, call(3, "{\"numbers\":[\"10086\"],\"text\":\"hi\"}"));
        api.G(44, call(4, "{\"numbers\":[\"10086\"],\"text\":\"hi\"}"));
        AppHarness.idle();
        // the second request, made while the first dialog is open, is cancelled: empty results
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        AppHarness.idle();
        // A null here shows that neither call sent a message after the cancelled request.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Only callback 4 is checked, because last() sees just the newest script.
        assertTrue(last(), last().contains("'4',JSON.parse('{\\\"status\\\":false}'),JSON.parse('{\\\"msg\\\":\\\"permission denied\\\"}'),true"));
    }

    @Test
    public void sensorReadingsReachThePageUntilStopped() {
        ApiModule api = startApp();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        // Only the pressure sensor is added to the shadow SensorManager. The later gyroscope call
        // fails because none is registered.
        shadow.addSensor(pressure);

        api.G(55, call(3, "{\"type\":\"pressure\"}"));
        AppHarness.idle();
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure)
                .setValues(new float[] { 1013f }).setTimestamp(1).build());
        assertTrue(last(), last().contains("'3',JSON.parse('{\\\"x\\\":1013,\\\"y\\\":0,\\\"z\\\":0,\\\"proximity\\\":false,\\\"status\\\":true}'), '',false"));

        api.G(56, call(4, "{\"type\":\"pressure\"}"));
        AppHarness.idle();
        // After the stop call, the newest script is the gc call for callback 3 and nothing else is
        // sent.
        assertEquals(BridgeScript.bridgeName + "$cb.gc('3');", last());
        int count = AppHarness.scripts(page).size();
        assertEquals(0, shadow.getListeners().size());
        // The count is taken after stopping; with no listeners left, no new script may appear.
        assertEquals(count, AppHarness.scripts(page).size());

        // a sensor the device lacks
        api.G(55, call(5, "{\"type\":\"gyroscope\"}"));
        AppHarness.idle();
        assertTrue(last(), last().contains("'5',JSON.parse('{\\\"status\\\":false}'),JSON.parse('{\\\"msg\\\":\\\"sensor not available\\\"}')"));
    }

    /** The phone's contacts: one phone number row, found by its id. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "data1" });
            // Only a query whose first selection argument is "7" finds the row. A null args array
            // would throw here.
            if ("7".equals(args[0])) {
                cursor.addRow(new Object[] { 7, "Ann", "10086" });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void openContactsReturnsThePickedContact() {
        ApiModule api = startApp(Manifest.permission.READ_CONTACTS);
        // The provider is registered under the com.android.contacts authority that the picked URI
        // below uses. READ_CONTACTS is granted, so the picker opens without a permission dialog.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        api.G(59, call(6, "{}"));
        AppHarness.idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        AppHarness.idle();
        // Callback 6 gets the name and phone of the row whose _id is 7.
        assertTrue(last(), last().contains("'6',JSON.parse('{\\\"status\\\":true,\\\"name\\\":\\\"Ann\\\",\\\"phone\\\":\\\"10086\\\"}'), '',true"));
    }

    @Test
    public void windowStylesSetTheWindowFlags() {
        ApiModule api = startApp();
        // All four style calls use cbId 0 and run together at the next idle.
        api.G(58, call(0, "{\"fullScreen\":true}"));
        api.G(74, call(0, "{\"keepOn\":true}"));
        api.G(88, call(0, "{\"secure\":true}"));
        api.G(57, call(0, "{\"style\":\"dark\",\"color\":\"#ff0000\"}"));
        AppHarness.idle();
        int flags = activity.getWindow().getAttributes().flags;
        int wanted = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SECURE;
        // Masking with wanted checks only these three bits; the window may carry other flags too.
        assertEquals(wanted, flags & wanted);
        // "#ff0000" becomes the opaque ARGB value 0xFFFF0000.
        assertEquals(0xFFFF0000, activity.getWindow().getStatusBarColor());
        // The "dark" style must leave SYSTEM_UI_FLAG_LIGHT_STATUS_BAR set on the decor view.
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        api.G(58, call(0, "{\"fullScreen\":false}"));
        api.G(74, call(0, "{\"keepOn\":false}"));
        AppHarness.idle();
        flags = activity.getWindow().getAttributes().flags;
        // FLAG_SECURE was not turned off, so only the two cleared bits are checked.
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }
}
