// Stand-in for the Android Image Cropper's view: shows a bitmap with a movable crop window of a fixed aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        CropResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        /** The file uri of the cropped image. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint shade = new Paint();
    private final Paint frame = new Paint();
    private final Paint guide = new Paint();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectX = 1, aspectY = 1;
    private boolean fixAspectRatio;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private final Matrix shown = new Matrix();
    private float lastX, lastY;
    private boolean touching;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        shade.setColor(Color.argb(119, 0, 0, 0));
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        guide.setColor(Color.argb(170, 255, 255, 255));
        guide.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetCropRect();
    }

    void setOptions(Guidelines guidelines, int aspectX, int aspectY, boolean fixAspectRatio) {
        this.guidelines = guidelines;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    /** The largest centred window of the asked aspect ratio, or the whole image when it is free. */
    private void resetCropRect() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio) w = h * ratio; else h = w / ratio;
        }
        float left = (bitmap.getWidth() - w) / 2f, top = (bitmap.getHeight() - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
        invalidate();
    }

    /** The bitmap cut to the crop window. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Rect r = new Rect();
        cropRect.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    private RectF shownRect() {
        shown.set(getImageMatrix());
        shown.postTranslate(getPaddingLeft(), getPaddingTop());
        RectF r = new RectF(cropRect);
        shown.mapRect(r);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF r = shownRect();
        canvas.drawRect(0, 0, getWidth(), r.top, shade);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, r.top, r.left, r.bottom, shade);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shade);
        canvas.drawRect(r, frame);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3f, y = r.top + r.height() * i / 3f;
                canvas.drawLine(x, r.top, x, r.bottom, guide);
                canvas.drawLine(r.left, y, r.right, y, guide);
            }
        }
    }

    /** Dragging moves the crop window inside the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float[] scale = new float[9];
                getImageMatrix().getValues(scale);
                float s = scale[Matrix.MSCALE_X] == 0 ? 1 : scale[Matrix.MSCALE_X];
                float dx = (event.getX() - lastX) / s, dy = (event.getY() - lastY) / s;
                dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        invalidate();
        return true;
    }
}
