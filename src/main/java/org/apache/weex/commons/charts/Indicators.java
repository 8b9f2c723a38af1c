/*
 * Describes, for each of the six indicators, the series drawn as bars and those drawn as lines,
 * and draws the chosen one in the lower rect. BARS and LINES are indexed by indicator id, and
 * value maps a series id to an Entry getter. draw scans the visible entries for a shared vertical
 * range, then has KLineRender draw the bars first and the lines over them.
 */
package org.apache.weex.commons.charts;

import android.graphics.Canvas;

import java.util.List;

/**
 * The indicators the chart can show under the candles: which values each draws as bars and as
 * lines.
 */
final class Indicators {
    /**
     * Indicator ids are array indexes into BARS and LINES, so they must stay 0 to 5 in this order.
     */
    static final int MACD = 0;
    static final int KDJ = 1;
    static final int RSI = 2;
    static final int BOLL = 3;
    static final int MA = 4;
    static final int OSMA = 5;

    /**
     * NONE marks an indicator with no bars; the other ids are series passed to value.
     */
    static final int NONE = -1;
    static final int MACD_BAR = 0;
    static final int DIFF = 1;
    static final int K = 2;
    static final int D = 3;
    static final int RSI1 = 4;
    static final int UP = 5;
    static final int MB = 6;
    static final int DN = 7;
    static final int MA_LINE = 8;
    static final int OSMA_BAR = 9;

    /** By indicator: the values drawn as bars, and those drawn as lines. */
    private static final int[] BARS = {MACD_BAR, NONE, NONE, NONE, NONE, OSMA_BAR};
    /**
     * OSMA has no line series; it draws only its bars.
     */
    private static final int[][] LINES = {{DIFF}, {K, D}, {RSI1}, {UP, MB, DN}, {MA_LINE}, {}};

    private Indicators() {
    }

    /**
     * The default branch returns osma, so OSMA_BAR and any unknown id both read that field.
     */
    static double value(Entry entry, int series) {
        switch (series) {
            case MACD_BAR:
                return entry.getMacd();
            case DIFF:
                return entry.getDiff();
            case K:
                return entry.getK();
            case D:
                return entry.getD();
            case RSI1:
                return entry.getRsi1();
            case UP:
                return entry.getUp();
            case MB:
                return entry.getMb();
            case DN:
                return entry.getDn();
            case MA_LINE:
                return entry.getMa();
            default:
                return entry.getOsma();
        }
    }

    /** Draws the shown indicator of entries[first, last), scaled to the lower rect. */
    static void draw(KLineRender render, Canvas canvas, List<Entry> entries, int first, int last, int indicator) {
        // An indicator id outside 0..5 throws ArrayIndexOutOfBoundsException here.
        int bars = BARS[indicator];
        // With bars, the range starts at 0 so the zero baseline stays visible; for example, MACD
        // bars from 0.5 to 2 give min 0 and max 2.
        float max = bars == NONE ? -Float.MAX_VALUE : 0;
        float min = bars == NONE ? Float.MAX_VALUE : 0;
        for (int i = first; i < last; i++) {
            for (int series : LINES[indicator]) {
                max = (float) Math.max(max, value(entries.get(i), series));
                min = (float) Math.min(min, value(entries.get(i), series));
            }
            if (bars != NONE) {
                max = (float) Math.max(max, value(entries.get(i), bars));
                min = (float) Math.min(min, value(entries.get(i), bars));
            }
        }
        // A flat range such as all values 3 becomes 3 to 4, so the scale never divides by zero.
        if (max <= min) {
            max = min + 1;
        }
        // Bars are drawn before the lines so the lines stay on top.
        if (bars != NONE) {
            render.drawBars(canvas, entries, first, last, bars, max, min);
        }
        // Every line uses the lower rect and the same MA color.
        for (int series : LINES[indicator]) {
            render.drawLine(canvas, entries, first, last, series, max, min, render.getIndicatorRect(),
                    render.getSizeColor().getMa5Color());
        }
    }
}
