/*
 * Decides whether a looked-up URL result is blocked, first by category and then by reputation
 * score. It records which check fired in the entry's blockedType: 1 for category and 0 for
 * reputation. checkUrlBlock reads the enable flags and levels from the settings singleton and
 * skips a check when the entry carries the matching exception flag. The category check unpacks
 * four codes from one int and compares them with the list for the current level in WtpBlockConfig.
 */
package com.pelsavio.tmmssuite.wtp.filter;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

public class UrlPolicyChecker {

    public boolean checkParentControl(int nPCType, int nType) {
        int[] internalTypes = null;

        // Any level outside 0 to 2 turns off the category check.
        if (nPCType == 0 || nPCType == 1 || nPCType == 2) {
            if (nPCType == 0) {
                internalTypes = WtpBlockConfig.wtpCheckTypes;
            } else if (nPCType == 1) {
                internalTypes = WtpBlockConfig.pcCheckTypes;
            } else {
                internalTypes = WtpBlockConfig.otherCheckTypes;
            }

            // each of the four bytes of nType carries one category
            int[] inputTypes = new int[4];
            for (int i = 0; i < 4; i++) {
                // Shifting left by i*8 and then arithmetically right by 24 isolates byte i from
                // the top, so 0x01030600 gives 1, 3, 6 and 0. A zero byte matches no list entry,
                // and a byte of 0x80 or above comes out negative.
                inputTypes[i] = (nType << (i * 8)) >> 24;
            }

            Logger.info("In checkParentControl, nType = " + nType + ", type=" + inputTypes[0] + ", " + inputTypes[1] + ", "
                    + inputTypes[2] + ", " + inputTypes[3]);

            for (int i = 0; i < internalTypes.length; ++i) {
                for (int j = 0; j < 4; ++j) {
                    if (internalTypes[i] == inputTypes[j]) {
                        return true;
                    }
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Blocks when the score is at or below the level's threshold. At level 1 the threshold is 65,
     * so a score of 65 blocks and 66 does not. With consider71, a score of exactly 71 never
     * blocks, which matters only at level 2, whose threshold of 80 is the only one above 71.
     * Levels outside 0 to 2 never block.
     */
    public boolean checkWebReputation(int nLevel, int nScore, boolean consider71) {
        if (nLevel == 0 || nLevel == 1 || nLevel == 2) {
            if (consider71 && 71 == nScore) {
                return false;
            }

            Logger.debug("In checkWebReputation, nScore = " + nScore + " WtpBlockConfig.WRS_LEVEL_SCORES[nWRSLevel] = "
                    + WtpBlockConfig.wrsLevelScores[nLevel]);

            if (nScore <= WtpBlockConfig.wrsLevelScores[nLevel]) {
                return true;
            }
        }

        return false;
    }

    public boolean checkUrlBlock(final UrlResult entry, boolean consider71) {
        WtpSettings settings = WtpSettings.getInstance();
        boolean blocked = false;

        if (settings.isEnabled(WtpSettings.pcStatus) && !entry.pcException) {
            if (checkParentControl(settings.get(WtpSettings.pcLevel), entry.type)) {
                entry.blockedType = 1;
                blocked = true;
            }
        }

        // Reputation is checked only when the category check did not block, so blockedType is
        // written at most once.
        if (!blocked) {
            if (settings.isWrsEnabled() && !entry.wrsException) {
                if (checkWebReputation(settings.get(WtpSettings.wrsLevel), entry.score, consider71)) {
                    entry.blockedType = 0;
                    blocked = true;
                }
            }
        }

        return blocked;
    }
}
