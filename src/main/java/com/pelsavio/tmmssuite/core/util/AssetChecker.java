package com.pelsavio.tmmssuite.core.util;

import java.util.zip.ZipFile;

/**
 * Whether a file is packed among an APK's assets.
 */
public class AssetChecker {

    public boolean hasAsset(String apkPath, String assetName) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            return zip.getEntry("assets/" + assetName) != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
