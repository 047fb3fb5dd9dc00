/*
 * notify packs the call into an explicit broadcast intent addressed to this receiver. The intent
 * carries the id, the title and content only when there is a notify, the sound, light and vibrate
 * settings, and for an alarm its time, hour, minute and day mask. Without an alarm the intent goes
 * straight to post. With one, schedule computes the next moment and registers a pending broadcast
 * with AlarmManager, keyed by the id. onReceive posts the returned intent and, for a time-of-day
 * alarm with days, schedules it again. post uses the presence of the title extra to choose between
 * a full notification and just vibrating and ringing.
 */
package com.uzmap.pkg.uzcore.external;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.uzmap.pkg.util.DrawableResources;
import com.uzmap.pkg.uzcore.uzmodule.contexts.NotificationContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Posts what the notification action asks for: at once, or at its alarm's time, when AlarmManager
 * brings the same intent back to this receiver. A call with no notify only vibrates and plays its
 * sound. An alarm on days of the week is set again for its next day each time it goes off.
 */
public class NotificationPoster extends BroadcastReceiver {

    /**
     * From Android 8 the channel is created on every post before a builder can use it; every
     * notification shares this channel.
     */
    private static final String CHANNEL_ID = "notification";

    /**
     * Seeded from the seconds since the epoch modulo 100000, so ids in a fresh process start at a
     * varying point; for example 1234567 seconds gives 34567. Being static, it resets when the
     * process restarts.
     */
    private static int sLastId = (int) (System.currentTimeMillis() / 1000 % 100000);

    /**
     * Posts or schedules the call's notification and returns its id. updateCurrent takes the id
     * of the notification posted last, which it then replaces.
     */
    public static int notify(Context context, NotificationContext nc) {
        // Example: with sLastId at 34567, a new call takes 34568, and a following updateCurrent
        // call takes 34568 again, so the same id makes the system replace that notification and
        // its pending intents.
        int id = nc.isUpdateCurrent() ? sLastId : ++sLastId;
        Intent intent = new Intent(context, NotificationPoster.class);
        intent.putExtra("id", id);
        // The title is put only with notify, and post treats an intent without a title as a
        // sound-and-vibrate call.
        if (nc.hasNotify()) {
            intent.putExtra("title", nc.getTitle());
            intent.putExtra("content", nc.getContent());
        }
        intent.putExtra("sound", nc.sound);
        intent.putExtra("light", nc.light);
        intent.putExtra("vibrate", nc.vibrate);
        if (!nc.hasAlarm()) {
            post(context, intent);
            return id;
        }
        // The alarm: a moment in milliseconds (time), or a time of day (hour, minutes), on the
        // days of the week in daysOfWeek, 1 Sunday to 7 Saturday as in Calendar.
        JSONObject alarm = nc.alarm;
        // optLong gives 0 when time is absent, and a time of 0 or below marks a time-of-day alarm
        // throughout readAlarm, nextTime and onReceive.
        intent.putExtra("time", alarm.optLong("time"));
        // Hour and minute are put only when present, so readAlarm otherwise keeps the values of a
        // new Alarm.
        if (alarm.has("hour")) {
            intent.putExtra("hour", alarm.optInt("hour"));
        }
        if (alarm.has("minutes")) {
            intent.putExtra("minute", alarm.optInt("minutes"));
        }
        Alarm.WeekDays repeat = new Alarm.WeekDays(0);
        JSONArray days = alarm.optJSONArray("daysOfWeek");
        for (int i = 0; days != null && i < days.length(); i++) {
            int day = days.optInt(i);
            // Values outside 1 to 7 are ignored rather than wrapped.
            if (day >= Calendar.SUNDAY && day <= Calendar.SATURDAY) {
                // WeekDays counts from Monday (0) to Sunday (6).
                repeat.setDay((day + 5) % 7, true);
            }
        }
        intent.putExtra("repeat", repeat.getMask());
        // schedule reads the alarm back from the extras, the same way onReceive does later, so
        // both paths compute the time alike.
        schedule(context, intent);
        return id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Posting happens first, and the next occurrence is scheduled from the same intent, which
        // keeps all its extras.
        post(context, intent);
        Alarm alarm = readAlarm(intent);
        // A fixed moment, or a time-of-day alarm with no days, fires once and is not set again.
        if (alarm.timeMillis <= 0 && alarm.repeat.hasAnyDay()) {
            schedule(context, intent);
        }
    }

