package com.uzmap.pkg.uzcore.web;

import java.io.ByteArrayInputStream;

/**
 * A resource's bytes with the path they were read from.
 */
public class CachedData extends ByteArrayInputStream {

    public final String path;

    public CachedData(byte[] data, String path) {
        super(data);
        this.path = path;
    }
}
