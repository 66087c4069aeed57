/*
 * Stand-in for the Flutter embedding (no registry serves it): only the members this app calls,
 * enough to start MainActivity under Robolectric and to let a test or the example console play Dart.
 */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Keeps the factory for the view type; false when the type is taken already. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
