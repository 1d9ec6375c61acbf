package com.ralritia.utils;

public class Referenced {
    
    /**
     * The number of references to this object.
     */
    protected int mRefCount;

    /**
     * Add a reference to the counter
     * @return The new number of references
     */
    public int AddRef() {
        return ++mRefCount;
    }
    
    /**
     * Remove a reference from the counter, never going below 0
     * @return The new number of references
     */
    public int Release() {
        if( mRefCount > 0 )
            return --mRefCount;
        return 0;
    }

    public Referenced() {
        // A new object already counts one reference, its creator's, so the first Release returns
        // 0.
        mRefCount = 1;
    }

}
