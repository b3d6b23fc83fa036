// Stand-in for Flutter's PluginRegistry: the engine's plugins.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /**
     * Only add exists; the real registry also has has, get and remove.
     */
    void add(FlutterPlugin plugin);
}
