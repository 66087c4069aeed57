/*
 * Stand-in for the Flutter embedding (no registry serves it): only the members this app calls,
 * enough to start MainActivity under Robolectric and to let a test or the example console play Dart.
 */
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterNativeView;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        Activity activity();

        Context activeContext();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();

        Registrar addViewDestroyListener(ViewDestroyListener listener);
    }

    interface ViewDestroyListener {
        boolean onViewDestroy(FlutterNativeView view);
    }
}
