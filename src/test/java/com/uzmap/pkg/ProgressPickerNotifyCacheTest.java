/*
 * Drives the bridge of the started root page as page script would. g() calls ApiModule.G with a
 * call id and a JSON body holding the argument and a callback id, then runs the main looper until
 * idle. The app answers by evaluating scripts in the page; RecordingWebView keeps them, and
 * answer() finds the one for a callback id and parses its JSON. start() gives each test a fresh
 * activity, so callback ids only need to be unique within a test. Alarms fire by advancing the
 * main looper's clock while ShadowAlarmManager's auto-schedule is on.
 */
package com.uzmap.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.ui.LoadingDialog;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * Jobs 10 to 13: showProgress/hideProgress, openPicker, notification, clearCache/getCacheSize,
 * played as the start page's calls on its bridge. The notification code reads Robolectric's clock
 * (its package is instrumented), on which Robolectric's AlarmManager sends the alarms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class, instrumentedPackages = "com.uzmap.pkg.uzcore.external")
public class ProgressPickerNotifyCacheTest {

    private EntranceActivity activity;
    private FrameWebView page;

    @Before
    public void start() {
        activity = AppHarness.start().get();
        page = AppHarness.page(activity, "root");
    }

    private void g(int id, String arg, int cbId) {
        ApiModule bridge = (ApiModule) shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName);
        // The body is built by concatenation, so arg must already be JSON text, such as "{}" or an
        // object literal.
        bridge.G(id, "{\"arg\":" + arg + ",\"cbId\":" + cbId + "}");
        // Work the call posted to the main thread runs here, before the test looks for a dialog or
        // an answer.
        AppHarness.idle();
    }

    /** The page's answer to the callback, or null. */
    private JSONObject answer(int cbId) throws Exception {
        for (String script : AppHarness.scripts(page)) {
            if (script.contains("$cb.on('" + cbId + "',")) {
                // Takes the text between "JSON.parse('" (12 characters, hence the +12) and the
                // first "')" in the script. Escaped quotes are then undone, so {\"size\":8}
                // becomes {"size":8} before parsing.
                String json = script.substring(script.indexOf("JSON.parse('") + 12, script.indexOf("')"));
                return new JSONObject(json.replace("\\\"", "\""));
            }
        }
        // Null while no script for that callback id has been sent; waitForAnswer polls on this.
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void progressShowsTextsAndHideProgressCloses() {
        g(34, "{\"title\":\"Saving\",\"text\":\"One moment\"}", 1);
        Dialog dialog = AppHarness.dialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        // The dialog's texts come back in view order, title first and then text.
        assertEquals(List.of("Saving", "One moment"), AppHarness.texts(dialog.getWindow().getDecorView()));
        g(35, "{}", 2);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickerShowsTheDateAndSendsTheChoiceBack() throws Exception {
        g(62, "{\"type\":\"date\",\"date\":\"2021-03-05 08:30\"}", 3);
        DatePickerDialog dialog = (DatePickerDialog) AppHarness.dialog();
        assertEquals(2021, dialog.getDatePicker().getYear());
        // DatePicker months count from zero, so 2 stands for the third month.
        assertEquals(2, dialog.getDatePicker().getMonth());
        assertEquals(5, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2022, 11, 24);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // The answer's month is one-based, so updateDate's 11 comes back as 12. The hour and
        // minute of the original string are kept.
        assertEquals("{\"year\":2022,\"month\":12,\"day\":24,\"hour\":8,\"minute\":30}", answer(3).toString());
    }

    @Test
    public void timePickerTakesATimeOfDay() throws Exception {
        g(62, "{\"type\":\"time\",\"date\":\"21:15\"}", 4);
        TimePickerDialog dialog = (TimePickerDialog) AppHarness.dialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // Confirming without a change answers with the time given in the call.
        assertEquals(21, answer(4).getInt("hour"));
        assertEquals(15, answer(4).getInt("minute"));
    }

    private static void passTime(Duration duration) {
        // Advancing the main looper's clock also fires any alarm due within that span, once
        // auto-schedule is on.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void notificationPostedNowAndAtItsAlarmTime() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        g(69, "{\"notify\":{\"title\":\"Hi\",\"content\":\"Now\"}}", 5);
        assertEquals(1, notifications().size());
        assertEquals("Hi", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Now", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // The alarm is set one minute past Robolectric's clock. After 59 seconds only the first
        // notification exists, and the 60th second brings the second.
        long at = ShadowSystem.currentTimeMillis() + 60000;
        g(69, "{\"notify\":{\"title\":\"Later\",\"content\":\"At time\"},\"alarm\":{\"time\":" + at + "}}", 6);
        passTime(Duration.ofSeconds(59));
        assertEquals(1, notifications().size());
        passTime(Duration.ofSeconds(1));
        assertEquals(2, notifications().size());
        // The alarm call's answer carries the notification id, which is used to look the posted
        // notification up.
        assertEquals("Later", shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(answer(6).getInt("id")).extras.getString(Notification.EXTRA_TITLE));
    }

    /** An alarm on days of the week goes off at its hour on the next of them, and again a week on. */
    @Test
    public void weeklyAlarmGoesOffOnItsDayAndAgainAWeekOn() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        // The test expects day 2 to land on Calendar.MONDAY (whose value is 2) at 9:00 once a week
        // of clock has passed.
        g(69, "{\"notify\":{\"title\":\"Weekly\"},\"alarm\":{\"hour\":9,\"minutes\":0,\"daysOfWeek\":[2]}}", 7);
        passTime(Duration.ofDays(7));
        assertEquals(1, notifications().size());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(notifications().get(0).when);
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, c.get(Calendar.MINUTE));
        // After a second week, the first notification's time lies within the past seven days, so
        // it was posted again rather than left over from week one.
        passTime(Duration.ofDays(7));
        c.setTimeInMillis(notifications().get(0).when);
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        assertTrue(notifications().get(0).when > ShadowSystem.currentTimeMillis() - Duration.ofDays(7).toMillis());
    }

    /**
     * Writes a file of that many zero bytes, first creating missing parent folders, as for
     * "images/b".
     */
    private static File put(File dir, String name, int bytes) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private void waitForAnswer(int cbId) throws Exception {
        // Polls up to 200 times, 10 ms apart (about two seconds), draining the main looper each
        // time. This waits for answers produced off the main thread.
        for (int i = 0; i < 200 && answer(cbId) == null; i++) {
            Thread.sleep(10);
            AppHarness.idle();
        }
    }

    @Test
    public void cacheSizeCountsTheCacheFoldersAndClearCacheEmptiesThem() throws Exception {
        File a = put(activity.getCacheDir(), "a", 3);
        File b = put(activity.getExternalCacheDir(), "images/b", 5);
        g(90, "{}", 8);
        // 3 bytes in the internal cache plus 5 in a subfolder of the external cache make 8.
        assertEquals(8, answer(8).getLong("size"));
        g(66, "{}", 9);
        waitForAnswer(9);
        assertNotNull(answer(9));
        // Both files are gone, including the one inside a subfolder.
        assertFalse(a.exists() || b.exists());
    }

    /** timeThan keeps what is newer than that many days. */
    @Test
    public void clearCacheKeepsNewerFilesWithTimeThan() throws Exception {
        File old = put(activity.getCacheDir(), "old", 1);
        // Backdated three days, so with timeThan 2 it is past the limit, while the file written
        // next is not.
        old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);
        File recent = put(activity.getCacheDir(), "recent", 1);
        g(66, "{\"timeThan\":2}", 10);
        waitForAnswer(10);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void cacheSizeWithStorageUnmountedIsMinusOne() throws Exception {
        // With external storage unmounted, the size answer is -1 instead of a byte count.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        g(90, "{}", 11);
        assertEquals(-1, answer(11).getLong("size"));
    }
}
