// Stand-in for the Cast framework's ImageHints: the type and size of an image a view asks for;
// the UI helper stand-in loads no images, so nothing reads them.
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    /**
     * This stub drops its arguments, whereas the Cast SDK's ImageHints keeps them for getType,
     * getWidthInPixels and getHeightInPixels.
     */
    public ImageHints(int type, int widthPx, int heightPx) {
    }
}
