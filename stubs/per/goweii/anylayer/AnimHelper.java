// Stand-in for AnyLayer's AnimHelper (per.goweii:anylayer): outside library not served by any registry here.
package per.goweii.anylayer;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Ready-made content animations: fade in / out, and slide in from / out to the bottom.
 */
public final class AnimHelper {

    private AnimHelper() {
    }

    public static ObjectAnimator createAlphaInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
    }

    public static ObjectAnimator createAlphaOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), 0f);
    }

    /** Slides up from below; before the first layout the screen height is the start offset. */
    public static ObjectAnimator createBottomInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationY", bottomOffset(target), 0f);
    }

    public static ObjectAnimator createBottomOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), bottomOffset(target));
    }

    private static float bottomOffset(View target) {
        int height = target.getHeight();
        if (height <= 0) {
            height = target.getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }
}
