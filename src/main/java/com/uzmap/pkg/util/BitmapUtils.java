/*
 * Bitmap helpers. centerCrop scales a bitmap toward the target size and trims the overflow evenly
 * from both sides, using a separate path in landscape. setBackground picks the View background API
 * by SDK level.
 */
package com.uzmap.pkg.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.uzmap.pkg.uzcore.UZAppActivity;

@SuppressWarnings("All")
public final class BitmapUtils {

    /**
     * 图片等比例裁剪
     */
    public static Bitmap centerCrop(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = source;
        // In landscape only the width is matched: the bitmap is scaled to the target width with
        // its aspect ratio kept, then equal rows are cut from top and bottom. Example: a 200x400
        // source cropped to 100x100 scales to 100x200, h = 50, leaving 100x100.
        if (UZAppActivity.inLandscape()) {
            try {
                // 直接压缩至目标大小
                int heightResize = Math.round(source.getHeight() * width
                        * 1.0f / source.getWidth());
                Bitmap scaled = Bitmap.createScaledBitmap(source, width, heightResize, false);
                int h = (scaled.getHeight() - height) / 2;
                // If the scaled image is shorter than the target, no rows are cut, and the result
                // stays shorter than requested.
                if (h < 0) {
                    h = 0;
                }
                bitmap = Bitmap.createBitmap(scaled, 0, h, scaled.getWidth(),
                        scaled.getHeight() - h * 2);
                // createBitmap can return the same instance when the crop covers the whole scaled
                // bitmap; recycling it then would destroy the result.
                if (!bitmap.equals(scaled)) {
                    scaled.recycle();
                }
            } catch (Exception e) {
                // On any failure the untouched source is returned.
                bitmap = source;
            }
        } else {
            int w = source.getWidth();
            int h = source.getHeight();

            // Cross-multiplying compares aspect ratios without division. Equal ratios skip scaling
            // entirely and return the source at its own size.
            if (w * height != width * h) {
                // resize
                float scale = 0.0f;
                int leftx = 0;
                int lefty = 0;
                // Source relatively wider: heights are matched and the width is trimmed. Example:
                // 400x200 to 100x100 gives scale 0.5, a 200x100 scaled bitmap, leftx = |round((100
                // - 200) * 0.5)| = 50, and a 100x100 crop.
                if (w * height > width * h) {
                    scale = (height * 1.0f) / h;
                    leftx = Math.round((width - w * scale) * 0.5f);
                    leftx = leftx < 0 ? -leftx : leftx;
                } else {
                    // Source relatively taller: widths are matched, and lefty rows are trimmed
                    // from top and bottom instead.
                    scale = (width * 1.0f) / w;
                    lefty = Math.round((height - h * scale) * 0.5f);
                    lefty = lefty < 0 ? -lefty : lefty;
                }

                int rWidth = Math.round(w * scale);
                int rHeight = Math.round(h * scale);
                leftx = leftx > rWidth ? 0 : leftx;

                try {
                    Bitmap scaled = Bitmap.createScaledBitmap(source, rWidth,
                            rHeight, false);
                    bitmap = Bitmap.createBitmap(scaled, leftx, lefty,
                            scaled.getWidth() - leftx * 2, scaled.getHeight()
                                    - lefty * 2);

                    if (!bitmap.equals(scaled)) {
                        scaled.recycle();
                    }
                } catch (Exception e) {
                    bitmap = source;
                }
            }
        }
        return bitmap;
    }

    public static void setBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
            return;
        }
        view.setBackgroundDrawable(background);
    }

}
