// Stand-in for simplecropview's com.isseiaoki.simplecropview.CropImageView.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ImageView showing a crop frame of the chosen ratio over the image, which a finger drags
 * about; startCrop cuts the framed part out of the bitmap and saves it. Callbacks come on the main
 * looper.
 */
public class CropImageView extends ImageView {
    /** Larger images are loaded at a power-of-two fraction of their size. */
    private static final int MAX_LOAD_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap source;
    private CropMode cropMode = CropMode.SQUARE;
    private int ratioX = 1, ratioY = 1;
    /** The crop frame in bitmap pixels. */
    private RectF frame;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int compressQuality = 100;
    private int outputMaxWidth, outputMaxHeight;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        super.setImageBitmap(bitmap);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    /** Width:height of the frame in CropMode.CUSTOM. */
    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        resetFrame();
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    public void setCompressQuality(int quality) {
        compressQuality = quality;
    }

    /** The cropped image is scaled down to fit within this size; 0 = no limit. */
    public void setOutputMaxSize(int width, int height) {
        outputMaxWidth = width;
        outputMaxHeight = height;
    }

    public void startLoad(Uri uri, final LoadCallback callback) {
        // This decodes on the calling thread and only posts the callback, unlike the library,
        // which loads on a background thread.
        final Bitmap bitmap = decode(uri);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    callback.onError();
                } else {
                    setImageBitmap(bitmap);
                    callback.onSuccess();
                }
            }
        });
    }

    public void rotateImage(RotateDegrees degrees) {
        if (source == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.value);
        setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }

    /** Crops, reports the bitmap, then writes it to saveUri and reports that. */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        // Cropping and saving run on the calling thread, unlike the library, which does both on a
        // background thread.
        final Bitmap cropped = crop();
        final boolean saved = cropped != null && save(cropped, saveUri);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cropped == null) {
                    cropCallback.onError();
                    saveCallback.onError();
                    return;
                }
                cropCallback.onSuccess(cropped);
                if (saved) saveCallback.onSuccess(saveUri);
                else saveCallback.onError();
            }
        });
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_LOAD_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap crop() {
        if (source == null || frame == null) return null;
        int left = Math.round(frame.left), top = Math.round(frame.top);
        Bitmap cropped = Bitmap.createBitmap(source, left, top,
                Math.max(1, Math.min(Math.round(frame.width()), source.getWidth() - left)),
                Math.max(1, Math.min(Math.round(frame.height()), source.getHeight() - top)));
        float scale = 1;
        if (outputMaxWidth > 0) scale = Math.min(scale, (float) outputMaxWidth / cropped.getWidth());
        if (outputMaxHeight > 0) scale = Math.min(scale, (float) outputMaxHeight / cropped.getHeight());
        if (scale < 1) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        return cropped;
    }

    private boolean save(Bitmap bitmap, Uri uri) {
        try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(compressFormat, compressQuality, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** The largest frame of the mode's ratio, centred on the image. */
    private void resetFrame() {
        if (source == null) {
            frame = null;
            return;
        }
        float w = source.getWidth(), h = source.getHeight();
        float ratio = cropMode == CropMode.CUSTOM ? (float) ratioX / ratioY : 1f;
        float fw = Math.min(w, h * ratio), fh = fw / ratio;
        frame = new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    /** Bitmap pixels to view pixels. */
    private Matrix toView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) return;
        RectF shown = new RectF();
        toView().mapRect(shown, frame);
        Path outside = new Path();
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(shown, Path.Direction.CCW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        // Only the dimmed surround and the frame outline are drawn, unlike the library, which by
        // default also draws corner handles and guide lines.
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(shown, paint);
    }

    /** Dragging moves the frame, which stays on the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag only moves the frame, unlike the library, where dragging a corner also resizes
        // it.
        if (frame == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float scale = toView().mapRadius(1);
            float dx = (event.getX() - lastX) / scale, dy = (event.getY() - lastY) / scale;
            dx = Math.max(-frame.left, Math.min(source.getWidth() - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(source.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * The stub has two modes only, unlike the library, which also offers others such as FREE,
     * CIRCLE and fixed ratios like RATIO_4_3.
     */
    public enum CropMode {
        SQUARE, CUSTOM
    }

    /**
     * Only quarter turns in each direction exist here, unlike the library, which also has 180 and
     * 270 degree turns both ways.
     */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }
    }
}
