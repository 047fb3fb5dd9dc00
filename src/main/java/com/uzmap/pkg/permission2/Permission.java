/*
 * Maps Android permission strings to a group label and a group name, so callers can turn group
 * names into permissions and permissions into display text. The public constants are registered in
 * a LinkedHashMap by the static block at the bottom, and every lookup goes through that map:
 * findByPermission hashes on the permission string, while groupNameOf and findByGroup scan it in
 * insertion order. joinLabels feeds PermissionMessages.getDeniedMessage and asks getLabel for each
 * entry, so the text it builds depends on the locale.
 */
package com.uzmap.pkg.permission2;

import com.uzmap.pkg.permission.host2.PermissionUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Table of permissions, each with a Chinese group label and an English group name.
 */
public class Permission {
	public static Permission READ_CALENDAR     = new Permission("android.permission.READ_CALENDAR",  "日历", "calendar");
	public static Permission WRITE_CALENDAR    = new Permission("android.permission.WRITE_CALENDAR",  "日历", "calendar");

	public static Permission CAMERA            = new Permission("android.permission.CAMERA", "相机", "camera");

	public static Permission READ_CONTACTS     = new Permission("android.permission.READ_CONTACTS",  "通讯录", "contacts");
	public static Permission WRITE_CONTACTS    = new Permission("android.permission.WRITE_CONTACTS",  "通讯录", "contacts");
	public static Permission GET_ACCOUNTS      = new Permission("android.permission.GET_ACCOUNTS", "通讯录", "contacts");

	public static Permission ACCESS_FINE_LOCATION        = new Permission("android.permission.ACCESS_FINE_LOCATION",  "位置信息", "location");
	public static Permission ACCESS_COARSE_LOCATION      = new Permission("android.permission.ACCESS_COARSE_LOCATION",  "位置信息", "location");
	/**
	 * Its group name "locationAlways" differs from "location", so findByGroup("location") never
	 * returns this entry, while findByGroup("locationAlways") returns it.
	 */
	public static Permission ACCESS_FINE_LOCATION_ALWAYS = new Permission("android.permission.ACCESS_BACKGROUND_LOCATION",  "位置信息", "locationAlways");

	public static Permission RECORD_AUDIO      = new Permission("android.permission.RECORD_AUDIO", "麦克风", "microphone");

	public static Permission READ_PHONE_STATE  = new Permission("android.permission.READ_PHONE_STATE",  "电话", "phone");
	public static Permission CALL_PHONE        = new Permission("android.permission.CALL_PHONE",  "电话", "phone");
	public static Permission READ_CALL_LOG     = new Permission("android.permission.READ_CALL_LOG",  "电话", "phone");
	public static Permission WRITE_CALL_LOG    = new Permission("android.permission.WRITE_CALL_LOG",  "电话", "phone");
	public static Permission USE_SIP           = new Permission("android.permission.USE_SIP",  "电话", "phone");
	public static Permission PROCESS_OUTGOING_CALLS = new Permission("android.permission.PROCESS_OUTGOING_CALLS",  "电话", "phone");
	public static Permission ADD_VOICEMAIL     = new Permission("com.android.voicemail.permission.ADD_VOICEMAIL",  "电话", "phone");

	public static Permission BODY_SENSORS      = new Permission("android.permission.BODY_SENSORS", "身体传感器", "sensor");

	public static Permission SEND_SMS          = new Permission("android.permission.SEND_SMS", "短信", "sms");
	public static Permission RECEIVE_SMS       = new Permission("android.permission.RECEIVE_SMS", "短信", "sms");
	public static Permission READ_SMS          = new Permission("android.permission.READ_SMS", "短信", "sms");
	public static Permission RECEIVE_WAP_PUSH  = new Permission("android.permission.RECEIVE_WAP_PUSH", "短信", "sms");
	public static Permission RECEIVE_MMS       = new Permission("android.permission.RECEIVE_MMS", "短信", "sms");

	public static Permission READ_EXTERNAL_STORAGE  = new Permission("android.permission.READ_EXTERNAL_STORAGE", "存储空间", "storage");
	public static Permission WRITE_EXTERNAL_STORAGE = new Permission("android.permission.WRITE_EXTERNAL_STORAGE", "存储空间", "storage");
	/**
	 * This entry has the same Chinese label as the storage entries but the group name "photos". In
	 * Chinese, joinLabels shows that label once for storage and photos together, while in English
	 * both "storage" and "photos" appear.
	 */
	public static Permission READ_PHOTOS            = new Permission("android.permission.READ_MEDIA_IMAGES", "存储空间", "photos");


	/**
	 * groupName is used both for group lookups and as the non-Chinese label. groupLabel is shown
	 * only when the locale is Chinese, and always by toString.
	 */
	private final String permission;
	private final String groupLabel;
	private final String groupName;

	/**
	 * Keyed by permission string. Insertion order decides which entry findByGroup returns for a
	 * group.
	 */
	private static final LinkedHashMap<String, Permission> permissionMap;

	/**
	 * Instances built here are not added to permissionMap, so no lookup method can find them.
	 */
	public Permission(String permission, String groupLabel, String groupName) {
		this.permission = permission;
		this.groupLabel = groupLabel;
		this.groupName = groupName;
	}

