/*
 * Test helper that drives the app inside Robolectric. start launches EntranceActivity and waits
 * for its configuration; page and pages find page web views by walking the view tree. The
 * remaining methods act as the user would on the dialog on top, which is found again on each call.
 * Most actions end with idle, so posted main-thread work has run before a test checks anything.
 * scripts needs RecordingWebView as the web view shadow, which the tests set in their Config.
 */
package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.FrameWebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's and the user's part in tests: starts the app from the launcher, finds its pages,
 * and plays what page script and the user would do. Tests using it run with RecordingWebView.
 */
public final class AppHarness {

    public static ActivityController<EntranceActivity> start() {
        // FileProvider keeps its folders per authority for the process: each test's app has its own.
        try {
            // The cache is private, so it is reached by reflection; a missing field fails the test
            // at once through AssertionError.
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A device's storage is mounted; Robolectric's starts out removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<EntranceActivity> controller =
                Robolectric.buildActivity(EntranceActivity.class, intent).setup();
        // The config is parsed on a thread of its own: wait for its answer on the main thread.
        long end = System.currentTimeMillis() + 10000;
        EntranceActivity activity = controller.get();
        // idle runs first on each pass, so the answer posted by the parsing thread is handled
        // before the condition is checked.
        do {
            idle();
        } while (activity.getPageManager() == null && text(activity.findViewById(android.R.id.content)) == null
                && System.currentTimeMillis() < end && pause());
        return controller;
    }

    private static boolean pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt ends the wait loop early.
            return false;
        }
        return true;
    }

    public static void idle() {
        // Runs every task already due on the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second of the app's time pass, drawing the screen each frame as a device does (which
     * Robolectric does not): animations end and scrolls settle.
     */
    public static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A 1x1 bitmap is enough, since only the draw calls matter, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The loop makes 63 steps of 16 ms, 1008 ms in all; each step moves the clock, so posted
        // delays and animation frames come due.
        for (int time = 0; time < 1000; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Only a dirty view tree is drawn; drawing is what runs computeScroll and view
            // animations between frames.
            if (root.isDirty()) {
                root.draw(canvas);
            }
        }
    }

    /**
     * The user's finger pulls the page down by 400 px and lets go. The frame gets the touches as
     * the platform hands them when the page takes them (Robolectric's page has no size to touch):
     * it may take them over while they move, then has them itself.
     */
    public static void pull(FrameWebView page) {
        ViewGroup frame = (ViewGroup) page.getParent();
        long down = SystemClock.uptimeMillis();
        // The down goes to onInterceptTouchEvent first, as a parent sees events before its child.
        frame.onInterceptTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        boolean taken = false;
        // Moves go to y 50, 90, up to 410, and the up comes at 450; once intercept returns true,
        // every later event goes to onTouchEvent.
        for (int y = 50; y <= 450; y += 40) {
            MotionEvent event = MotionEvent.obtain(down, down + y, y < 450 ? MotionEvent.ACTION_MOVE
                    : MotionEvent.ACTION_UP, 10, y, 0);
            if (taken) {
                frame.onTouchEvent(event);
            } else {
                taken = frame.onInterceptTouchEvent(event);
            }
        }
        idle();
    }

    /** Every page web view under the view, in drawing order. */
    public static List<FrameWebView> pages(View root) {
        List<FrameWebView> found = new ArrayList<FrameWebView>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<FrameWebView> found) {
        // A page's own children are not searched, so views nested inside a FrameWebView are never
        // listed.
        if (view instanceof FrameWebView) {
            found.add((FrameWebView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    public static FrameWebView page(EntranceActivity activity, String name) {
        for (FrameWebView page : pages(activity.getWindow().getDecorView())) {
            if (name.equals(page.getName())) {
                return page;
            }
        }
        // Returns null when no page has that name.
        return null;
    }

    /** The scripts the app sent this page so far. */
    public static List<String> scripts(FrameWebView page) {
        RecordingWebView shadow = Shadow.extract(page);
        return shadow.scripts;
    }

    /** The dialog on top: the last shown that still shows, or null. */
    public static Dialog dialog() {
        // Robolectric lists every dialog ever shown, so walking from the newest skips those
        // already dismissed.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Presses the button (or clickable text) of the dialog on top that shows this text. */
    public static void press(String text) {
        // The match is on the full shown text, taking the first in drawing order; idle after the
        // click lets the dialog's handlers run.
        for (TextView button : buttons(dialog().getWindow().getDecorView())) {
            if (text.equals(button.getText().toString())) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The back key: to the dialog on top when one shows, else to the activity. */
    public static void back(Activity activity) {
        Dialog dialog = dialog();
        if (dialog == null) {
            activity.onBackPressed();
            return;
        }
        // A down and an up are both sent, because a dialog acts on the back key when it comes up
        // after a tracked down.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The text of the first text view under the view, or null. */
    public static String text(View view) {
        // Buttons are skipped, so a dialog's message is found before its button labels; an
        // EditText counts as text.
        if (view instanceof android.widget.TextView && !(view instanceof Button)) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String found = text(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views under the view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        for (TextView text : shownTexts(view, new ArrayList<TextView>())) {
            found.add(text.getText().toString());
        }
        return found;
    }

    /** The shown buttons and clickable texts under the view, in drawing order. */
    public static List<TextView> buttons(View view) {
        List<TextView> found = new ArrayList<TextView>();
        for (TextView text : shownTexts(view, new ArrayList<TextView>())) {
            // Edit fields and empty texts are left out, so only tappable views with a label count.
            if (text.isClickable() && !(text instanceof EditText) && text.length() > 0) {
                found.add(text);
            }
        }
        return found;
    }

    private static List<TextView> shownTexts(View view, List<TextView> found) {
        // A hidden or gone view hides all its children, so its whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                shownTexts(group.getChildAt(i), found);
            }
        }
        return found;
    }

    /** Types into the first text field of the dialog on top. */
    public static void type(String text) {
        type(text, 1);
    }

    /** Types into the text field of the dialog on top of this number, from 1. */
    public static void type(String text, int field) {
        List<EditText> fields = new ArrayList<EditText>();
        // Unlike buttons, fields are collected whether they are shown or not.
        findEdits(dialog().getWindow().getDecorView(), fields);
        // field counts from 1, so a number past the last field throws IndexOutOfBoundsException.
        fields.get(field - 1).setText(text);
    }

    private static void findEdits(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findEdits(group.getChildAt(i), found);
            }
        }
    }
}
