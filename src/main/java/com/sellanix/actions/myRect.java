package com.sellanix.actions;

import java.io.Serializable;

/**
 * A hot-spot rectangle in page units. contains takes a point on the screen and the page's scale,
 * so the rectangle is scaled before the test.
 */
public class myRect implements Serializable
{
    static final long serialVersionUID = 1L;

    public int left;
    public int top;
    public int width;
    public int height;

    public myRect(int left, int top, int width, int height)
    {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * True when the point lies inside the rectangle scaled by widthScale and heightScale, edges
     * included.
     */
    public boolean contains(int x, int y, double widthScale, double heightScale)
    {
        double l = left * widthScale;
        double t = top * heightScale;
        double r = (left + width) * widthScale;
        double b = (top + height) * heightScale;

        return x >= l && x <= r && y >= t && y <= b;
    }
}