    private static Alarm readAlarm(Intent intent) {
        Alarm alarm = new Alarm();
        // Every field comes from the extras with defaults, so an intent from notify without an
        // alarm also reads cleanly.
        alarm.timeMillis = intent.getLongExtra("time", 0);
        alarm.hour = intent.getIntExtra("hour", alarm.hour);
        alarm.minute = intent.getIntExtra("minute", alarm.minute);
        alarm.repeat = new Alarm.WeekDays(intent.getIntExtra("repeat", 0));
        return alarm;
    }

    /**
     * The alarm's moment if it has one; else the next time its hour and minute come, on one of
     * its days if it has days.
     */
    private static long nextTime(Alarm alarm, long now) {
        // A fixed moment is returned as given, even when it has already passed.
        if (alarm.timeMillis > 0) {
            return alarm.timeMillis;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c.set(Calendar.MINUTE, alarm.minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Example: now 14:30 and an alarm for 09:00 gives today 09:00, which is not after now, so
        // it moves to tomorrow 09:00. Because an equal time also moves on, a reschedule made in
        // the firing minute lands on the next day.
        if (c.getTimeInMillis() <= now) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Days from the repeat mask are added on top of the candidate day; a result of 0 or less
        // keeps the candidate day.
        int days = alarm.repeat.daysUntilNext(c);
        if (days > 0) {
            c.add(Calendar.DAY_OF_MONTH, days);
        }
        return c.getTimeInMillis();
    }

    private static void schedule(Context context, Intent intent) {
        long time = nextTime(readAlarm(intent), System.currentTimeMillis());
        // The request code is the notification id, and FLAG_UPDATE_CURRENT swaps the extras into
        // an existing pending intent with that code, so scheduling the same id again replaces the
        // earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, intent.getIntExtra("id", 0), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android 4.4 set is inexact, so the system may deliver the broadcast somewhat later
        // than the computed time.
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    private static void post(Context context, Intent intent) {
        String sound = intent.getStringExtra("sound");
        long[] vibrate = intent.getLongArrayExtra("vibrate");
        // No title means no notification: only the vibration and the sound are played.
        if (!intent.hasExtra("title")) {
            if (vibrate != null) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrate, -1);
            }
            // "default" picks the system notification sound, any other non-empty string is parsed
            // as a URI, and null or empty plays nothing.
            Uri uri = "default".equals(sound) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    : sound != null && sound.length() > 0 ? Uri.parse(sound) : null;
            Ringtone ringtone = uri != null ? RingtoneManager.getRingtone(context, uri) : null;
            if (ringtone != null) {
                ringtone.play();
            }
            return;
        }
        int id = intent.getIntExtra("id", 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(DrawableResources.getIconId())
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        int defaults = 0;
        // The default sound goes through the defaults flags, while a custom sound is set on the
        // builder.
        if ("default".equals(sound)) {
            defaults |= Notification.DEFAULT_SOUND;
        } else if (sound != null && sound.length() > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // From Android 7 a file:// URI handed to the system throws; the sound is a file of
            // the app's cache.
            builder.setSound(Uri.parse(sound));
        }
        // A missing light extra reads as false, so the lights are off unless asked for.
        if (intent.getBooleanExtra("light", false)) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        if (vibrate != null) {
            builder.setVibrate(vibrate);
        }
        // Tapping the notification opens the app's launch activity; with no launcher entry the
        // notification has no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting under an existing id replaces that notification, which is how updateCurrent
        // takes effect.
        nm.notify(id, builder.build());
    }
}
