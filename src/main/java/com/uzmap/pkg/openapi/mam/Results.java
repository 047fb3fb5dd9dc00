/*
 * An immutable result of one update check, built by UpdateManager.checkUpdate from the client's
 * Response.
 */
package com.uzmap.pkg.openapi.mam;

/**
 * The update server's answer to a check: statusCode is the HTTP status (0 when none came), data
 * the answer's text, or why the check failed.
 */
public class Results {

	public final int statusCode;
	public final String data;
	/**
	 * Kept private and read through success(), separate from the status code.
	 */
	private final boolean success;

	public Results(int statusCode, String data, boolean success) {
		this.statusCode = statusCode;
		this.data = data;
		this.success = success;
	}

	public boolean success() {
		return success;
	}
}
