/*
 * Provides a custom widget whose view records finger strokes into one shared Path and can export
 * them as an image. getWidget makes the view lazily. The view's touch handler appends points to
 * the path and marks the pad signed, and onDraw paints the path. saveImage renders the path onto a
 * white bitmap the size of the view and returns it as single-line Base64 PNG, or null; clear
 * empties the path and asks for a redraw. Every read and write of the path and the signed flag
 * holds the path's monitor, because touches and script calls arrive on different threads.
 */
package com.ixtebex.bocagentstaging.bocsignaturewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyCustomWidget;

import java.io.ByteArrayOutputStream;

/**
 * The signature widget of the BOCWidgets namespace: a pad that the user signs with a finger.
 * saveImage gives the signature as a PNG (black strokes on white, the pad's size) in Base64, or
 * nothing while the pad is empty; clear empties the pad.
 */
public class BOCSignatureWidget extends KonyCustomWidget {
    /** The strokes signed so far; touches add to it on the UI thread, saveImage reads it on the VM thread. */
    private final Path strokes = new Path();
    /**
     * Set by the first move or lift of a touch and cleared by clear; saveImage returns null while
     * it is false.
     */
    private boolean signed;
    /**
     * Created once by getWidget and dropped by cleanup, so saveImage and clear must cope with
     * null.
     */
    private SignaturePad pad;

    @Override
    public View getWidget() {
        if (pad == null) {
            pad = new SignaturePad(KonyMain.getActContext());
            widgetView = pad;
            widgetState = KONY_WIDGET_RESTORE;
            applyFlexLayout();
            checkVisibility();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(pad);
            }
        }
        return pad;
    }

    public String saveImage() {
        Bitmap image;
        synchronized (strokes) {
            // A pad not yet laid out has width or height 0, and a zero-size bitmap cannot be
            // created, so these cases also return null.
            if (!signed || pad == null || pad.getWidth() == 0 || pad.getHeight() == 0) {
                return null;
            }
            // The bitmap is drawn while holding the lock, so the strokes cannot change mid-draw;
            // compression and encoding happen after the lock is released.
            image = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(strokes, pad.ink);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Recycled as soon as the PNG bytes exist, since the bitmap is not used again.
        image.recycle();
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    public void clear() {
        synchronized (strokes) {
            strokes.reset();
            signed = false;
        }
        if (pad != null) {
            // Uses postInvalidate rather than invalidate because clear may be called off the UI
            // thread.
            pad.postInvalidate();
        }
    }

    @Override
    public String getType() {
        return "SignatureWidget";
    }

    @Override
    public void cleanup() {
        super.cleanup();
        pad = null;
    }

    /** The pad: draws the strokes, and a finger's moves add to them. */
    private final class SignaturePad extends View {
        final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignaturePad(Context context) {
            super(context);
            ink.setColor(Color.BLACK);
            ink.setStyle(Paint.Style.STROKE);
            ink.setStrokeJoin(Paint.Join.ROUND);
            ink.setStrokeCap(Paint.Cap.ROUND);
            // Three density-independent pixels: on a screen of density 2.0, the strokes are 6 px
            // wide.
            ink.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            synchronized (strokes) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each touch starts a new subpath, so separate strokes are not joined by a
                        // line.
                        strokes.moveTo(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        // A move event can batch several earlier positions; adding them all keeps
                        // fast strokes from becoming straight segments. A tap gives a zero-length
                        // line on lift, which the round cap draws as a dot.
                        for (int i = 0; i < event.getHistorySize(); i++) {
                            strokes.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                        }
                        strokes.lineTo(event.getX(), event.getY());
                        signed = true;
                        break;
                    default:
                        // Other actions, such as a cancel or extra pointers, are not consumed and
                        // cause no redraw.
                        return false;
                }
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            synchronized (strokes) {
                canvas.drawPath(strokes, ink);
            }
        }
    }
}
