/*
 * Copies the SMS-blocking values of a ConfigSource into a singleton. The first getInstance call
 * reads action, list, type, index, the anti-annoy flag and the keyword while holding the source's
 * lock. Later calls return that object regardless of their argument. Missing or unparsable
 * integers, reported by getInt as -1, all become 0, including the list, whose AntiSpamConfig
 * default is 3.
 */
package com.pelsavio.tmmssuite.antispam.config;

import com.pelsavio.tmmssuite.core.util.ConfigSource;

/**
 * {@link SmsBlockSettings} instances are immutable.
 */
public class SmsBlockSettings {
    ConfigSource configSource = null;

    private String keyword = null;

    // Block
    private int blockType;
    private int blockAction;
    private int blockList;

    // Filter
    private boolean antiAnnoySms = false;

    private int smsIndex;

    private static SmsBlockSettings instance = null;

    public static synchronized SmsBlockSettings getInstance(ConfigSource configSource) {
        if (instance == null) {
            instance = new SmsBlockSettings(configSource);
        }

        return instance;
    }

    private SmsBlockSettings(ConfigSource configSource) {
        this.configSource = configSource;

        synchronized (configSource) {
            blockAction = configSource.getInt("BlockSmsAction");
            blockList = configSource.getInt("BlockSmsList");
            blockType = configSource.getInt("BlockSmsType");
            smsIndex = configSource.getInt("smsindex");

            if (blockAction == -1) {
                blockAction = 0;
            }

            if (blockType == -1) {
                blockType = 0;
            }

            if (blockList == -1) {
                blockList = 0;
            }

            if (smsIndex == -1) {
                smsIndex = 0;
            }

            // Only a case-insensitive "true" enables the flag. A source without AntiAnnoySms
            // returns null from getString, which throws here.
            antiAnnoySms = (configSource.getString("AntiAnnoySms")
                    .equalsIgnoreCase("true")) ? true : false;

            // Stored as returned, so the keyword is null for a source without a Keyword entry.
            // AntiSpamConfig defaults it to an empty string.
            keyword = (configSource.getString("Keyword"));
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public int getBlockAction() {
        return blockAction;
    }

    public int getBlockType() {
        return blockType;
    }

    public int getBlockList() {
        return blockList;
    }

    public boolean isAntiAnnoy() {
        return antiAnnoySms;
    }

    public int getSmsIndex() {
        return smsIndex;
    }

}
