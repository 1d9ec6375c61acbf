package com.cyrarex.kakalib.posterscanning;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One hot-spot on a poster: where it sits (x, y), how it blinks (delay, time per cycle, cycles),
 * its pictures, and its action "type:content".
 */
public class KakaLibScanningActionModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public int cycle;
    public long time;
    public long delay;
    public int x;
    public int y;
    public ArrayList<String> picUriList;
    public String actionStr;
    public String actionType;
    public String actionContent;
    public int titleColor;
}
