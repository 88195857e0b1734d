/*
 * One parsed policy entry: its section (Domain or AppPolicy), its group, an action code from
 * PolicyAction, the domain or package name, and for app entries a uid. The uid starts as
 * UID_INVALID and is the only field that can be set after construction.
 */
package com.pelsavio.vpn.common.data;

import java.io.Serializable;

/**
 * Item of cloud policy.
 *
 */
public class PolicyItem implements Serializable {

    // Type of policy.
    public enum TYPE_E {
        /**
         * The constant names match the Domain and AppPolicy keys in PolicyConstants, so name()
         * gives those same strings.
         */
        Domain,
        AppPolicy,
    }

    // Uid of APP of AppPolicy, not defined for Domain.
    public static final int UID_INVALID = -1;

    // Type of policy. For domain or app policy.
    private String type;
    // Policy type. for Direct-Pass or TMMS.
    private String group;
    // Policy action. For by-pass, proxy and block.
    private int policy;
    // For dommin name or package name.
    private String item;
    // Uid of APP of AppPolicy.
    private int uid = UID_INVALID;

    /**
     * Leaves uid at UID_INVALID (-1), which is what Domain items keep.
     */
    public PolicyItem(String type, String group, int policy, String item) {
        this.type = type;
        this.group = group;
        this.policy = policy;
        this.item = item;
    }

    /**
     * Delegates to the four-argument constructor, then replaces the default uid.
     */
    public PolicyItem(String type, String group, int policy, String item, int uid) {
        this(type, group, policy, item);

        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public String getGroup() {
        return group;
    }

    public int getPolicy() {
        return policy;
    }

    public String getItem() {
        return item;
    }

    public int getUID() {
        return uid;
    }

    /**
     * Lets a uid be filled in after the item is built, for example once a package name is
     * resolved.
     */
    public void setUID(int uid) {
        this.uid = uid;
    }

    /**
     * Example: "type=AppPolicy; group=TMMS; policy=1; item=com.android.vending; uid=-1".
     */
    public String toString() {
        return "type=" + type + "; group="+ group + "; policy=" + policy + "; item=" + item + "; uid=" + uid;
    }

}
