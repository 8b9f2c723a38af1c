package com.taobao.weex.adapter;

/**
 * One row of the sortList: its name, symbol, default flag and the icon resource that shows whether
 * it is selected.
 */
public class Message {
    private String name;
    private String symbol;
    private boolean isDefault;
    /**
     * A drawable resource id despite the name; onBindViewHolder passes it to setImageResource, and
     * setUrl swaps the icon.
     */
    private int url;

    public Message(String name, String symbol, boolean isDefault, int url) {
        this.name = name;
        this.symbol = symbol;
        this.isDefault = isDefault;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }
}
