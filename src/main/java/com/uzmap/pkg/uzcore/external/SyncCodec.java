/*
 * Each static method forwards to an Enslecb method while holding the SyncCodec class lock, so no
 * two of these calls run at once on different threads. Results are returned exactly as Enslecb
 * gives them.
 */
package com.uzmap.pkg.uzcore.external;

public class SyncCodec {
    public static String nextToken() {
        synchronized (SyncCodec.class) {
            return Enslecb.xog();
        }
    }

    public static String encodeObject(Object obj) {
        synchronized (SyncCodec.class) {
            return Enslecb.xoc(obj);
        }
    }

    public static byte[] transform(byte[] data, String keyString) {
        synchronized (SyncCodec.class) {
            // Null data returns an empty array without reaching Enslecb.
            if (data == null) {
                return new byte[0];
            }
            return Enslecb.xohs(data, keyString);
        }
    }

    public static boolean checkFlag(Object obj) {
        synchronized (SyncCodec.class) {
            return Enslecb.xsm(obj);
        }
    }

    public static String encodePlain(Object obj) {
        synchronized (SyncCodec.class) {
            return Enslecb.xpm(obj);
        }
    }

    public static String decodeString(Object obj) {
        synchronized (SyncCodec.class) {
            return Enslecb.xkm(obj);
        }
    }

}
