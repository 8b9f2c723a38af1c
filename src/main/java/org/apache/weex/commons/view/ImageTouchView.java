/*
 * An ImageView that feeds its touches to a GestureDetector and calls an optional listener on a
 * double tap. Its onTouchEvent uses the ImageView's own handling only for events the detector did
 * not consume.
 */
package org.apache.weex.commons.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view that reports a double tap.
 */
public class ImageTouchView extends ImageView {
    private OnDoubleListener onDoubleListener;
    private final GestureDetector detector;

    public ImageTouchView(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouchEvent report the gesture as handled, so the view
                // keeps getting the events needed to spot a second tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleListener != null) {
                    onDoubleListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void setOnDoubleListener(OnDoubleListener listener) {
        onDoubleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector goes first; super runs only when the detector reports the event unhandled.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public interface OnDoubleListener {
        void onDoubleClick();
    }
}
