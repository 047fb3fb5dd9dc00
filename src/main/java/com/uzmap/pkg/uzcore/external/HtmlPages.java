/*
 * Builds self-contained HTML strings for a web view. One is an error page naming a file that could
 * not be loaded, with a tappable bar that calls api.closeWin() from page script. The other is a
 * notice that a project with a given id was not found in the debug path.
 */
package com.uzmap.pkg.uzcore.external;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.web.FileDefaults;

public class HtmlPages {

    /**
     * For input starting with http, only the host is shown; other paths are shown as a guessed
     * file name, and null or empty input becomes "null url". The name is HTML-escaped before it
     * goes into the page.
     */
    public static String errorPage(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                try {
                    Uri uri = Uri.parse(url);
                    url = uri.getHost();
                } catch (final Exception e) {
                    // keep the original url
                }
            } else {
                url = URLUtil.guessFileName(url, null, FileDefaults.defaultMimeType);
            }
        } else {
            url = "null url";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE HTML> ");
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<meta charset='UTF-8'>");
        sb.append(
                "<meta name=\"viewport\" content=\"initial-scale=1.0,user-scalable=0,width=device-width\" />");
        sb.append("<style>.active {background-color:rgb(200,90,50);}</style>");
        sb.append("</head>");
        sb.append("<body style=\"text-align:center;background:#FFF;\">");
        sb.append("<div style='margin-top:200px;color:#000;'>Error! Can Not Find File: <br><br>");
        sb.append(TextUtils.htmlEncode(url)).append("<br><br>");
        sb.append("</div><br><br><br>");
        sb.append(
                "<div style=\"text-align:center;background:#ccc;padding:10px;color:#000;\" tapmode=\"active\" onclick=\"api.closeWin()\">");
        sb.append("Close This Window");
        sb.append("</div>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * The message embeds the id. When isWifi is true, it switches to a variant that also asks for
     * a sync over WiFi or USB.
     */
    public static String projectNotFoundPage(String id, boolean isWifi) {
        String nameTip = "调试路径下未找到ID为" + id + "的项目，请进行真机同步后再试";
        if (isWifi) {
            nameTip = "调试路径下未找到ID为" + id + "的项目，请通过WiFi或者USB进行真机同步后再试";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE HTML>");
        sb.append(
                "<html style=\"margin:0;padding:0;\"><head><meta charset='UTF-8'><meta name=\"viewport\" ");
        sb.append("content=\"initial-scale=1.0, user-scalable=0, width=device-width\" /></head>");
        sb.append(
                "<body style=\"margin:0;padding:0;text-align:center;background:#D0CDC6;\"><div style=\"margin-top:200px;color:#000;font-size:20px;\">");
        sb.append(nameTip).append("</div>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    }

}
