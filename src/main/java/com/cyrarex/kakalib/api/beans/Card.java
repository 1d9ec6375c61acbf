package com.cyrarex.kakalib.api.beans;

import java.io.Serializable;

/** One offer card of a product. */
public class Card implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String url;
}
