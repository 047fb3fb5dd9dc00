/*
 * Both methods carry the request code the dialog was shown for.
 */
package com.uzmap.pkg.permission2;

/**
 * Told which button of the rationale dialog was pressed.
 */
public interface ResultListener {

	void onAccepted(int requestCode);

	void onRejected(int requestCode);
}
