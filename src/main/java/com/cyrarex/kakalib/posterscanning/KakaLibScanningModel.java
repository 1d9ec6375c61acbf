package com.cyrarex.kakalib.posterscanning;

import java.io.Serializable;
import java.util.ArrayList;

/** A recognised poster's card: its picture id, title and action hot-spots. */
public class KakaLibScanningModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean shouldUnzipFromJson;
    public String json;
    public int cardNumber;
    public String imgId;
    public String title;
    public ArrayList<KakaLibScanningActionModel> actionList;
}
