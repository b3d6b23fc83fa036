/*
 * Builds one CalvaRixUiPlatformView for each Flutter view id. Each view gets the shared messenger
 * and activity, plus its creation arguments decoded by StandardMessageCodec.
 */
package calvarix;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class CalvaRixViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;
    private final Activity activity;

    CalvaRixViewFactory(BinaryMessenger messenger,
                         View containerView, Activity activity) {
        // The codec decodes the creation arguments that create then receives.
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        // The arguments are cast to a map. Null arguments stay null, and the view then falls back
        // to its default showControls and aspect ratio.
        Map<String, Object> params = (Map<String, Object>) args;
        return new CalvaRixUiPlatformView(context, id, messenger, params, activity);
    }
}
