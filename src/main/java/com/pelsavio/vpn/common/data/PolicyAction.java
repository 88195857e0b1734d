/*
 * Integer codes for what a cloud policy does with matched traffic: pass it directly, send it
 * through the proxy, or block it.
 */
package com.pelsavio.vpn.common.data;

/**
 * Define cloud policy actions in JSON format.
 *
 */
public class PolicyAction {

    // Cloud policy actions in JSON format
    public static final int POLICY_ACTION_BYPASS = 0;
    public static final int POLICY_ACTION_PROXY = 1;
    public static final int POLICY_ACTION_BLOCKED = 2;

}
