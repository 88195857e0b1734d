/*
 * Holds the key under which LibraryFileSetup publishes the properties file path.
 */
package com.pelsavio.update.keys;

import com.pelsavio.tmmssuite.core.base.Key;

public interface FileKeys {
    Key<String> patternFileNameKey = new Key<String>("KeyPatternFileName");
}
