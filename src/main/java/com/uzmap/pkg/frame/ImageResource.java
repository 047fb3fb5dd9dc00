/*
 * Holds either a decoded Bitmap or raw GIF bytes, tagged with an ImageType. Each getter returns
 * the data only when the tag matches, and null otherwise.
 */
package com.uzmap.pkg.frame;

import android.graphics.Bitmap;

public class ImageResource {

    public static enum ImageType {
        STATIC(0),
        GIF(1),
        SVG(2),
        BUFFER(3);

        private final int code;

        private ImageType(int code) {
            this.code = code;
        }

    }

    private final Object data;

    private final ImageType type;

    /**
     * The Bitmap constructor always tags the resource as STATIC.
     */
    public ImageResource(Bitmap bitmap) {
        this(bitmap, ImageType.STATIC);
    }

    /**
     * The data must match the type, Bitmap for STATIC and byte[] for GIF, or the matching getter's
     * cast fails.
     */
    public ImageResource(Object data, ImageType type) {
        this.data = data;
        this.type = type;
    }

    public final Bitmap getBitmap() {
        if (type == ImageType.STATIC) {
            return (Bitmap) data;
        }
        return null;
    }

    public final byte[] getGifBytes() {
        if (type == ImageType.GIF) {
            return (byte[]) data;
        }
        return null;
    }

    public final boolean isGif() {
        return type == ImageType.GIF;
    }

    public final boolean isStatic() {
        return type == ImageType.STATIC;
    }

    public static final ImageResource ofBitmap(Bitmap bitmap) {
        return new ImageResource(bitmap);
    }

    public static final ImageResource ofGif(byte[] gifBytes) {
        return new ImageResource(gifBytes, ImageType.GIF);
    }
}
