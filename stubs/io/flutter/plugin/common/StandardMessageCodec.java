/*
 * Stand-in for the Flutter embedding (no registry serves it): only the members this app calls,
 * enough to start MainActivity under Robolectric and to let a test or the example console play Dart.
 */
package io.flutter.plugin.common;

/** Values pass as Java objects here, already in the forms the standard codec gives. */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
