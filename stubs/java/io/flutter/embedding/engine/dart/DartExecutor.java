// Stand-in for the Flutter engine's DartExecutor. Dart is not here: the host plays it through
// invokeMethod and listen, and sees what the app sends to Dart through its DartListener.
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    public interface DartListener {
        void onMessage(String channel, String method, Object arguments);
    }

    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    private DartListener dartListener;

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        if (dartListener != null) {
            dartListener.onMessage(channel, method, arguments);
        }
    }

    /** Dart calling a method on a channel; with no handler the call is not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } else {
            result.notImplemented();
        }
    }

    /** Dart listening on an event channel; events reach the sink. Answers false with no handler. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(arguments, sink);
        return true;
    }
}
