// Stand-in for Flutter's BinaryMessenger: one end of the engine's link between the host and Dart.
// Messages travel in process as Java objects; what one end sends reaches the other end's handler.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Delivers the message to the handler that the other end set for the channel name. */
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
