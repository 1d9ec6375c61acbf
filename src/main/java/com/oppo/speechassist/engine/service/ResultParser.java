package com.oppo.speechassist.engine.service;

public interface ResultParser<R, P> {
    R parse(P param);
}
