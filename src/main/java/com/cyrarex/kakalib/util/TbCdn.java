package com.cyrarex.kakalib.util;

/** Picture URLs of the image CDN, which serves each picture in several sizes by a name suffix. */
public class TbCdn {
    private static final String SIZE_SUFFIX = "_\\d+x\\d+\\.jpg$";

    /** Asks for the picture in the size of the given type (13: 170x170); other types keep the URL. */
    public static String appendingCdnType(String url, int type) {
        if (url == null || type != 13) {
            return url;
        }
        return url.replaceFirst(SIZE_SUFFIX, "") + "_170x170.jpg";
    }
}
