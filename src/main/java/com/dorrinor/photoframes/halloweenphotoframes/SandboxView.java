/*
 * Shows the photo under the frame in FramesActivity. The photo is drawn fitted inside the view
 * (aspect kept) and centred; on top of that, one finger drags it and two fingers pinch-zoom it
 * about the view's centre, so the user can place it under the frame. The bitmap is static:
 * setBitmap swaps the photo that every SandboxView draws, and FramesActivity then removes and
 * re-adds the view so that it redraws. The drag and zoom stay with the view across such swaps.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class SandboxView extends View {

    private static Bitmap bitmap;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // The user's placement, applied after the fit: a zoom about the view's centre, then a move.
    private float translateX = 0;
    private float translateY = 0;
    private float scale = 1;

    // The last touch point (one finger) and the last distance between two fingers.
    private float lastX;
    private float lastY;
    private float lastDistance;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        SandboxView.bitmap = bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        SandboxView.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * fit) / 2, (getHeight() - bitmap.getHeight() * fit) / 2);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            lastDistance = distance(event);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // The drag goes on with a finger that stays down.
            int kept = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(kept);
            lastY = event.getY(kept);
            lastDistance = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() > 1) {
                float distance = distance(event);
                // After a finger lifts, the first move only measures the new distance.
                if (lastDistance > 0) {
                    scale *= distance / lastDistance;
                }
                lastDistance = distance;
            } else {
                translateX += event.getX() - lastX;
                translateY += event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
            }
            invalidate();
            break;
        }
        return true;
    }

    /** The distance between the first two fingers. */
    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
