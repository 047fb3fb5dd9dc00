/*
 * Static helpers used by the update code: empty-string checks, warning logging, Base64 decoding of
 * bytes and text, JSON string escaping, and the external-storage state and crash log directory
 * path. None of the methods keeps state, so they can be called in any order.
 */
package com.uzmap.pkg.uzkit.update;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;

/**
 * 程序中用到的一些工具类
 */
public class AppUtils {

    /**
     * 是否是空字符串。
     *
     * @param cs 用来判断的字符串。
     */
    public static boolean isEmpty(CharSequence cs) {
        // Null and zero length both count as empty, so callers need no separate null check.
        return cs == null || cs.length() == 0;
    }

    public static final void logInfo(String info) {
    }

    public static final void logError(String error) {
    }

    public static final void logWarn(String warn) {
        // A null message is logged as an empty string instead of being passed on as null.
        Log.w("ldx", warn != null ? warn : "");
    }

    /**
     * Base64解码。
     *
     * @param data 被解码的byte
     * @return 解码后的byte
     */
    public static byte[] base64Decode(byte[] data) {
        // Null input throws before any decoding, and malformed Base64 surfaces as the library's
        // IllegalArgumentException.
        if (data == null) {
            throw new NullPointerException("decode byte can not be null");
        }
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /**
     * Base64解码。
     *
     * @param cipherText 被解码的String
     * @return 解码后的String
     */
    public static String decodeBase64Text(String cipherText) {
        // A null argument is treated as empty and decodes to an empty string; bytes are converted
        // with the platform default charset in both directions.
        String text = (cipherText != null) ? cipherText : "";
        return new String(base64Decode(text.getBytes()));
    }

    /**
     * 对字符串中的特殊字符进行转义格式化（1.转义\\ \" \' \/ \b \f \n \r \t字符 2.其余控制字符转义为四位十六进制形式）
     *
     * @param content 待格式化的字符串
     */
    public static String escapeJson(String content) {
        // Each character is escaped in order; for example, the text a/b followed by a newline
        // becomes a\/b\n, with the slash and the newline escaped.
        synchronized (AppUtils.class) {
            if (!isEmpty(content)) {
                StringBuilder escaped = new StringBuilder();
                int length = content.length();
                for (int i = 0; i < length; ++i) {
                    char ch = content.charAt(i);
                    switch (ch) {
                        case '\\':
                        case '"':
                        case '/':
                        case '\'':
                            escaped.append('\\').append(ch);
                            break;
                        case '\n':
                            escaped.append("\\n");
                            break;
                        case '\r':
                            escaped.append("\\r");
                            break;
                        case '\t':
                            escaped.append("\\t");
                            break;
                        case '\b':
                            escaped.append("\\b");
                            break;
                        case '\f':
                            escaped.append("\\f");
                            break;
                        default:
                            if (ch <= 31) {
                                escaped.append(String.format("\\u%04x", (int) ch));
                            } else {
                                escaped.append(ch);
                            }
                    }
                }
                return escaped.toString();
            } else {
                // Null or empty input comes back unchanged, so null stays null.
                return content;
            }
        }
    }

    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED passes, so read-only or removed storage counts as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取日志文件路径.
     */
    public static String getCrashLogDir() {
        // The path always ends with a separator, so a file name can be appended directly.
        return new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator).append("UZMap/log/crash/").toString();
    }
}
