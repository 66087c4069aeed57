package com.welvilio.color;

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
import android.view.View;

/**
 * The touchable view behind "plugins/picking_color". Draws the same colour disc as CircleColorView
 * (hue by angle around the centre, white fading from the centre to transparent at the rim) and a
 * cursor ring where the last accepted touch was. PickingColorPlugin reads the colour under the
 * finger with getPixelColorAt.
 */
public class PickingColorView extends View {
    private static final int ENABLED_ALPHA = 255;
    private static final int DISABLED_ALPHA = 60;

    private static final int NUM_HUES = 13; // plus 1 to complete the spectrum
    private static final int MAX_HUE = 360;
    /**
     * 360 / 12 = 30 degrees between stored hues.
     */
    private static final int HUE_INCREMENT = MAX_HUE / (NUM_HUES - 1);

    private static final float CURSOR_RADIUS = 10f;

    private Paint mHsvPaint = new Paint();
    private Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    private boolean mHasCursor = false;
    private int mCursorX = 0;
    private int mCursorY = 0;

    public PickingColorView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Setup the paint for drawing color bitmap
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mHsvPaint.setDither(true);

        mCursorPaint.setStyle(Paint.Style.STROKE);
        mCursorPaint.setStrokeWidth(3f);
        mCursorPaint.setColor(Color.WHITE);

        // Initialize hue array of color spectrum colors: hues 0, 30, ..., 330, then 0 again
        mHsv[0] = 0.0f;
        mHsv[1] = 1.0f;
        mHsv[2] = 1.0f;
        for (int i = 0; i < NUM_HUES - 1; i++) {
            mColors[i] = Color.HSVToColor(mHsv);
            mHsv[0] += HUE_INCREMENT;
        }
        mColors[NUM_HUES - 1] = mColors[0];          // Full circle, same as the first entry in array
    }

    /**
     * Builds the cached disc for the view's size, as CircleColorView does for its canvas. The view
     * size is used (not the canvas size) so the disc lies where touch coordinates point, and the
     * lookup works before the first draw.
     */
    private void buildDisc() {
        // Only need to recreate bitmap if the size changes
        if (mCanvasBitmap != null && mCanvasWidth == getWidth() && mCanvasHeight == getHeight()) {
            return;
        }
        mCanvasWidth = getWidth();
        mCanvasHeight = getHeight();
        mCanvasMin = Math.min(mCanvasWidth, mCanvasHeight);

        if (mCanvasBitmap != null) {
            mCanvasBitmap.recycle();
        }
        // A new ARGB_8888 bitmap starts fully transparent, so everything outside the circle keeps
        // alpha 0, which the plug-in ignores.
        mCanvasBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
        mBitmapCanvas = new Canvas(mCanvasBitmap);

        // Determine shaders for the brightness and hue
        mRadialShader = new RadialGradient(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        mSweepShader = new SweepGradient(mCanvasWidth / 2, mCanvasHeight / 2, mColors, null);
        mCombinedShader = new ComposeShader(mSweepShader, mRadialShader, PorterDuff.Mode.SRC_OVER);
        mHsvPaint.setShader(mCombinedShader);

        // Paint circle colors/shades
        mBitmapCanvas.drawCircle(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, mHsvPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) return;

        buildDisc();

        if (isEnabled()) {
            mHsvPaint.setAlpha(ENABLED_ALPHA);
        } else {
            mHsvPaint.setAlpha(DISABLED_ALPHA);
        }

        // Display color bitmap in canvas
        canvas.drawBitmap(mCanvasBitmap, 0, 0, mHsvPaint);

        // The cursor goes on the view's canvas only, never into the cached disc.
        if (mHasCursor) {
            canvas.drawCircle(mCursorX, mCursorY, CURSOR_RADIUS, mCursorPaint);
        }
    }

    public void setCursor(int x, int y) {
        mCursorX = x;
        mCursorY = y;
        mHasCursor = true;
    }

    /**
     * The disc's colour at (x, y) in view coordinates, read from the cached disc (the cursor is not
     * in it). Outside the disc the colour is transparent; outside the view this throws
     * IndexOutOfBoundsException.
     */
    public int getPixelColorAt(int x, int y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            throw new IndexOutOfBoundsException("(" + x + ", " + y + ") outside " + getWidth() + "x" + getHeight());
        }
        buildDisc();
        return mCanvasBitmap.getPixel(x, y);
    }

    public void onDestroyView() {
        if (mCanvasBitmap != null) {
            mCanvasBitmap.recycle();
            mCanvasBitmap = null;
            mBitmapCanvas = null;
        }
    }
}
