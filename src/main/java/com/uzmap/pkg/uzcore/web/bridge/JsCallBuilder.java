package com.uzmap.pkg.uzcore.web.bridge;

import com.uzmap.pkg.common.util.StringUtils;

import org.json.JSONObject;

public final class JsCallBuilder {

    private static String callbackName = BridgeScript.bridgeName + "$cb";
    private static String onCallbackName = callbackName + ".on";

    public static String buildGcCall(int cbId) {
        StringBuilder call = new StringBuilder();
        call.append(callbackName).append(".gc('").append(cbId).append("');");
        return call.toString();
    }

    public static String buildExecCall(final String data, final int cbId,
            boolean valid, final boolean del) {
        if (valid) {
            StringBuilder builder = new StringBuilder();
            String _data = "{}";
            if (!StringUtils.isEmpty(data)) {
                _data = StringUtils.escape(data);
            }
            builder.append("JSON.parse('").append(_data)
                    .append("')");
            StringBuilder sb = new StringBuilder();
            sb.append(onCallbackName).append("('").append(cbId).append("',")
                    .append(builder.toString()).append(", ")
                    .append("''").append(",").append(del)
                    .append(");");
            return sb.toString();
        } else {
            String r = (StringUtils.isEmpty(data) ? "" : data);
            final String ret = StringUtils.escape(r);
            StringBuilder sb = new StringBuilder();
            sb.append(onCallbackName).append("('").append(cbId).append("',");
            sb.append("'").append(ret).append("', ").append("''").append(",")
                    .append(del).append(");");
            return sb.toString();
        }
    }

    public static String buildJsonCall(JSONObject data, final int cbId,
            final boolean del) {
        String _data = "{}";
        if (data != null) {
            _data = StringUtils.escape(data.toString());
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        builder.append("JSON.parse('").append(_data)
                .append("')");
        sb.append(onCallbackName).append("('").append(cbId).append("',")
                .append(builder.toString()).append(", ")
                .append("''").append(",").append(del).append(");");
        return sb.toString();
    }

    public static String buildDualCall(final JSONObject data,
            final JSONObject dataEx, final int cbId, boolean del) {
        String _dataEx = "{}";
        if (dataEx != null) {
            _dataEx = StringUtils.escape(dataEx.toString());
        }
        StringBuilder builder = new StringBuilder();
        builder.append("JSON.parse('").append(_dataEx)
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
