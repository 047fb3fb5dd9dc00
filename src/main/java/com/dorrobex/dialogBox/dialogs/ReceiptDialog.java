/*
 * Builds a receipt-style dialog that shows key/value rows in a list above one button, with every
 * view styled from a parameter map taken from the setting object. initView copies that map into
 * params and styles the title, top border, list, bottom border, button and background. It also
 * stores the list and button for setListener, so it must run before setListener, isCancelable and
 * onDialogMesureDimension, which read those fields. The inner adapter turns each
 * ReceiptDialogSetting.Item into a row, styled from the same map. A button tap reports an event of
 * type "cancel" through the module context held by the setting.
 */
package com.dorrobex.dialogBox.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.dialogBox.dialogs.base.DialogBase;
import com.dorrobex.dialogBox.settings.ReceiptDialogSetting;
import com.dorrobex.dialogBox.settings.SettingBase;
import com.dorrobex.dialogBox.utils.Utils;
import com.dorrobex.dialogBox.utils.ViewUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Size, tap-to-close and every color, margin and text come from one params map, so the dialog's
 * look and behavior are fixed by the map's contents when initView runs.
 */
public class ReceiptDialog extends DialogBase {

    /**
     * Null until initView fills it; the later overrides and the adapter read it from here.
     */
    private HashMap<String, Object> params;

    /**
     * Declared as SettingBase, but initView and the button listener cast it to
     * ReceiptDialogSetting, so only that type works at runtime.
     */
    private SettingBase mConfig;
    private Button okBtn;
    private ListView receiptList;

    /**
     * Only stores the setting; nothing is read from it until initView.
     */
    public ReceiptDialog(Context context, SettingBase config) {
        super(context);
        this.mConfig = config;
    }

    /**
     * Wraps the event name in a one-key JSON object, for example {"eventType":"cancel"}, and
     * passes it to success with false as the second argument. A JSONException from put is only
     * printed, and the object is still sent.
     */
    public void callback(UZModuleContext moduleContext, String eventType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventType", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(jsonObject, false);
    }

    @Override
    public int getResLayoutId() {
        return UZResourcesIDFinder.getResLayoutID("dialog_box_receipt_layout");
    }

    @Override
    public int getResStyleId() {
        return UZResourcesIDFinder.getResStyleID("dialogBox");
    }

    @Override
    public void initView(View dialogRoot) {
        // isCancelable, onDialogMesureDimension and the adapter's getView all read this field, so
        // they see null if called before this line.
        params = mConfig.getParams();

        TextView titleText = (TextView) dialogRoot.findViewById(UZResourcesIDFinder
                .getResIdID("titleText"));
        titleText.setTextColor(UZUtility.parseCssColor(Utils.getStringValue(params,
                "dialog_styles_title_textcolor")));
        titleText.setTextSize(Utils.getIntValue(params, "dialog_styles_title_textsize"));
        // The cast requires titleText's parent in the layout to be a LinearLayout, or it throws
        // ClassCastException. The same holds for the borders, list and button below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        layoutParams.topMargin = Utils.getIntValue(params, "dialog_style_title_margintop");
        titleText.setLayoutParams(layoutParams);
        titleText.setText(Utils.getStringValue(params, "dialog_texts_title"));

        View topBorder = dialogRoot.findViewById(UZResourcesIDFinder.getResIdID("topBorder"));
        topBorder.setBackgroundColor(UZUtility.parseCssColor(Utils.getStringValue(params,
                "dialog_styles_top_border_color")));
        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topBorder.getLayoutParams();
        // Border "width" is written to the view's height, so the top border is a horizontal line
        // of that thickness.
        topLayoutParams.height = Utils.getIntValue(params, "dialog_styles_top_border_width");
        topLayoutParams.topMargin = Utils.getIntValue(params,
                "dialog_styles_top_border_margin_top");
        topBorder.setLayoutParams(topLayoutParams);

        // The list height is fixed from params, so items beyond that height scroll inside the list
        // instead of growing the dialog.
        receiptList = (ListView) dialogRoot
                .findViewById(UZResourcesIDFinder.getResIdID("receiptList"));
        ((LinearLayout.LayoutParams) receiptList.getLayoutParams()).height = Utils.getIntValue(params,
                "dialog_styles_list_height");
        // Unchecked cast: the value under dialog_items must be a non-null ArrayList of Item,
        // because the adapter's getCount calls size on it.
        ArrayList<ReceiptDialogSetting.Item> items = (ArrayList<ReceiptDialogSetting.Item>) Utils
                .getObjectValue(params, "dialog_items");
        ListAdapter adapter = new ListAdapter(getContext(), items);
        receiptList.setAdapter(adapter);
        // With no divider, the space between rows comes only from the item margins set in getView.
        receiptList.setDivider(null);

        View bottomBorder = dialogRoot.findViewById(UZResourcesIDFinder
                .getResIdID("bottomBorder"));
        bottomBorder.setBackgroundColor(UZUtility.parseCssColor(Utils.getStringValue(params,
                "dialog_styles_bottom_border_color")));
        LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) bottomBorder.getLayoutParams();
        bottomLayoutParams.height = Utils.getIntValue(params, "dialog_styles_bottom_border_width");
        bottomBorder.setLayoutParams(bottomLayoutParams);

