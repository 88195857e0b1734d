/*
 * Loads a properties file into a lazily created singleton, then gives every missing blocking key a
 * default so later getInt and getString calls find a value. The constructor reads the file only if
 * it exists. A read or parse error is printed and ignored, and the object keeps whatever keys
 * loaded. setDefaults also migrates a configuration without a version key: it stamps the current
 * full version and turns an SMS block action of 1 into 2. All reads and writes go to one in-memory
 * Properties object, and nothing in this class writes it back to disk.
 */
package com.pelsavio.tmmssuite.antispam.config;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.util.ConfigSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class AntiSpamConfig implements ConfigSource {
    /**
     * Shared instance, created under the class lock in getInstance, so the file is read at most
     * once per class loader.
     */
    private static ConfigSource instance = null;
    protected HashMap<String, Properties> sections = new HashMap<String, Properties>();
    private Properties properties = new Properties();

    public static synchronized ConfigSource getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Only the first call reads CONFIG_FILE_PATH; later calls return the same object even
            // if the file has changed since.
            instance = new AntiSpamConfig(ConfigSource.CONFIG_FILE_PATH);
            return instance;
        }
    }

    private AntiSpamConfig(String fileName) {
        InputStream stream = null;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                stream = new FileInputStream(fileName);
                properties.load(stream);
                stream.close();
            }
        } catch (Exception e) {
            // Errors are printed, not rethrown, so construction always completes and reaches
            // setDefaults.
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Applied after the load, so a file that fails to read or parse still gets every key it
        // did not give.
        setDefaults(properties);
    }

    /**
     * Only absent keys are set, so values from the file win. BlockSmsAction is defaulted first
     * because the version migration below reads it with getInt.
     */
    private void setDefaults(Properties properties) {
        if (!properties.containsKey("BlockSmsAction")) {
            setString("BlockSmsAction", String.valueOf(0));
        }

        // A missing version marks an older configuration; migrate its SMS block action
        if (!properties.containsKey("version")) {
            // setString ignores a null value, so if getValue returns null here the version key
            // stays unset.
            setString("version", ActionRunner.getValue(AppKeys.fullVersionKey));
            // Example: an unversioned file with BlockSmsAction=1 ends with 2. A value that fails
            // to parse gives -1 and is left as it is.
            if (getInt("BlockSmsAction") == 1) {
                setString("BlockSmsAction", String.valueOf(2));
            }
        }

        if (!properties.containsKey("BlockSmsList")) {
            setString("BlockSmsList", String.valueOf(3));
        }

        if (!properties.containsKey("BlockSmsType")) {
            setString("BlockSmsType", String.valueOf(1));
        }

        if (!properties.containsKey("AntiAnnoyPhone")) {
            setString("AntiAnnoyPhone", "false");
        }

        if (!properties.containsKey("BlockPhoneAction")) {
            setString("BlockPhoneAction", String.valueOf(0));
        }

        if (!properties.containsKey("BlockPhoneList")) {
            setString("BlockPhoneList", String.valueOf(3));
        }

        if (!properties.containsKey("BlockPhoneType")) {
            setString("BlockPhoneType", String.valueOf(1));
        }

        if (!properties.containsKey("AntiAnnoySms")) {
            setString("AntiAnnoySms", "false");
        }

        if (!properties.containsKey("Keyword")) {
            // Defaults to an empty string rather than leaving the key absent, so
            // getString("Keyword") does not return null.
            setString("Keyword", "");
        }

        if (!properties.containsKey("WhiteListException")) {
            setString("WhiteListException", "false");
        }

        if (!properties.containsKey("smsindex")) {
            setString("smsindex", "0");
        }

        if (!properties.containsKey("phoneindex")) {
            setString("phoneindex", "0");
        }
    }

    @Override
    public String getString(String key) {
        if (properties != null && key != null) {
            return properties.getProperty(key);
        }

        return null;
    }

    /**
     * Returns false and changes nothing when key or value is null, because Properties rejects null
     * entries with an exception.
     */
    public boolean setString(String key, String value) {
        boolean result = false;
        if (properties != null && key != null && value != null) {
            properties.setProperty(key, value);
            result = true;
        }

        return result;
    }

    @Override
    public int getInt(String key) {
        String str;
        int result = -1;
        if (properties != null) {
            str = properties.getProperty(key);
            if (str != null) {
                try {
                    result = Integer.parseInt(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }
}
