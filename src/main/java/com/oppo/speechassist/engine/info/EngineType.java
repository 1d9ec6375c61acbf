package com.oppo.speechassist.engine.info;

public enum EngineType {
    SIMPLE
}
