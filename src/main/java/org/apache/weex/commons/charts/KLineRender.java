/*
 * Draws the visible part of an EntrySet on a canvas. setViewSize splits the view into an upper
 * rect for candles and a lower rect for the indicator, and it must run before render, or both
 * rects are empty. render sets candleWidth from the slot count and scales prices to the visible
 * high and low. It then draws, in order, the candles, the MA line, the Y labels, the first X
 * label, the current price line, the highlight and the indicator. xOf and yOf are the shared
 * mappings, and Indicators calls back into drawLine and drawBars with the same candle width.
 */
package org.apache.weex.commons.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the visible candles, newest at the right, in the upper rect with Y labels, the current
 * price line and the MA line, and the shown indicator in the lower rect.
 */
public class KLineRender {
    /**
     * Number of Y labels from max down to min, both ends included.
     */
    private static final int Y_LABELS = 4;
    private final SizeColor sizeColor;
    private final RectF kLineRect = new RectF();
    private final RectF indicatorRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float candleWidth;

    KLineRender(SizeColor sizeColor) {
        this.sizeColor = sizeColor;
        // Text size in pixels; also the minimum baseline for the top Y label.
        paint.setTextSize(20);
    }

    public RectF getKLineRect() {
        return kLineRect;
    }

    /**
     * Candles take the top 70% and the indicator the bottom 25%, with a gap between; height 400
     * gives candles 0 to 280 and indicator 300 to 400.
     */
    void setViewSize(int width, int height) {
        kLineRect.set(0, 0, width, height * 0.7f);
        indicatorRect.set(0, height * 0.75f, width, height);
    }

    float getCandleWidth() {
        return candleWidth;
    }

    /**
     * Draws entries[first, first + count) into a slot of count candles; highlight is an index into
     * the entries, or -1.
     */
    void render(Canvas canvas, EntrySet entrySet, int first, int count, int indicator, int highlight) {
        List<Entry> entries = entrySet.getEntryList();
        // Width is split by count, not by the entries present, so a short list leaves empty room
        // on the left; width 600 and count 60 give 10. max(count, 1) avoids division by zero.
        candleWidth = kLineRect.width() / Math.max(count, 1);
        int last = Math.min(entries.size(), first + count);
        // Nothing is drawn when first lies past the data; candleWidth is still updated.
        if (first >= last) {
            return;
        }
        // The price scale covers only the visible candles' highs and lows.
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (int i = first; i < last; i++) {
            max = Math.max(max, entries.get(i).getHigh());
            min = Math.min(min, entries.get(i).getLow());
        }
        // A flat range is widened by 1 each way so yOf never divides by zero.
        if (max == min) {
            max += 1;
            min -= 1;
        }
        for (int i = first; i < last; i++) {
            Entry entry = entries.get(i);
            float x = xOf(i - first, last - first);
            // Up candles use the increasing color, down candles the decreasing color, and equal
            // open and close the neutral color.
            int color = entry.getClose() > entry.getOpen() ? sizeColor.getIncreasingColor()
                    : entry.getClose() < entry.getOpen() ? sizeColor.getDecreasingColor() : sizeColor.getNeutralColor();
            paint.setColor(color);
            paint.setStrokeWidth(2);
            canvas.drawLine(x, yOf(entry.getHigh(), max, min, kLineRect), x, yOf(entry.getLow(), max, min, kLineRect), paint);
            float top = yOf(Math.max(entry.getOpen(), entry.getClose()), max, min, kLineRect);
            // The body is at least 1 pixel tall so a candle with open equal to close still shows.
            float bottom = Math.max(yOf(Math.min(entry.getOpen(), entry.getClose()), max, min, kLineRect), top + 1);
            // The body fills 80% of the slot; the wick drawn above is the full high to low.
            canvas.drawRect(x - candleWidth * 0.4f, top, x + candleWidth * 0.4f, bottom, paint);
        }
        // MA shares the candles' price scale, not its own range, so values outside it draw outside
        // the rect.
        drawLine(canvas, entries, first, last, Indicators.MA_LINE, max, min, kLineRect, sizeColor.getMa5Color());
        DecimalFormat format = new DecimalFormat(sizeColor.getYLabelPattern());
        paint.setColor(sizeColor.getYLabelColor());
        for (int i = 0; i < Y_LABELS; i++) {
            // With max 110 and min 100, the labels are 110, 106.67, 103.33 and 100.
            float value = max - (max - min) * i / (Y_LABELS - 1);
            // The baseline is kept at least one text height down so the top label is not cut off.
            canvas.drawText(format.format(value), kLineRect.left + 4,
                    Math.max(yOf(value, max, min, kLineRect), paint.getTextSize()), paint);
        }
        paint.setColor(sizeColor.getXLabelColor());
        // Only the oldest visible candle's label is drawn, just below the candle rect; a null
        // label prints as "null".
        canvas.drawText(String.valueOf(entries.get(first).getXLabel()), kLineRect.left + 4, kLineRect.bottom + paint.getTextSize(), paint);
        Float price = entrySet.getCurrentPrice();
        if (price != null) {
            // A price outside the visible range is clamped to the rect's top or bottom edge.
            float y = Math.max(Math.min(yOf(price, max, min, kLineRect), kLineRect.bottom), kLineRect.top);
            paint.setColor(sizeColor.getCurrentColor());
            canvas.drawLine(kLineRect.left, y, kLineRect.right, y, paint);
            canvas.drawText(format.format(price), kLineRect.right - paint.measureText(format.format(price)) - 4, y - 4, paint);
        }
        // The highlight is drawn only when it is visible, as a vertical line through both rects.
        if (highlight >= first && highlight < last) {
            paint.setColor(sizeColor.getXLabelColor());
            float x = xOf(highlight - first, last - first);
            canvas.drawLine(x, kLineRect.top, x, indicatorRect.bottom, paint);
        }
        Indicators.draw(this, canvas, entries, first, last, indicator);
    }

