package com.cyrarex.kakalib.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class StringEncodeUtils {
    private static final String[] CANDIDATES = { "UTF-8", "GBK" };

    /** The first of UTF-8 and GBK that decodes the bytes without error, else ISO-8859-1. */
    public static String guessEncoding(byte[] bytes) {
        for (String name : CANDIDATES) {
            try {
                Charset.forName(name).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
                return name;
            } catch (CharacterCodingException e) {
                // try the next one
            }
        }
        return "ISO-8859-1";
    }
}
