/*
 * A FrameLayout for a view added straight to the WindowManager that turns a drag into moves of its
 * window and a plain tap into a click. Intercepting and touch handling both go through handleDrag.
 * Once a move passes the touch slop, the children lose the gesture and the window follows the
 * finger. The layout params the window was added with must be given through setViewParams; without
 * them drags are tracked but nothing moves.
 */
package org.apache.weex.commons.util.pip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The floating window's view: a drag moves the window, a tap is a click.
 */
public class PIPLayout extends FrameLayout {
    /**
     * Distance in pixels a finger may wander before the touch counts as a drag.
     */
    private final int touchSlop;
    private WindowManager.LayoutParams viewParams;
    /**
     * Raw screen coordinates, because the view moves with its window and its own coordinates would
     * shift under the finger.
     */
    private float downX;
    private float downY;
    /**
     * Window position at touch-down; each move places the window from here plus the total offset
     * instead of adding up per-event steps.
     */
    private int startX;
    private int startY;
    private boolean dragging;

    public PIPLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewParams(WindowManager.LayoutParams params) {
        viewParams = params;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns false until a drag starts, so children still get taps; after that the layout
        // takes over the gesture.
        return handleDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An up that never became a drag counts as a tap.
        if (!handleDrag(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    /** True once the touch has become a drag of the window. */
    private boolean handleDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = viewParams == null ? 0 : viewParams.x;
                startY = viewParams == null ? 0 : viewParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                // updateViewLayout needs the view to be added to the window manager, so it is
                // called only while attached.
                if (dragging && viewParams != null && isAttachedToWindow()) {
                    // Example: a window at 100,300 with the finger moved 40 right and 25 up goes
                    // to 140,275.
                    viewParams.x = startX + (int) dx;
                    viewParams.y = startY + (int) dy;
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, viewParams);
                }
                break;
            default:
                break;
        }
        return dragging;
    }
}
