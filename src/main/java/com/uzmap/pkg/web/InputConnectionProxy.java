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

	private InputConnection connection;

	InputConnectionProxy(InputConnection target) {
		super(target, true);
		connection = target;
	}

	@Override
	public final void setTarget(InputConnection target) {
		if (null == target) {
			return;
		}
		super.setTarget(target);
		connection = target;
	}

	@Override
	public boolean beginBatchEdit() {
		if (null == connection) {
			return false;
		}
		return connection.beginBatchEdit();
	}

	@Override
	public boolean clearMetaKeyStates(int p1) {
		if (null == connection) {
			return false;
		}
		return connection.clearMetaKeyStates(p1);
	}

	@Override
	public boolean commitCompletion(CompletionInfo p1) {
		if (null == connection) {
			return false;
		}
		return connection.commitCompletion(p1);
	}

	@Override
	public boolean commitCorrection(CorrectionInfo p1) {
		if (null == connection) {
			return false;
		}
		return connection.commitCorrection(p1);
	}

	@Override
	public boolean commitText(CharSequence p1, int p2) {
		if (null == connection) {
			return false;
		}
		return connection.commitText(p1, p2);
	}

	@Override
	public boolean deleteSurroundingText(int p1, int p2) {
		if (null == connection) {
			return false;
		}
		return connection.deleteSurroundingText(p1, p2);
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

	@Override
	public int getCursorCapsMode(int p1) {
		if (null == connection) {
			return 0;
		}
		return connection.getCursorCapsMode(p1);
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest p1, int p2) {
		if (null == connection) {
			return null;
		}
		return connection.getExtractedText(p1, p2);
	}

	@Override
	public CharSequence getSelectedText(int p1) {
		if (null == connection) {
			return "";
		}
		return connection.getSelectedText(p1);
	}

	@Override
	public CharSequence getTextAfterCursor(int p1, int p2) {
		if (null == connection) {
			return "";
		}
		return connection.getTextAfterCursor(p1, p2);
	}

	@Override
	public CharSequence getTextBeforeCursor(int p1, int p2) {
		if (null == connection) {
			return "";
		}
		return connection.getTextBeforeCursor(p1, p2);
	}

	@Override
	public boolean performContextMenuAction(int p1) {
		if (null == connection) {
			return false;
		}
		return connection.performContextMenuAction(p1);
	}

	@Override
	public boolean performEditorAction(int p1) {
		if (null == connection) {
			return false;
		}
		return connection.performEditorAction(p1);
	}

	@Override
	public boolean performPrivateCommand(String p1, Bundle p2) {
		if (null == connection) {
			return false;
		}
		return connection.performPrivateCommand(p1, p2);
	}

	@Override
	public boolean reportFullscreenMode(boolean p1) {
		if (null == connection) {
			return false;
		}
		return connection.reportFullscreenMode(p1);
	}

	@Override
	public boolean requestCursorUpdates(int p1) {
		if (null == connection) {
			return false;
		}
		return connection.requestCursorUpdates(p1);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent p1) {
		if (null == connection) {
			return false;
		}
		return connection.sendKeyEvent(p1);
	}

	@Override
	public boolean setComposingRegion(int p1, int p2) {
		if (null == connection) {
			return false;
		}
		return connection.setComposingRegion(p1, p2);
	}

	@Override
	public boolean setComposingText(CharSequence p1, int p2) {
		if (null == connection) {
			return false;
		}
		return connection.setComposingText(p1, p2);
	}

	@Override
	public boolean setSelection(int p1, int p2) {
		if (null == connection) {
			return false;
		}
		return connection.setSelection(p1, p2);
	}

}
