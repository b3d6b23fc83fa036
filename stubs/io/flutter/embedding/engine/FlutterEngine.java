// Stand-in for the Flutter engine: the link between the host and Dart (two messenger ends that
// deliver on the main looper), the platform views that Dart creates and disposes, and the plugins,
// attached to the engine and to its activity.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final End host = new End();
    private final End dart = new End();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private Activity activity;

    public FlutterEngine() {
        host.peer = dart;
        dart.peer = host;
    }

    /** Dart's end of the link: what the Dart code sends and hears. */
    public BinaryMessenger getDartSide() {
        return dart;
    }

    public PluginRegistry getPlugins() {
        return plugin -> {
            // A plugin added twice is kept and attached twice; the real registry ignores a plugin
            // whose class it already has.
            plugins.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(host,
                    (type, factory) -> factories.putIfAbsent(type, factory) == null));
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
            }
        };
    }

    public void attachToActivity(Activity activity) {
        // Moving to a new activity detaches nothing; the real engine first detaches its
        // activity-aware plugins from the old one.
        this.activity = activity;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
            }
        }
    }

    /** Dart's create call: the factory of the view type makes the view with the params. */
    public PlatformView createPlatformView(int id, String viewType, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null || views.containsKey(id)) {
            throw new IllegalStateException("Cannot create platform view " + id + " of type " + viewType);
        }
        PlatformView view = factory.create(activity, id, creationParams);
        views.put(id, view);
        return view;
    }

    /** Dart's dispose call. */
    public void disposePlatformView(int id) {
        PlatformView view = views.remove(id);
        if (view != null) {
            view.e();
        }
    }

    /** One end of the link: its handlers get what the other end sends. */
    private static final class End implements BinaryMessenger {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        End peer;

        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            main.post(() -> {
                BinaryMessageHandler handler = peer.handlers.get(channel);
                BinaryReply reply = new BinaryReply() {
                    private boolean replied;

                    @Override
                    public void reply(Object answer) {
                        if (replied) {
                            throw new IllegalStateException("Reply already submitted on " + channel);
                        }
                        replied = true;
                        if (callback != null) {
                            main.post(() -> callback.reply(answer));
                        }
                    }
                };
                if (handler == null) {
                    reply.reply(null);
                } else {
                    handler.onMessage(message, reply);
                }
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            handlers.put(channel, handler);
        }
    }
}
