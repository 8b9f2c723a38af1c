package org.apache.weex.commons.charts;

import android.view.MotionEvent;

/**
 * What the user does on the chart.
 */
public interface KLineHandler {
    /** Dragged past the oldest candle: older ones are wanted. */
    void onLeftRefresh();

    /** Dragged past the newest candle. */
    void onRightRefresh();

    /** A long press highlights the candle under it. */
    void onHighlight(Entry e, int highlightIndex, float xPosition, float yPosition);

    void onSingleTap(MotionEvent e, float xPosition, float yPosition);

    void onDoubleTap(MotionEvent e, float xPosition, float yPosition);

    /** The highlight ended. */
    void onCancelHighlight();
}
