package com.pelsavio.tmmssuite.supporttool.diagnostics;

/**
 * What a support-tool start runs: the log collection, the information dump, or both.
 */
public enum StartupType {
    CollectLog,
    DumpInfo,
    All
}
