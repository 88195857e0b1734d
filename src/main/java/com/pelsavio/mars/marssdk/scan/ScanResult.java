package com.pelsavio.mars.marssdk.scan;

/**
 * The engine's verdict on one file: a virus name when the pattern matched, null when clean.
 */
public class ScanResult {
    private final String path;
    private final String pkgName;
    private final String virusName;

    public ScanResult(String path, String pkgName, String virusName) {
        this.path = path;
        this.pkgName = pkgName;
        this.virusName = virusName;
    }

    public String getPath() {
        return path;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVirusName() {
        return virusName;
    }

    public boolean isMalware() {
        return virusName != null && virusName.length() > 0;
    }
}
