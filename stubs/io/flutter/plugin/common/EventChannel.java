// Stand-in for Flutter's EventChannel: the other end starts and ends the stream with "listen" and
// "cancel" calls; events go back as messages on the same channel name.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        new MethodChannel(messenger, name).setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "listen":
                    // Unlike the real channel, a second listen calls no onCancel first, and a sink
                    // still sends after cancel.
                    handler.onListen(call.arguments, event -> messenger.send(name, event, null));
                    result.success(null);
                    break;
                case "cancel":
                    handler.onCancel(call.arguments);
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
