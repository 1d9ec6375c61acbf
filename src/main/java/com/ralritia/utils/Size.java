package com.ralritia.utils;

import java.io.Serializable;

/**
 * A class for storing size data (width x height)
 */
public class Size implements Serializable {
    public int Width;
    public int Height;
    
    public Size() {
        this.Width = this.Height = 0;
    }
    
    public Size(final Size sz) {
        this.Width = sz.Width;
        this.Height = sz.Height;
    }

    public Size(int width, int height) {
        this.Width = width;
        this.Height = height;
    }
    
    public Size(final Point p) {
        this.Width = p.X();
        this.Height = p.Y();
    }

    /**
     * Interpret string like: "1280x720"
     */
    public Size(String strSz) {
        Width = Height = 0;
        if( strSz != null ) {
            // Only a lowercase 'x' splits the text; without one, or with null, the size stays 0x0.
            // "1280x720" gives 1280 and 720, the same form toString writes.
            int pos = strSz.indexOf('x');
            if( pos != -1 ) {
                // An empty or non-numeric part, as in "x720", makes parseInt throw
                // NumberFormatException.
                Width = Integer.parseInt(strSz.substring(0,pos));
                Height = Integer.parseInt(strSz.substring(pos+1));
            }
        }
    }

    /**
     * Add another size to this one
     * @param p The other Size
     */
    public void Add(final Size p)
    {
        this.Width += p.Width;
        this.Height += p.Height;
    }
    
    /**
     * Add a point to this size
     * @param p The point
     */
    public void Add(final Point p)
    {
        this.Width += p.X();
        this.Height += p.Y();
    }
    
    /**
     * Subtract another size from this one
     * @param p The other size
     */
    public void Subtract(final Size p)
    {
        this.Width -= p.Width;
        this.Height -= p.Height;
    }
    
    /**
     * Subtract a point from this size
     * @param p The point
     */
    public void Subtract(final Point p)
    {
        this.Width -= p.X();
        this.Height -= p.Y();
    }

    
    /**
     * Multiply this size by a scalar
     * @param val The scalar to multiply by
     */
    public void Scale(int val)
    {
        this.Width *= val;
        this.Height *= val;
    }
 
    /**
     * Convert a size to a point
     * @return the size as a point
     */
    public Point AsPoint()
    {
        return new Point(this.Width, this.Height);
    }

    /**
     * Tells you if the size is 0, 0 (empty)
     * @return True if the size is 0, 0
     */
    public boolean IsEmpty() {
        // Both sides must be zero; 0x720 is not empty.
        return Width == 0 && Height == 0;
    }
    
    /**
     * Compare two Sizes
     * @return True if two are equal
     */
    @Override
    public boolean equals(Object o) {
        boolean bRet = true;
        if( this != o ) {
            // The classes must match exactly, so an instance of a subclass never equals a plain
            // Size.
            if( o == null || o.getClass() != this.getClass() ) {
                bRet = false;
            } else {
                Size pt = (Size)o;
                bRet = (pt.Width == Width && pt.Height == Height);
            }
        }
        
        return bRet;
    }
    
    /**
     * Get the string version of the size 
     */
    @Override
    public String toString() {
        return Integer.toString(Width) + "x" + Integer.toString(Height);
    }
}
