/*
 * Supplies Flutter with a color-picking platform view. Each created PickingColorView gets its own
 * MethodChannel, named with the view id and stored in the view's tag. Touches on the view read the
 * pixel under the finger. Fully opaque pixels move the cursor and are sent to Dart as r/g/b/a maps
 * through onTapDown, onTapChange or onTapUp. Dart's onDestroyView call acts on the most recently
 * created view. Disposing the platform view detaches its handler and destroys the view.
 */
package com.welvilio.color;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.Map;

public class PickingColorPlugin extends PlatformViewFactory implements MethodChannel.MethodCallHandler, View.OnTouchListener {
    private final BinaryMessenger messenger;
    public static final String TAG = PickingColorPlugin.class.getName();
    /**
     * Holds only the latest view from create, and every channel shares this object as handler, so
     * onDestroyView from any channel reaches this view.
     */
    private PickingColorView colorView;
    private Activity activity;


    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The two other factories are registered before this one's "plugins/picking_color" type.
        CircleColorViewFactory.registerWith(registrar);
        RingColorViewFactory.registerWith(registrar);

        registrar.platformViewRegistry()
                .registerViewFactory("plugins/picking_color", new PickingColorPlugin(registrar.messenger(), registrar.activity()));
    }

    public PickingColorPlugin(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Overwrites colorView, so an earlier view is no longer reachable through onMethodCall.
        final PickingColorView view = colorView = new PickingColorView(context);
        colorView.setOnTouchListener(this);
        // For viewId 3 the channel is "plugins/picking_color_3", which the Dart side must open
        // under the same name.
        final MethodChannel channel = new MethodChannel(messenger, "plugins/picking_color_" + viewId);
        channel.setMethodCallHandler(this);
        // Touches on this view report on this view's channel.
        view.setTag(channel);
        return new PlatformView() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public void dispose() {
                // Unhooking the handler before destroying the view keeps later Dart calls on this
                // channel from reaching the shared handler.
                channel.setMethodCallHandler(null);
                view.onDestroyView();
            }
        };
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.e(TAG, "==============> method:" + call.method + "     " + call.arguments());
        // Only "onDestroyView" is acted on; other methods get notImplemented.
        if ("onDestroyView".equals(call.method)) {
            if (colorView != null) colorView.onDestroyView();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The masked action drops the pointer index, so only these three actions are handled;
        // anything else, such as ACTION_CANCEL, returns false and is not consumed.
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            return onChangeColor(action, (int) event.getX(), (int) event.getY(), view);
        } else if (action == MotionEvent.ACTION_MOVE) {
            return onChangeColor(action, (int) event.getX(), (int) event.getY(), view);
        } else if (action == MotionEvent.ACTION_UP) {
            return onChangeColor(action, (int) event.getX(), (int) event.getY(), view);
        }
        return false;
    }


    private boolean onChangeColor(int action, int x, int y, View view) {
        // The cast holds because this listener is attached only in create, to a PickingColorView.
        PickingColorView pickingView = (PickingColorView) view;
        MethodChannel channel = (MethodChannel) view.getTag();
        int color;
        try {
            color = pickingView.getPixelColorAt(x, y);
        } catch (IndexOutOfBoundsException e) {
            return true;
        }
        // Alpha 0 to 254 is skipped the same way, so the cursor stays at the last opaque point and
        // the "a" value sent is always 255.
        if (Color.alpha(color) < 255) return true;
        pickingView.setCursor(x, y);
        pickingView.invalidate();
        // All three branches send the same map and differ only in the Dart method name.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (channel != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("r", Color.red(color));
                map.put("g", Color.green(color));
                map.put("b", Color.blue(color));
                map.put("a", Color.alpha(color));
                channel.invokeMethod("onTapDown", map);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (channel != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("r", Color.red(color));
                map.put("g", Color.green(color));
                map.put("b", Color.blue(color));
                map.put("a", Color.alpha(color));
                channel.invokeMethod("onTapChange", map);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (channel != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("r", Color.red(color));
                map.put("g", Color.green(color));
                map.put("b", Color.blue(color));
                map.put("a", Color.alpha(color));
                channel.invokeMethod("onTapUp", map);
            }
            break;
        }
        // Returning true for DOWN tells Android to keep delivering the MOVE and UP events of that
        // gesture.
        return true;
    }
}
