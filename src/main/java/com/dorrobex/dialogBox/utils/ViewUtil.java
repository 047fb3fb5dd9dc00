/*
 * Builds backgrounds for the dialogs' views: a rounded solid color, a rounded copy of an image,
 * and a pressed/normal pair combined into one drawable.
 */
package com.dorrobex.dialogBox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds of the dialogs: rounded colors and images, pressed states.
 */
public class ViewUtil {

    /**
     * A rectangle of this color with corners of this radius in pixels.
     */
    public static Drawable createRoundCornerShapeDrawable(int corner, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // color is a packed ARGB int, such as one from Color.parseColor.
        drawable.setColor(color);
        drawable.setCornerRadius(corner);
        return drawable;
    }

    /**
     * A copy of the image with corners of this radius in pixels.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int corner) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent; the source
        // bitmap is only read.
        Bitmap round = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle covers the image exactly, so the clamped shader paints it pixel for pixel;
        // a corner of half the shorter side gives round ends, e.g. 20 on a 100 by 40 image.
        new Canvas(round).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), corner, corner, paint);
        return round;
    }

    /**
     * The first drawable while pressed, the second otherwise.
     */
    public static StateListDrawable addStateDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        // A StateListDrawable uses the first matching entry, and the empty set matches every
        // state, so the normal entry must come after the pressed one.
        states.addState(new int[] {}, normal);
        return states;
    }
}
