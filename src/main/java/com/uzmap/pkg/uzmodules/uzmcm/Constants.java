/*
 * Shared constants for the module: integer method codes that AsyncClient passes to the HTTP
 * client, the REST path appended to the server host, the HTTP success code, JSON key names for
 * request and result objects, paging values and status flags.
 */
package com.uzmap.pkg.uzmodules.uzmcm;

public class Constants {
	
	/**
	 * These codes are passed to RequestParam.setMethod; the value 2 is not used here, and
	 * METHOD_UPLOAD shares the value 1 with METHOD_POST, so the two cannot be told apart by code
	 * alone.
	 */
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;
	public static final int METHOD_PUT = 3;
	public static final int METHOD_DELETE = 4;
	public static final int METHOD_DOWNLOAD = 5;
	public static final int METHOD_UPLOAD = 1;
	
	/**
	 * Appended to the host to form AsyncClient.HOST, so URIs returned by restUri resolve under
	 * this path.
	 */
	public static final String REST_MCM_API = "/mcm/api/";
	
	public static final int SC_OK = 200;
	
	public static final String STATUS = "status";
	public static final String MSG = "msg";
	public static final String ERROR = "error";
	public final static String RESULT = "result";
	
	public final static String NAME = "name";
	public final static String TYPE = "type";
	
	public final static String CREATE = "create";
	public final static String ROLE = "roles";
	
	public final static String GET = "get";
	
	public final static String FIND = "find";
	
	public final static String DELETE = "delete";
	
	public final static String EXECUTE = "execute";
	
	public final static String ID = "id";
	public final static String TTL = "ttl";
	public final static String QID = "qid";
	public final static String FID = "fid";
	public final static String IDS = "ids";
	
	public final static String CLASS = "class";
	public final static String MODEL_NAME = "modelName";
	public final static String ROW_IDS = "rowIds";
	
	public final static String FILTER = "filter";
	public final static String KEY = "key";
	public final static String VALUE = "value";
	
	public final static String LIMIT = "limit";
	public final static String SKIP = "skip";
	
	public static final int NONE = -1;
	public static final int DEFAULT_LIMIT = 20;

	public final static String COLUMN = "column";
	public final static String USER_NAME = "username";
	public final static String PASS_WORD = "password";
	public final static String PHONE_NUMBER = "phoneNumber";
	public final static String CAPTCHA = "captcha";
	public final static String CAPTCHA_ID = "captchaId";
	public final static String SMS_CODE = "smsCode";
	public final static String USER_ID = "userId";
	public final static String USER_EMAIL = "email";

	/**
	 * Status flags use 1 for success and 0 for failure, separate from the HTTP code SC_OK.
	 */
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAIL = 0;
	
}
