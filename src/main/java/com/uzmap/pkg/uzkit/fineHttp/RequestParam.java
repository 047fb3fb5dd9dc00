package com.uzmap.pkg.uzkit.fineHttp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request for UZHttpClient: what to send, and how to treat the answer.
 */
public class RequestParam {

	/**
	 * Method codes for setMethod. Any other code is sent as GET. A download is a GET whose body is
	 * saved to a file.
	 */
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_PUT = 3;
	public static final int METHOD_DELETE = 4;
	public static final int METHOD_DOWNLOAD = 5;

	private static final AtomicInteger sequence = new AtomicInteger();

	private String url;
	private int method = METHOD_GET;
	private String body;
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final Map<String, String> heads = new LinkedHashMap<String, String>();
	private final Map<String, String> files = new LinkedHashMap<String, String>();
	private boolean escape = true;
	private int resultDataType;
	private String inSecure;
	// Every request has a tag, so one that was never given a tag can still be cancelled by
	// getTag().
	private String tag = "fineHttp-" + sequence.incrementAndGet();
	private String savePath;
	private String defaultSavePath;
	private boolean willReportProgress;
	private boolean cacheable = true;
	private boolean needErrorInfo;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getMethod() {
		return method;
	}

	/**
	 * Sent as the request body (JSON unless a Content-Type head says otherwise) by POST, PUT and
	 * DELETE; added to the url's query by GET and a download.
	 */
	public void setRqBody(String body) {
		this.body = body;
	}

	public String getRqBody() {
		return body;
	}

	/**
	 * A form value: sent url-encoded as the body by POST, PUT and DELETE when no body is set,
	 * as a part when a file is set, otherwise added to the url's query.
	 */
	public void setRqValue(String key, String value) {
		values.put(key, value);
	}

	public Map<String, String> getRqValues() {
		return values;
	}

	/**
	 * A file to upload: POST, PUT and DELETE then send multipart/form-data, the form values and
	 * each file (key, local path) as parts; the body is not sent.
	 */
	public void setRqFile(String key, String path) {
		files.put(key, path);
	}

	public Map<String, String> getRqFiles() {
		return files;
	}

	public void setRqHeads(String key, String value) {
		heads.put(key, value);
	}

	public Map<String, String> getRqHeads() {
		return heads;
	}

	/**
	 * When true (the default) characters that may not stand in a url, such as spaces and
	 * non-ASCII letters, are percent-encoded; existing escapes are kept.
	 */
	public void setEscape(boolean escape) {
		this.escape = escape;
	}

	public boolean isEscape() {
		return escape;
	}

	/**
	 * 0: the answer's body is given as text.
	 */
	public void setResultDataType(int resultDataType) {
		this.resultDataType = resultDataType;
	}

	public int getResultDataType() {
		return resultDataType;
	}

	/**
	 * Marks a request that carries no key of its own: the client signs it as the given app id
	 * (its X-APICloud app id, key, uuid and platform heads).
	 */
	public void setInSecure(String inSecure) {
		this.inSecure = inSecure;
	}

	public String getInSecure() {
		return inSecure;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * The file a download is saved to.
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSavePath() {
		return savePath;
	}

	/**
	 * The folder a download is saved in when no save path is set, under the name the server or
	 * the url gives.
	 */
	public void setDefaultSavePath(String defaultSavePath) {
		this.defaultSavePath = defaultSavePath;
	}

	public String getDefaultSavePath() {
		return defaultSavePath;
	}

	public void setWillReportProgress(boolean willReportProgress) {
		this.willReportProgress = willReportProgress;
	}

	public boolean isWillReportProgress() {
		return willReportProgress;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	/**
	 * When true, a failed answer's body becomes the Response's error.
	 */
	public void setNeedErrorInfo(boolean needErrorInfo) {
		this.needErrorInfo = needErrorInfo;
	}

	public boolean isNeedErrorInfo() {
		return needErrorInfo;
	}
}
