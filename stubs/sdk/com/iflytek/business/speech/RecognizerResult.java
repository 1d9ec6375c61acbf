package com.iflytek.business.speech;

/**
 * Stand-in for the speech SDK's result: the XML document, the engine that produced it (1 local,
 * 16 web, 256 wake) and, for a wake hit, the content "WAKE".
 */
public class RecognizerResult {
    public String mXmlDoc;
    public int mEngine;
    public String mContent;
}
