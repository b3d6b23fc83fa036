// Stand-in for Flutter's PlatformViewRegistry: the engine's view factories by view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** False when the view type has a factory already. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
