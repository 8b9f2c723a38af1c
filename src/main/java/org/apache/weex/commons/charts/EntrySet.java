package org.apache.weex.commons.charts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The candles of the chart, oldest first, and the latest price from the quote socket.
 */
public class EntrySet {
    private final List<Entry> entryList = new ArrayList<>();
    private Float currentPrice;

    public List<Entry> getEntryList() {
        return entryList;
    }

    public void insertFirst(List<Entry> entries) {
        // Older candles go in front, so every index into the list shifts by entries.size().
        entryList.addAll(0, entries);
    }

    public void addEntries(List<Entry> entries) {
        entryList.addAll(entries);
    }

    /**
     * The latest socket line: a price, or a quote object with its Bid (or Close). Anything else
     * leaves the price as it was.
     */
    public void setLineData(String lineData) {
        if (lineData == null || lineData.trim().isEmpty()) {
            return;
        }
        try {
            currentPrice = Float.parseFloat(lineData.trim());
        } catch (NumberFormatException notANumber) {
            try {
                JSONObject quote = JSON.parseObject(lineData);
                // Bid wins when the key exists; a null Bid leaves the price as it was, even if
                // Close is set.
                Float price = quote.containsKey("Bid") ? quote.getFloat("Bid") : quote.getFloat("Close");
                if (price != null) {
                    currentPrice = price;
                }
            } catch (RuntimeException notAQuote) {
                // not a quote: the price stays
            }
        }
    }

    /** The latest price, or null before the socket sent one. */
    public Float getCurrentPrice() {
        return currentPrice;
    }

    /** Brings the newest candle up to the latest price. */
    public void computeStockIndex() {
        if (currentPrice != null && !entryList.isEmpty()) {
            // Only the newest candle moves; older candles keep the values the server sent.
            entryList.get(entryList.size() - 1).setCurrentPrice(currentPrice);
        }
    }
}
