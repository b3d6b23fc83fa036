// Stand-in for androidx.core.view.WindowInsetsCompat: the platform insets of a window.
package androidx.core.view;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
        // The view is ignored, while the library uses it to record the root insets.
        return new WindowInsetsCompat(insets);
    }

    /** The display cutout, or null when the window has none. */
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null ? new DisplayCutoutCompat(cutout) : null;
    }
}
