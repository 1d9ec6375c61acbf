/*
 * Process-wide constants for the speech service: a preferences file name and its keys, relative
 * asset paths for recognition grammars, the synthesis resource and wake-word models, lexicon tags
 * and local scene identifiers. Two static fields are not final and act as shared mutable settings
 * that other classes read and overwrite at run time.
 */
package com.oppo.speechassist.engine.service.impl;

public class ServiceConfig {
	public static final String PREFERENCE_NAME = "com.oppo.speechassist.service";
	
	public static final String PRE_KEY_LOCAL_GRAMMAR_BUILDED = "local_gramar_builded";
	public static final String PRE_KEY_CONTACTS_VERSION = "contacts_version";
	public static final String PRE_KEY_APP_VERSION = "app_version";
	public static final String PRE_KEY_DIC_UPDATE_STATE = "dic_update_state";

	/**
	 * Asset-relative paths; each grammar file has a matching scene identifier further down.
	 */
	public static final String REC_RES_CLIENT_FILE = "aitalk/grammar_main.mp3";
	public static final String REC_RES_RESTAURANT = "aitalk/grammar_restaurant.mp3";
	public static final String REC_RES_PHONE_CALL = "aitalk/grammar_phone_call.mp3";
	public static final String REC_RES_SMS = "aitalk/grammar_sms.mp3";
	public static final String REC_RES_SMS_OFFLINE = "aitalk/grammar_sms_offline.mp3";
	public static final String REC_RES_SELECT = "aitalk/grammar_select.mp3";
	public static final String REC_RES_CONTACTS = "aitalk/grammar_contacts.mp3";
	public static final String SYN_RES_CLIENT_FILE = "aisound/Resource_client.mp3";
	public static final String IVW_MODEL_DEFAULT = "ivw/ivModel.LittleAsisstant_Ivw3.mp3";
	public static final String IVW_MODEL_CALL = "ivw/ivModel_AccRej.mp3";
	public static final String IVW_MODEL_CAMERA = "ivw/ivModel.MutiCamera_Ivw3.mp3";
	
	public static final String LEXICON_APPS = "<apps>";
	public static final String LEXICON_SELECT = "<select>";
	
		
	public static final String LOCAL_SCENE_MAIN = "maingm";
	public static final String LOCAL_SCENE_SMS = "smsgm";
	public static final String LOCAL_SCENE_SMS_OFFLINE = "smsoff";
	public static final String LOCAL_SCENE_PHONE_CALL = "phcall";
	public static final String LOCAL_SCENE_SELECT = "selectgm";
	public static final String LOCAL_SCENE_APP = "app";
	public static final String LOCAL_SCENE_CONTACTS = "wrapct";
	
	/**
	 * Marked volatile so a write made on one thread is seen by readers on other threads without
	 * locking.
	 */
	public static volatile boolean LOCAL_GRAMMAR_BUILDING = false;
	
	/**
	 * SpeechService overwrites this from default preferences when it is created, and again when a
	 * role-voice broadcast carries a nonzero id.
	 */
	public static int ROLE_VOICE = 9;
}
