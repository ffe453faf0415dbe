// Stand-in for the Flutter engine's BinaryMessenger. No byte codec: the Dart stand-in on the host
// side and the channels hand objects through. A channel registers its handler by name, and a call
// towards Dart goes to send.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler; null removes it. */
    void setMessageHandler(String channel, Object handler);

    /** A method call or an event from the app towards Dart. */
    void send(String channel, String method, Object arguments);
}
