/*
 * Maps animation names to type numbers for page calls; the caller picks the fallback for names it
 * does not know.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

/**
 * The animation names a page call gives (animationType), as type numbers. Fade is 2, the alpha
 * family of AnimationFactory.
 */
public final class AnimationTypes {

    public static final int FADE = 2;
    public static final int ZOOM = 3;

    /**
     * The number of a known name; defaultType for any other name.
     */
    public static int fromName(String name, int defaultType) {
        // Names compare exactly, so "Fade" gets defaultType.
        if ("fade".equals(name)) {
            return FADE;
        }
        if ("zoom".equals(name)) {
            return ZOOM;
        }
        return defaultType;
    }
}
