/*
 * Turns an alert dialog's call parameters into a map of display settings in the constructor and
 * hands that map out through getParams. Unlike the action-menu setting, a missing styles, title,
 * content, horizontalLine or verticalLine object is replaced by an empty JSON object, so those
 * keys are always stored with their defaults. The left and right button sections differ: their
 * presence is recorded as a Boolean flag, and their sizing keys exist only when the section is
 * given. Lengths pass through UZUtility.dipToPix, while font sizes, colors and texts are stored as
 * read.
 */
package com.dorrobex.dialogBox.settings;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.HashMap;

import org.json.JSONObject;

public class AlertDialogSetting implements SettingBase {

    public UZModuleContext uzContext;

    /**
     * Written only during construction; each value is a Boolean, Integer or String, depending on
     * the key.
     */
    private HashMap<String, Object> mMaps = new HashMap<>();

    @Override
    public HashMap<String, Object> getParams() {
        return mMaps;
    }

    public AlertDialogSetting(UZModuleContext moduleContext) {
        uzContext = moduleContext;

        // Stored even when absent, defaulting to false; its key string matches the one in
        // ActionMenuDialogSetting.
        mMaps.put(DIALOG_TAP_CLOSE, moduleContext.optBoolean("tapClose", false));

        // The four text keys exist only when texts is given, and any entry missing inside it is
        // stored as an empty string.
        JSONObject texts = moduleContext.optJSONObject("texts");
        if (texts != null) {
            mMaps.put(DIALOG_TEXTS_TITLE, texts.optString("title"));
            mMaps.put(DIALOG_TEXTS_CONTENT, texts.optString("content"));
            mMaps.put(DIALOG_TEXTS_LEFT_BTN_TITLE, texts.optString("leftBtnTitle"));
            mMaps.put(DIALOG_TEXTS_RIGHT_BTN_TITLE, texts.optString("rightBtnTitle"));
        }

        JSONObject styles = moduleContext.optJSONObject("styles");
        // With an empty object in place, every optInt and optString below returns its default: no
        // styles gives corner 2 and width 300 (both before dipToPix) and bg #fff.
        if (styles == null) {
            styles = new JSONObject();
        }
        if (styles != null) {
            mMaps.put(DIALOG_STYLES_CORNER, UZUtility.dipToPix(styles.optInt("corner", 2)));
            mMaps.put(DIALOG_STYLES_BG, styles.optString("bg", "#fff"));
            mMaps.put(DIALOG_STYLES_W, UZUtility.dipToPix(styles.optInt("w", 300)));

            JSONObject title = styles.optJSONObject("title");
            if (title== null) {
                title = new JSONObject();
            }
            if(title != null){
                mMaps.put(DIALOG_STYLES_TITLE_MARGIN_TOP, UZUtility.dipToPix(title.optInt("marginT", 20)));
                // The icon has no default, so an absent icon is stored as an empty string, while
                // iconSize still falls back to 40 before scaling.
                mMaps.put(DIALOG_STYLES_TITLE_ICON, title.optString("icon"));
                mMaps.put(DIALOG_STYLES_TITLE_ICON_SIZE, UZUtility.dipToPix(title.optInt("iconSize", 40)));
                // titleSize is a font size and, like the other size keys, skips dipToPix.
                mMaps.put(DIALOG_STYLES_TITLE_TITLE_SIZE, title.optInt("titleSize", 14));
                mMaps.put(DIALOG_STYLES_TITLE_TITLE_COLOR, title.optString("titleColor", "#fff"));
            }

            JSONObject content = styles.optJSONObject("content");
            if (content == null) {
                content = new JSONObject();
            }
            if(content != null){
                // Each of the three content margins defaults to 20 before scaling, but color and
                // size are stored unscaled.
                mMaps.put(DIALOG_STYLES_CONTENT_MARGIN_TOP, UZUtility.dipToPix(content.optInt("marginT", 20)));
                mMaps.put(DIALOG_STYLES_CONTENT_MARGIN_BOTTOM, UZUtility.dipToPix(content.optInt("marginB", 20)));
                mMaps.put(DIALOG_STYLES_CONTENT_MARGIN_LEFT, UZUtility.dipToPix(content.optInt("marginL", 20)));
                mMaps.put(DIALOG_STYLES_CONTENT_COLOR, content.optString("color", "#eee"));
                mMaps.put(DIALOG_STYLES_CONTENT_SIZE, content.optInt("size", 12));
            }

            JSONObject left = styles.optJSONObject("left");
            // The flag is first set to true and overwritten with false when left is absent, so it
            // is always present; for example, styles {"right":{}} gives left false and right true,
            // with all right values at their defaults.
            mMaps.put(DIALOG_STYLES_LEFT_BTN_EXIST, true);
            if (left== null) {
                mMaps.put(DIALOG_STYLES_LEFT_BTN_EXIST, false);
            }
            // Left-button geometry is stored only when the section exists, so a lookup of these
            // keys without checking DIALOG_STYLES_LEFT_BTN_EXIST returns null from the HashMap.
            if(left != null){
                mMaps.put(DIALOG_STYLES_LEFT_MARGIN_BOTTOM, UZUtility.dipToPix(left.optInt("marginB", 7)));
                mMaps.put(DIALOG_STYLES_LEFT_MARGIN_LEFT, UZUtility.dipToPix(left.optInt("marginL", 18)));
                mMaps.put(DIALOG_STYLES_LEFT_W, UZUtility.dipToPix(left.optInt("w", 90)));
                mMaps.put(DIALOG_STYLES_LEFT_H, UZUtility.dipToPix(left.optInt("h", 35)));
                mMaps.put(DIALOG_STYLES_LEFT_CORNER, UZUtility.dipToPix(left.optInt("corner", 2)));
                mMaps.put(DIALOG_STYLES_LEFT_BG, left.optString("bg", "#e0e"));
                mMaps.put(DIALOG_STYLES_LEFT_COLOR, left.optString("color", "#007FFF"));
                mMaps.put(DIALOG_STYLES_LEFT_SIZE, left.optInt("size", 12));
            }

            JSONObject right = styles.optJSONObject("right");
            // Same pattern as the left button: the flag is always stored, and the values only when
            // right is given.
            mMaps.put(DIALOG_STYLES_RIGHT_BTN_EXIST, true);
            if (right== null) {
                mMaps.put(DIALOG_STYLES_RIGHT_BTN_EXIST, false);
            }
            if(right != null){
                mMaps.put(DIALOG_STYLES_RIGHT_MARGIN_BOTTOM, UZUtility.dipToPix(right.optInt("marginB", 7)));
                mMaps.put(DIALOG_STYLES_RIGHT_MARGIN_LEFT, UZUtility.dipToPix(right.optInt("marginL", 18)));
                mMaps.put(DIALOG_STYLES_RIGHT_W, UZUtility.dipToPix(right.optInt("w", 90)));
                mMaps.put(DIALOG_STYLES_RIGHT_H, UZUtility.dipToPix(right.optInt("h", 35)));
                mMaps.put(DIALOG_STYLES_RIGHT_CORNER, UZUtility.dipToPix(right.optInt("corner", 2)));
                mMaps.put(DIALOG_STYLES_RIGHT_BG, right.optString("bg", "#e0e"));
                mMaps.put(DIALOG_STYLES_RIGHT_COLOR, right.optString("color", "#007FFF"));
                mMaps.put(DIALOG_STYLES_RIGHT_SIZE, right.optInt("size", 12));
            }

            JSONObject horizontalLine = styles.optJSONObject("horizontalLine");
            if (horizontalLine== null) {
                horizontalLine = new JSONObject();
            }
            if(horizontalLine != null){
                // Both divider sections always store a color and a thickness; the thickness
                // defaults to 1 before dipToPix.
                mMaps.put(horizontalLineColor, horizontalLine.optString("color", "#rgba(0,0,0,0)"));
                mMaps.put(horizontalLineHeight, UZUtility.dipToPix(horizontalLine.optInt("height", 1)));
            }

            JSONObject verticalLine = styles.optJSONObject("verticalLine");
            if (verticalLine== null) {
                verticalLine = new JSONObject();
            }
            if(verticalLine != null){
                mMaps.put(verticalLineColor, verticalLine.optString("color", "#rgba(0,0,0,0)"));
                mMaps.put(verticalLineWidth, UZUtility.dipToPix(verticalLine.optInt("width", 1)));
            }
        }
    }

