/*
 * Draws a candlestick chart over an EntrySet through KLineRender and turns touches into scrolling,
 * highlights and calls to a KLineHandler. Each touch goes to a GestureDetector. A drag calls
 * scrollBy, which moves `scrolled`, clamps it to the data, and may ask the handler for more data
 * at either end. A long press sets `highlight`, and lifting the finger clears it. onDraw works out
 * the first visible index from `scrolled` and the list size, so a change to either needs only an
 * invalidate. `refreshing` limits each gesture to one refresh request until refreshComplete or the
 * next touch-down resets it.
 */
package org.apache.weex.commons.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The chart itself: shows the newest candles, scrolls to older ones on a drag, and tells its
 * handler of taps, long-press highlights and drags past either end.
 */
public class KLineView extends View {
    private final SizeColor sizeColor;
    private final KLineRender render;
    private final GestureDetector detector;
    private EntrySet entrySet = new EntrySet();
    private KLineHandler handler;
    private int indicator = Indicators.MACD;
    /** How many candles the view is scrolled back from the newest. */
    private float scrolled;
    private boolean refreshing;
    /**
     * Index in the entry list of the long-pressed candle, or -1 for none; while it is set, drags
     * do not scroll.
     */
    private int highlight = -1;

    KLineView(Context context, SizeColor sizeColor) {
        super(context);
        this.sizeColor = sizeColor;
        render = new KLineRender(sizeColor);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (highlight == -1) {
                    // distanceX is the pixel move since the last event and is negative when
                    // dragging right, so negating it and dividing by the candle width gives
                    // candles into the past: a drag right of 2.5 widths scrolls 2.5 candles back;
                    // the max keeps the divisor at least 1 before the render has a width.
                    scrollBy(-distanceX / Math.max(render.getCandleWidth(), 1));
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (handler != null) {
                    handler.onSingleTap(e, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (handler != null) {
                    handler.onDoubleTap(e, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                List<Entry> entries = entrySet.getEntryList();
                if (entries.isEmpty()) {
                    return;
                }
                // The x of the first visible slot, counted back from the chart area's right edge,
                // since the visible candles are laid out from the right.
                float left = render.getKLineRect().right - visibleCount() * render.getCandleWidth();
                // Example: right edge 400, 40 visible, width 10 gives left 0, so a press at x 125
                // falls 12 slots in, at firstVisible() + 12.
                int index = firstVisible() + (int) ((e.getX() - left) / Math.max(render.getCandleWidth(), 1));
                // Clamped between the first visible and the last entry, so a press left of the
                // candles picks the first visible one and one past the newest picks the last.
                highlight = Math.max(firstVisible(), Math.min(index, entries.size() - 1));
                if (handler != null) {
                    handler.onHighlight(entries.get(highlight), highlight, e.getX(), e.getY());
                }
                invalidate();
            }
        });
    }

    public void setEntrySet(EntrySet entrySet) {
        this.entrySet = entrySet;
        // A new data set starts at the newest candles with no highlight.
        scrolled = 0;
        highlight = -1;
        invalidate();
    }

    public void notifyDataSetChanged() {
        // A zero-candle scroll re-clamps `scrolled` to the new list size but never asks for a
        // refresh, because scrollBy requires candles != 0 for that.
        scrollBy(0);
        invalidate();
    }

    /** The refresh asked for by a drag past an end is over. */
    public void refreshComplete(boolean hasMore) {
        // Lets the next drag past an end ask for a refresh again.
        refreshing = false;
    }

    public KLineRender getRender() {
        return render;
    }

    void setKLineHandler(KLineHandler handler) {
        this.handler = handler;
    }

    int getIndicator() {
        return indicator;
    }

    void setIndicator(int indicator) {
        this.indicator = indicator;
        invalidate();
    }

    private int visibleCount() {
        // Kept at 1 or more so a zero or negative setting still gives a usable window.
        return Math.max(1, sizeColor.getPortraitDefaultVisibleCount());
    }

    private int firstVisible() {
        // Example: 100 entries, 40 visible, scrolled 10.7 gives 100 - 40 - 10 = 50; the fraction
        // is dropped, so the view moves in whole candles, and the result is 0 when the list is
        // shorter than the window.
        return Math.max(0, entrySet.getEntryList().size() - visibleCount() - (int) scrolled);
    }

    /** Scrolls by a number of candles, older ones for a positive count; past an end it asks for a refresh. */
    private void scrollBy(float candles) {
        // Largest allowed scroll, where entry 0 is the first visible one: 60 for 100 entries and
        // 40 visible, 0 when all entries fit.
        float oldest = Math.max(0, entrySet.getEntryList().size() - visibleCount());
        scrolled += candles;
        if (scrolled > oldest || scrolled < 0) {
            // Passing the old end means a left refresh for older data, and passing the new end
            // means a right refresh.
            boolean left = scrolled > oldest;
            scrolled = left ? oldest : 0;
            // The clamp above always applies, but a refresh is asked for only on a real move, only
            // with a handler, and only once until `refreshing` is cleared.
            if (candles != 0 && !refreshing && handler != null) {
                refreshing = true;
                if (left) {
                    handler.onLeftRefresh();
                } else {
                    handler.onRightRefresh();
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        render.setViewSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render.render(canvas, entrySet, firstVisible(), visibleCount(), indicator, highlight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch clears `refreshing`, so each gesture may ask for one refresh.
            refreshing = false;
        }
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Lifting or cancelling ends a long-press highlight: the handler is told and the chart
        // redraws without it.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && highlight != -1) {
            highlight = -1;
            if (handler != null) {
                handler.onCancelHighlight();
            }
            invalidate();
        }
        // Always consumed so the detector sees the whole gesture.
        return true;
    }
}
