/*
 * Builds JavaScript statements that hand native results to page callbacks kept in the bridge's $cb
 * registry: gc drops a callback, and the other builders call $cb.on(cbId, ret, err, del). Payloads
 * are escaped into single-quoted literals and, when they are JSON, rebuilt with JSON.parse.
 * Setting del to true removes the callback after this call.
 */
package com.uzmap.pkg.uzcore.web.bridge;

import com.uzmap.pkg.common.util.StringUtils;

import org.json.JSONObject;

public final class JsCallBuilder {

    private static String callbackName = BridgeScript.bridgeName + "$cb";
    private static String onCallbackName = callbackName + ".on";

    public static String buildGcCall(int cbId) {
        StringBuilder call = new StringBuilder();
        // With bridge name Xabc and cbId 7 this gives Xabc$cb.gc('7');, where the quoted id
        // matches the string keys of the fn map.
        call.append(callbackName).append(".gc('").append(cbId).append("');");
        return call.toString();
    }

    /**
     * valid means data is JSON text and is delivered parsed, with empty data becoming {};
     * otherwise it arrives as a plain string. err is always ''. E.g. ("", 3, true, false) gives
     * Xabc$cb.on('3',JSON.parse('{}'), '',false);.
     */
    public static String buildExecCall(final String data, final int cbId,
            boolean valid, final boolean del) {
        if (valid) {
            StringBuilder builder = new StringBuilder();
            String escapedData = "{}";
            if (!StringUtils.isEmpty(data)) {
                escapedData = StringUtils.escape(data);
            }
            builder.append("JSON.parse('").append(escapedData)
                    .append("')");
            StringBuilder sb = new StringBuilder();
            sb.append(onCallbackName).append("('").append(cbId).append("',")
                    .append(builder.toString()).append(", ")
                    .append("''").append(",").append(del)
                    .append(");");
            return sb.toString();
        } else {
            String text = (StringUtils.isEmpty(data) ? "" : data);
            final String escapedText = StringUtils.escape(text);
            StringBuilder sb = new StringBuilder();
            sb.append(onCallbackName).append("('").append(cbId).append("',");
            sb.append("'").append(escapedText).append("', ").append("''").append(",")
                    .append(del).append(");");
            return sb.toString();
        }
    }

    /**
     * A null object becomes {}, so the callback always receives an object.
     */
    public static String buildJsonCall(JSONObject data, final int cbId,
            final boolean del) {
        String escapedData = "{}";
        if (data != null) {
            escapedData = StringUtils.escape(data.toString());
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        builder.append("JSON.parse('").append(escapedData)
                .append("')");
        sb.append(onCallbackName).append("('").append(cbId).append("',")
                .append(builder.toString()).append(", ")
                .append("''").append(",").append(del).append(");");
        return sb.toString();
    }

    /**
     * data becomes ret and dataEx becomes err; a null data is sent as '' while a null dataEx is
     * sent as {}.
     */
    public static String buildDualCall(final JSONObject data,
            final JSONObject dataEx, final int cbId, boolean del) {
        String escapedDataEx = "{}";
        if (dataEx != null) {
            escapedDataEx = StringUtils.escape(dataEx.toString());
        }
        StringBuilder builder = new StringBuilder();
        builder.append("JSON.parse('").append(escapedDataEx)
                .append("')");
        StringBuilder buildData = new StringBuilder();
        if (data != null) {
            buildData.append("JSON.parse('").append(StringUtils.escape(data.toString()))
                    .append("')");
        } else {
            buildData.append("''");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(onCallbackName).append("('").append(cbId).append("',")
                .append(buildData.toString()).append(",")
                .append(builder.toString()).append(",").append(del)
                .append(");");
        return sb.toString();
    }
}