    /** Candle i of n, counted from the oldest shown, with the newest at the right edge. */
    float xOf(int i, int n) {
        // Example: right 600, candleWidth 10, n 60: i 59 gives 595 and i 0 gives 5, each at a slot
        // centre.
        return kLineRect.right - (n - i - 0.5f) * candleWidth;
    }

    private static float yOf(double value, float max, float min, RectF rect) {
        // Maps min to the rect's bottom and max to its top, linearly.
        return (float) (rect.bottom - (value - min) / (max - min) * rect.height());
    }

    void drawLine(Canvas canvas, List<Entry> entries, int first, int last, int series,
                  float max, float min, RectF rect, int color) {
        Path path = new Path();
        for (int i = first; i < last; i++) {
            float x = xOf(i - first, last - first);
            float y = yOf(Indicators.value(entries.get(i), series), max, min, rect);
            // The first visible point starts the path; each later point joins it.
            if (i == first) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setColor(color);
        // Stroke only for the path, then back to fill, which the candle bodies and bars rely on.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    void drawBars(Canvas canvas, List<Entry> entries, int first, int last, int series, float max, float min) {
        // Bars grow from the zero line, up for positive values and down for negative.
        float zero = yOf(0, max, min, indicatorRect);
        for (int i = first; i < last; i++) {
            double value = Indicators.value(entries.get(i), series);
            float x = xOf(i - first, last - first);
            // Zero counts as positive and gets the increasing color.
            paint.setColor(value >= 0 ? sizeColor.getIncreasingColor() : sizeColor.getDecreasingColor());
            float y = yOf(value, max, min, indicatorRect);
            // Bars fill 60% of the slot; min and max order the rectangle whichever side of zero
            // the value is on.
            canvas.drawRect(x - candleWidth * 0.3f, Math.min(y, zero), x + candleWidth * 0.3f, Math.max(y, zero), paint);
        }
    }

    RectF getIndicatorRect() {
        return indicatorRect;
    }

    SizeColor getSizeColor() {
        return sizeColor;
    }
}
