/*
 * Sets an SMS action's operation to "send" when the raw text contains "send"; null text and other
 * module types leave the action unchanged.
 */
package com.oppo.speechassist.engine.service.impl;

import com.oppo.speechassist.engine.info.ModuleType;

public class IFlyLocalActionParser {

    public final static void parser(IFlyAction action, ModuleType type, final String rawtext) {
        if (rawtext == null) {
            return;
        }

        switch (type) {
        case SMS:
            if (rawtext.contains("send")) {
                action.setOperation("send");
            }
            break;
        default:
            break;
        }
    }
}
