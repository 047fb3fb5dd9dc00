/*
 * Reads every receipt-dialog option once, in the constructor, and fills in a default wherever the
 * page leaves one out. The results go into a single map under the key constants at the end.
 * Besides strings, Integers and Booleans, the map holds the receipt rows as a list of Item objects
 * in page order. The dialog reads the map back through getParams and the Utils getters, so each
 * value's type must match the getter used on it.
 */
package com.dorrobex.dialogBox.settings;

import com.dorrobex.dialogBox.utils.Utils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the receipt dialog options of a module call into the flat map ReceiptDialog reads.
 * Missing "rect", "texts", "styles" and style groups are replaced by empty objects, so every
 * default is stored. Sizes, margins and borders are stored in pixels; font sizes stay as given.
 */
public class ReceiptDialogSetting implements SettingBase {

    /**
     * The call the options were read from; the constructor only stores it.
     */
    public UZModuleContext uzContext;

    /**
     * Filled only by the constructor and handed out as is by getParams, with no copy.
     */
    private HashMap<String, Object> params = new HashMap<>();

    @Override
    public HashMap<String, Object> getParams() {
        return params;
    }

    public ReceiptDialogSetting(UZModuleContext moduleContext) {
        uzContext = moduleContext;

        params.put(DIALOG_TAP_CLOSE, moduleContext.optBoolean("tapClose", false));

        JSONObject rect = moduleContext.optJSONObject("rect");
        if (rect == null) {
            rect = new JSONObject();
        }
        // The dialog box defaults to 300 by 300 dp, stored in pixels, e.g. 600 by 600 on a
        // density-2 screen.
        params.put(DIALOG_RECT_W, UZUtility.dipToPix(rect.optInt("w", 300)));
        params.put(DIALOG_RECT_H, UZUtility.dipToPix(rect.optInt("h", 300)));

        JSONObject texts = moduleContext.optJSONObject("texts");
        if (texts == null) {
            texts = new JSONObject();
        }
        // A missing title or cancel text is stored as an empty string, never null.
        params.put(DIALOG_TEXTS_TITLE, texts.optString("title"));
        params.put(DIALOG_TEXTS_CANCEL, texts.optString("cancel"));

        // Rows keep the array order; no "items" is an empty list.
        ArrayList<Item> items = new ArrayList<>();
        JSONArray itemsJson = moduleContext.optJSONArray("items");
        // The null test sits in the loop condition, so a missing or non-array items option skips
        // the loop without a separate branch.
        for (int i = 0; itemsJson != null && i < itemsJson.length(); i++) {
            JSONObject itemJson = itemsJson.optJSONObject(i);
            Item item = new Item();
            // optString turns a number into text, e.g. a value of 9.5 becomes "9.5", and stores a
            // missing key or value as an empty string.
            item.key = itemJson.optString("key");
            item.value = itemJson.optString("value");
            items.add(item);
        }
        // The list is stored as an object, not a string, so it is read back with getObjectValue
        // and cast to ArrayList<Item>; getStringValue would give only the list's toString.
        params.put(DIALOG_ITEMS, items);

        JSONObject styles = moduleContext.optJSONObject("styles");
        if (styles == null) {
            styles = new JSONObject();
        }
        params.put(DIALOG_STYLES_BG, styles.optString("bg", "#fff"));
        // The corner default of 2 dp becomes 4 pixels at density 2.
        params.put(DIALOG_STYLES_CORNER, UZUtility.dipToPix(styles.optInt("corner", 2)));

        // A style group that sets only some options keeps the defaults for the rest; e.g. a title
        // group with just color #333 still gets marginT 15 and size 16.
        JSONObject title = Utils.optGroup(styles, "title");
        params.put(DIALOG_STYLE_TITLE_MARGINTOP, UZUtility.dipToPix(title.optInt("marginT", 15)));
        params.put(DIALOG_STYLES_TITLE_TEXTSIZE, title.optInt("size", 16));
        params.put(DIALOG_STYLES_TITLE_TEXTCOLOR, title.optString("color", "#000"));

        JSONObject topBorder = Utils.optGroup(styles, "topBorder");
        // The top border has its own marginT, default 10 dp; the bottom border has no margin
        // option.
        params.put(DIALOG_STYLES_TOP_BORDER_WIDTH, UZUtility.dipToPix(topBorder.optInt("width", 1)));
        params.put(DIALOG_STYLES_TOP_BORDER_COLOR, topBorder.optString("color", "#ddd"));
        params.put(DIALOG_STYLES_TOP_BORDER_MARGIN_TOP, UZUtility.dipToPix(topBorder.optInt("marginT", 10)));

        JSONObject list = Utils.optGroup(styles, "list");
        params.put(DIALOG_STYLES_LIST_HEIGHT, UZUtility.dipToPix(list.optInt("h", 180)));

        JSONObject item = Utils.optGroup(styles, "item");
        params.put(DIALOG_STYLES_ITEM_BG_COLOR, item.optString("bg", "#fff"));
        // Row margins default to 15 dp at the sides and 5 dp above and below, each stored in
        // pixels, e.g. 30 and 10 at density 2.
        params.put(DIALOG_STYLES_ITEM_MARGIN_LEFT, UZUtility.dipToPix(item.optInt("marginL", 15)));
        params.put(DIALOG_STYLES_ITEM_MARGIN_RIGHT, UZUtility.dipToPix(item.optInt("marginR", 15)));
        params.put(DIALOG_STYLES_ITEM_MARGIN_TOP, UZUtility.dipToPix(item.optInt("marginT", 5)));
        params.put(DIALOG_STYLES_ITEM_MARGIN_BOTTOM, UZUtility.dipToPix(item.optInt("marginB", 5)));
        params.put(DIALOG_STYLES_ITEM_TEXTSIZE, item.optInt("size", 14));
        params.put(DIALOG_STYLES_ITEM_TEXTCOLOR, item.optString("color", "#333"));

        JSONObject bottomBorder = Utils.optGroup(styles, "bottomBorder");
        params.put(DIALOG_STYLES_BOTTOM_BORDER_WIDTH, UZUtility.dipToPix(bottomBorder.optInt("width", 1)));
        params.put(DIALOG_STYLES_BOTTOM_BORDER_COLOR, bottomBorder.optString("color", "#ddd"));

        // "normal" and "highlight" are each an image path or a color.
        JSONObject cancel = Utils.optGroup(styles, "cancel");
        // marginT defaults to 0 dp and h to 44 dp, which is 88 pixels at density 2.
        params.put(DIALOG_STYLES_CANCEL_MARGINTOP, UZUtility.dipToPix(cancel.optInt("marginT", 0)));
        params.put(DIALOG_STYLES_CANCEL_H, UZUtility.dipToPix(cancel.optInt("h", 44)));
        params.put(DIALOG_STYLES_CANCEL_TEXTSIZE, cancel.optInt("size", 16));
        params.put(DIALOG_STYLES_CANCEL_TEXTCOLOR, cancel.optString("color", "#007FFF"));
        // normal and highlight default to the colors #fff and #eee; whether a value is a path or a
        // color is left for the dialog to tell.
        params.put(DIALOG_STYLES_CANCEL_NORMAL, cancel.optString("normal", "#fff"));
        params.put(DIALOG_STYLES_CANCEL_HIGHLIGHT, cancel.optString("highlight", "#eee"));
    }

