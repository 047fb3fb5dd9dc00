/*
 * Reads every input-box option once, in the constructor, and supplies a default for each one the
 * page leaves out. The results go into one map under the key constants declared at the end. The
 * dialog reads that map back through getParams and the typed getters of Utils, so each value's
 * type here must match the getter used on it: Boolean for flags, String for texts and colors,
 * Integer for sizes, and Double for the line width.
 */
package com.dorrobex.dialogBox.settings;

import com.dorrobex.dialogBox.utils.Utils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Turns the input box options of a module call into the flat map InputBox reads. Missing
 * "texts", "styles" and style groups are replaced by empty objects, so every default is stored.
 * Dialog, title and input sizes are stored in pixels; the buttons' sizes stay in dp (InputBox
 * converts them); font sizes stay as given.
 */
public class InputDialogSetting implements SettingBase {

    /**
     * The call the options were read from; the constructor only stores it.
     */
    public UZModuleContext uzContext;

    /**
     * Filled only by the constructor; getParams hands out this same map, so a change made through
     * it is seen by every reader.
     */
    private HashMap<String, Object> params = new HashMap<>();

    @Override
    public HashMap<String, Object> getParams() {
        return params;
    }

    public InputDialogSetting(UZModuleContext moduleContext) {
        uzContext = moduleContext;

        // A missing tapClose is stored as false; optBoolean also accepts the strings "true" and
        // "false".
        params.put(KEY_TAP_CLOSE, moduleContext.optBoolean("tapClose", false));
        params.put(KEY_KEYBOARD_TYPE, moduleContext.optString("keyboardType", "default"));

        JSONObject texts = moduleContext.optJSONObject("texts");
        if (texts == null) {
            texts = new JSONObject();
        }
        // optString stores a missing text as an empty string, never null, and turns a non-string
        // into its text, e.g. 5 becomes "5".
        params.put(KEY_TEXT_TITLE, texts.optString("title"));
        params.put(KEY_TEXT_PLACEHOLDER, texts.optString("placeholder"));
        params.put(KEY_TEXT_DEFAULT, texts.optString("default"));
        params.put(KEY_TEXT_LEFT_BTN_TITLE, texts.optString("leftBtnTitle"));
        params.put(KEY_TEXT_RIGHT_BTN_TITLE, texts.optString("rightBtnTitle"));

        JSONObject styles = moduleContext.optJSONObject("styles");
        if (styles == null) {
            styles = new JSONObject();
        }
        // Colors are kept exactly as the page wrote them, e.g. "#fff", for the dialog to parse.
        params.put(KEY_STYLES_BG, styles.optString("bg", "#fff"));
        // dipToPix turns dp into pixels, so on a density-2 screen the default 300 by 180 box is
        // stored as 600 by 360 and a corner of 2 as 4; optInt truncates fractions, so 300.9 is
        // read as 300.
        params.put(KEY_STYLES_CORNER, UZUtility.dipToPix(styles.optInt("corner", 2)));
        params.put(KEY_STYLES_W, UZUtility.dipToPix(styles.optInt("w", 300)));
        params.put(KEY_STYLES_H, UZUtility.dipToPix(styles.optInt("h", 180)));

        // optGroup gives an empty object for a missing group, so each option falls back on its
        // own; e.g. a title group holding only size 18 still gets marginT 20 and color #000.
        JSONObject title = Utils.optGroup(styles, "title");
        // The title's marginT and h both default to 20 dp; its font size of 14 is stored
        // unconverted.
        params.put(KEY_STYLES_TITLE_MARGIN_TOP, UZUtility.dipToPix(title.optInt("marginT", 20)));
        params.put(KEY_STYLES_TITLE_H, UZUtility.dipToPix(title.optInt("h", 20)));
        params.put(KEY_STYLES_TITLE_ALIGNMENT, title.optString("alignment", "center"));
        params.put(KEY_STYLES_TITLE_SIZE, title.optInt("size", 14));
        params.put(KEY_STYLES_TITLE_COLOR, title.optString("color", "#000"));

        JSONObject input = Utils.optGroup(styles, "input");
        params.put(KEY_STYLES_INPUT_H, UZUtility.dipToPix(input.optInt("h", 40)));
        // The input's single marginT option is stored under the MARGIN_TB key.
        params.put(KEY_STYLES_INPUT_MARGIN_TB, UZUtility.dipToPix(input.optInt("marginT", 10)));
        params.put(KEY_STYLES_INPUT_MARGIN_LEFT, UZUtility.dipToPix(input.optInt("marginL", 20)));
        params.put(KEY_STYLES_INPUT_MARGIN_RIGHT, UZUtility.dipToPix(input.optInt("marginR", 20)));
        params.put(KEY_STYLES_INPUT_TEXT_SIZE, input.optInt("size", 14));
        params.put(KEY_STYLES_INPUT_TEXT_COLOR, input.optString("color", "#000"));
        params.put(KEY_STYLES_INPUT_BG, input.optString("bg", "#fff"));
        // The border width is converted like the other sizes, while alignment stays a string and
        // verticalCenter a Boolean that defaults to true.
        params.put(KEY_STYLES_INPUT_BORDER_WIDTH, UZUtility.dipToPix(input.optInt("borderWidth", 1)));
        params.put(KEY_STYLES_INPUT_BORDER_COLOR, input.optString("borderColor", "#ccc"));
        params.put(KEY_STYLES_INPUT_ALIGNMENT, input.optString("alignment", "left"));
        params.put(KEY_STYLES_INPUT_VERTICAL_CENTER, input.optBoolean("verticalCenter", true));

        // The line under the input: its width is a factor of 1dp.
        JSONObject line = Utils.optGroup(styles, "line");
        // Kept as a Double so that a fractional width such as 0.5 survives; read with getIntValue
        // it would be cut to 0.
        params.put(KEY_STYLES_LINE_WIDTH, line.optDouble("width", 1));
        params.put(KEY_STYLES_LINE_COLOR, line.optString("color", "#ccc"));

        JSONObject left = Utils.optGroup(styles, "left");
        // Button options keep their dp numbers as Integers; the left button's only margin is
        // marginL, default 18, and the right button's only margin is marginR.
        params.put(KEY_STYLES_LEFT_MARGIN, left.optInt("marginL", 18));
        params.put(KEY_STYLES_LEFT_BTN_W, left.optInt("w", 90));
        params.put(KEY_STYLES_LEFT_BTN_H, left.optInt("h", 35));
        params.put(KEY_STYLES_LEFT_CORNER, left.optInt("corner", 2));
        params.put(KEY_STYLES_LEFT_BTN_BG, left.optString("bg", "#eee"));
        params.put(KEY_STYLES_LEFT_BTN_COLOR, left.optString("color", "#007FFF"));
        params.put(KEY_STYLES_LEFT_BTN_SIZE, left.optInt("size", 14));

        JSONObject right = Utils.optGroup(styles, "right");
        params.put(KEY_STYLES_RIGHT_MARGIN, right.optInt("marginR", 18));
        params.put(KEY_STYLES_RIGHT_BTN_W, right.optInt("w", 90));
        params.put(KEY_STYLES_RIGHT_BTN_H, right.optInt("h", 35));
        params.put(KEY_STYLES_RIGHT_CORNER, right.optInt("corner", 2));
        params.put(KEY_STYLES_RIGHT_BTN_BG, right.optString("bg", "#eee"));
        params.put(KEY_STYLES_RIGHT_BTN_COLOR, right.optString("color", "#007FFF"));
        params.put(KEY_STYLES_RIGHT_BTN_SIZE, right.optInt("size", 14));

        JSONObject horizontalLine = Utils.optGroup(styles, "horizontalLine");
        // Separator colors default to #ddd and their thickness to 1 dp, which is stored in pixels,
        // e.g. 2 on a density-2 screen.
        params.put(horizontalLineColor, horizontalLine.optString("color", "#ddd"));
        params.put(horizontalLineHeight, UZUtility.dipToPix(horizontalLine.optInt("height", 1)));

        JSONObject verticalLine = Utils.optGroup(styles, "verticalLine");
        params.put(verticalLineColor, verticalLine.optString("color", "#ddd"));
        params.put(verticalLineWidth, UZUtility.dipToPix(verticalLine.optInt("width", 1)));
    }

