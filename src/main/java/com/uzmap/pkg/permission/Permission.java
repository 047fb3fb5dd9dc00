/*
 * Catalogs Android runtime permissions as static instances. Each instance holds the full
 * permission string, a Chinese group label and a group key. A static block registers them in an
 * insertion-ordered map keyed by permission string. Lookups go by name or by group key.
 * joinGroupLabels turns a list of names into a text of distinct group labels, localized through
 * PermissionMessages.isChinese. Because two pairs of constants share a permission string, the
 * later one of each pair replaces the earlier in the map.
 */
package com.uzmap.pkg.permission;

import com.uzmap.pkg.permission.host.PermissionUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class Permission {

	/**
	 * Each constant pairs a platform permission string with a Chinese group label, shown in
	 * Chinese locales, and a group key, shown otherwise and matched by findByGroupKey.
	 */
	public static Permission READ_CALENDAR = new Permission(
			"android.permission.READ_CALENDAR", "日历", "calendar");
	public static Permission WRITE_CALENDAR = new Permission(
			"android.permission.WRITE_CALENDAR", "日历", "calendar");

	public static Permission CAMERA = new Permission(
			"android.permission.CAMERA", "相机", "camera");

	public static Permission READ_CONTACTS = new Permission(
			"android.permission.READ_CONTACTS", "通讯录", "contacts");
	public static Permission WRITE_CONTACTS = new Permission(
			"android.permission.WRITE_CONTACTS", "通讯录", "contacts");
	public static Permission GET_ACCOUNTS = new Permission(
			"android.permission.GET_ACCOUNTS", "通讯录", "contacts");

	public static Permission ACCESS_FINE_LOCATION = new Permission(
			"android.permission.ACCESS_FINE_LOCATION", "位置信息", "location");
	public static Permission ACCESS_COARSE_LOCATION = new Permission(
			"android.permission.ACCESS_COARSE_LOCATION", "位置信息", "location");
	/**
	 * Shares its permission string with ACCESS_FINE_LOCATION but has its own group key, so the
	 * name-keyed map holds only one of the two.
	 */
	public static Permission ACCESS_LOCATION_ALWAYS = new Permission(
			"android.permission.ACCESS_FINE_LOCATION", "位置信息", "locationAlways");

	public static Permission RECORD_AUDIO = new Permission(
			"android.permission.RECORD_AUDIO", "麦克风", "microphone");

	public static Permission READ_PHONE_STATE = new Permission(
			"android.permission.READ_PHONE_STATE", "电话", "phone");

	public static Permission CALL_PHONE = new Permission(
			"android.permission.CALL_PHONE", "电话", "phone");
	public static Permission READ_CALL_LOG = new Permission(
			"android.permission.READ_CALL_LOG", "电话", "phone");
	public static Permission WRITE_CALL_LOG = new Permission(
			"android.permission.WRITE_CALL_LOG", "电话", "phone");
	public static Permission USE_SIP = new Permission(
			"android.permission.USE_SIP", "电话", "phone");
	public static Permission PROCESS_OUTGOING_CALLS = new Permission(
			"android.permission.PROCESS_OUTGOING_CALLS", "电话", "phone");
	public static Permission ADD_VOICEMAIL = new Permission(
			"com.android.voicemail.permission.ADD_VOICEMAIL", "电话", "phone");

	public static Permission BODY_SENSORS = new Permission(
			"android.permission.BODY_SENSORS", "身体传感器", "sensor");

	public static Permission SEND_SMS = new Permission(
			"android.permission.SEND_SMS", "短信", "sms");
	public static Permission RECEIVE_SMS = new Permission(
			"android.permission.RECEIVE_SMS", "短信", "sms");
	public static Permission READ_SMS = new Permission(
			"android.permission.READ_SMS", "短信", "sms");
	public static Permission RECEIVE_WAP_PUSH = new Permission(
			"android.permission.RECEIVE_WAP_PUSH", "短信", "sms");
	public static Permission RECEIVE_MMS = new Permission(
			"android.permission.RECEIVE_MMS", "短信", "sms");

	public static Permission READ_STORAGE = new Permission(
			"android.permission.READ_EXTERNAL_STORAGE", "存储空间", "storage");
	public static Permission WRITE_STORAGE = new Permission(
			"android.permission.WRITE_EXTERNAL_STORAGE", "存储空间", "storage");
	
	/**
	 * Shares READ_EXTERNAL_STORAGE with READ_STORAGE but uses group key "photos", so it replaces
	 * READ_STORAGE in the map.
	 */
	public static Permission READ_PHOTOS = new Permission(
			"android.permission.READ_EXTERNAL_STORAGE", "存储空间", "photos");

	/**
	 * Full platform permission string, also used as the map key.
	 */
	private final String permissionName;
	// 分组显示的名称
	private final String groupLabel;
	// 分组的keyName
	private final String groupKey;

	/**
	 * Insertion order fixes the order in which getGroupKeyByName and findByGroupKey scan the
	 * values.
	 */
	private static final LinkedHashMap<String, Permission> PERMISSIONS_BY_NAME = new LinkedHashMap<String, Permission>();

	static {
		// The block must stay below the constants, because static initializers run in textual
		// order and the constants would still be null above it. Putting an existing key again
		// replaces the value but keeps the first position. So ACCESS_LOCATION_ALWAYS takes
		// ACCESS_FINE_LOCATION's slot and READ_PHOTOS takes READ_STORAGE's, and neither replaced
		// constant can be found through the map.
		PERMISSIONS_BY_NAME.put(Permission.READ_CALENDAR.getPermissionName(),
				Permission.READ_CALENDAR);
		PERMISSIONS_BY_NAME.put(Permission.WRITE_CALENDAR.getPermissionName(),
				Permission.WRITE_CALENDAR);

		PERMISSIONS_BY_NAME.put(Permission.CAMERA.getPermissionName(),
				Permission.CAMERA);

		PERMISSIONS_BY_NAME.put(Permission.READ_CONTACTS.getPermissionName(),
				Permission.READ_CONTACTS);
		PERMISSIONS_BY_NAME.put(Permission.WRITE_CONTACTS.getPermissionName(),
				Permission.WRITE_CONTACTS);
		PERMISSIONS_BY_NAME.put(Permission.GET_ACCOUNTS.getPermissionName(),
				Permission.GET_ACCOUNTS);

		PERMISSIONS_BY_NAME.put(
				Permission.ACCESS_FINE_LOCATION.getPermissionName(),
				Permission.ACCESS_FINE_LOCATION);
		PERMISSIONS_BY_NAME.put(
				Permission.ACCESS_COARSE_LOCATION.getPermissionName(),
				Permission.ACCESS_COARSE_LOCATION);
		
		PERMISSIONS_BY_NAME.put(
				Permission.ACCESS_LOCATION_ALWAYS.getPermissionName(),
				Permission.ACCESS_LOCATION_ALWAYS);

		PERMISSIONS_BY_NAME.put(Permission.RECORD_AUDIO.getPermissionName(),
				Permission.RECORD_AUDIO);

		PERMISSIONS_BY_NAME.put(
				Permission.READ_PHONE_STATE.getPermissionName(),
				Permission.READ_PHONE_STATE);

		PERMISSIONS_BY_NAME.put(Permission.CALL_PHONE.getPermissionName(),
				Permission.CALL_PHONE);
		PERMISSIONS_BY_NAME.put(Permission.READ_CALL_LOG.getPermissionName(),
				Permission.READ_CALL_LOG);
		PERMISSIONS_BY_NAME.put(Permission.WRITE_CALL_LOG.getPermissionName(),
				Permission.WRITE_CALL_LOG);
		PERMISSIONS_BY_NAME.put(Permission.USE_SIP.getPermissionName(),
				Permission.USE_SIP);
		PERMISSIONS_BY_NAME.put(
				Permission.PROCESS_OUTGOING_CALLS.getPermissionName(),
				Permission.PROCESS_OUTGOING_CALLS);
		PERMISSIONS_BY_NAME.put(Permission.ADD_VOICEMAIL.getPermissionName(),
				Permission.ADD_VOICEMAIL);

		PERMISSIONS_BY_NAME.put(Permission.BODY_SENSORS.getPermissionName(),
				Permission.BODY_SENSORS);

		PERMISSIONS_BY_NAME.put(Permission.SEND_SMS.getPermissionName(),
				Permission.SEND_SMS);
		PERMISSIONS_BY_NAME.put(Permission.RECEIVE_SMS.getPermissionName(),
				Permission.RECEIVE_SMS);
		PERMISSIONS_BY_NAME.put(Permission.READ_SMS.getPermissionName(),
				Permission.READ_SMS);
		PERMISSIONS_BY_NAME.put(Permission.RECEIVE_WAP_PUSH.getPermissionName(),
				Permission.RECEIVE_WAP_PUSH);
		PERMISSIONS_BY_NAME.put(Permission.RECEIVE_MMS.getPermissionName(),
				Permission.RECEIVE_MMS);

		PERMISSIONS_BY_NAME.put(Permission.READ_STORAGE.getPermissionName(),
				Permission.READ_STORAGE);
		PERMISSIONS_BY_NAME.put(Permission.WRITE_STORAGE.getPermissionName(),
				Permission.WRITE_STORAGE);
		PERMISSIONS_BY_NAME.put(Permission.READ_PHOTOS.getPermissionName(),
				Permission.READ_PHOTOS);
	}

	public Permission(final String permissionName, final String groupLabel,
			final String groupKey) {
		super();
		this.permissionName = permissionName;
		this.groupLabel = groupLabel;
		this.groupKey = groupKey;
	}

	/**
	 * 获取权限全名
	 */
	public String getPermissionName() {
		return permissionName;
	}

	/**
	 * 获取分组名称
	 */
	public String getLocalizedGroup() {
		// Decided on each call from the current default locale. Outside Chinese locales the group
		// key is shown, e.g. "camera".
		if (PermissionMessages.isChinese()) {
			return groupLabel;
		}
		return groupKey;
	}

	/**
	 * 获取分组key
	 */
	public String getGroupKey() {
		return groupKey;
	}

	@Override
	public String toString() {
		// Always uses the Chinese label, whatever the locale.
		return this.groupLabel + "|" + this.permissionName;
	}

	/**
	 * 根据权限名称获取所在分组key
	 * 
	 * @param name
	 *            权限名称
	 */
	public static String getGroupKeyByName(final String name) {
		if (name == null) {
			return null;
		}
		// Scanning values gives the same result as a map get, since each key equals its value's
		// name. For READ_EXTERNAL_STORAGE this returns "photos", because READ_PHOTOS holds that
		// key.
		for (Permission permission : PERMISSIONS_BY_NAME.values()) {
			if (permission.getPermissionName().equals(name)) {
				return permission.getGroupKey();
			}
		}
		return null;
	}

	/**
	 * 权限名称获取权限对象
	 * 
	 * @param name
	 *            为权限名称
	 */
	public static Permission findByName(final String name) {
		// A null or unregistered name gives null. The fine-location string gives
		// ACCESS_LOCATION_ALWAYS.
		return PERMISSIONS_BY_NAME.get(name);
	}

	/**
	 * 根据分组key获取权限对象
	 * 
	 * @param groupKey
	 *            分组key
	 */
	public static Permission findByGroupKey(String groupKey) {
		if (groupKey == null) {
			return null;
		}
		// Returns the first match in registration order. "location" yields ACCESS_COARSE_LOCATION,
		// since the fine-location slot holds ACCESS_LOCATION_ALWAYS, and "storage" yields
		// WRITE_STORAGE.
		for (Permission permission : PERMISSIONS_BY_NAME.values()) {
			if (permission.getGroupKey().equals(groupKey)) {
				return permission;
			}
		}
		return null;
	}

	/**
	 * 把多个Permission分组名称连接在一起
	 * 
	 * @param permissions
	 *            权限名称
	 */
	public static String getGroupLabels(final String... permissions) {
		final List<String> names = PermissionUtils.asList(permissions);
		return joinGroupLabels(names);
	}

	// 把多组名连接在一起，保证同一分组只显示一个
	public static String joinGroupLabels(final List<String> permissions) {
		// Unknown or null names are skipped, and an empty list gives "". Each new label is wrapped
		// in spaces, so READ_CALENDAR, WRITE_CALENDAR and CAMERA outside a Chinese locale give "
		// calendar  camera ".
		String result = "";
		for (String permission : permissions) {
			Permission p = Permission.findByName(permission);
			if (p != null) {
				String groupName = p.getLocalizedGroup();
				// Duplicates are found by substring search in the text built so far, not by
				// comparing groups.
				if (!result.contains(groupName)) {
					result += " " + groupName + " ";
				}
			}
		}
		return result;
	}

}
