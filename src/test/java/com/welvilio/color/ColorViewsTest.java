/*
 * Exercises the colour-picking platform views laid out at 300 by 300. Touches on the picking view
 * must report a near-red colour to Dart on a channel named after the view id, and touches outside
 * the disc must report nothing. The circle and ring view types must draw the same disc into a
 * bitmap. A second test checks PickingColorView's pixel lookup at the centre, at a corner and past
 * the edges.
 */
package com.welvilio.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvatro.hfqhw.AppHarness;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;

import java.util.Map;

public class ColorViewsTest extends AppHarness {

    @Test
    public void pickingViewReportsTouchedColourAndOtherTypesDrawTheDisc() {
        // Id 7 is kept because the Dart channel name is built from it; the id-9 view only proves
        // that the factory returns a new view on each call.
        PlatformView first = engine.viewFactory("plugins/picking_color").create(activity, 7, null);
        View second = engine.viewFactory("plugins/picking_color").create(activity, 9, null).getView();
        View picking = layout(first.getView());
        assertNotSame(second, picking);
        // Point (295, 150) lies near the right rim of the disc, where red is expected. The move
        // goes one pixel left so that it differs from the down event.
        touch(picking, MotionEvent.ACTION_DOWN, 295, 150);
        touch(picking, MotionEvent.ACTION_MOVE, 294, 150);
        touch(picking, MotionEvent.ACTION_UP, 295, 150);
        for (String method : new String[]{"onTapDown", "onTapChange", "onTapUp"}) {
            Map<?, ?> rgba = dartCall("plugins/picking_color_7", method, null);
            assertTrue(method + " " + rgba, rgba != null && isRed(Color.argb((int) rgba.get("a"), (int) rgba.get("r"), (int) rgba.get("g"), (int) rgba.get("b"))));
        }
        synchronized (toDart) {
            toDart.clear();
        }
        // Point (5, 5) is in the transparent corner outside the disc, so no tap message may reach
        // toDart.
        touch(picking, MotionEvent.ACTION_DOWN, 5, 5);
        touch(picking, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(toDart.isEmpty());

        String[][] types = {{"plugins/picking_circle_color", "CircleColorView"}, {"plugins/picking_ring_color", "RingColorView"}};
        for (String[] type : types) {
            View view = layout(engine.viewFactory(type[0]).create(activity, 8, null).getView());
            assertEquals(type[1], view.getClass().getSimpleName());
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            assertTrue(isRed(bitmap.getPixel(295, 150)));
            assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)));
        }
    }

    @Test
    public void colourLookupInsideAndOutsideTheDisc() {
        PickingColorView view = (PickingColorView) layout(new PickingColorView(activity));
        int centre = view.getPixelColorAt(150, 150);
        assertTrue(Color.alpha(centre) == 255 && Color.red(centre) > 250 && Color.green(centre) > 250 && Color.blue(centre) > 250);
        assertEquals(0, Color.alpha(view.getPixelColorAt(2, 2)));
        // Valid coordinates run from 0 to 299, so x 300 and y -1 both fall outside the laid-out
        // view.
        assertThrows(IndexOutOfBoundsException.class, () -> view.getPixelColorAt(300, 150));
        assertThrows(IndexOutOfBoundsException.class, () -> view.getPixelColorAt(150, -1));
    }

    private static boolean isRed(int color) {
        return Color.alpha(color) == 255 && Color.red(color) > 240 && Color.green(color) < 30 && Color.blue(color) < 30;
    }

    private static View layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, and meta state is 0. The view must report
        // the event as handled before the event is recycled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        assertTrue(view.dispatchTouchEvent(event));
        event.recycle();
    }
}