    /**
     * Each key's string must differ from every other key in this class, because all values share
     * one map and a repeated string would let a later put overwrite an earlier value.
     */
    public static final String KEY_TAP_CLOSE = "tapClose";
    public static final String KEY_KEYBOARD_TYPE = "keyboardType";

    public static final String KEY_TEXT_TITLE = "textTitle";
    public static final String KEY_TEXT_PLACEHOLDER = "textPlaceHolder";
    public static final String KEY_TEXT_DEFAULT = "textDefault";
    public static final String KEY_TEXT_LEFT_BTN_TITLE = "textLeftBtnTitle";
    public static final String KEY_TEXT_RIGHT_BTN_TITLE = "textRightBtnTitle";

    public static final String KEY_STYLES_BG = "stylesBg";
    public static final String KEY_STYLES_CORNER = "stylesCorner";
    public static final String KEY_STYLES_W = "stylesW";
    public static final String KEY_STYLES_H = "stylesH";

    public static final String KEY_STYLES_TITLE_MARGIN_TOP = "stylesTitleMarginTop";
    public static final String KEY_STYLES_TITLE_H = "stylesTitleH";
    public static final String KEY_STYLES_TITLE_ALIGNMENT = "stylesTitleAlignment";
    public static final String KEY_STYLES_TITLE_SIZE = "stylesTitleSize";
    public static final String KEY_STYLES_TITLE_COLOR = "stylesTitleColor";