	/**
	 * Linear scan over map values. Returns null for null or unknown input.
	 */
	public static String groupNameOf(String permission) {
		if (permission == null) {
			return null;
		}
		for (Permission perm : permissionMap.values()) {
			// Keys equal each value's permission string, so the result matches
			// findByPermission(permission).getGroupName(), reached by a scan instead of a hash.
			if (perm.getPermission().equals(permission)) {
				return perm.getGroupName();
			}
		}
		return null;
	}

	/**
	 * The inputs are permission strings. Unknown ones are skipped.
	 */
	public static String joinLabels(List<String> permissions) {
		// Each new label is wrapped in single spaces. For example, CAMERA then RECORD_AUDIO in
		// English gives " camera " and then " camera  microphone ". An empty list, or one where
		// every entry is unknown, returns "".
		String result = "";
		for (String perm : permissions) {
			Permission permission = Permission.findByPermission(perm);
			if (permission == null) {
				continue;
			}
			// For example, in English, ACCESS_BACKGROUND_LOCATION followed by ACCESS_FINE_LOCATION
			// yields only " locationAlways ", because "location" is a substring of it.
			String label = permission.getLabel();
			// Deduplication uses substring containment, so a label contained in an earlier one is
			// also skipped.
			if (!result.contains(label)) {
				result += (" " + label + " ");
			}
		}
		return result;
	}

	public static String joinLabels(String... permissions) {
		return joinLabels(PermissionUtils.asList(permissions));
	}

	public static Permission findByPermission(String permission) {
		// This is an exact key match. An unlisted string, or null, gives null.
		return permissionMap.get(permission);
	}

	/**
	 * Returns the first map entry whose group matches. For example, "calendar" gives READ_CALENDAR
	 * and "location" gives ACCESS_FINE_LOCATION.
	 */
	public static Permission findByGroup(String groupName) {
		if (groupName == null) {
			return null;
		}
		for (Permission perm : permissionMap.values()) {
			// The comparison is case-sensitive, so "Calendar" finds nothing and returns null.
			if (perm.getGroupName().equals(groupName))
				return perm;
		}
		return null;
	}

	public String getPermission() {
		return permission;
	}

	/**
	 * The label follows the current locale: the Chinese label for zh, otherwise the English group
	 * name.
	 */
	public String getLabel() {
		if (PermissionMessages.isChinese()) {
			return groupLabel;
		}
		return groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	@Override
	public String toString() {
		return groupLabel + "|" + permission;
	}

	static {
		// Static initializers run in source order. This block must stay below the constants, or
		// every put would see null.
		permissionMap = new LinkedHashMap<String, Permission>();
		// The order of these puts is what findByGroup sees, and PermissionManager.checkPermissions
		// uses it to choose the one permission checked per group. Putting WRITE_CALENDAR first
		// would make "calendar" check WRITE_CALENDAR. Putting an existing key again replaces its
		// value but keeps its first position. The map holds the instances present at class
		// initialization, so assigning a new object to one of the constants later does not change
		// any lookup.
		permissionMap.put(READ_CALENDAR.getPermission(), READ_CALENDAR);
		permissionMap.put(WRITE_CALENDAR.getPermission(), WRITE_CALENDAR);
		permissionMap.put(CAMERA.getPermission(), CAMERA);
		permissionMap.put(READ_CONTACTS.getPermission(), READ_CONTACTS);
		permissionMap.put(WRITE_CONTACTS.getPermission(), WRITE_CONTACTS);
		permissionMap.put(GET_ACCOUNTS.getPermission(), GET_ACCOUNTS);
		permissionMap.put(ACCESS_FINE_LOCATION.getPermission(), ACCESS_FINE_LOCATION);
		permissionMap.put(ACCESS_COARSE_LOCATION.getPermission(), ACCESS_COARSE_LOCATION);
		permissionMap.put(ACCESS_FINE_LOCATION_ALWAYS.getPermission(), ACCESS_FINE_LOCATION_ALWAYS);

		permissionMap.put(RECORD_AUDIO.getPermission(), RECORD_AUDIO);

		permissionMap.put(READ_PHONE_STATE.getPermission(), READ_PHONE_STATE);
		permissionMap.put(CALL_PHONE.getPermission(), CALL_PHONE);
		permissionMap.put(READ_CALL_LOG.getPermission(), READ_CALL_LOG);
		permissionMap.put(WRITE_CALL_LOG.getPermission(), WRITE_CALL_LOG);
		permissionMap.put(USE_SIP.getPermission(), USE_SIP);
		permissionMap.put(PROCESS_OUTGOING_CALLS.getPermission(), PROCESS_OUTGOING_CALLS);
		permissionMap.put(ADD_VOICEMAIL.getPermission(), ADD_VOICEMAIL);

		permissionMap.put(BODY_SENSORS.getPermission(), BODY_SENSORS);

		permissionMap.put(SEND_SMS.getPermission(), SEND_SMS);
		permissionMap.put(RECEIVE_SMS.getPermission(), RECEIVE_SMS);
		permissionMap.put(READ_SMS.getPermission(), READ_SMS);
		permissionMap.put(RECEIVE_WAP_PUSH.getPermission(), RECEIVE_WAP_PUSH);
		permissionMap.put(RECEIVE_MMS.getPermission(), RECEIVE_MMS);

		permissionMap.put(READ_EXTERNAL_STORAGE.getPermission(), READ_EXTERNAL_STORAGE);
		permissionMap.put(WRITE_EXTERNAL_STORAGE.getPermission(), WRITE_EXTERNAL_STORAGE);
		permissionMap.put(READ_PHOTOS.getPermission(), READ_PHOTOS);
	}

}
