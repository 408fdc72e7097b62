/*
 * A mutable width and height pair with value equality, a matching hash and an emptiness test.
 */
package com.belrazo.meetsdk.share;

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

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof Size && equals((Size) obj);
    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int as Long.hashCode does and mixes the two with 31; for (2, 3)
        // this gives 31 * 2 + 3 = 65.
        return 31 * (int) (width ^ (width >>> 32)) + (int) (height ^ (height >>> 32));
    }

    public boolean isEmpty()
    {
        // Any non-positive side counts as empty, for example (0, 5) or (4, -1).
        return width <= 0 || height <= 0;
    }

    public String toString()
    {
        return "(" + width + ":" + height + ")";
    }
}