    public static final String KEY_STYLES_INPUT_H = "stylesInputH";
    public static final String KEY_STYLES_INPUT_MARGIN_TB = "stylesInputMarginTB";
    public static final String KEY_STYLES_INPUT_TEXT_SIZE = "stylesInputTextSize";
    public static final String KEY_STYLES_INPUT_TEXT_COLOR = "stylesInputTextColor";

    /** These input keys are the constant names themselves. */
    public static final String KEY_STYLES_INPUT_MARGIN_LEFT = "KEY_STYLES_INPUT_MARGIN_LEFT";
    public static final String KEY_STYLES_INPUT_MARGIN_RIGHT = "KEY_STYLES_INPUT_MARGIN_RIGHT";
    public static final String KEY_STYLES_INPUT_BG = "KEY_STYLES_INPUT_BG";
    public static final String KEY_STYLES_INPUT_BORDER_WIDTH = "KEY_STYLES_INPUT_BORDER_WIDTH";
    public static final String KEY_STYLES_INPUT_BORDER_COLOR = "KEY_STYLES_INPUT_BORDER_COLOR";
    public static final String KEY_STYLES_INPUT_ALIGNMENT = "KEY_STYLES_INPUT_ALIGNMENT";
    public static final String KEY_STYLES_INPUT_VERTICAL_CENTER = "KEY_STYLES_INPUT_VERTICAL_CENTER";

    /**
     * The line width key holds the Double from optDouble, unlike the Integer sizes around it.
     */
    public static final String KEY_STYLES_LINE_WIDTH = "stylesLineWidth";
    public static final String KEY_STYLES_LINE_COLOR = "stylesLineColor";

    public static final String KEY_STYLES_LEFT_BTN_BG = "stylesLeftBtnBg";
    public static final String KEY_STYLES_LEFT_BTN_COLOR = "stylesLeftBtnColor";
    public static final String KEY_STYLES_LEFT_BTN_SIZE = "stylesLeftBtnSize";
    /**
     * The button size, margin and corner keys hold dp values, not pixels like the dialog sizes
     * above.
     */
    public static final String KEY_STYLES_LEFT_BTN_H = "KEY_STYLES_LEFT_BTN_H";
    public static final String KEY_STYLES_LEFT_BTN_W = "KEY_STYLES_LEFT_BTN_W";
    public static final String KEY_STYLES_LEFT_MARGIN = "KEY_STYLES_LEFT_MARGIN";
    public static final String KEY_STYLES_LEFT_CORNER = "KEY_STYLES_LEFT_CORNER";

    public static final String KEY_STYLES_RIGHT_BTN_BG = "stylesRightBtnBg";
    public static final String KEY_STYLES_RIGHT_BTN_COLOR = "stylesRightBtnColor";
    public static final String KEY_STYLES_RIGHT_BTN_SIZE = "stylesRightBtnSize";
    public static final String KEY_STYLES_RIGHT_BTN_H = "KEY_STYLES_RIGHT_BTN_H";
    public static final String KEY_STYLES_RIGHT_BTN_W = "KEY_STYLES_RIGHT_BTN_W";
    public static final String KEY_STYLES_RIGHT_MARGIN = "KEY_STYLES_RIGHT_MARGIN";
    public static final String KEY_STYLES_RIGHT_CORNER = "KEY_STYLES_RIGHT_CORNER";

    /** The same keys as AlertDialogSetting's lines. */
    public static final String horizontalLineColor = "horizontalLineColor";
    public static final String horizontalLineHeight = "horizontalLineHeight";
    public static final String verticalLineColor = "verticalLineColor";
    public static final String verticalLineWidth = "verticalLineWidth";
}
