/*
 * Declares what a request parameter source supplies: a body entity, extra headers, and whether the
 * content gets a safety check.
 */
package com.uzmap.pkg.uzkit.request;

import com.uzmap.pkg.core.net.http.entity.HttpEntity;

import java.util.Map;

public interface Params {

    /**
     * 获取请求参数，可能是字符串的表单，也可能是设置了其它entry属性的Data
     */
    HttpEntity getHttpEntity();

    /**
     * 获取专用标头键值对
     */
    Map<String, String> getAdditionalHeaders();

    /**
     * 是否对内容做安全校验
     */
    boolean contentSafe();
}
