/*
 * Stand-in for the Flutter embedding (no registry serves it): only the members this app calls,
 * enough to start MainActivity under Robolectric and to let a test or the example console play Dart.
 */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterNativeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine of one activity: the messenger that keeps each channel's handler, the platform view
 * registry that keeps each view type's factory, and the plug-ins' registrars. The Dart side calls
 * {@link #call}; what the app sends to Dart goes to {@link DartSide}.
 */
public class FlutterEngine implements BinaryMessenger, PluginRegistry, PlatformViewRegistry {
    /** The Dart end of every channel. */
    public interface DartSide {
        void onCall(String channel, MethodCall call);
    }

    private final Activity activity;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private final Map<String, PlatformViewFactory> factories = new LinkedHashMap<>();
    private final List<ViewDestroyListener> destroyListeners = new ArrayList<>();
    private final List<DartSide> dartSides = new ArrayList<>();

    public FlutterEngine(Activity activity) {
        this.activity = activity;
    }

    public void addDartSide(DartSide dartSide) {
        dartSides.add(dartSide);
    }

    /** Dart calls a method on a channel; false when no handler is set on that channel. */
    public boolean call(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }

    public PlatformViewFactory viewFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }

    /** The view is gone: tells the listeners, as the engine does when its activity ends. */
    public void destroy() {
        FlutterNativeView view = new FlutterNativeView();
        for (ViewDestroyListener listener : new ArrayList<>(destroyListeners)) {
            listener.onViewDestroy(view);
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        for (DartSide dartSide : new ArrayList<>(dartSides)) {
            dartSide.onCall(channel, call);
        }
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public Context activeContext() {
                return activity;
            }

            @Override
            public BinaryMessenger messenger() {
                return FlutterEngine.this;
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return FlutterEngine.this;
            }

            @Override
            public Registrar addViewDestroyListener(ViewDestroyListener listener) {
                destroyListeners.add(listener);
                return this;
            }
        };
    }
}
