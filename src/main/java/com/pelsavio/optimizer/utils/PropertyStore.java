/*
 * Keeps string properties in memory and reads or writes them as a properties file in the app's
 * internal files directory. Callers load a file before reading, change values with setProperty,
 * and call save to persist them; changes stay in memory until then.
 */
package com.pelsavio.optimizer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyStore {
    private Context context;
    private Properties properties;

    protected PropertyStore(Context context) {
        this.context = context;
        this.properties = new Properties();
    }

    /**
     * Copies the other store's entries into a new Properties, so later changes to either store
     * leave the other untouched.
     */
    protected PropertyStore(PropertyStore ps) {
        this.context = ps.context;
        this.properties = new Properties();
        this.properties.putAll(ps.properties);
    }

    private File getFile(String path) {
        return new File(this.context.getFilesDir(), path);
    }

    protected boolean load(String path) {
        boolean s = true;
        FileInputStream fileInputStream = null;
        try {
            File file = getFile(path);
            if (!file.exists()) {
                // A missing file is created empty, so a first load succeeds with no entries.
                file.createNewFile();
            }
            fileInputStream = new FileInputStream(file);
            // Properties.load adds to the existing entries without clearing them, so loading a
            // second file merges both.
            this.properties.load(fileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            s = false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return s;
    }

    protected void save(String path) {
        FileOutputStream fos = null;
        try {
            File file = getFile(path);
            // Opening with append false replaces the file's content; store writes a comment line
            // and a date line above the entries.
            fos = new FileOutputStream(file, false);
            this.properties.store(fos, "");
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected String getProperty(String key) {
        if (this.properties == null) {
            return null;
        }
        return this.properties.getProperty(key);
    }

    protected boolean setProperty(String key, String value) {
        if (this.properties == null) {
            return false;
        }
        this.properties.setProperty(key, value);
        return true;
    }
}
