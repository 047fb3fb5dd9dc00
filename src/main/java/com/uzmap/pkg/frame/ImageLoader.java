/*
 * Loads an image from a resolved path by reading the whole file into memory. Data whose first
 * bytes read GIF is kept as raw bytes; anything else is decoded to a Bitmap. An unresolvable path,
 * a missing or empty file, or a read error gives null.
 */
package com.uzmap.pkg.frame;

import android.graphics.BitmapFactory;

import com.uzmap.pkg.base.util.ByteArrayBuilder;
import com.uzmap.pkg.uzcore.uzmodule.params.PathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    public static final ImageResource loadImage(String uri, int type, boolean animate) {
        String path = PathResolver.resolve(uri, type, animate);
        if (path == null) {
            return null;
        }
        byte[] data = readFileBytes(path);
        if (data == null || data.length == 0) {
            return null;
        }
        if (isGifData(data)) {
            return ImageResource.ofGif(data);
        } else {
            try {
                // decodeByteArray returns null for undecodable data instead of throwing, so that
                // case yields an ImageResource holding a null bitmap.
                return ImageResource.ofBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private static boolean isGifData(byte[] data) {
        if (data == null || data.length < 6) {
            return false;
        }
        // Six bytes are copied, each cast straight to a char, but only the first three decide the
        // result.
        String head = ""; 
        for (int i = 0; i < 6; i++) {
            head += (char) data[i];
        }
        return head.startsWith("GIF");
    }

    private static byte[] readFileBytes(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        try (InputStream stream = new FileInputStream(file)) {
            return readStream(stream, 8192);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] readStream(InputStream is, int alloc) throws IOException {
        if (is == null) {
            throw new IOException("InputStream can not be null");
        }
        
        // 8192 is only the builder's initial capacity; the stream itself is read in 8192-byte
        // chunks until end of stream.
        ByteArrayBuilder bab = new ByteArrayBuilder(alloc);
        byte[] tmp = new byte[8192];
        int len;
        while ((len = is.read(tmp)) != -1) {
            bab.append(tmp, 0, len);
        }
        return bab.toByteArray();
    }

    public static boolean isGifFile(String fileName) {
        // Checks only the file extension, case-sensitively, and never the content, so "photo.GIF"
        // gives false.
        return fileName != null && fileName.endsWith(".gif");
    }
}
