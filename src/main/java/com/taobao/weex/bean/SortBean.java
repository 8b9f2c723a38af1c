/*
 * Holds one row of the sortList data attribute; the shown code has no setters or constructor, so a
 * fresh instance has null strings and false flags.
 */
package com.taobao.weex.bean;

/**
 * One row of the sortList "data" attribute.
 */
public class SortBean {
    private String name;
    private String symbol;
    private boolean isDefault;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public boolean isSelected() {
        return selected;
    }
}
