// Stand-in for Flutter's ActivityAware: a plugin that the engine also attaches to its activity.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    /**
     * The real interface also requires the detach and reattach callbacks.
     */
    void onAttachedToActivity(ActivityPluginBinding binding);
}
