// Stand-in for Flutter's PlatformViewFactory: makes the platform views of one view type. The
// creation params reach create() as objects, so the codec is not used.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    /**
     * The codec is dropped; the real factory keeps it for getCreateArgsCodec.
     */
    protected PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
