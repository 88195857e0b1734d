package com.pelsavio.tmmssuite.antispam.config;

import static org.junit.Assert.assertEquals;

import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.util.ConfigSource;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.junit.Test;

/**
 * AntiSpamConfig read from a file under target/ (the app's own path is fixed under /data).
 */
public class AntiSpamConfigTest {

    @Test
    public void malformedFileStillGetsTheDefaults() throws Exception {
        ActionRunner.setDataMap(new DataMap());
        File file = new File("target/antispam-malformed.properties");
        Files.write(file.toPath(), "Keyword=\\uzzzz\n".getBytes("ISO-8859-1"));
        Constructor<AntiSpamConfig> load = AntiSpamConfig.class.getDeclaredConstructor(String.class);
        load.setAccessible(true);

        ConfigSource config = load.newInstance(file.getPath());
        assertEquals("false", config.getString("AntiAnnoyPhone"));
    }
}
