/*
 * Registers the player's platform view factory with Flutter. onAttachedToEngine only stores the
 * binding. The factory is registered in onAttachedToActivity, once there is an activity to hand
 * it, so the engine attachment has to come first.
 */
package calvarix;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * The plugin that the Flutter engine attaches. Once the engine has an activity, the view factory
 * is registered under VIEW_TYPE with the engine's messenger and that activity.
 */
public class CalvaRixPlugin implements FlutterPlugin, ActivityAware {
    /** The view type that Dart names when it creates a player view. */
    public static final String VIEW_TYPE = "com.ralronia.flutter.calvarix";

    private FlutterPluginBinding binding;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Kept for onAttachedToActivity, which reads the view registry and the messenger from it.
        this.binding = binding;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityBinding) {
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE,
                new CalvaRixViewFactory(binding.getBinaryMessenger(), null, activityBinding.getActivity()));
    }
}
