package com.pelsavio.tmmssuite.core.util;

/**
 * Key-value settings read from a properties file.
 */
public interface ConfigSource {

    /** The anti-spam settings file in the app's private files. */
    String CONFIG_FILE_PATH = "/data/data/com.pelsavio.tmmspersonal.tm/files/antispam.properties";

    String getString(String key);

    /** -1 when the key is absent or not a whole number. */
    int getInt(String key);
}
