/*
 * Produces a stable device identifier and a cached snapshot of device identifiers. getDeviceId
 * first reads an id saved in shared preferences. Only if that id is missing or fails isValidId
 * does it try IMEI, Wi-Fi MAC, Android ID, serial and finally a random id kept in a private file.
 * It then saves the result and caches it in memory. getDeviceInfo gathers IMEI, MAC, Android ID,
 * an encoded phone number and a local IP into a JsonParams, turning missing values into empty
 * strings, and caches that object for later calls.
 */
package com.uzmap.pkg.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfo {

    private static JsonParams cachedInfoBuilder = null;

    /**
     * Set by getDeviceId once an id is chosen, so later calls skip the preferences read entirely.
     */
    private static String cachedDeviceId = null;

    /**
     * Filled on the first getDeviceInfo call; later calls convert this cached object instead of
     * querying the device again.
     */
    private static JsonParams cachedInfoJson = null;

    /**
     * Keeps a random id in the app's files directory so the last-resort id stays the same across
     * launches.
     */
    public static class InstanceIdStore {

        private static String instanceId = null;

        private static void writeInstanceFile(File file) throws IOException {

            FileOutputStream out = new FileOutputStream(file);
            StringBuilder sb = new StringBuilder();
            // A fixed prefix plus a random UUID is never empty or one repeated character, so this
            // id always passes isValidId.
            sb.append("APICloud_").append(UUID.randomUUID().toString());
            try {
                out.write(sb.toString().getBytes());
            } catch (IOException e) {
                // A partial file is removed, so the next call writes a new one.
                file.delete();
                throw e;
            } finally {
                out.close();
            }
        }

        private static String readInstanceFile(File file) throws IOException {

            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // Reads the whole file into one buffer; the file holds only the short line written
            // above.
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            raf.close();
            return new String(bytes);
        }

        public static String getInstanceId(Context context) {

            // Locking on the class stops two threads from both creating the file and returning
            // different ids.
            synchronized (InstanceIdStore.class) {
                if (instanceId == null) {
                    File dir = context.getFilesDir();
                    File file = new File(dir, "APICLOUD_INSTANCE_ID");
                    try {
                        if (!file.exists()) {
                            writeInstanceFile(file);
                        }
                        // The id is read back even right after writing, so the returned value
                        // always matches what later launches read.
                        instanceId = readInstanceFile(file);
                    } catch (Exception e) {

                    }
                }
                // If writing or reading threw, instanceId stays null and is returned as null, and
                // the next call tries again.
                return instanceId;
            }
        }
    }

    public static String getDeviceId(Context ctx) {

        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        String id = loadSavedDeviceId(ctx);
        // A saved id is reused as is; only a missing or rejected one starts the fallback chain, so
        // the id stays fixed even if other sources change later.
        if (!isValidId(id)) {
            id = getFallbackId(ctx);
            // saveDeviceId skips empty ids, so if the whole chain yields null nothing is stored,
            // and the next call retries.
            saveDeviceId(ctx, id);
        }
        cachedDeviceId = id;
        return id;
    }

    private static void saveDeviceId(Context ctx, String id) {

        if (!TextUtils.isEmpty(id)) {
            // commit writes synchronously and returns only after the preference is on disk.
            ctx.getSharedPreferences("UzAppStorage",
                    ViewUtils.prefsMode).edit()
                    .putString("device_id", id).commit();
        }

    }

    private static String loadSavedDeviceId(Context ctx) {

        return ctx.getSharedPreferences("UzAppStorage",
                ViewUtils.prefsMode)
                .getString("device_id", null);
    }

    // Rejects empty, placeholder and single-repeated-character identifiers
    private static boolean isValidId(String id) {

        // Matching "unknown" is case-insensitive because of toLowerCase, and the two literals are
        // compared exactly.
        if (!TextUtils.isEmpty(id) && !id.toLowerCase().contains("unknown")
                && !"02:00:00:00:00:00".equals(id)
                && !"9774d56d682e549c".equals(id)) {
            int len = id.length();
            char first = id.charAt(0);
            boolean allSame = true;
            // Compares every later character with the first. For "aaaa" no character differs, so
            // the id is rejected; for "a1" the loop breaks at i = 1 and the id is accepted.
            for (int i = 1; i < len; i++) {
                char cur = id.charAt(i);
                if (cur != first) {
                    allSame = false;
                    break;
                }
            }
            if (allSame) {
                return false;
            }
            return true;
        }
        return false;
    }

    private static String getLocalMacAddress() {

        try {
            String mac = "";
            String localIp = getLocalIpAddress();
            // Finds the interface that owns the first non-loopback, non-link-local address and
            // reads its hardware address.
            NetworkInterface intf = NetworkInterface.getByInetAddress(InetAddress.getByName(localIp));
            byte[] hardwareAddress = intf.getHardwareAddress();
            if (null == hardwareAddress) return null;
            // Only six-byte addresses are formatted; any other length gives null.
            if (hardwareAddress.length != 6) return null;
            for (byte b : hardwareAddress) {
                mac += String.format("%02x:", b);
            }
            // Drops the trailing colon, so bytes 0a 1b 2c 3d 4e 5f become "0a:1b:2c:3d:4e:5f".
            return mac.substring(0, mac.length() - 1);
        } catch (Exception e) {
            return null;
        }
    }

    public static final JSONObject getDeviceInfo(Context ctx) {

        if (null != cachedInfoJson) {
            return cachedInfoJson.toJSONObject();
        }
        JsonParams info = new JsonParams();
        String id = getImei(ctx);
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        info.putValue("i", id);
        id = getWifiMacAddress(ctx);
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        info.putValue("m", id);
        id = getAndroidId(ctx);
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        info.putValue("ai", id);
        id = getPhoneNumber(ctx);
        if (!TextUtils.isEmpty(id)) {
            // The phone number is the only value passed through StringUtils.encode before it is
            // stored.
            id = StringUtils.encode(id);
        } else {
            id = "";
        }
        info.putValue("p", id);
        id = getLocalIpAddress();
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        info.putValue("ip", id);
        // The cache is assigned only after all five keys are set, so a cached object always has
        // every key.
        cachedInfoJson = info;
        return cachedInfoJson.toJSONObject();
    }

    private static String getLocalIpAddress() {

        try {
            // Returns the first address, in enumeration order, that is neither loopback nor
            // link-local. It may be IPv4 or IPv6.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()){
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // Tries IMEI, MAC, Android ID and serial in turn, then a generated instance id
    private static String getFallbackId(Context ctx) {

        String id = getImei(ctx);
        if (!isValidId(id)) {
            id = getWifiMacAddress(ctx);
            if (!isValidId(id)) {
                id = getAndroidId(ctx);
                if (!isValidId(id)) {
                    id = getSerial();
                    if (!isValidId(id)) {
                        // The generated id is the only source that does not come from the device,
                        // so it is tried last. It is still null if its file cannot be written or
                        // read.
                        id = InstanceIdStore.getInstanceId(ctx);
                    }
                }
            }
        }
        return id;
    }

    private static String getSerial() {

        String serial = null;
        try {
            // Read by reflection; any failure, including a null field value, leaves serial null.
            Field field = Build.class.getField("SERIAL");
            serial = field.get(null).toString();
            return serial;
        } catch (Exception e) {
            return serial;
        }
    }

    private static String getAndroidId(Context ctx) {

        String aId = null;
        try {
            aId = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return aId;
    }

    private static String getImei(Context ctx) {

        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // API level 26 and above use getImei; older levels use getDeviceId.
            if (Build.VERSION.SDK_INT >= 26) {
                imei = tm.getImei();
            } else {
                imei = tm.getDeviceId();
            }
            return imei;
        } catch (Exception e) {
            return imei;
        }
    }

    private static String getWifiMacAddress(Context ctx) {

        String mac = null;
        try {
            WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            mac = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }
        // When the Wi-Fi manager returns nothing or the listed constant, the address is read from
        // the network interface instead, which may also give null.
        if (TextUtils.isEmpty(mac) || TextUtils.equals(mac, "02:00:00:00:00:00")) {
            return getLocalMacAddress();
        }
        return mac;
    }

    private static String getPhoneNumber(Context ctx) {

        String pNum = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null or empty number is turned into an empty string by getDeviceInfo.
            pNum = tm.getLine1Number();
        } catch (Exception e) {
        }
        return pNum;
    }

}
