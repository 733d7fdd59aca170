/*
 * Holds four pixel margins given at construction. There are no setters, so they cannot change
 * afterwards; with no arguments all four are 0.
 */
package com.obvizo.v2.core.data.models;

/**
 * Margins in pixels
 */
public class GBMargin {

    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public GBMargin() {
    }

    /**
     * The arguments go left, top, right, bottom, the same order as Android's setMargins.
     */
    public GBMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }
}
