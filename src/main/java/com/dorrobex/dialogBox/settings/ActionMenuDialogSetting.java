/*
 * Reads an action-menu dialog's options from the module call once, in the constructor, and stores
 * them in a map keyed by the string constants at the end of the class. Lengths (height, corner,
 * spacing, icon size, margins) pass through UZUtility.dipToPix before storing, while column count,
 * font sizes, colors and texts are stored as read. Callers get the filled map from getParams, and
 * keys for an absent JSON section are simply not present.
 */
package com.dorrobex.dialogBox.settings;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionMenuDialogSetting implements SettingBase {

    public UZModuleContext uzContext;
    /**
     * Filled only by the constructor; each value is a Boolean, Integer, String or List<Item>,
     * depending on the key.
     */
    private HashMap<String, Object> params = new HashMap<>();

    public ActionMenuDialogSetting(UZModuleContext moduleContext) {
        uzContext = moduleContext;

        // These two flags are always stored, defaulting to false, and they are the only keys sure
        // to exist.
        params.put(DIALOG_TAP_CLOSE, moduleContext.optBoolean("tapClose", false));
        params.put(DIALOG_HAS_CUTTINGLINE, moduleContext.optBoolean("isCuttingLine", false));

        // DIALOG_RECT_H is set only when a rect object is given; the 300 default applies only to a
        // rect that lacks h.
        JSONObject rectJson = moduleContext.optJSONObject("rect");
        if(rectJson != null){
            int rect_h = UZUtility.dipToPix(rectJson.optInt("h", 300));
            params.put(DIALOG_RECT_H, rect_h);
        }

        JSONObject textsJson = moduleContext.optJSONObject("texts");
        if (textsJson != null) {
            // A missing cancel entry is stored as an empty string.
            String cancelStr = textsJson.optString("cancel");
            params.put(DIALOG_TEXTS_CANCEL, cancelStr);
        }

        JSONArray itemsJsonArray = moduleContext.optJSONArray("items");
        if (itemsJsonArray != null) {
            List<Item> items = new ArrayList<>();
            // Each array entry becomes one Item, in order; for example [{"icon":"a.png"}] yields
            // one Item with icon a.png and empty text.
            for (int i = 0; i < itemsJsonArray.length(); i++) {
                JSONObject item = itemsJsonArray.optJSONObject(i);
                Item mItem = new Item();
                mItem.icon = item.optString("icon");
                mItem.text = item.optString("text");
                items.add(mItem);
            }
            params.put(DIALOG_ITEMS, items);
        }

        JSONObject stylesObj = moduleContext.optJSONObject("styles");
        // Without a styles object the constructor stops here, so none of the DIALOG_STYLES_* keys
        // are stored.
        if (stylesObj == null) {
            return;
        }
        int corner = UZUtility.dipToPix(stylesObj.optInt("corner", 2));
        params.put(DIALOG_STYLES_CORNER, corner);
        String bg = stylesObj.optString("bg", "#FFF");
        params.put(DIALOG_STYLES_BG, bg);
        // column is a count and is not scaled: {"column":4} stores 4, while the missing corner
        // falls back to 2 before dipToPix.
        int column = stylesObj.optInt("column", 3);
        params.put(DIALOG_STYLES_COLUMN, column);
        int space = UZUtility.dipToPix(stylesObj.optInt("space", 15));
        params.put(DIALOG_STYLES_SPACE, space);

        JSONObject itemText = stylesObj.optJSONObject("itemText");
        if (itemText != null) {
            String item_text_color = itemText.optString("color", "#000");
            // Text size stays unscaled, unlike marginT.
            int item_text_size = itemText.optInt("size", 12);
            int item_text_marginT = UZUtility.dipToPix(itemText.optInt("marginT", 8));
            params.put(DIALOG_STYLES_ITEM_TEXT_COLOR, item_text_color);
            params.put(DIALOG_STYLES_ITEM_TEXT_SIZE, item_text_size);
            params.put(DIALOG_STYLES_ITEM_TEXT_MARGIN_TOP, item_text_marginT);
        }
        JSONObject itemIcon = stylesObj.optJSONObject("itemIcon");
        if (itemIcon != null) {
            int item_icon_size = UZUtility.dipToPix(itemIcon.optInt("size", 30));
            params.put(DIALOG_STYLES_ITEM_ICON_SIZE, item_icon_size);
        }
        JSONObject itemCancel = stylesObj.optJSONObject("cancel");
        if (itemCancel != null) {
            // The cancel background has no default, so an absent bg is stored as an empty string;
            // color, h and size fall back to #000, 44 and 14.
            String item_cancel_bg = itemCancel.optString("bg");
            String item_cancel_color = itemCancel.optString("color", "#000");
            int item_cancel_h = UZUtility.dipToPix(itemCancel.optInt("h", 44));
            int item_cancel_size = itemCancel.optInt("size", 14);
            params.put(DIALOG_STYLES_CANCEL_BG, item_cancel_bg);
            params.put(DIALOG_STYLES_CANCEL_COLOR, item_cancel_color);
            params.put(DIALOG_STYLES_CANCEL_H, item_cancel_h);
            params.put(DIALOG_STYLES_CANCEL_SIZE, item_cancel_size);
        }
    }

    @Override
    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * One menu entry, built from an items element; as a non-static inner class, each instance
     * belongs to an ActionMenuDialogSetting.
     */
    public class Item{
        public String icon;
        public String text;
    }

    public static final String DIALOG_HAS_CUTTINGLINE = "DIALOG_HAS_CUTTINGLINE";
    public static final String DIALOG_ITEMS = "DIALOG_ITEMS";
    public static final String DIALOG_TAP_CLOSE = "DIALOG_TAP_CLOSE";

    public static final String DIALOG_RECT_H = "DIALOG_RECT_H";
    public static final String DIALOG_STYLES_CANCEL_BG = "DIALOG_STYLES_CANCEL_BG";
    public static final String DIALOG_STYLES_CANCEL_COLOR = "DIALOG_STYLES_CANCEL_COLOR";
    public static final String DIALOG_STYLES_CANCEL_H = "DIALOG_STYLES_CANCEL_H";
    public static final String DIALOG_STYLES_CANCEL_SIZE = "DIALOG_STYLES_CANCEL_SIZE";
    public static final String DIALOG_STYLES_COLUMN = "DIALOG_STYLES_COLUMN";
    public static final String DIALOG_STYLES_BG = "DIALOG_STYLES_BG";
    public static final String DIALOG_STYLES_CORNER = "DIALOG_STYLES_CORNER";
    public static final String DIALOG_STYLES_ITEM_ICON_SIZE = "DIALOG_STYLES_ITEM_ICON_SIZE";
    public static final String DIALOG_STYLES_ITEM_TEXT_COLOR = "DIALOG_STYLES_ITEM_TEXT_COLOR";
    public static final String DIALOG_STYLES_ITEM_TEXT_MARGIN_TOP = "DIALOG_STYLES_ITEM_TEXT_MARGIN_TOP";
    public static final String DIALOG_STYLES_ITEM_TEXT_SIZE = "DIALOG_STYLES_ITEM_TEXT_SIZE";
    public static final String DIALOG_STYLES_SPACE = "DIALOG_STYLES_SPACE";
    public static final String DIALOG_TEXTS_CANCEL = "DIALOG_TEXTS_CANCEL";


}
