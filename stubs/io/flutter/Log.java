/*
 * Stand-in for the Flutter embedding (no registry serves it): only the members this app calls,
 * enough to start MainActivity under Robolectric and to let a test or the example console play Dart.
 */
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
