package com.pelsavio.tmmssuite.core.app;

/**
 * What an application hands the core: the Action class names to run at each phase
 * ("ACTION_APP_INIT", "ACTION_BOOT_COMPLETED"), and the packages a feature leaves out.
 */
public interface Contract {
    String[] getActions(String phase);

    String[] getExcludedPackages(String feature);
}
