/*
 * Registers another Flutter platform view type whose views, despite the ring name, paint the same
 * filled color disc as the circle factory: hue follows the angle around the center and fades to
 * white toward the middle. Each view caches the wheel in an off-screen bitmap that is rebuilt only
 * when the canvas size changes. Each draw copies that bitmap to the screen at full or reduced
 * opacity, depending on whether the view is enabled. The factory's method call handler is empty
 * and the view adds no touch handling.
 */
package com.welvilio.color;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class RingColorViewFactory extends PlatformViewFactory implements MethodChannel.MethodCallHandler {

    /**
     * Registry key the Dart side uses to request this view type.
     */
    static final String viewTypeId = "plugins/picking_ring_color";
    static final String TAG = RingColorViewFactory.class.getName();


    /**
     * Registers one shared factory instance; every view of this type is built through create.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        registrar.platformViewRegistry()
                .registerViewFactory(viewTypeId, new RingColorViewFactory(registrar.messenger(), registrar.activity()));

    }

    public RingColorViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Builds a fresh view for each request; viewId and args are not read, and apart from
        // returning the view, getView and dispose only log.
        final RingColorView ringColorView = new RingColorView(context);
        return new PlatformView() {
            @Override
            public View getView() {
                Log.e(TAG, "    <-----------------> getView");
                return ringColorView;
            }

            @Override
            public void dispose() {
                Log.e(TAG, "    <-----------------> dispose");
            }
        };
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    }

    class RingColorView extends View {
        private static final int ENABLED_ALPHA = 255;
        /**
         * Opacity while disabled: 60 of 255, so the disc is drawn at roughly a quarter strength.
         */
        private static final int DISABLED_ALPHA = 60;

        private static final int NUM_HUES = 13; // plus 1 to complete the spectrum
        private static final int MAX_HUE = 360;
        /**
         * 30 degrees: 360 is split over the 12 distinct stops, and the thirteenth stop closes the
         * loop.
         */
        private static final int HUE_INCREMENT = MAX_HUE / (NUM_HUES - 1);

        private Paint mHsvPaint = new Paint();

        // Array for storing colors at fixed hues around color wheel
        private int[] mColors = new int[NUM_HUES];

        // HSV coordinates to use for painting colors
        private float[] mHsv = new float[3];

        private int mCanvasWidth = 0;
        private int mCanvasHeight = 0;
        private int mCanvasMin = 0;
        private Bitmap mCanvasBitmap = null;
        private RadialGradient mRadialShader = null;
        private SweepGradient mSweepShader = null;
        private ComposeShader mCombinedShader = null;
        private Canvas mBitmapCanvas = null;

        public RingColorView(Context context) {
            super(context);
            initView(context);
        }

        public RingColorView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context){
            // Setup the paint for drawing color bitmap
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Dithering reduces banding in the gradients drawn with this paint.
            mHsvPaint.setDither(true);

            // Initialize hue array of color spectrum colors
            mHsv[0] = 0.0f;
            mHsv[1] = 1.0f;
            mHsv[2] = 1.0f;
            // Fills hues 0 through 330 at full saturation and value; for example, index 2 is hue
            // 60, pure yellow.
            for (int i = 0; i < NUM_HUES - 1; i++) {
                mColors[i] = Color.HSVToColor(mHsv);
                mHsv[0] += HUE_INCREMENT;
            }
            mColors[NUM_HUES - 1] = mColors[0];          // Full circle, same as the first entry in array
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Only need to recreate bitmap if canvas size changes
            if ((mCanvasWidth != canvas.getWidth()) || (mCanvasHeight != canvas.getHeight())) {
                mCanvasWidth = canvas.getWidth();
                mCanvasHeight = canvas.getHeight();
                mCanvasMin = Math.min(mCanvasWidth, mCanvasHeight);

                // Setup canvas for painting
                if (mCanvasBitmap != null) {
                    // Releases the previous bitmap's pixels before it and its canvas are replaced.
                    mCanvasBitmap.recycle();
                }
                mCanvasBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mCanvasBitmap);

                // Determine shaders for the brightness and hue
                mRadialShader = new RadialGradient(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
                mSweepShader = new SweepGradient(mCanvasWidth / 2, mCanvasHeight / 2, mColors, null);
                // The radial white is composed over the hue sweep, so the center is white and the
                // rim is pure hue.
                mCombinedShader = new ComposeShader(mSweepShader, mRadialShader, PorterDuff.Mode.SRC_OVER);
                mHsvPaint.setShader(mCombinedShader);

                // Paint circle colors/shades
                mBitmapCanvas.drawCircle(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, mHsvPaint);
            }

            // Alpha is applied per draw from the enabled state, so the cached bitmap does not
            // depend on it.
            if (isEnabled()) {
                mHsvPaint.setAlpha(ENABLED_ALPHA);
            } else {
                mHsvPaint.setAlpha(DISABLED_ALPHA);
            }

            // Display color bitmap in canvas
            canvas.drawBitmap(mCanvasBitmap, 0, 0, mHsvPaint);
        }
    }
}
