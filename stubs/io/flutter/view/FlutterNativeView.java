/*
 * Stand-in for the Flutter embedding (no registry serves it): only the members this app calls,
 * enough to start MainActivity under Robolectric and to let a test or the example console play Dart.
 */
package io.flutter.view;

/** The view that a ViewDestroyListener is told about; it carries nothing here. */
public class FlutterNativeView {
}
