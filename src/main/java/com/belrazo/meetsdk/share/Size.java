package com.belrazo.meetsdk.share;

/**
 * Width and height pair, held in longs.
 */
public class Size {
    public long width = 0;
    public long height = 0;

    public Size()
    {
        width = 0;
        height = 0;
    }

    public Size(final long w, final long h)
    {
        width = w;
        height = h;
    }

    public Size(final Size rhs)
    {
        width = rhs.width;
        height = rhs.height;
    }

    public boolean equals(final Size rhs)
    {
        return width == rhs.width && height == rhs.height;
    }

    public boolean isEmpty()
    {
        // A zero or negative side counts as empty. For example, (100:0) and (-1:50) are empty.
        return width <= 0 || height <= 0;
    }

    public String toString()
    {
        return "(" + width + ":" + height + ")";
    }
}
