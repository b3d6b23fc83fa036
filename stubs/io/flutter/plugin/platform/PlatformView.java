// Stand-in for Flutter's PlatformView: a host view that the engine shows among Dart's widgets.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    default void onFlutterViewAttached(View flutterView) {
    }

    /** onFlutterViewDetached */
    default void d() {
    }

    /** onInputConnectionLocked */
    default void g() {
    }

    /** onInputConnectionUnlocked */
    default void h() {
    }

    /** dispose: the engine drops the view. */
    void e();
}
