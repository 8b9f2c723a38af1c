/*
 * Holds one chart candle and the indicator values that Indicators.value reads by series id. The
 * volume and label are fixed at construction. Open stays as built, while close, high and low
 * change only through setCurrentPrice, which EntrySet.computeStockIndex calls for the newest
 * candle. Each indicator field stays 0 until its setter runs, and a candle whose setters never ran
 * draws its indicators at zero.
 */
package org.apache.weex.commons.charts;

/**
 * One candle of the chart, with the indicator values the quote server computed for it.
 */
public class Entry {
    private float open;
    private float high;
    private float low;
    private float close;
    /**
     * Final: the live price never changes volume or label.
     */
    private final int volume;
    private final String xLabel;
    private double diff;
    private double macd;
    private double rsi1;
    private double k;
    private double d;
    private double mb;
    private double up;
    private double dn;
    private double ma;
    private double osma;

    public Entry(float open, float high, float low, float close, int volume, String xLabel) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.xLabel = xLabel;
    }

    /** The current price moves the close of this candle, and its high or low with it. */
    void setCurrentPrice(float price) {
        // Example: high 10, low 8, price 11 gives close 11, high 11 and low 8; price 7.5 would
        // give low 7.5 and leave high alone. Open is never touched.
        close = price;
        high = Math.max(high, price);
        low = Math.min(low, price);
    }

    public float getOpen() {
        return open;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public float getClose() {
        return close;
    }

    public int getVolume() {
        return volume;
    }

    public String getXLabel() {
        return xLabel;
    }

    public double getDiff() {
        return diff;
    }

    public void setDiff(double diff) {
        this.diff = diff;
    }

    public double getMacd() {
        return macd;
    }

    public void setMacd(double macd) {
        this.macd = macd;
    }

    public double getRsi1() {
        return rsi1;
    }

    public void setRsi1(double rsi1) {
        this.rsi1 = rsi1;
    }

    public double getK() {
        return k;
    }

    public void setK(double k) {
        this.k = k;
    }

    public double getD() {
        return d;
    }

    public void setD(double d) {
        this.d = d;
    }

    public double getMb() {
        return mb;
    }

    public void setMb(double mb) {
        this.mb = mb;
    }

    public double getUp() {
        return up;
    }

    public void setUp(double up) {
        this.up = up;
    }

    public double getDn() {
        return dn;
    }

    public void setDn(double dn) {
        this.dn = dn;
    }

    public double getMa() {
        return ma;
    }

    public void setma(double ma) {
        this.ma = ma;
    }

    public double getOsma() {
        return osma;
    }

    public void setOsma(double osma) {
        this.osma = osma;
    }
}
