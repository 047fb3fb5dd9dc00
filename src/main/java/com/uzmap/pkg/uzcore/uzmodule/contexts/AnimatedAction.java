/*
 * Reads an animation call's arguments into one AnimationSet: a fade from fully opaque to the given
 * alpha, a translation in pixels, and a scale and a rotation about the view's center, all sharing
 * one curve, duration and delay. The translation is read once in parseArguments, so callers can
 * use offsetX, offsetY and hasOffset. The other parts are read each time getAnimation builds a
 * set.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * The animation call on a frame: {name, delay, duration, curve, repeatCount, autoreverse, alpha,
 * translation {x, y}, scale {x, y}, rotation {degree}}. Without autoreverse the frame stays
 * where the animation ends, so its translation is then moved into the frame's layout.
 */
public class AnimatedAction extends UZModuleContext {

    public String name;
    public int offsetX;
    public int offsetY;

    public AnimatedAction(String param, UZWebView webView) {
        super(param, webView);
        // The base constructor does not call parseArguments, so without this call the fields stay
        // unset.
        parseArguments();
    }

    @Override
    protected void parseArguments() {
        name = optString("name", null);
        JSONObject translation = optJSONObject("translation");
        if (translation != null) {
            // Offsets are given in dp and kept in pixels after dipToPix.
            offsetX = UZCoreUtil.dipToPix(translation.optInt("x"));
            offsetY = UZCoreUtil.dipToPix(translation.optInt("y"));
        }
    }

    public boolean isFillAfter() {
        return !optBoolean("autoreverse", false);
    }

    public boolean hasOffset() {
        return offsetX != 0 || offsetY != 0;
    }

    public Animation getAnimation() {
        AnimationSet set = new AnimationSet(true);
        // An absent or null alpha adds no fade; a present one fades from 1 to its value, or to 1
        // if it is not a number.
        if (!isNull("alpha")) {
            set.addAnimation(new AlphaAnimation(1f, (float) optDouble("alpha", 1)));
        }
        if (hasOffset()) {
            set.addAnimation(new TranslateAnimation(0, offsetX, 0, offsetY));
        }
        JSONObject scale = optJSONObject("scale");
        if (scale != null) {
            set.addAnimation(new ScaleAnimation(1f, (float) scale.optDouble("x", 1), 1f,
                    (float) scale.optDouble("y", 1), Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f));
        }
        JSONObject rotation = optJSONObject("rotation");
        if (rotation != null) {
            set.addAnimation(new RotateAnimation(0, (float) rotation.optDouble("degree", 0),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        // Unknown curve names fall to the same ease in and out as the default.
        String curve = optString("curve", "ease_in_out");
        if ("linear".equals(curve)) {
            set.setInterpolator(new LinearInterpolator());
        } else if ("ease_in".equals(curve)) {
            set.setInterpolator(new AccelerateInterpolator());
        } else if ("ease_out".equals(curve)) {
            set.setInterpolator(new DecelerateInterpolator());
        } else {
            set.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        // Defaults are a 300 ms duration and no delay.
        set.setDuration(optLong("duration", 300));
        set.setStartOffset(optLong("delay", 0));
        int repeat = optInt("repeatCount", 0);
        boolean reverse = !isFillAfter();
        for (Animation a : set.getAnimations()) {
            // A negative repeatCount repeats forever; with autoreverse one extra repeat adds the
            // way back, so repeatCount 0 plays forward then backward, and 2 gives four passes
            // ending at the start.
            a.setRepeatCount(repeat < 0 ? Animation.INFINITE : repeat + (reverse ? 1 : 0));
            a.setRepeatMode(reverse ? Animation.REVERSE : Animation.RESTART);
        }
        // Without autoreverse the set holds its end state; with it, the reverse pass already
        // returns to the start.
        set.setFillAfter(isFillAfter());
        return set;
    }
}
