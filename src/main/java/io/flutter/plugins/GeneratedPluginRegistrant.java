package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's plug-ins with the engine, as Flutter generates it for v1 plug-ins.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
        com.smarthome.erazlsdk.FlutterErazlsdkPlugin.registerWith(registry.registrarFor("com.smarthome.erazlsdk.FlutterErazlsdkPlugin"));
        com.welvilio.color.PickingColorPlugin.registerWith(registry.registrarFor("com.welvilio.color.PickingColorPlugin"));
    }
}
