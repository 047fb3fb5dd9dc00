/*
 * A ByteArrayOutputStream that starts at a capacity the caller chooses and grows as bytes are
 * written.
 */
package com.uzmap.pkg.common.util;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer.
 */
public final class ByteArrayBuffer extends ByteArrayOutputStream {

    public ByteArrayBuffer(int capacity) {
        super(capacity);
    }
}
