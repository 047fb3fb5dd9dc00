/*
 * Bitmap drawable that uses the resources of the app runtime's context and is loaded from a file
 * path, or, through createDefault, made with a null bitmap.
 */
package com.uzmap.pkg.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.uzmap.pkg.uzcore.AppRuntime;

/**
 * The image of a file path as a drawable. The default one has no image and draws nothing.
 */
public class PathDrawable extends BitmapDrawable {

    public PathDrawable(String path) {
        super(AppRuntime.getInstance().getContext().getResources(), path);
    }

    private PathDrawable(Bitmap bitmap) {
        super(AppRuntime.getInstance().getContext().getResources(), bitmap);
    }

    public static PathDrawable createDefault() {
        // The cast selects the private Bitmap constructor; a bare null would be ambiguous between
        // the String and Bitmap overloads.
        return new PathDrawable((Bitmap) null);
    }
}
