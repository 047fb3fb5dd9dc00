/*
 * Robolectric tests of the dialog-box module as a page uses it. Each test calls a module method
 * through the page's JavaScript bridge, finds views of the shown dialog by resource name, and
 * checks the callback script the module sends back to the page. page is set by open, so open must
 * run before bridge or lastScript.
 */
package com.dorrobex.dialogBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;
import com.uzmap.pkg.uzkit.UZUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 25: the dialog-box module's input box and receipt dialog, opened from a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DialogBoxTest {

    private FrameWebView page;

    /** Plays the page's call of a dialogBox method and returns the dialog it shows. */
    private Dialog open(String method, String json) {
        // Each call starts a fresh app, so every test gets its own root page.
        page = AppHarness.page(AppHarness.start().get(), "root");
        // The bridge call posts its work; idle runs that work so the dialog shows before it is
        // looked up.
        bridge().E("dialogBox", method, json);
        AppHarness.idle();
        Dialog dialog = AppHarness.dialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private ApiModule bridge() {
        return (ApiModule) shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName);
    }

    private static <T extends View> T view(View root, String name) {
        // Ids are resolved from resource names at run time, so the test follows the layout's
        // names, not generated constants.
        return root.findViewById(UZResourcesIDFinder.getResIdID(name));
    }

    private static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    private String lastScript() {
        List<String> scripts = AppHarness.scripts(page);
        // The newest script is the answer to the most recent action.
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void inputBoxShowsItsTextsAndSendsTheTypedTextOnPress() {
        Dialog dialog = open("input", "{\"arg\":{\"texts\":{\"title\":\"Name\",\"placeholder\":\"your name\","
                + "\"leftBtnTitle\":\"Cancel\",\"rightBtnTitle\":\"Save\"},\"styles\":{\"w\":280,"
                + "\"horizontalLine\":{\"height\":2},\"verticalLine\":{\"width\":3}}},\"cbId\":5}");
        View root = dialog.getWindow().getDecorView();
        assertEquals("Name", text(root, "dialogTitle"));
        assertEquals("your name", ((TextView) view(root, "inputEdit")).getHint().toString());
        assertEquals("Cancel", text(root, "leftBtn"));
        assertEquals("Save", text(root, "rightBtn"));
        // Styles are given in dp, so a w of 280 must reach the window width as dipToPix(280)
        // pixels.
        assertEquals(UZUtility.dipToPix(280), dialog.getWindow().getAttributes().width);
        // The line above the buttons is as thick as the horizontal line, the one between them
        // as wide as the vertical line.
        assertEquals(UZUtility.dipToPix(2), view(root, "btnTopDivider").getLayoutParams().height);
        assertEquals(UZUtility.dipToPix(3), view(root, "btnBetweenDivider").getLayoutParams().width);

        // type fills the dialog's first edit field, whose text the buttons send.
        AppHarness.type("Ann");
        view(root, "rightBtn").performClick();
        // The answer goes to callback 5 and names the pressed side together with the typed text.
        assertTrue(lastScript(), lastScript().startsWith(BridgeScript.bridgeName + "$cb.on('5',"));
        assertTrue(lastScript(), lastScript().contains("right") && lastScript().contains("Ann"));
        // The left button sends the current text as well, marked as left.
        view(root, "leftBtn").performClick();
        assertTrue(lastScript(), lastScript().contains("left") && lastScript().contains("Ann"));
        // the buttons leave it open; the page's close call closes it
        assertTrue(dialog.isShowing());
        // Only the close method, given the dialog's name, dismisses it.
        bridge().E("dialogBox", "close", "{\"arg\":{\"dialogName\":\"input\"}}");
        AppHarness.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void receiptListsItsRowsAndOkSendsCancel() {
        Dialog dialog = open("receipt", "{\"arg\":{\"texts\":{\"title\":\"Receipt\",\"cancel\":\"OK\"},"
                + "\"items\":[{\"key\":\"Sum\",\"value\":\"9.90\"},{\"key\":\"Paid\",\"value\":\"cash\"}]},\"cbId\":6}");
        View root = dialog.getWindow().getDecorView();
        assertEquals("Receipt", text(root, "titleText"));
        assertEquals("OK", text(root, "okBtn"));
        // The receipt lists its items in a ListView, one row per key and value pair, in the given
        // order.
        ListView list = view(root, "receiptList");
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // getView builds a row straight from the adapter, so the row's views can be checked
        // without laying out the list.
        View second = rows.getView(1, null, list);
        assertEquals("Paid", text(second, "keyText"));
        assertEquals("cash", text(second, "valueText"));

        // okBtn carries the cancel text and must answer with an event of type cancel.
        view(root, "okBtn").performClick();
        assertTrue(lastScript(), lastScript().startsWith(BridgeScript.bridgeName + "$cb.on('6',"));
        assertTrue(lastScript(), lastScript().contains("eventType") && lastScript().contains("cancel"));
    }
}
