// Stand-in for Flutter's StandardMessageCodec: the messenger stand-in carries Java objects in
// process, so nothing is encoded; the instance only names the codec of the creation params.
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private StandardMessageCodec() {
    }
}