    /**
     * Map keys for getParams: DIALOG_TAP_CLOSE and DIALOG_STYLES_CORNER use the same strings as in
     * ActionMenuDialogSetting, while most other key strings are lowercase and differ from their
     * action-menu counterparts.
     */
    public static final String DIALOG_TAP_CLOSE = "DIALOG_TAP_CLOSE";

    public static final String horizontalLineColor = "horizontalLineColor";
    public static final String horizontalLineHeight = "horizontalLineHeight";
    public static final String verticalLineColor = "verticalLineColor";
    public static final String verticalLineWidth = "verticalLineWidth";


    public static final String DIALOG_TEXTS_CONTENT = "dialog_texts_content";
    public static final String DIALOG_TEXTS_LEFT_BTN_TITLE = "dialog_texts_leftBtnTitle";
    public static final String DIALOG_TEXTS_RIGHT_BTN_TITLE = "dialog_texts_rightBtnTitle";
    public static final String DIALOG_TEXTS_TITLE = "dialog_texts_title";

    public static final String DIALOG_STYLES_BG = "dialog_styles_bg";
    public static final String DIALOG_STYLES_CONTENT_COLOR = "dialog_styles_content_color";
    public static final String DIALOG_STYLES_CONTENT_MARGIN_BOTTOM = "dialog_styles_content_margin_bottom";
    public static final String DIALOG_STYLES_CONTENT_MARGIN_LEFT = "dialog_styles_content_margin_left";
    public static final String DIALOG_STYLES_CONTENT_MARGIN_TOP = "dialog_styles_content_margin_top";
    public static final String DIALOG_STYLES_CONTENT_SIZE = "dialog_styles_content_size";
    public static final String DIALOG_STYLES_CORNER = "DIALOG_STYLES_CORNER";
    public static final String DIALOG_STYLES_H = "dialog_styles_h";

