package com.oppo.speechassist.engine.service.impl;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The engine's action as a list: entry 0 is the channel, 1 the operation, 2 the tip.
 */
public class IFlyAction extends ArrayList<String> {

    public IFlyAction() {
        super(Arrays.asList((String) null, null, null));
    }

    public void setChannel(String channel) {
        set(0, channel);
    }

    public void setOperation(String operation) {
        set(1, operation);
    }

    public void setTip(String tip) {
        set(2, tip);
    }
}
