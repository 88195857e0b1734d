/*
 * Copies the phone-blocking values of a ConfigSource into a process-wide singleton whose fields
 * are set once in the constructor and have no setters. The first getInstance call decides the
 * source; later calls ignore their argument and return the same object. Reads happen while holding
 * the source's monitor, so they cannot interleave with other code that synchronizes on that
 * source. A -1 from getInt, meaning missing or unparsable, is replaced: action, type and index
 * become 0, and the list becomes 3.
 */
package com.pelsavio.tmmssuite.antispam.config;

import com.pelsavio.tmmssuite.core.util.ConfigSource;

/**
 * {@link PhoneBlockSettings} instances are immutable.
 */
public class PhoneBlockSettings {
    ConfigSource configSource = null;

    // Block
    private int blockType;
    private int blockAction;
    private int blockList;

    // Filter
    private boolean antiAnnoyPhone = false;
    private boolean whiteListException = false;

    private int phoneIndex;

    private static PhoneBlockSettings instance = null;

    public static synchronized PhoneBlockSettings getInstance(ConfigSource configSource) {
        if (instance == null) {
            instance = new PhoneBlockSettings(configSource);
        }

        return instance;
    }

    private PhoneBlockSettings(ConfigSource configSource) {
        this.configSource = configSource;

        synchronized (configSource) {
            blockAction = configSource.getInt("BlockPhoneAction");
            blockType = configSource.getInt("BlockPhoneType");
            blockList = configSource.getInt("BlockPhoneList");
            phoneIndex = configSource.getInt("phoneindex");

            if (blockAction == -1) {
                blockAction = 0;
            }

            if (blockType == -1) {
                blockType = 0;
            }

            if (blockList == -1) {
                // Falls back to 3, the same value AntiSpamConfig defaults to, while the SMS
                // settings fall back to 0.
                blockList = 3;
            }

            if (phoneIndex == -1) {
                phoneIndex = 0;
            }

            // Only a case-insensitive "true" enables the flag. getString returns null for an
            // absent key, which would throw here; AntiSpamConfig always defaults AntiAnnoyPhone
            // and WhiteListException to "false".
            antiAnnoyPhone = (configSource.getString("AntiAnnoyPhone")
                    .equalsIgnoreCase("true"));

            whiteListException = (configSource.getString("WhiteListException")
                    .equalsIgnoreCase("true"));
        }
    }

    public boolean isWhiteListException() {
        return whiteListException;
    }

    public int getBlockType() {
        return blockType;
    }

    public int getBlockAction() {
        return blockAction;
    }

    public int getBlockList() {
        return blockList;
    }

    public boolean isAntiAnnoy() {
        return antiAnnoyPhone;
    }

    public int getPhoneIndex() {
        return phoneIndex;
    }

}
