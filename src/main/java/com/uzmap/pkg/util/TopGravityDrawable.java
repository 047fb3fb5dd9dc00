/*
 * BitmapDrawable subclass carrying a nested FileHandle. The handle bundles a file descriptor, an
 * offset and a length with an optional Closeable, which close releases.
 */
package com.uzmap.pkg.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public class TopGravityDrawable extends BitmapDrawable{

	public TopGravityDrawable(Resources res, Bitmap b) {
		super(res, b);
	}

	public static class FileHandle implements Closeable {
		public FileDescriptor descriptor;
		public long offset;
		public long length;
		public Closeable closeable;

		@Override
		public void close() throws IOException {
			// With no closeable set, close does nothing.
			if (closeable != null) {
				closeable.close();
			}
		}
	}
}
