/*
 * Holds the mutable chart settings read by KLineView and KLineRender. The colours are packed ints
 * from Color.parseColor, and the settings also include how many candles are shown and the Y label
 * pattern. Defaults are set when the object is built, and each setter changes only its own field.
 * A custom Y pattern takes effect only after setIsSetFormatYLabel(true); setting a format alone
 * leaves the five-decimal default in use.
 */
package org.apache.weex.commons.charts;

import android.graphics.Color;

/**
 * The chart's settings: colours, visible candles and the Y label format.
 */
public class SizeColor {
    /**
     * KLineView reads this as the visible window size and treats values below 1 as 1.
     */
    private int portraitDefaultVisibleCount = 40;
    private int increasingColor = Color.parseColor("#2bb673");
    private int decreasingColor = Color.parseColor("#e84e4e");
    private int neutralColor = Color.parseColor("#2bb673");
    private int currentColor = Color.parseColor("#ff9800");
    private int ma5Color = Color.parseColor("#518deb");
    private int xLabelColor = Color.parseColor("#808da5");
    private int yLabelColor = Color.parseColor("#808da5");
    /**
     * Null until set; getYLabelPattern returns it unchanged whenever the flag is true.
     */
    private String formatYLabel;
    private boolean isSetFormatYLabel;

    public int getPortraitDefaultVisibleCount() {
        return portraitDefaultVisibleCount;
    }

    public void setPortraitDefaultVisibleCount(int count) {
        portraitDefaultVisibleCount = count;
    }

    public int getIncreasingColor() {
        return increasingColor;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public int getDecreasingColor() {
        return decreasingColor;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public int getNeutralColor() {
        return neutralColor;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int color) {
        currentColor = color;
    }

    public int getMa5Color() {
        return ma5Color;
    }

    public void setMa5Color(int color) {
        ma5Color = color;
    }

    public int getXLabelColor() {
        return xLabelColor;
    }

    public void setXLabelColor(int color) {
        xLabelColor = color;
    }

    public int getYLabelColor() {
        return yLabelColor;
    }

    public void setYLabelColor(int color) {
        yLabelColor = color;
    }

    /**
     * Does not switch the pattern on; setIsSetFormatYLabel(true) is needed as well.
     */
    public void setFormatYLabel(String format) {
        formatYLabel = format;
    }

    /** The pattern of the Y labels: the one set, else five decimals. */
    String getYLabelPattern() {
        return isSetFormatYLabel ? formatYLabel : "0.00000";
    }

    public void setIsSetFormatYLabel(boolean isSet) {
        isSetFormatYLabel = isSet;
    }
}
