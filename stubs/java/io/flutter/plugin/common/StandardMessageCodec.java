// Stand-in for the Flutter engine's StandardMessageCodec: a marker, as objects pass through as they are.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
