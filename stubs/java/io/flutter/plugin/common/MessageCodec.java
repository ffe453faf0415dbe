// Stand-in for the Flutter engine's MessageCodec. No bytes are encoded here: objects pass through.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
