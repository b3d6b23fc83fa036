// Stand-in for Flutter's FlutterPlugin: a plugin that the engine attaches to itself.
package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {
    /**
     * No onDetachedFromEngine here; the real interface requires it, and the engine calls it when
     * the plugin is removed.
     */
    void onAttachedToEngine(FlutterPluginBinding binding);

    /** What the engine hands a plugin: its messenger and its platform-view registry. */
    class FlutterPluginBinding {
        private final BinaryMessenger binaryMessenger;
        private final PlatformViewRegistry platformViewRegistry;

        public FlutterPluginBinding(BinaryMessenger binaryMessenger, PlatformViewRegistry platformViewRegistry) {
            this.binaryMessenger = binaryMessenger;
            this.platformViewRegistry = platformViewRegistry;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return platformViewRegistry;
        }
    }
}
