/*
 * Builds the default pull-to-refresh header as a vertical LinearLayout of image, state text and
 * time text, and looks up a module's header class by name. onCreateView must run before any other
 * callback, since they all use the views it stores. The state text moves between the page's pull
 * and release texts in onStateChange, shows the refreshing text in onRefresh, and goes back to the
 * pull text in onRelease, which also stamps the time.
 */
package com.uzmap.pkg.uzcore.external.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UiStrings;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.contexts.RefreshInfo;
import com.uzmap.pkg.uzkit.UZUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default pull-to-refresh header: the state text (pull, release, refreshing), the last
 * update time and the page's image, at the header's bottom edge so a pull shows them first.
 * create finds a module's own header by name.
 */
public class HeaderFactory extends RefreshHeader {

    private LinearLayout view;
    private ImageView image;
    private TextView stateText;
    private TextView timeText;
    /**
     * These are the texts shown below and past the threshold; they start as the runtime defaults
     * and are replaced by onSetRefreshInfo.
     */
    private String textDown = UiStrings.pullToRefreshText;
    private String textUp = UiStrings.releaseToRefreshText;

    /**
     * The header of the module registered under the name, or null when there is none.
     */
    public static RefreshHeader create(String name) {
        // Asks the app's module registry; a name nobody registered gives null here.
        String className = AppRuntime.getInstance().getModuleManager().getModuleClass(name);
        if (className == null) {
            return null;
        }
        try {
            // Needs a public no-argument constructor; a class that fails to load or construct, or
            // is not a RefreshHeader, yields null rather than an error.
            Object header = Class.forName(className).newInstance();
            return header instanceof RefreshHeader ? (RefreshHeader) header : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View onCreateView(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int padding = UZCoreUtil.dipToPix(8);
        view.setPadding(padding, padding, padding, padding);
        image = new ImageView(context);
        // Image and time stay hidden until onSetRefreshInfo supplies a loading image or showTime.
        image.setVisibility(View.GONE);
        view.addView(image);
        stateText = new TextView(context);
        stateText.setText(textDown);
        view.addView(stateText);
        timeText = new TextView(context);
        timeText.setVisibility(View.GONE);
        view.addView(timeText);
        return view;
    }

    @Override
    public void onSetVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    @Override
    public void onSetRefreshInfo(RefreshInfo info) {
        textDown = info.textDown;
        textUp = info.textUp;
        view.setBackgroundColor(UZCoreUtil.parseColor(info.bgColor));
        stateText.setTextColor(UZCoreUtil.parseColor(info.textColor));
        timeText.setTextColor(UZCoreUtil.parseColor(info.textColor));
        timeText.setVisibility(info.showTime ? View.VISIBLE : View.GONE);
        // A loading image that cannot be loaded leaves the image view as it was; nothing here
        // hides it again.
        Bitmap bitmap = info.loadingImg != null ? UZUtility.getLocalImage(info.makeRealPath(info.loadingImg)) : null;
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
        }
        // Resets to the new pull text so a change shows at once.
        stateText.setText(textDown);
    }

    @Override
    public void onStateChange(int state) {
        // Any state other than 1 shows the pull text.
        stateText.setText(state == 1 ? textUp : textDown);
    }

    @Override
    public void onRefresh() {
        stateText.setText(UiStrings.refreshingText);
    }

    @Override
    public void onRelease() {
        stateText.setText(textDown);
        // The time is in 24-hour hours and minutes, e.g. 14:05, and is seen only if showTime made
        // the view visible.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        timeText.setText(UiStrings.lastUpdateText + " " + time);
    }

    @Override
    public void onForceRefresh() {
        view.setVisibility(View.VISIBLE);
    }
}
