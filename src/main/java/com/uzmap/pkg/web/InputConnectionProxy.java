/*
 * Wraps an input-method InputConnection and forwards each editing call to the current target. When
 * no target is held, it returns a neutral value (false, 0, null or an empty string) instead of
 * dereferencing null. Passing true as the second super argument makes the wrapper mutable, so
 * setTarget can swap the target later. The private connection field mirrors the target last
 * accepted, and every override calls through it rather than through the superclass.
 */
package com.uzmap.pkg.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

final class InputConnectionProxy extends InputConnectionWrapper {

	/**
	 * Holds the target that each override calls directly. It can be null only if the constructor
	 * was given null, because setTarget refuses null.
	 */
	private InputConnection connection;

	/**
	 * A null target is stored as is. Every forwarded call then returns its neutral result until
	 * setTarget supplies a real connection.
	 */
	InputConnectionProxy(InputConnection target) {
		super(target, true);
		connection = target;
	}

	/**
	 * A null replacement is ignored, so the current connection is kept rather than cleared. The
	 * field and the superclass's target are updated together so they stay in step.
	 */
	@Override
	public final void setTarget(InputConnection target) {
		if (null == target) {
			return;
		}
		super.setTarget(target);
		connection = target;
	}

	/**
	 * Batch begin and end calls pass straight through, so pairing and nesting remain the target's
	 * responsibility.
	 */
	@Override
	public boolean beginBatchEdit() {
		if (null == connection) {
			return false;
		}
		return connection.beginBatchEdit();
	}

	@Override
	public boolean clearMetaKeyStates(int states) {
		if (null == connection) {
			return false;
		}
		return connection.clearMetaKeyStates(states);
	}

	@Override
	public boolean commitCompletion(CompletionInfo text) {
		if (null == connection) {
			return false;
		}
		return connection.commitCompletion(text);
	}

	@Override
	public boolean commitCorrection(CorrectionInfo correctionInfo) {
		if (null == connection) {
			return false;
		}
		return connection.commitCorrection(correctionInfo);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		if (null == connection) {
			return false;
		}
		return connection.commitText(text, newCursorPosition);
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		if (null == connection) {
			return false;
		}
		return connection.deleteSurroundingText(beforeLength, afterLength);
	}

	@Override
	public boolean endBatchEdit() {
		if (null == connection) {
			return false;
		}
		return connection.endBatchEdit();
	}

	@Override
	public boolean finishComposingText() {
		if (null == connection) {
			return false;
		}
		return connection.finishComposingText();
	}

	/**
	 * With no target, zero is returned, meaning no capitalization mode applies.
	 */
	@Override
	public int getCursorCapsMode(int reqModes) {
		if (null == connection) {
			return 0;
		}
		return connection.getCursorCapsMode(reqModes);
	}

	/**
	 * Unlike the text queries below, this method returns null rather than an empty string when
	 * there is no target.
	 */
	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		if (null == connection) {
			return null;
		}
		return connection.getExtractedText(request, flags);
	}

	/**
	 * The three text queries return an empty string when there is no target. Any null result comes
	 * only from the target itself.
	 */
	@Override
	public CharSequence getSelectedText(int flags) {
		if (null == connection) {
			return "";
		}
		return connection.getSelectedText(flags);
	}

	@Override
	public CharSequence getTextAfterCursor(int length, int flags) {
		if (null == connection) {
			return "";
		}
		return connection.getTextAfterCursor(length, flags);
	}

	@Override
	public CharSequence getTextBeforeCursor(int length, int flags) {
		if (null == connection) {
			return "";
		}
		return connection.getTextBeforeCursor(length, flags);
	}

	@Override
	public boolean performContextMenuAction(int id) {
		if (null == connection) {
			return false;
		}
		return connection.performContextMenuAction(id);
	}

	@Override
	public boolean performEditorAction(int editorAction) {
		if (null == connection) {
			return false;
		}
		return connection.performEditorAction(editorAction);
	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		if (null == connection) {
			return false;
		}
		return connection.performPrivateCommand(action, data);
	}

	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		if (null == connection) {
			return false;
		}
		return connection.reportFullscreenMode(enabled);
	}

	@Override
	public boolean requestCursorUpdates(int cursorUpdateMode) {
		if (null == connection) {
			return false;
		}
		return connection.requestCursorUpdates(cursorUpdateMode);
	}

	/**
	 * With no target, key events are dropped and reported as not handled.
	 */
	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		if (null == connection) {
			return false;
		}
		return connection.sendKeyEvent(event);
	}

	@Override
	public boolean setComposingRegion(int start, int end) {
		if (null == connection) {
			return false;
		}
		return connection.setComposingRegion(start, end);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		if (null == connection) {
			return false;
		}
		return connection.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean setSelection(int start, int end) {
		if (null == connection) {
			return false;
		}
		return connection.setSelection(start, end);
	}

}
