package com.cyrarex.kakalib.location;

/** Told on the main thread of the first fix (or its failure) and of later moves. */
public interface LocationChangeListener {
    void onLocationGot(boolean ok, LocationInfo info);

    void onLocationChanged(LocationInfo info);
}
