package com.pelsavio.vpn.providers.policy;

import android.content.Context;

import com.pelsavio.vpn.common.data.PolicyItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the last cloud policy list in the app's files ("vpn_policy.dat"), so a failed download
 * can fall back to it.
 */
public class PolicyPersistanceHelper {
    private static PolicyPersistanceHelper instance;
    private final File file;

    private PolicyPersistanceHelper(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), "vpn_policy.dat");
    }

    public static synchronized PolicyPersistanceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PolicyPersistanceHelper(context);
        }
        return instance;
    }

    /** Saves through the instance made by getInstance; does nothing before it exists. */
    public static synchronized void savePolicy(ArrayList<PolicyItem> items) {
        if (instance == null || items == null) {
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(instance.file));
            try {
                out.writeObject(items);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<PolicyItem> getPolicy() {
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return (ArrayList<PolicyItem>) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
