package com.oppo.speechassist.engine.info;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * The engine types a client wants initialised.
 */
public class EngineTypeSet {
    private final EnumSet<EngineType> mTypes;

    private EngineTypeSet(EnumSet<EngineType> types) {
        mTypes = types;
    }

    public static EngineTypeSet of(EngineType... types) {
        EnumSet<EngineType> set = EnumSet.noneOf(EngineType.class);
        set.addAll(Arrays.asList(types));
        return new EngineTypeSet(set);
    }
}
