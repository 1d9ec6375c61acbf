package com.oppo.speechassist.engine.service.impl;

import com.oppo.speechassist.engine.info.ModuleType;

import java.util.Locale;

/**
 * Maps the engine's focus name to a module type: the name of the type in lower case, and
 * "message" for SMS. No focus gives NULL, an unknown one OTHER.
 */
public class IFlyFocus {
    private String mFocus;

    public void setFocus(String focus) {
        mFocus = focus;
    }

    public ModuleType toType() {
        if (mFocus == null) {
            return ModuleType.NULL;
        }
        if ("message".equals(mFocus)) {
            return ModuleType.SMS;
        }
        try {
            return ModuleType.valueOf(mFocus.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return ModuleType.OTHER;
        }
    }
}
