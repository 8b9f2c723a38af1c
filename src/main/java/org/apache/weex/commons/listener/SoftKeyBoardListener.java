/*
 * Watches the layout passes of an activity's decor view and compares the visible window frame
 * height with a recorded baseline. A drop of more than 200 pixels is reported as the keyboard
 * showing and a rise of more than 200 as it hiding, each with the size of the change. The first
 * pass only records the baseline. setListener builds the instance and gives it its listener.
 */
package org.apache.weex.commons.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from the changes of the window's visible frame.
 */
public class SoftKeyBoardListener {
    /** A smaller change of the visible height is a layout change, not the keyboard. */
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final View rootView;
    /**
     * Height of the last reported change, or 0 before the first pass; smaller changes leave it
     * alone and are measured against it, so from 1800 a frame of 1700 reports nothing, and a later
     * 1500 reports a show of 300.
     */
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                rootView.getWindowVisibleDisplayFrame(frame);
                int height = frame.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (visibleHeight - height > KEYBOARD_MIN_HEIGHT) {
                    // The passed height is the number of visible pixels lost, which stands for the
                    // keyboard's height.
                    listener.keyBoardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (height - visibleHeight > KEYBOARD_MIN_HEIGHT) {
                    listener.keyBoardHide(height - visibleHeight);
                    visibleHeight = height;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The instance stays reachable through the layout listener it registered, so it needs no
        // field of its own.
        new SoftKeyBoardListener(activity).listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
