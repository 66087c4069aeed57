/*
 * Plays the Dart side of the app from a script of JSON lines, read from a file or from standard
 * input, and prints each step as it runs. play sets up MainActivity and its engine before any line
 * is read. step then sends each line to a handler chosen by its key. The views map is shared by
 * view, touch and dispose, and downTimes by touch. After every step, tick runs the main looper and
 * prints toasts, started activities and permission requests that it has not shown before, using
 * toasts and permissionRequest as its last-seen marks.
 */
package com.fenvatro.hfqhw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The example console: plays the Dart side of the app from a script of JSON lines (one step a
 * line, see examples/console.jsonl) and prints every call, reply and app-to-Dart call. Not one of
 * the tests; run it with {@code mvn -q test -Dtest=DartConsole -Dscript=examples/console.jsonl}
 * (without -Dscript it reads standard input).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DartConsole {
    /**
     * The clock step for the wait and call loops. A 25 ms wait runs ticks at t = 0, 10 and 20, so
     * 30 ms pass in all.
     */
    private static final long TICK = 10;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FlutterEngine engine;
    /**
     * Views by the id the script gives them. view stores them here, touch looks them up and
     * dispose removes them. A second view with the same id replaces the map entry.
     */
    private final Map<Integer, PlatformView> views = new HashMap<>();
    /**
     * The uptime of the last down event for each view id. Later move and up events reuse it as
     * their down time, so one gesture shares a single down time.
     */
    private final Map<Integer, Long> downTimes = new HashMap<>();
    /**
     * The number of toasts already printed. tick prints a toast only when the shadow's count grows
     * past this.
     */
    private int toasts;
    /**
     * The last permission request already printed. tick compares it by identity, so each new
     * request object is printed once.
     */
    private ShadowActivity.PermissionsRequest permissionRequest;

    @Test
    public void play() throws Exception {
        // setup runs create, start and resume, so the app's handlers and view factories are on the
        // engine before the first step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.getFlutterEngine();
        // Prints every call the app makes to Dart as it happens. The thread name is added when the
        // call does not come from the main looper.
        engine.addDartSide((channel, call) ->
                print("dart <- " + channel + "." + call.method + " " + show(call.arguments) + thread()));
        String script = System.getProperty("script");
        // If -Dscript is missing or empty, the script is read from standard input.
        BufferedReader in = script == null || script.isEmpty()
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a script can hold comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A failing step is printed and the script goes on, so one bad line does not end the
            // run.
            try {
                step(new JSONObject(line));
            } catch (Throwable e) {
                print("!! step failed: " + e + where(e));
            }
            // Runs the main-looper tasks that are already due, without moving the clock, so a
            // step's effects are printed before the next line is read.
            tick(0);
        }
        print("end of script");
    }

    /**
     * The first key found in this order decides the step. A line with both "call" and "wait" is
     * run only as a call, and a line with none of the keys is printed as unknown.
     */
    private void step(JSONObject s) throws Exception {
        if (s.has("call")) {
            // The timeout defaults to 10000 ms. The arguments go through fromJson, so handlers get
            // the same Java types the codec would give them.
            call(s.getString("call"), s.getString("method"), fromJson(s.opt("args")), s.optLong("timeout", 10000));
        } else if (s.has("wait")) {
            print("wait " + s.getLong("wait") + " ms");
            // The loop rounds the wait up to whole ticks.
            for (long t = 0; t < s.getLong("wait"); t += TICK) {
                tick(TICK);
            }
        } else if (s.has("phone")) {
            phone(s.getJSONObject("phone"));
        } else if (s.has("view")) {
            // Without "size" the view is 300 by 300. With it, the array must hold at least two
            // integers, width then height.
            JSONArray size = s.optJSONArray("size");
            view(s.getString("view"), s.getInt("id"), fromJson(s.opt("args")),
                    size == null ? 300 : size.getInt(0), size == null ? 300 : size.getInt(1));
        } else if (s.has("touch")) {
            // x and y are read as doubles and narrowed to floats for the MotionEvent.
            touch(s.getInt("touch"), s.getString("action"), (float) s.getDouble("x"), (float) s.getDouble("y"));
        } else if (s.has("dispose")) {
            // The view leaves the map before it is disposed, so disposing the same id again prints
            // "no such view".
            PlatformView view = views.remove(s.getInt("dispose"));
            if (view == null) {
                print("dispose " + s.getInt("dispose") + ": no such view");
            } else {
                view.dispose();
                print("view " + s.getInt("dispose") + " disposed");
            }
        } else if (s.has("destroy")) {
            controller.pause().stop().destroy();
            print("activity destroyed");
        } else {
            print("?? unknown step " + s);
        }
    }

    /** Dart calls a method; prints the reply, or "no reply" once the timeout (ms) has passed. */
    private void call(String channel, String method, Object args, long timeout) {
        print("-> " + channel + "." + method + " " + show(args));
        final String label = channel + "." + method;
        // state[0] is set by the first reply, and state[1] once this step has stopped waiting.
        // Both are read and written under the lock on state, because a handler may answer from
        // another thread.
        final boolean[] state = new boolean[2]; // replied, step over
        MethodChannel.Result result = new MethodChannel.Result() {
            private void reply(String text) {
                synchronized (state) {
                    // A second answer is marked as another reply, and one that comes after the
                    // wait ended is marked as late. This way double or late answers show up in the
                    // output instead of passing unseen.
                    String prefix = state[0] ? "<- another reply to " + label + ": "
                            : state[1] ? "<- late reply to " + label + ": " : "<- ";
                    state[0] = true;
                    print(prefix + text + thread());
                }
            }

            @Override
            public void success(Object value) {
                reply(show(value));
            }

            @Override
            public void error(String code, String message, Object details) {
                reply("error " + show(code) + " " + show(message) + " " + show(details));
            }

            @Override
            public void notImplemented() {
                reply("notImplemented");
            }
        };
        try {
            // engine.call returns false when no handler is registered on the channel. In that case
            // there is nothing to wait for.
            if (!engine.call(channel, method, args, result)) {
                print("<- no handler on channel " + channel);
                return;
            }
        } catch (Throwable e) {
            // As the engine does: a handler that throws answers with an error.
            result.error("error", e.toString(), where(e));
        }
        // Polls once per tick and stops at the first reply. A step with a 30 ms timeout gives up
        // after three ticks.
        for (long t = 0; t < timeout; t += TICK) {
            synchronized (state) {
                if (state[0]) {
                    break;
                }
            }
            tick(TICK);
        }
        // Setting state[1] here makes any later answer print as a late reply.
        synchronized (state) {
            if (!state[0]) {
                print("<- no reply (" + timeout + " ms)");
            }
            state[1] = true;
        }
    }

    /** The phone's state for the Wi-Fi jobs, as FlutterErazlsdkPlugin reads it. */
    private void phone(JSONObject p) throws Exception {
        // Turning gps on also enables location as a whole. Turning it off only disables the gps
        // provider.
        if (p.has("gps")) {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (p.getBoolean("gps")) {
                shadowOf(lm).setLocationEnabled(true);
            }
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, p.getBoolean("gps"));
        }
        if (p.has("permission")) {
            // Coarse and fine location are granted or denied together.
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (p.getBoolean("permission")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
            }
        }
        // Each Wi-Fi field is applied only when it is present, so one step can change just part of
        // the phone's state.
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (p.has("wifi")) {
            wm.setWifiEnabled(p.getBoolean("wifi"));
        }
        if (p.has("scan")) {
            List<ScanResult> results = new ArrayList<>();
            JSONArray ssids = p.getJSONArray("scan");
            for (int i = 0; i < ssids.length(); i++) {
                // Each name gets its own ScanResult. The BSSID ends in the entry's index as two
                // hex digits, so the entry at index 10 ends in :0a.
                ScanResult r = new ScanResult();
                r.SSID = ssids.getString(i);
                r.BSSID = String.format("02:00:00:00:00:%02x", i);
                results.add(r);
            }
            shadowOf(wm).setScanResults(results);
        }
        if (p.has("ssid")) {
            // The SSID goes into a new WifiInfo, which becomes the manager's connection info.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(p.getString("ssid"));
            shadowOf(wm).setConnectionInfo(info);
        }
        // The resulting state is always printed, so a phone step with an empty object just shows
        // the current state.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        print("phone: gps " + (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "on" : "off")
                + ", location permission " + (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ? "granted" : "denied")
                + ", wifi " + (wm.isWifiEnabled() ? "on" : "off")
                + ", " + wm.getScanResults().size() + " scan results, ssid " + wm.getConnectionInfo().getSSID());
    }

    /** Creates a view through the registered factory, lays it out at w x h and draws it. */
    private void view(String type, int id, Object args, int w, int h) {
        // The factory is looked up by the view type it was registered under on the engine.
        PlatformViewFactory factory = engine.viewFactory(type);
        if (factory == null) {
            print("view " + id + " " + type + ": no factory registered");
            return;
        }
        PlatformView platformView = factory.create(activity, id, args);
        // The view is stored before it is laid out, so touch and dispose still find it if
        // measuring or drawing throws afterwards.
        views.put(id, platformView);
        View view = platformView.getView();
        // EXACTLY specs force the view to w by h, whatever size it asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int painted = 0;
        for (int pixel : pixels) {
            // A pixel counts as painted when its alpha byte, the top 8 bits, is nonzero. So
            // 0x00FFFFFF is not counted and 0x01000000 is.
            if (pixel >>> 24 != 0) {
                painted++;
            }
        }
        // The centre is the pixel at (w / 2, h / 2), for example (150, 150) at the default size.
        // It is printed as eight hex digits of ARGB.
        print("view " + id + " " + type + ": " + view.getClass().getSimpleName() + " " + w + "x" + h
                + " drawn, " + painted + " of " + pixels.length + " pixels painted, centre "
                + String.format("#%08X", bitmap.getPixel(w / 2, h / 2)));
    }

    private void touch(int id, String action, float x, float y) {
        PlatformView platformView = views.get(id);
        if (platformView == null) {
            print("touch " + id + ": no such view");
            return;
        }
        // Any action other than "down" or "move" is sent as an up event.
        int code = "down".equals(action) ? MotionEvent.ACTION_DOWN
                : "move".equals(action) ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
        long now = SystemClock.uptimeMillis();
        // A down records its time. Without an earlier down for this view, the event's down time is
        // simply now.
        if (code == MotionEvent.ACTION_DOWN) {
            downTimes.put(id, now);
        }
        Long down = downTimes.get(id);
        MotionEvent event = MotionEvent.obtain(down == null ? now : down, now, code, x, y, 0);
        print("touch " + id + " " + action + " (" + x + ", " + y + ")");
        // false means nothing in the view's tree consumed the event.
        if (!platformView.getView().dispatchTouchEvent(event)) {
            print("touch " + id + " " + action + " not handled");
        }
        // The event goes back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** Lets ms of clock pass on the main looper (with as much real time, for io threads and sockets). */
    private void tick(long ms) {
        try {
            // Real time is slept first, so io threads and sockets can make progress. The looper's
            // clock then moves by the same amount and due tasks run. With ms of 0, only tasks
            // already due run.
            if (ms > 0) {
                Thread.sleep(ms);
                shadowOf(Looper.getMainLooper()).idleFor(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so the interruption is not lost.
            Thread.currentThread().interrupt();
        } catch (Throwable e) {
            // A looper task that throws is printed, and the script goes on.
            print("!! main looper task threw: " + e + where(e));
        }
        // What the app shows or starts on the phone.
        if (ShadowToast.shownToastCount() > toasts) {
            // Only the latest toast's text is printed, so several toasts within one tick show up
            // as a single line.
            toasts = ShadowToast.shownToastCount();
            print("phone: toast " + show(ShadowToast.getTextOfLatestToast()));
        }
        ShadowActivity shadow = shadowOf(activity);
        // Drains the queue of started activities, so each intent is printed exactly once.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            print("phone: starts activity " + intent);
        }
        if (shadow.getLastRequestedPermission() != permissionRequest) {
            permissionRequest = shadow.getLastRequestedPermission();
            print("phone: asks for permission " + show(java.util.Arrays.asList(permissionRequest.requestedPermissions)));
        }
    }

    /** A JSON value as Flutter's standard codec gives it to the handlers. */
    static Object fromJson(Object v) throws Exception {
        // Converts recursively: JSON objects become HashMaps and arrays become ArrayLists.
        if (v instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) v).get(key)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                list.add(fromJson(((JSONArray) v).get(i)));
            }
            return list;
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            // Doubles stay doubles, and floats are widened to double. An integral number becomes
            // an Integer when it fits. So 5 gives Integer 5, while 3000000000 has an intValue that
            // differs from its longValue and stays a Long.
            if (v instanceof Double || v instanceof Float) {
                return n.doubleValue();
            }
            return n.longValue() == n.intValue() ? (Object) n.intValue() : (Object) n.longValue();
        }
        // JSONObject.NULL becomes null. Strings and booleans pass through unchanged.
        return v == null || v == JSONObject.NULL ? null : v;
    }

    /** A value as JSON-like text; marks what the standard codec could not carry. */
    static String show(Object v) {
        // Strings are quoted JSON-style. null, booleans and numbers are printed as they are.
        if (v == null || v instanceof Boolean || v instanceof Number) {
            return String.valueOf(v);
        }
        if (v instanceof String) {
            return JSONObject.quote((String) v);
        }
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // The separator is added only once the builder holds more than the opening brace,
                // that is, before every entry but the first.
                b.append(b.length() > 1 ? ", " : "").append(show(e.getKey())).append(": ").append(show(e.getValue()));
            }
            return b.append("}").toString();
        }
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                b.append(b.length() > 1 ? ", " : "").append(show(o));
            }
            return b.append("]").toString();
        }
        // Any other type, such as a byte array, is printed as its class name and toString inside
        // angle brackets.
        return "<" + v.getClass().getName() + " " + v + ">";
    }

    private static String thread() {
        // Empty on the main looper. Otherwise the thread name is appended, so answers from
        // background threads can be told apart.
        return Looper.myLooper() == Looper.getMainLooper() ? "" : "  [on thread " + Thread.currentThread().getName() + "]";
    }

    private static String where(Throwable e) {
        // Gives the top stack frame, or nothing when the throwable has no stack trace.
        return e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : "";
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