    public static final String DIALOG_STYLES_LEFT_BTN_EXIST = "DIALOG_STYLES_LEFT_BTN_EXIST";
    public static final String DIALOG_STYLES_LEFT_BG = "dialog_styles_left_bg";
    public static final String DIALOG_STYLES_LEFT_COLOR = "dialog_styles_left_color";
    public static final String DIALOG_STYLES_LEFT_CORNER = "dialog_styles_left_corner";
    public static final String DIALOG_STYLES_LEFT_H = "dialog_styles_left_h";
    public static final String DIALOG_STYLES_LEFT_MARGIN_BOTTOM = "dialog_styles_left_margin_bottom";
    public static final String DIALOG_STYLES_LEFT_MARGIN_LEFT = "dialog_styles_left_margin_left";
    public static final String DIALOG_STYLES_LEFT_SIZE = "dialog_styles_left_size";
    public static final String DIALOG_STYLES_LEFT_W = "dialog_styles_left_w";

    public static final String DIALOG_STYLES_RIGHT_BTN_EXIST = "DIALOG_STYLES_RIGHT_BTN_EXIST";
    public static final String DIALOG_STYLES_RIGHT_BG = "dialog_styles_right_bg";
    public static final String DIALOG_STYLES_RIGHT_COLOR = "dialog_styles_right_color";
    public static final String DIALOG_STYLES_RIGHT_CORNER = "dialog_styles_right_corner";
    public static final String DIALOG_STYLES_RIGHT_H = "dialog_styles_right_h";
    public static final String DIALOG_STYLES_RIGHT_MARGIN_BOTTOM = "dialog_styles_right_margin_bottom";
    public static final String DIALOG_STYLES_RIGHT_MARGIN_LEFT = "dialog_styles_right_margin_left";
    public static final String DIALOG_STYLES_RIGHT_SIZE = "dialog_styles_right_size";
    public static final String DIALOG_STYLES_RIGHT_W = "dialog_styles_right_w";

    public static final String DIALOG_STYLES_TITLE_ICON = "dialog_styles_title_icon";
    public static final String DIALOG_STYLES_TITLE_ICON_SIZE = "dialog_styles_title_icon_size";
    public static final String DIALOG_STYLES_TITLE_MARGIN_TOP = "dialog_styles_title_margin_top";
    public static final String DIALOG_STYLES_TITLE_TITLE_COLOR = "dialog_styles_title_title_color";
    public static final String DIALOG_STYLES_TITLE_TITLE_SIZE = "dialog_styles_title_title_size";
    public static final String DIALOG_STYLES_W = "dialog_styles_w";

}
