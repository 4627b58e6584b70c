// Stand-in for the Flutter engine's BinaryMessenger: the route between Dart and the platform channels by name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers the handler of a channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call to a channel as Dart would; the reply reaches the given result. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
