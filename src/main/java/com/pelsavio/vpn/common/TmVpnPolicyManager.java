package com.pelsavio.vpn.common;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.providers.policy.PolicyPersistanceHelper;

import java.util.ArrayList;

/**
 * Holds the cloud policy list (which apps and domains go through the proxy) for the product VPN.
 */
public class TmVpnPolicyManager {
    private static final String TAG = "TmVpnPolicyManager";
    private final Context context;
    private ArrayList<PolicyItem> policyList = new ArrayList<PolicyItem>();

    public TmVpnPolicyManager(Context context) {
        this.context = context;
    }

    /** Starts from the list saved by the last run. */
    public void initialize() {
        ArrayList<PolicyItem> saved = PolicyPersistanceHelper.getInstance(context).getPolicy();
        if (saved != null) {
            policyList = saved;
        }
    }

    public void uninitialize() {
        policyList = new ArrayList<PolicyItem>();
    }

    /**
     * The list's signature is made with the vendor's key, which is not in this tree, so no
     * downloaded list can be verified: each is refused and the caller falls back to the built-in
     * default.
     */
    public boolean validateList(String body, String signature) {
        Log.w(TAG, "no key to verify the policy signature; list refused");
        return false;
    }

    public void updateList(ArrayList<PolicyItem> items) {
        policyList = new ArrayList<PolicyItem>(items);
        Log.d(TAG, "policy updated: " + policyList.size() + " items");
    }
}
