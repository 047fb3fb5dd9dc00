/*
 * Bridges the web view's page events to the host: it turns script alert, confirm and prompt calls
 * and geolocation requests into blocking dialogs on the host activity, and forwards progress and
 * title changes. It shows fullscreen video by wrapping the page's view in a FullscreenContainer
 * added over the activity content. customView and customViewCallback are set and cleared together,
 * and any earlier fullscreen view is torn down before a new one is attached. File pick requests
 * from both the old and the newer entry points go through one BrowserHelper, and only one pick may
 * be in flight at a time.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.uzmap.pkg.uzcore.UiStrings;

final class BrowserChromeClient extends WebChromeClient {

	/**
	 * Callback for the fullscreen view now shown; null when nothing is fullscreen, and it is told
	 * the view is hidden exactly once before being cleared.
	 */
	protected IX5WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Container added over the activity content while fullscreen; removeCustomView detaches and
	 * releases it.
	 */
	protected FullscreenContainer customView;
	/**
	 * Non-null only while a file pick is waiting for its activity result; openFileChooser uses it
	 * as a lock against a second pick.
	 */
	private BrowserHelper fileChooser;

	private BrowserCallback host;

	BrowserChromeClient(BrowserCallback host) {
		this.host = host;
	}

	/**
	 * Detaches the container from whatever parent holds it, releases it, then notifies and drops
	 * the callback, so the page sees the fullscreen view end even when no container exists.
	 */
	private void removeCustomView() {
		if (customView != null) {
			ViewGroup parent = (ViewGroup) customView.getParent();
			if (parent != null){
				parent.removeView(customView);
			}
			customView.release();
			customView = null;
		}
		clearCustomViewCallback();
	}

	/**
	 * Clears the field after notifying, so a later hide or remove cannot call onCustomViewHidden a
	 * second time.
	 */
	private void clearCustomViewCallback() {
		if (customViewCallback != null) {
			customViewCallback.onCustomViewHidden();
		}
		customViewCallback = null;
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		// Turns off any hardware or software layer on the host view before the default poster is
		// produced.
		BrowserUtils.resetLayerType(host.getView());
		return super.getDefaultVideoPoster();
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long quota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants the page's estimated size while it stays under 100 MiB and otherwise keeps the
		// current quota; an estimate of 5 MiB grants 5 MiB, while one of 200 MiB leaves the quota
		// unchanged.
		final long MAX_QUOTA = 100 * 1024 * 1024;
		if (estimatedSize < MAX_QUOTA) {
			quotaUpdater.updateQuota(estimatedSize);

		} else {
			quotaUpdater.updateQuota(quota);
		}
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissionsCallback callback) {
		String shownOrigin = origin;
		if ("http".equals(Uri.parse(origin).getScheme())) {
			// strip the "http://" prefix for display
			shownOrigin = origin.substring(7);
		}
		// The dialog cannot be cancelled, so the callback is always answered by one of the two
		// buttons.
		String message = shownOrigin + UiStrings.locationRequestText;

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				host.getActivity());
		builder.setMessage(message);
		builder.setTitle(UiStrings.shareLocationText);
		builder.setCancelable(false);
		builder.setPositiveButton(UiStrings.okLabel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The third argument asks for the decision to be retained, so OK grants
						// and remembers the permission while Decline denies without remembering
						// it.
						callback.invoke(origin, true, true);
					}
				});
		builder.setNegativeButton(UiStrings.declineLabel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
		builder.show();
	}

	@Override
	public void onHideCustomView() {
		removeCustomView();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				host.getActivity());
		builder.setTitle(UiStrings.alertTitle);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(UiStrings.okLabel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
		builder.create().show();
		// Returning true tells the web view that this dialog handles the alert; because it cannot
		// be cancelled, the page stays blocked until OK confirms the result.
		return true;

	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				host.getActivity());
		builder.setMessage(message);
		builder.setTitle(UiStrings.confirmLabel);
		builder.setCancelable(false);
		builder.setPositiveButton(UiStrings.okLabel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
		builder.setNegativeButton(UiStrings.cancelLabel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
		builder.show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				host.getActivity());
		builder.setTitle(null);
		builder.setMessage(message);
		// The prompt's text field is prefilled with the page's default value and selects all of it
		// on focus, so typing replaces it; OK returns the edited text.
		final EditText input = new EditText(host.getActivity());
		if (defaultValue != null) {
			input.setText(defaultValue);
		}
		input.setSelectAllOnFocus(true);
		builder.setView(input);
		builder.setCancelable(false);
		builder.setPositiveButton(UiStrings.okLabel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm(input.getText().toString());
					}
				});
		builder.setNegativeButton(UiStrings.cancelLabel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
		builder.show();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		host.setProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		host.onTitleChanged(title);
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			IX5WebChromeClient.CustomViewCallback callback) {
		// Builds the new fullscreen container before removing any previous one, so the old
		// callback is told it was hidden before the new view is attached. Hiding through the
		// container only clears the callback and leaves the container in place.
		FullscreenContainer container = new FullscreenContainer(
				host.getActivity(), null);
		container.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(view);
		container.setOnHideListener(new FullscreenContainer.OnHideListener() {
			@Override
			public void onHide() {
				clearCustomViewCallback();
			}
		});
		// A new request while a fullscreen view is still up replaces it rather than stacking a
		// second container on the activity.
		if (customViewCallback != null) {
			removeCustomView();
		}
		host.getActivity().addContentView(container,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		customView = container;
		customViewCallback = callback;

	}

	@Override
	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
		// Passes on the activity's current requested orientation; the four-argument overload does
		// not read it.
		int requestedOrientation = host.getActivity().getRequestedOrientation();
		onShowCustomView(view, requestedOrientation, callback);
	}

	/**
	 * The file chooser request of Android 5 and later: the first accepted type goes to
	 * openFileChooser, and its single uri comes back as the list.
	 */
	@Override
	public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback,
			FileChooserParams params) {
		// When no accept types are given, an empty type is passed on. Capture is always empty, and
		// a null uri is passed through to the list callback as null, not as an empty array.
		String[] types = params.getAcceptTypes();
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri uri) {
				callback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			}
		}, types != null && types.length > 0 ? types[0] : "", "");
		return true;
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadCallback,
			String acceptType, String capture) {
		// A second request while one is pending is answered at once with null, so the page's
		// callback is never left waiting.
		if (fileChooser != null) {
			uploadCallback.onReceiveValue(null);
			return;
		}
		this.fileChooser = new BrowserHelper(host);
		this.fileChooser.setCallback(new ResultCallback() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent intent) {
				// Only results for this request code are consumed, and the helper is dropped after
				// delivering them, which unlocks the next file pick.
				if (100001 == requestCode) {
					if (fileChooser != null) {
						fileChooser.onFileResult(resultCode, intent);
						fileChooser = null;
					}
				}
			}
		});
		this.fileChooser.openFileChooser(uploadCallback, acceptType, capture);
	}
}
