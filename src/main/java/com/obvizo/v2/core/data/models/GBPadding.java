/*
 * Holds four pixel paddings, 0 on each side unless given. Unlike GBMargin it has setters, so any
 * code holding an instance can change it and every other holder sees the change.
 */
package com.obvizo.v2.core.data.models;

/**
 * Paddings in pixels
 */
public class GBPadding {

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public GBPadding() {
    }

    /**
     * The arguments go left, top, right, bottom, the same order as View.setPadding.
     */
    public GBPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Each setter changes one side only; the other three keep their values.
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }
}
