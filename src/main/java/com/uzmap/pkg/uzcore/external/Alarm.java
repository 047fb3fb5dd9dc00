package com.uzmap.pkg.uzcore.external;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * An alarm entry, read from a database cursor or passed in a Parcel.
 */
public final class Alarm implements Parcelable {
	/**
	 * AlarmId for this particular alarm.
	 */
	public int alarmId;
	/**
	 * Alarm triger time.
	 */
	public long timeMillis;

	/**
	 * Enables/disables this alarm.
	 */
	public boolean enabled;

	/**
	 * Hour-of-day for the alarm.
	 */
	public int hour;

	/**
	 * Minute-of-hour for the alarm.
	 */
	public int minute;

	/**
	 * Days of week the alarm repeats.
	 */
	public WeekDays repeat;

	/**
	 * Whether the alarm vibrates when triggered.
	 */
	public boolean vibrate;

	/**
	 * Message to show when the alarm triggers.
	 */
	public String label;

	/**
	 * Sound used when the alarm triggers.
	 */
	public Uri ringtone;

	/**
	 * Whether the alarm is silent.
	 */
	public boolean silent;

	/**
	 * Used to store repeat-day information for alarms.
	 */
	public static final class WeekDays {
		private static int[] WEEK_ORDER = { Calendar.MONDAY, Calendar.TUESDAY,
				Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
				Calendar.SATURDAY, Calendar.SUNDAY, };

		/**
		 * Bit n set means day n repeats, with 0 as Monday through 6 as Sunday, as daysUntilNext
		 * reads it.
		 */
		private int mask;

		public WeekDays(int mask) {
			this.mask = mask;
		}

		private boolean isDaySet(int day) {
			return (mask & (1 << day)) > 0;
		}

		public void setDay(int dow, boolean val) {
			if (val) {
				mask |= (1 << dow);
			} else {
				mask &= ~(1 << dow);
			}
		}

		public int getMask() {
			return mask;
		}

		public boolean hasAnyDay() {
			return mask != 0;
		}

		/**
		 * Returns number of days from today that the alarm should go off, -1 if
		 * it never goes off.
		 */
		public int daysUntilNext(Calendar c) {
			if (mask == 0) {
				return -1;
			}
			// Calendar numbers Sunday 1 through Saturday 7, so adding 5 mod 7 maps Monday (2) to 0
			// and Sunday (1) to 6, matching the mask bits.
			final int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int day = 0;
			// This returns 0 when today itself is set. A nonzero mask with no bit in 0 to 6
			// returns 7, not -1.
			while (day < 7 && !isDaySet((today + day) % 7)) {
				day++;
			}
			return day;
		}
	}

	/**
	 * Columns are read by position: 0 id, 1 hour, 2 minute, 3 repeat mask, 4 time, 5 enabled, 6
	 * vibrate, 7 label, 8 alert. The query must select them in that order.
	 */
	public Alarm(Cursor c) {
		alarmId = c.getInt(0);
		enabled = c.getInt(5) == 1;
		hour = c.getInt(1);
		minute = c.getInt(2);
		repeat = new WeekDays(c.getInt(3));
		timeMillis = c.getLong(4);
		vibrate = c.getInt(6) == 1;
		label = c.getString(7);
		final String alert = c.getString(8);
		// The literal "silent" leaves ringtone null. A null, empty or unparsable alert falls back
		// to the default alarm sound.
		if ("silent".equals(alert)) {
			silent = true;
		} else {
			if (alert != null && alert.length() != 0) {
				ringtone = Uri.parse(alert);
			}
			if (ringtone == null) {
				ringtone = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);
			}
		}
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, so the two must change
	 * together.
	 */
	public Alarm(Parcel p) {
		alarmId = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minute = p.readInt();
		repeat = new WeekDays(p.readInt());
		timeMillis = p.readLong();
		vibrate = p.readInt() == 1;
		label = p.readString();
		ringtone = p.readParcelable(null);
		silent = p.readInt() == 1;
	}

	/**
	 * A new alarm has id -1, the current hour and minute, no repeat days and vibration on, and it
	 * starts disabled.
	 */
	public Alarm() {
		alarmId = -1;

		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		vibrate = true;
		repeat = new WeekDays(0);
		ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(alarmId);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minute);
		p.writeInt(repeat.getMask());
		p.writeLong(timeMillis);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(label);
		p.writeParcelable(ringtone, flags);
		p.writeInt(silent ? 1 : 0);
	}

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		@Override
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		@Override
		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};
}
