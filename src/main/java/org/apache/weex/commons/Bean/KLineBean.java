/*
 * Holds one candle and its indicator values exactly as the quote server names them, with a getter
 * and setter per field. The capitalised field names match the server's JSON keys, so renaming a
 * field changes which key fills it. Prices are kept as doubles here, while the chart's Entry uses
 * floats. The date stays as the raw /Date(..)/ text, and the caller must turn it into
 * milliseconds. Every indicator field is a precomputed value from the server, and this class
 * calculates nothing.
 */
package org.apache.weex.commons.Bean;

/**
 * One candle as the quote server sends it; DateTime has the form /Date(<ms><zone>)/.
 */
public class KLineBean {
    /**
     * Raw text as received; no parsing happens in this class.
     */
    private String DateTime;
    /**
     * Doubles keep the server's precision; converting to Entry's floats can lose digits.
     */
    private double Open;
    private double High;
    private double Low;
    private double Close;
    /**
     * Indicator values come precomputed from the server; a key missing from the JSON leaves the
     * field at 0.
     */
    private double Macd_Signal;
    private double Macd_Macd;
    private double Rsi_RSI;
    private double Kdj_Main;
    private double Kdj_Signal;
    private double Boll_Moving;
    private double Boll_Upper;
    private double Boll_Lower;
    private double Ma_Line;
    private double Osma_Osma;

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public double getOpen() {
        return Open;
    }

    public void setOpen(double open) {
        Open = open;
    }

    public double getHigh() {
        return High;
    }

    public void setHigh(double high) {
        High = high;
    }

    public double getLow() {
        return Low;
    }

    public void setLow(double low) {
        Low = low;
    }

    public double getClose() {
        return Close;
    }

    public void setClose(double close) {
        Close = close;
    }

    public double getMacd_Signal() {
        return Macd_Signal;
    }

    public void setMacd_Signal(double macd_Signal) {
        Macd_Signal = macd_Signal;
    }

    public double getMacd_Macd() {
        return Macd_Macd;
    }

    public void setMacd_Macd(double macd_Macd) {
        Macd_Macd = macd_Macd;
    }

    public double getRsi_RSI() {
        return Rsi_RSI;
    }

    public void setRsi_RSI(double rsi_RSI) {
        Rsi_RSI = rsi_RSI;
    }

    public double getKdj_Main() {
        return Kdj_Main;
    }

    public void setKdj_Main(double kdj_Main) {
        Kdj_Main = kdj_Main;
    }

    public double getKdj_Signal() {
        return Kdj_Signal;
    }

    public void setKdj_Signal(double kdj_Signal) {
        Kdj_Signal = kdj_Signal;
    }

    public double getBoll_Moving() {
        return Boll_Moving;
    }

    public void setBoll_Moving(double boll_Moving) {
        Boll_Moving = boll_Moving;
    }

    public double getBoll_Upper() {
        return Boll_Upper;
    }

    public void setBoll_Upper(double boll_Upper) {
        Boll_Upper = boll_Upper;
    }

    public double getBoll_Lower() {
        return Boll_Lower;
    }

    public void setBoll_Lower(double boll_Lower) {
        Boll_Lower = boll_Lower;
    }

    public double getMa_Line() {
        return Ma_Line;
    }

    public void setMa_Line(double ma_Line) {
        Ma_Line = ma_Line;
    }

    public double getOsma_Osma() {
        return Osma_Osma;
    }

    public void setOsma_Osma(double osma_Osma) {
        Osma_Osma = osma_Osma;
    }
}
