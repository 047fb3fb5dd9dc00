/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window. attach
 * creates one global-layout listener per activity around the first child of android.R.id.content
 * and keeps it in a static table keyed by the activity's hash code. Each layout pass then resizes
 * that child, and detach drops the entry, puts back the saved height and unregisters the listener.
 */
package com.uzmap.pkg.uzcore.external;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.Hashtable;

/**
 * 该类是一键式的键盘布局修复器(当键盘出现后,自动调整布局尺寸)
 * 
 * 仅供内部使用
 *
 */
public class KeyboardLayoutFixer implements ViewTreeObserver.OnGlobalLayoutListener {

	private int lastVisibleBottom;

	private View contentView;
	private FrameLayout.LayoutParams contentParams;
	private int originalHeight;

	private static Hashtable<String, KeyboardLayoutFixer> fixers = new Hashtable<String, KeyboardLayoutFixer>();

	private KeyboardLayoutFixer(FrameLayout content) {
		contentView = content.getChildAt(0);
		try {
			contentParams = (FrameLayout.LayoutParams) contentView
					.getLayoutParams();
			originalHeight = contentParams.height;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public static void attach(Activity a) {
		String key = String.valueOf(a.hashCode());
		// An entry whose view is no longer the activity's content child is restored and replaced
		// rather than reused.
		if (fixers.containsKey(key)) {
			KeyboardLayoutFixer fixer = fixers.get(key);
			if (fixer.isAttachedTo(a)) {
				return;
			} else {
				detach(a);
			}
		}

		KeyboardLayoutFixer fixer = createFor(a);
		if (null == fixer) {
			return;
		}
		fixers.put(key, fixer);
	}

	public static void detach(Activity a) {
		String key = String.valueOf(a.hashCode());
		KeyboardLayoutFixer fixer = fixers.remove(key);
		if (null != fixer) {
			fixer.restore();
		}
	}

	@Override
	public void onGlobalLayout() {
		adjustLayout();
	}

	private static KeyboardLayoutFixer createFor(Activity a) {
		FrameLayout content = (FrameLayout) a
				.findViewById(android.R.id.content);
		if (null == content || content.getChildCount() == 0) {
			return null;
		}
		return new KeyboardLayoutFixer(content);
	}

	private void adjustLayout() {
		int visibleBottom = getVisibleBottom();
		if (lastVisibleBottom == visibleBottom) {
			return;
		}

		// More than a quarter of the root height hidden below the visible frame counts as a
		// keyboard. E.g. root 1920, visible bottom 1000: 920 > 480, so the height becomes 1000;
		// with bottom 1800, 120 is not over 480 and the original height returns.
		int rootHeight = contentView.getRootView().getHeight();
		int keyboardHeight = rootHeight - visibleBottom;
		if (keyboardHeight > rootHeight / 4) {
			contentParams.height = rootHeight - keyboardHeight;
		} else {
			contentParams.height = originalHeight;
		}
		contentView.requestLayout();
		lastVisibleBottom = visibleBottom;
	}

	private int getVisibleBottom() {
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		return rect.bottom;
	}

	public boolean isAttachedTo(Activity a) {
		FrameLayout content = (FrameLayout) a
				.findViewById(android.R.id.content);
		if (null != content && contentView == content.getChildAt(0)) {
			return true;
		}
		return false;

	}

	public void restore() {
		if (null != contentView) {
			contentParams.height = originalHeight;
			contentView.requestLayout();
			contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
