package com.fenvatro.hfqhw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldebex.device.DeviceInfo;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;

/**
 * Test helper: starts the app from MainActivity under Robolectric, plays the Dart side through the
 * Flutter stand-in's engine, and keeps one cloud stand-in on free loopback ports for the whole run
 * (the settings and the base URL point at it; the trust store is set by the build's argLine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /** What {@link #call} returns when the app never answers. */
    protected static final String NO_REPLY = "<no reply>";
    protected static final String NOT_IMPLEMENTED = "<notImplemented>";

    protected static CloudStandIn cloud;
    private static boolean initialized;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FlutterEngine engine;
    /** Every call the app made to Dart: {channel, method, arguments}. */
    protected final List<Object[]> toDart = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        startCloud();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.getFlutterEngine();
        engine.addDartSide((channel, call) -> {
            synchronized (toDart) {
                toDart.add(new Object[]{channel, call.method, call.arguments});
            }
        });
        if (!initialized) {
            call("erazlsdk", "init", args("baseUrl", "http://127.0.0.1:" + cloud.httpPort(), "appId", 1001));
            // The config arrives on the main looper, which is reset after each test: wait for it here.
            waitFor(() -> DeviceInfo.getPort() != 0, 10000);
            initialized = true;
        }
    }

    /** One stand-in for the run; the UDP port 9001 that the code fixes allows no second one. */
    protected static synchronized void startCloud() throws Exception {
        if (cloud == null) {
            cloud = new CloudStandIn(0, 0, 0, new File("target/standin.p12"), "changeit".toCharArray());
            cloud.start();
            System.setProperty("peldebex.cdn.url", "http://127.0.0.1:" + cloud.httpPort() + "/");
            System.setProperty("peldebex.hostdevice.url", "http://127.0.0.1:" + cloud.httpPort());
            System.setProperty("peldebex.broadcast", "127.0.0.1");
            System.setProperty("airkiss.broadcast", "127.0.0.1");
        }
    }

    /** Logs in (account 13800000000) through the channel as Dart does, unless the app holds a login. */
    protected void logIn() {
        if (DeviceInfo.getAppId() == null) {
            call("erazlsdk", "callback", null);
            Object reply = call("UserManagerPlugin", "login", args("account", "13800000000", "password", "secret123",
                    "packageName", "com.fenvatro.hfqhw", "deviceToken", "token-0001"));
            if (!(reply instanceof Map) || !Integer.valueOf(100000).equals(((Map<?, ?>) reply).get("code"))) {
                throw new AssertionError("login failed: " + reply);
            }
            if (!waitFor(() -> dartCall("erazlsdk", "onStateChange", 2) != null, 10000)) {
                throw new AssertionError("the push session did not log in");
            }
        }
    }

    /** How many requests the cloud stand-in got on that path. */
    protected static int requestsTo(String path) {
        int n = 0;
        for (Map<String, Object> request : cloud.received()) {
            if (path.equals(request.get("path"))) {
                n++;
            }
        }
        return n;
    }

    /** Dart calls a method and waits (up to 10 s) for the reply. */
    protected Object call(String channel, String method, Object arguments) {
        return call(channel, method, arguments, 10000);
    }

    protected Object call(String channel, String method, Object arguments, long timeoutMs) {
        final AtomicReference<Object> reply = new AtomicReference<>(NO_REPLY);
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                reply.set(value);
            }

            @Override
            public void error(String code, String message, Object details) {
                reply.set("<error " + code + " " + message + ">");
            }

            @Override
            public void notImplemented() {
                reply.set(NOT_IMPLEMENTED);
            }
        };
        if (!engine.call(channel, method, arguments, result)) {
            throw new AssertionError("no handler on " + channel);
        }
        waitFor(() -> reply.get() != NO_REPLY, timeoutMs);
        return reply.get();
    }

    /** Runs the main looper, letting as much real time pass, until the condition holds or time is up. */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long t = 0; ; t += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (t >= timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The first call the app made to Dart by that method (with that "code", unless null), or null. */
    protected Map<?, ?> dartCall(String channel, String method, Integer code) {
        synchronized (toDart) {
            for (Object[] c : toDart) {
                if (c[0].equals(channel) && c[1].equals(method) && c[2] instanceof Map
                        && (code == null || code.equals(((Map<?, ?>) c[2]).get("code")))) {
                    return (Map<?, ?>) c[2];
                }
            }
        }
        return null;
    }

    /** Arguments as the standard codec gives them: key, value, key, value... */
    protected static HashMap<String, Object> args(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The "data" the cloud stand-in echoed in a reply: path, method, query, headers, form/json. */
    protected static Map<?, ?> echo(Object reply) {
        if (!(reply instanceof Map) || !(((Map<?, ?>) reply).get("data") instanceof Map)) {
            throw new AssertionError("not an echoed reply: " + reply);
        }
        return (Map<?, ?>) ((Map<?, ?>) reply).get("data");
    }

    /** A field the app sent, from the echo's form, json, query or multipart part. */
    protected static Object sent(Object reply, String field) {
        Map<?, ?> data = echo(reply);
        for (String part : new String[]{"form", "json", "query", "multipart"}) {
            if (data.get(part) instanceof Map && ((Map<?, ?>) data.get(part)).containsKey(field)) {
                return ((Map<?, ?>) data.get(part)).get(field);
            }
        }
        return null;
    }
}
