/*
 * Describes one dashboard feature card (numeric id, title text, status code, enabled flag and
 * click listener) and publishes a fixed display order of card ids. The order is picked once, when
 * the class loads, from one of two arrays depending on AntiSpamEnv.isCnBuild(). The constructor
 * may replace the given status with the scanning code -20 when a scan is already in progress, so
 * cards built mid-scan show as scanning.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.HealthCheckHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FeatureCard {

    /**
     * Read-only view over the chosen array; it is set once in the static block and, being final,
     * never reassigned.
     */
    public static final List<Integer> featureOrder;

    private static final Integer[] orderDefault = {
            0,
            10,
            2,
            12,
            7,
            8,
            11,
            6,
            4
    };

    private static final Integer[] orderAlternate = {
            0,
            10,
            2,
            12,
            6,
            11,
            7,
            8,
            4
    };

    private static final Integer[] orderNoSecurity = {
            0,
            10,
            2,
            12,
            11,
            7,
            8
    };

    private int id;
    private String title;
    private int status;
    private boolean enabled;
    private View.OnClickListener clickListener;

    static {
        featureOrder = buildOrder();
    }

    /**
     * Arrays.asList wraps the array itself, and unmodifiableList blocks add, remove and set
     * through the returned list.
     */
    private static List<Integer> buildOrder() {
        boolean v = AntiSpamEnv.isCnBuild();
        return Collections.unmodifiableList(Arrays.asList(v ? orderAlternate : orderDefault));
    }

    public FeatureCard(int id, String title, int status, boolean enabled, View.OnClickListener listener) {
        this.id = id;
        this.title = title;
        this.status = status;
        this.enabled = enabled;
        this.clickListener = listener;

        // Negative ids skip the scan check and keep the status passed in unchanged.
        if (id >= 0) {
            ScanAgent agent = ScanAgent.getInstance();
            if ((agent != null && agent.isRunning() && agent.isMediaScanEnabled()) || HealthCheckHelper.isScanning()) {
                // -11 is kept, anything else is marked as scanning (-20)
                if (this.status != -11) {
                    this.status = -20;
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setStatus(int s) {
        this.status = s;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
