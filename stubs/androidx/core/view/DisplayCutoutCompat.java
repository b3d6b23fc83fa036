// Stand-in for androidx.core.view.DisplayCutoutCompat: the safe insets of a platform display cutout.
package androidx.core.view;

import android.view.DisplayCutout;

/**
 * Exposes only the safe insets, not the cutout's bounding rects.
 */
public class DisplayCutoutCompat {
    private final DisplayCutout cutout;

    DisplayCutoutCompat(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    public int getSafeInsetLeft() {
        return cutout.getSafeInsetLeft();
    }

    public int getSafeInsetTop() {
        return cutout.getSafeInsetTop();
    }

    public int getSafeInsetRight() {
        return cutout.getSafeInsetRight();
    }

    public int getSafeInsetBottom() {
        return cutout.getSafeInsetBottom();
    }
}
