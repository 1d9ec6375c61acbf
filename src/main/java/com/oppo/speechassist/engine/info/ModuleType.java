package com.oppo.speechassist.engine.info;

/**
 * Semantic domain of a recognition result.
 */
public enum ModuleType {
    NULL, APP, CONTACTS, SMS, TELEPHONE, OTHER, DIALOG, FILM, MUSIC, SCHEDULE, MAP, WEATHER,
    RESTAURANT, STOCK, WEBSITE, TRANSLATION, FLIGHT, TRAIN
}
