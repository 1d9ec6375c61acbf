package com.qualcomm.camera;

import android.os.Bundle;

public interface QCCapabilitiesInterface {
	
	/*
	 * Key strings used in the capabilities bundle.
	 * - KEY_ACTIVE_METHOD_NAMES: key to notice which method is active or not
	 * - KEY_CONFIGURATION_VALUES: key to notice the configuration of some methods
	 * - KEY_CONSTANT_FIELD_VALUES: key to notice some constants in class need be changed
	 * - KEY_SUPPORTED_FUNCTIONALITY: common key with capabilities
	 * 
	 */
	final String KEY_SUPPORTED_FUNCTIONALITY = "key_supported_functionality";
	final String KEY_ACTIVE_METHOD_NAMES = "key_active_method_names";
	final String KEY_CONSTANT_FIELD_VALUES = "key_constant_field_values";
	final String KEY_CONFIGURATION_VALUES = "key_configuration_values";
	
	/**
	 * Entries in the returned Bundle are read under the KEY_ strings above. Changing a key string
	 * breaks any reader that still uses the old one.
	 */
	Bundle getCapabilities();
}
