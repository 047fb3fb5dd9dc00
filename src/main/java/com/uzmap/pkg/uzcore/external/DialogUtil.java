/*
 * Builds and shows Android AlertDialogs for alerts, confirmations, text input and multi-button
 * prompts, and reports clicks either to a TextCallback or, for ModuleCallback requests, as a JSON
 * result. Every show method follows the same order: build a bare dialog with title, message and
 * cancelable flag, attach buttons with setButton, call disableAllCaps, then show. Clicks pass
 * through IndexClickListener, which forwards the Android button id. The ModuleCallback variants
 * turn that id into a button index using the clicked button's label, then send it through
 * sendResult.
 */
package com.uzmap.pkg.uzcore.external;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;

import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzcore.uzmodule.contexts.ModuleCallback;

public class DialogUtil {

    /**
     * Reduces OnClickListener to one method that receives only the clicked button id
     * (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE -2, BUTTON_NEUTRAL -3), so the listeners below never
     * handle the DialogInterface.
     */
    private static abstract class IndexClickListener implements OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            onIndexClick(whichButton);
        }

        abstract void onIndexClick(int whichButton);
    }

    /**
     * Turns off automatic upper-casing of button labels on Lollipop and later and returns the same
     * dialog so the call can be chained. A null dialog, or any dialog on an older platform, is
     * returned untouched.
     */
    public static AlertDialog disableAllCaps(AlertDialog dialog) {
        if (dialog != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getButton returns null until the dialog has been created, so create() has to run
            // before the buttons are looked up.
            dialog.create();
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setAllCaps(false);
            }

            Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setAllCaps(false);
            }

            Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setAllCaps(false);
            }
        }
        return dialog;
    }

    /**
     * Replaces a null title or message with an empty string before delegating. The config's button
     * texts are not applied here; each caller adds its own buttons.
     */
    private static AlertDialog buildDialog(Context context, DialogConfig dc) {
        String title = dc.title != null ? dc.title : "";
        String message = dc.message != null ? dc.message : "";
        return buildDialog(context, title, message, dc.cancelable);
    }

    /**
     * Creates the dialog but does not show it, and adds no buttons; callers attach buttons with
     * setButton before show(). With cancelable false, Back does not close the dialog.
     */
    public static AlertDialog buildDialog(Context context, String title, String text,
            boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setCancelable(cancelable);
        return builder.create();
    }

    public static DialogConfig newConfig(String title, String message) {
        return new DialogConfig(title, message);
    }

    /**
     * Fluent holder for dialog settings; each setter returns this, e.g. newConfig(t,
     * m).setPositiveText(ok).setCancelable(true). Button texts stay null until set, and cancelable
     * defaults to false.
     */
    public static class DialogConfig {
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean cancelable = false;

        public DialogConfig(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public DialogConfig setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogConfig setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogConfig setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogConfig setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public DialogConfig setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }
    }

    /**
     * whichButton is the Android button id, not a position; text is the typed value in showInput
     * and null everywhere else.
     */
    public interface TextCallback {
        void onResult(int whichButton, String text);
    }

    /**
     * Adds only a positive button labelled with the config's positiveText, ignoring negativeText.
     * A click passes BUTTON_POSITIVE and null text to cb; with a null cb the click just dismisses.
     */
    public static void showWithCallback(Context context, DialogConfig dc, final TextCallback cb) {
        AlertDialog dialog = buildDialog(context, dc);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dc.positiveText,
                new IndexClickListener() {
                    @Override
                    void onIndexClick(int whichButton) {
                        if (cb != null) {
                            cb.onResult(whichButton, null);
                        }
                    }
                });
        disableAllCaps(dialog);
        dialog.show();
    }

    // No-op listener: the button only dismisses the dialog
    public final static OnClickListener nullClickListener = null;

    /**
     * Only OK reaches cb. Cancel, or Back (the dialog is cancelable), closes the dialog without
     * any callback.
     */
    public static void showOkCancel(Context context, final TextCallback cb) {
        AlertDialog dialog = buildDialog(context, UiStrings.exitPromptTitle,
                UiStrings.exitConfirmText, true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.cancelLabel, nullClickListener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, UiStrings.okLabel,
                new IndexClickListener() {
                    @Override
                    void onIndexClick(int whichButton) {
                        if (cb != null) {
                            cb.onResult(whichButton, null);
                        }
                    }
                });
        disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Not cancelable, so the OK button is the only way to close it; cb, if given, receives
     * BUTTON_POSITIVE.
     */
    public static void showOk(Context context, String text, final TextCallback cb) {
        AlertDialog dialog = buildDialog(context, UiStrings.alertTitle, text, false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, UiStrings.okLabel,
                new IndexClickListener() {
                    @Override
                    void onIndexClick(int whichButton) {
                        if (cb != null) {
                            cb.onResult(whichButton, null);
                        }
                    }
                });
        disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Both buttons share one listener, so cb receives the field's text either way and must tell OK
     * (-1) from Cancel (-2) by whichButton. The title is null and Back is disabled.
     */
    public static void showInput(Context context, String message, String initValue,
            final TextCallback cb) {
        AlertDialog dialog = buildDialog(context, null, message, false);
        final EditText input = new EditText(context);
        if (initValue != null) {
            input.setText(initValue);
        }
        // Selecting the preset text on focus lets typing replace initValue instead of appending to
        // it.
        input.setSelectAllOnFocus(true);
        dialog.setView(input);
        IndexClickListener onclick = new IndexClickListener() {
            @Override
            void onIndexClick(int whichButton) {
                if (cb != null) {
                    cb.onResult(whichButton, input.getText().toString());
                }
            }
        };
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, UiStrings.okLabel, onclick);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.cancelLabel, onclick);
        disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * The single button reports buttonIndex 1 and a cancel reports 0, both through sendResult. Its
     * label is buttons[0], so that array needs at least one entry.
     */
    public static void showCustomAlert(final ModuleCallback callback) {
        final AlertDialog dialog = buildDialog(callback.getContext(), callback.title, callback.message, false);
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                sendResult(callback, 0, null);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, callback.buttons[0], new IndexClickListener() {
            @Override
            void onIndexClick(int whichButton) {
                sendResult(callback, 1, null);
            }
        });
        disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * A button is added only if its text is set, so a config with neither text gives a dialog with
     * no buttons. The dialog is returned so the caller can dismiss it later.
     */
    public static AlertDialog showConfigured(Context context, DialogConfig dc,
            final TextCallback cb) {
        AlertDialog dialog = buildDialog(context, dc);
        OnClickListener clickListener = new IndexClickListener() {
            @Override
            void onIndexClick(int whichButton) {
                if (cb != null) {
                    cb.onResult(whichButton, null);
                }
            }
        };
        if (dc.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, dc.positiveText, clickListener);
        }
        if (dc.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dc.negativeText, clickListener);
        }
        disableAllCaps(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * OK and Cancel share one listener, and cb tells them apart by whichButton. The dialog is not
     * cancelable, so one of the two must be pressed.
     */
    public static void showNotice(Context context, String message, final TextCallback cb) {
        AlertDialog dialog = buildDialog(context, UiStrings.confirmLabel, message, false);
        OnClickListener clickListener = new IndexClickListener() {
            @Override
            void onIndexClick(int whichButton) {
                if (cb != null) {
                    cb.onResult(whichButton, null);
                }
            }
        };
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, UiStrings.okLabel, clickListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, UiStrings.cancelLabel, clickListener);
        disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Sends {"buttonIndex": index}. A "text" key is added only for style 2, and null becomes an
     * empty string, so a cancelled prompt still sends text "".
     */
    private static void sendResult(ModuleCallback callback, int index, String text) {
        JsonParams params = new JsonParams();
        params.put("buttonIndex", index);
        // style 2 is the prompt dialog, which also reports the entered text
        if (callback.style == 2) {
            if (text == null) {
                text = "";
            }
            params.putValue("text", text);
        }
        callback.success(params.toJSONObject(), true);
    }

    /**
     * Needs at least one label: texts[0] goes on the negative slot and texts[1], if present, on the
     * neutral one. Button ids do not follow the caller's order, so the reported index is recovered from
     * the clicked button's label.
     */
    public static void showMultiButton(final ModuleCallback callback) {
        // Cancelable, so Back goes through the cancel listener and reports buttonIndex 0.
        final AlertDialog dialog = buildDialog(callback.getContext(), callback.title, callback.message, true);
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                sendResult(callback, 0, null);
            }
        });

        final IndexClickListener clickListener = new IndexClickListener() {
            @Override
            void onIndexClick(int whichButton) {
                // whichButton is the button id (BUTTON_NEGATIVE, BUTTON_NEUTRAL or
                // BUTTON_POSITIVE), which getButton accepts directly.
                Button btn = dialog.getButton(whichButton);
                String text = btn.getText().toString();
                // Example: buttons ["No", "Later", "Yes"] put Yes on the positive slot. Clicking
                // it gives whichButton -1, getButton(-1) returns the Yes button, and
                // indexOfButton("Yes") supplies the index sent. Two buttons with the same label
                // report the same index.
                int index = callback.indexOfButton(text);
                sendResult(callback, index, null);
            }
        };
        String[] texts = callback.buttons;
        // Only the first three labels get a button; any further labels are not shown.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, texts[0], clickListener);
        if (texts.length >= 2) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, texts[1], clickListener);
        }
        if (texts.length >= 3) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, texts[2], clickListener);
        }
        disableAllCaps(dialog);
        dialog.show();
    }

    /**
     * Same button layout and label-based index as showMultiButton, plus an input field whose text
     * is sent with the index. A cancel sends index 0, and sendResult adds text "" when style is 2.
     */
    public static void showPrompt(final ModuleCallback callback) {
        final AlertDialog dialog = buildDialog(callback.getContext(), callback.title, callback.message, true);
        final EditText et = new EditText(callback.getContext());
        // inputType is passed straight to the EditText, so it must be an android.text.InputType
        // value.
        et.setInputType(callback.inputType);
        et.setSelectAllOnFocus(true);
        if (callback.defaultText != null) {
            et.setText(callback.defaultText);
        }
        dialog.setView(et);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sendResult(callback, 0, null);
            }
        });

        final IndexClickListener clickListener = new IndexClickListener() {
            @Override
            void onIndexClick(int whichButton) {
                Button btn = dialog.getButton(whichButton);
                String text = btn.getText().toString();
                int index = callback.indexOfButton(text);
                // The field is read at click time, so the value sent is what the user typed;
                // sendResult drops it unless style is 2.
                sendResult(callback, index, et.getText().toString());
            }
        };
        String[] texts = callback.buttons;
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, texts[0], clickListener);
        if (texts.length >= 2) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, texts[1], clickListener);
        }
        if (texts.length >= 3) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, texts[2], clickListener);
        }
        disableAllCaps(dialog);
        dialog.show();
    }
}