    /**
     * One receipt row. It is an inner, non-static class, so each instance holds a reference to the
     * setting that made it, and outside code needs an enclosing instance to create one.
     */
    public class Item {
        /**
         * The constructor fills both fields with optString, so neither is null there.
         */
        public String key;
        public String value;
    }

    /** The same keys as ActionMenuDialogSetting's. */
    public static final String DIALOG_TAP_CLOSE = "DIALOG_TAP_CLOSE";
    public static final String DIALOG_STYLES_CORNER = "DIALOG_STYLES_CORNER";
    public static final String DIALOG_STYLES_CANCEL_H = "DIALOG_STYLES_CANCEL_H";

    /**
     * The remaining keys are lowercase strings; each must stay distinct from every other key here,
     * because all of them share one map.
     */
    public static final String DIALOG_RECT_W = "dialog_rect_w";
    public static final String DIALOG_RECT_H = "dialog_rect_h";
    /**
     * Holds the ArrayList<Item>, the only non-scalar value in the map.
     */
    public static final String DIALOG_ITEMS = "dialog_items";
    public static final String DIALOG_TEXTS_TITLE = "dialog_texts_title";
    public static final String DIALOG_TEXTS_CANCEL = "dialog_texts_cancel";
    public static final String DIALOG_STYLES_BG = "dialog_styles_bg";

    public static final String DIALOG_STYLE_TITLE_MARGINTOP = "dialog_style_title_margintop";
    public static final String DIALOG_STYLES_TITLE_TEXTSIZE = "dialog_styles_title_textsize";
    public static final String DIALOG_STYLES_TITLE_TEXTCOLOR = "dialog_styles_title_textcolor";

    public static final String DIALOG_STYLES_TOP_BORDER_WIDTH = "dialog_styles_top_border_width";
    public static final String DIALOG_STYLES_TOP_BORDER_COLOR = "dialog_styles_top_border_color";
    public static final String DIALOG_STYLES_TOP_BORDER_MARGIN_TOP = "dialog_styles_top_border_margin_top";
    public static final String DIALOG_STYLES_LIST_HEIGHT = "dialog_styles_list_height";

    public static final String DIALOG_STYLES_ITEM_BG_COLOR = "dialog_styles_item_bg_color";
    public static final String DIALOG_STYLES_ITEM_MARGIN_LEFT = "dialog_styles_item_margin_left";
    public static final String DIALOG_STYLES_ITEM_MARGIN_RIGHT = "dialog_styles_item_margin_right";
    public static final String DIALOG_STYLES_ITEM_MARGIN_TOP = "dialog_styles_item_margin_top";
    public static final String DIALOG_STYLES_ITEM_MARGIN_BOTTOM = "dialog_styles_item_margin_bottom";
    public static final String DIALOG_STYLES_ITEM_TEXTSIZE = "dialog_styles_item_textsize";
    public static final String DIALOG_STYLES_ITEM_TEXTCOLOR = "dialog_styles_item_textcolor";

    public static final String DIALOG_STYLES_BOTTOM_BORDER_WIDTH = "dialog_styles_bottom_border_width";
    public static final String DIALOG_STYLES_BOTTOM_BORDER_COLOR = "dialog_styles_bottom_border_color";

    public static final String DIALOG_STYLES_CANCEL_MARGINTOP = "dialog_styles_cancel_margintop";
    public static final String DIALOG_STYLES_CANCEL_TEXTSIZE = "dialog_styles_cancel_textsize";
    public static final String DIALOG_STYLES_CANCEL_TEXTCOLOR = "dialog_styles_cancel_textcolor";
    public static final String DIALOG_STYLES_CANCEL_NORMAL = "dialog_styles_cancel_normal";
    public static final String DIALOG_STYLES_CANCEL_HIGHLIGHT = "dialog_styles_cancel_highlight";
}
