/*
 * Registers a Flutter platform view type that shows a static color wheel: a software-rendered disc
 * whose hue turns with the angle around the center and fades to white toward the middle. The
 * factory only builds views. Each view paints the wheel once into an off-screen bitmap for a given
 * canvas size, then copies that bitmap to the screen on every draw, dimmed when the view is
 * disabled. The method call handler is empty and the view keeps the default touch handling, so
 * nothing here reports a picked color.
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
import android.view.MotionEvent;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class CircleColorViewFactory extends PlatformViewFactory implements MethodChannel.MethodCallHandler {
    /**
     * Key that Flutter matches against the view type the Dart side requests when it creates this
     * view.
     */
    static final String viewTypeId = "plugins/picking_circle_color";
    static final String TAG = CircleColorViewFactory.class.getName();


    /**
     * Adds one factory instance to the registrar's platform view registry, so every view the Dart
     * side creates under viewTypeId is built through create.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        registrar.platformViewRegistry()
                .registerViewFactory(viewTypeId, new CircleColorViewFactory(registrar.messenger(), registrar.activity()));

    }

    public CircleColorViewFactory(BinaryMessenger messenger, Activity activity) {
        // Creation arguments are decoded with the standard codec; the messenger and activity
        // passed in are not stored.
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        final CircleColorView colorView = new CircleColorView(context);
        return new PlatformView() {
            @Override
            public View getView() {
                return colorView;
            }

            @Override
            public void dispose() {
                Log.e(TAG, "----> dispose");
            }
        };
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    }

    /**
     * Keeps its bitmap, canvas and shaders in fields, so they are rebuilt only when the canvas
     * size differs from the previous draw.
     */
    class CircleColorView extends View {
        private static final int ENABLED_ALPHA = 255;
        /**
         * Paint alpha used while disabled: 60 of 255, roughly a quarter of full opacity, so the
         * wheel looks faded.
         */
        private static final int DISABLED_ALPHA = 60;

        private static final int NUM_HUES = 13; // plus 1 to complete the spectrum
        private static final int MAX_HUE = 360;
        /**
         * Degrees between neighbouring color stops: 360 / (13 - 1) = 30, giving hues 0, 30, ...,
         * 330 in the first twelve slots.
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

        public CircleColorView(Context context) {
            super(context);
            initView(context);
        }

        public CircleColorView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        private void initView(Context context) {
            // Setup the paint for drawing color bitmap
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Dithering reduces visible banding in the smooth gradients drawn with this paint.
            mHsvPaint.setDither(true);

            // Initialize hue array of color spectrum colors
            mHsv[0] = 0.0f;
            mHsv[1] = 1.0f;
            mHsv[2] = 1.0f;
            // Steps hue by 30 degrees at full saturation and value, so mColors[0] is pure red,
            // mColors[4] (hue 120) pure green and mColors[8] (hue 240) pure blue.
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
                    // Frees the old bitmap's pixels before the bitmap and the canvas that wraps it
                    // are replaced.
                    mCanvasBitmap.recycle();
                }
                mCanvasBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mCanvasBitmap);

                // Determine shaders for the brightness and hue
                mRadialShader = new RadialGradient(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
                mSweepShader = new SweepGradient(mCanvasWidth / 2, mCanvasHeight / 2, mColors, null);
                // The sweep is the destination and the radial white is the source, so SRC_OVER
                // lays the white over the hues: the rim shows pure hue and the middle turns white.
                mCombinedShader = new ComposeShader(mSweepShader, mRadialShader, PorterDuff.Mode.SRC_OVER);
                mHsvPaint.setShader(mCombinedShader);

                // Paint circle colors/shades
                mBitmapCanvas.drawCircle(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, mHsvPaint);

            }

            // Alpha is set on every draw rather than baked into the bitmap, so a change in enabled
            // state only alters opacity on the next draw and needs no rebuild.
            if (isEnabled()) {
                mHsvPaint.setAlpha(ENABLED_ALPHA);
            } else {
                mHsvPaint.setAlpha(DISABLED_ALPHA);
            }

            // Display color bitmap in canvas
            canvas.drawBitmap(mCanvasBitmap, 0, 0, mHsvPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Defers entirely to the default View behaviour; this view sends no color events.
            return super.onTouchEvent(event);
        }


    }
}
