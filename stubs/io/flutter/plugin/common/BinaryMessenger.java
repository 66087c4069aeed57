/*
 * Stand-in for the Flutter embedding (no registry serves it): only the members this app calls,
 * enough to start MainActivity under Robolectric and to let a test or the example console play Dart.
 */
package io.flutter.plugin.common;

/** Carries method calls between the app's channels and the Dart side. */
public interface BinaryMessenger {
    /** Keeps (or, with null, drops) the handler that answers Dart's calls on the channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call that the app makes on the channel to the Dart side. */
    void send(String channel, MethodCall call);
}