        okBtn = (Button) dialogRoot.findViewById(UZResourcesIDFinder.getResIdID("okBtn"));
        LinearLayout.LayoutParams okLayoutParams = (LinearLayout.LayoutParams) okBtn.getLayoutParams();
        // The button's spacing, height, text and colors all come from the cancel keys, which match
        // the "cancel" event it reports.
        okLayoutParams.topMargin = Utils.getIntValue(params, "dialog_styles_cancel_margintop");
        okLayoutParams.height = Utils.getIntValue(params, "DIALOG_STYLES_CANCEL_H");
        okBtn.setLayoutParams(okLayoutParams);
        okBtn.setTextSize(Utils.getIntValue(params, "dialog_styles_cancel_textsize"));
        String cancelColor = Utils.getStringValue(params, "dialog_styles_cancel_textcolor");
        okBtn.setTextColor(UZUtility.parseCssColor(cancelColor));
        okBtn.setText(Utils.getStringValue(params, "dialog_texts_cancel"));
        String bgColor = Utils.getStringValue(params, "dialog_styles_cancel_normal");
        String pressBgColor = Utils.getStringValue(params, "dialog_styles_cancel_highlight");
        // Each of the button's two background values may be an image path or a color. The string
        // is resolved with makeRealPath and loaded as a bitmap; only when no bitmap comes back is
        // the same string parsed as a CSS color. A value that loads no image is therefore drawn as
        // a flat ColorDrawable.
        Drawable noClickDraw = null;
        // The cast is needed because path resolution uses the uzContext held by
        // ReceiptDialogSetting.
        Bitmap normalBitmap = UZUtility.getLocalImage(((ReceiptDialogSetting) mConfig).uzContext
                .makeRealPath(bgColor));
        if (normalBitmap != null) {
            noClickDraw = new BitmapDrawable(getContext().getResources(), normalBitmap);
        } else {
            noClickDraw = new ColorDrawable(UZUtility.parseCssColor(bgColor));
        }
        Drawable clickDraw = null;
        Bitmap pressBitmap = UZUtility
                .getLocalImage(((ReceiptDialogSetting) mConfig).uzContext
                        .makeRealPath(pressBgColor));
        if (pressBitmap != null) {
            clickDraw = new BitmapDrawable(getContext().getResources(), pressBitmap);
        } else {
            clickDraw = new ColorDrawable(UZUtility.parseCssColor(pressBgColor));
        }
        // The pressed drawable is passed first and the normal one second.
        okBtn.setBackgroundDrawable(ViewUtil.addStateDrawable(clickDraw, noClickDraw));

