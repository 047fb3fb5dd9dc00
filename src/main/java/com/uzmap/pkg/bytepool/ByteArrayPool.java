/*
 * Keeps released byte arrays for reuse while their combined length stays under a cap. Each array
 * sits in two lists: one in release order, used to evict the oldest, and one sorted by length,
 * used to find a fit. release adds and then trims, and obtain takes the shortest array that is
 * long enough. Both methods lock the pool so the two lists and totalSize stay in step.
 */
package com.uzmap.pkg.bytepool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {

	private List<byte[]> freeBuffers;

	private List<byte[]> sortedBuffers;

	private int totalSize = 0;

	private final int maxBufferSize;

	/**
	 * Subtraction cannot overflow because array lengths are never negative.
	 */
	protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
		@Override
		public int compare(byte[] lhs, byte[] rhs) {
			return lhs.length - rhs.length;
		}
	};

	public ByteArrayPool(int maxBufSize) {
		freeBuffers = new LinkedList<byte[]>();
		sortedBuffers = new ArrayList<byte[]>(64);
		maxBufferSize = maxBufSize;
	}

	// drops the oldest buffers until the pool fits its size limit
	private void trim() {
		synchronized (this) {
			while (totalSize > maxBufferSize) {
				byte[] away = freeBuffers.remove(0);
				sortedBuffers.remove(away);
				totalSize -= away.length;
			}
		}
	}

	public void release(byte[] buffer) {
		synchronized (this) {
			// An array longer than the cap is not kept, since trim would evict it straight away.
			if (buffer == null || buffer.length > maxBufferSize) {
				return;
			}
			freeBuffers.add(buffer);
			int pos = Collections.binarySearch(sortedBuffers, buffer,
					SIZE_COMPARATOR);
			if (pos < 0) {
				// A miss returns -(insertion point)-1, so -3 becomes index 2; a hit inserts beside
				// an array of equal length, so the list stays sorted.
				pos = -pos - 1;
			}
			sortedBuffers.add(pos, buffer);
			totalSize += buffer.length;
			trim();
		}
	}

	public byte[] obtain(int length) {
		synchronized (this) {
			// The first match is the shortest array that fits, and it may be longer than length.
			for (int i = 0; i < sortedBuffers.size(); i++) {
				byte[] buf = sortedBuffers.get(i);
				if (buf.length >= length) {
					totalSize -= buf.length;
					sortedBuffers.remove(i);
					freeBuffers.remove(buf);
					return buf;
				}
			}
		}
		// With no fit, a fresh array is made outside the lock; it is counted only once it is
		// released.
		return new byte[length];
	}
}
