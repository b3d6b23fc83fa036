// Stand-in for the Cast framework's ImageHints: the type and size of an image a view asks for.
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    public final int type;
    public final int widthPx;
    public final int heightPx;

    public ImageHints(int type, int widthPx, int heightPx) {
        this.type = type;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }
}