        // The dialog background follows the same image-or-color rule, with corner as the radius. A
        // loaded image is cut to rounded corners; a color becomes a rounded shape drawable.
        int corner = Utils.getIntValue(params, "DIALOG_STYLES_CORNER");
        String backColor = Utils.getStringValue(params, "dialog_styles_bg");
        Bitmap bitmap = UZUtility.getLocalImage(((ReceiptDialogSetting) mConfig).uzContext
                .makeRealPath(backColor));
        if (bitmap != null) {
            bitmap = ViewUtil.getRoundBitmap(bitmap, corner);
            dialogRoot.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        } else {
            dialogRoot.setBackgroundDrawable(ViewUtil.createRoundCornerShapeDrawable(corner,
                    UZUtility.parseCssColor(backColor)));
        }
    }

    @Override
    public boolean isCancelable() {
        return Utils.getBooleanValue(params, "DIALOG_TAP_CLOSE");
    }

    @Override
    public void onDialogMesureDimension(int screenWidth, int screenHeight) {
        // The screen size arguments are ignored. Width and height come only from dialog_rect_w and
        // dialog_rect_h, so a rect larger than the screen is passed on unchanged.
        setDialogDimension(Utils.getIntValue(params, "dialog_rect_w"),
                Utils.getIntValue(params, "dialog_rect_h"));
    }

    @Override
    public void setListener(View dialogRoot) {
        receiptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // okBtn and receiptList are assigned in initView, so this must run after it. Each tap
        // sends a "cancel" event; nothing here closes the dialog.
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback(((ReceiptDialogSetting) mConfig).uzContext, "cancel");
            }
        });
    }

    /**
     * Turns the item list into rows and reads the outer dialog's params for styling, so rows
     * follow the same map as the rest of the dialog.
     */
    class ListAdapter extends BaseAdapter {

        public ArrayList<ReceiptDialogSetting.Item> mItems;
        public Context mContext;

        public ListAdapter(Context context, ArrayList<ReceiptDialogSetting.Item> items) {
            this.mContext = context;
            this.mItems = items;
        }

        @Override
        public int getCount() {
            // One row per item; an empty list shows no rows.
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the Item; getView reads mItems directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Styling runs only when a row is newly inflated. A recycled convertView already
            // carries those settings and its Holder tag, so it only gets new texts.
            if (convertView == null) {
                int layoutId = UZResourcesIDFinder.getResLayoutID("receipt_item_layout");
                // Inflates with the outer dialog's context rather than mContext, and with no
                // parent.
                convertView = View.inflate(getContext(), layoutId, null);
                convertView
                        .setBackgroundColor(UZUtility.parseCssColor(Utils.getStringValue(params,
                                "dialog_styles_item_bg_color")));
                holder = new Holder();
                holder.keyText = (TextView) convertView.findViewById(UZResourcesIDFinder
                        .getResIdID("keyText"));
                // The row's text views must sit in a RelativeLayout for this cast. Key text gets
                // the left margin and value text the right margin, while both share the top and
                // bottom margins that set each row's vertical spacing.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.keyText.getLayoutParams();
                layoutParams.leftMargin = Utils.getIntValue(params,
                        "dialog_styles_item_margin_left");
                layoutParams.topMargin = Utils
                        .getIntValue(params, "dialog_styles_item_margin_top");
                layoutParams.bottomMargin = Utils.getIntValue(params,
                        "dialog_styles_item_margin_bottom");
                holder.keyText.setLayoutParams(layoutParams);
                // Size and color are read once and applied to both the key and the value text.
                int textSize = Utils.getIntValue(params, "dialog_styles_item_textsize");
                String textColor = Utils.getStringValue(params, "dialog_styles_item_textcolor");
                holder.keyText.setTextSize(textSize);
                holder.keyText.setTextColor(UZUtility.parseCssColor(textColor));

                holder.valueText = (TextView) convertView.findViewById(UZResourcesIDFinder
                        .getResIdID("valueText"));
                RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) holder.valueText
                        .getLayoutParams();
                valueLayoutParams.rightMargin = Utils.getIntValue(params,
                        "dialog_styles_item_margin_right");
                valueLayoutParams.topMargin = Utils
                        .getIntValue(params, "dialog_styles_item_margin_top");
                valueLayoutParams.bottomMargin = Utils.getIntValue(params,
                        "dialog_styles_item_margin_bottom");
                holder.valueText.setLayoutParams(valueLayoutParams);
                holder.valueText.setTextSize(textSize);
                holder.valueText.setTextColor(UZUtility.parseCssColor(textColor));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Runs for new and recycled rows alike; for example, position 3 shows
            // mItems.get(3).key and mItems.get(3).value.
            holder.keyText.setText(mItems.get(position).key);
            holder.valueText.setText(mItems.get(position).value);
            return convertView;
        }

        /**
         * Stored as the row's tag so that reused rows skip findViewById.
         */
        public class Holder {
            public TextView keyText;
            public TextView valueText;
        }
    }
}
