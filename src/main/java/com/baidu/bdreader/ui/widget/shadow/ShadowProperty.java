/*
 * Mutable settings for one drop shadow, read by ShadowViewHelper both to configure the shadow
 * paint and to size the view's padding.
 */
package com.baidu.bdreader.ui.widget.shadow;

/**
 * Colour, offset and blur radius (pixels) of a drop shadow.
 */
public class ShadowProperty {
    private int shadowColor;
    private int shadowDx;
    private int shadowDy;
    /**
     * Radius is in pixels and is also used as the base padding on every side of the view.
     */
    private int shadowRadius;

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Each setter returns this so a property can be built in one chained expression.
     */
    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }
}
