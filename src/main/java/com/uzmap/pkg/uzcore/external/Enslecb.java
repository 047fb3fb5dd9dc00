/*
 * Every method returns a fixed empty answer whatever its arguments: null strings, an empty byte
 * array, and false from xsm.
 */
package com.uzmap.pkg.uzcore.external;

/**
 * Stand-in for the runtime's native codec of hidden content, which is not part of this
 * program. It decodes nothing, and its signature check always answers "not verified".
 */
final class Enslecb {

    static String xog() {
        return null;
    }

    static String xoc(Object obj) {
        return null;
    }

    static byte[] xohs(byte[] data, String keyString) {
        return new byte[0];
    }

    static boolean xsm(Object obj) {
        return false;
    }

    static String xpm(Object obj) {
        return null;
    }

    static String xkm(Object obj) {
        return null;
    }
}
