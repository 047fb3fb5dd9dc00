package com.uzmap.pkg.uzcore.cache;

import android.content.Context;
import android.os.Environment;

import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.external.UzResourceCache;

import java.io.File;

/**
 * 缓存管理，包括：
 * <ul>
 * <li>CacheStore：按缓存分类键管理的缓存</li>
 * <li>磁盘缓存：由系统的Context.getCacheDir()及Context.getExternalCacheDir()占用的空间</li>
 * </ul>
 */
public class CacheManager {
	
	private static volatile boolean cleaning = false;
	
	/**
	 * <l1>获取本App占用的缓存总大小</l1>
	 * 
	 * @param cacheKey 
	 * 缓存分类键。若为null，则不计算该键对应的缓存大小
	 * @return 获取本App占用的缓存大小，获取失败时返回以下状态码：
	 * <ul>
	 * <li>-1：储存设备未挂载</li>
	 * <li>-2：正在检测中</li>
	 * </ul>
	 */
	public static long getCacheSize(String cacheKey) {

		// Negative values are status codes rather than sizes, so callers must check for them
		// before treating the result as bytes.
		final long status_not_connected = -1;
		final long status_checking = -2;

		String state = Environment.getExternalStorageState();
		long size = 0;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			Context context = AppRuntime.getInstance().getContext();
			// 获取内部Cache缓存目录 
			File dir = context.getCacheDir();
			if (dir != null) {
				size += UZCoreUtil.computeDirOrFileSize(dir);
			}
			
			// 获取外部缓存目录
			dir = context.getExternalCacheDir();
			if (dir!=null) {
				size += UZCoreUtil.computeDirOrFileSize(dir);
			}
			
			// A null key skips the CacheStore part and counts only the two disk cache directories.
			if (cacheKey!=null) {
				size += CacheStore.getInstance().getCacheSize(cacheKey);
			}
			
		} else {

			if (!Environment.MEDIA_MOUNTED.equals(state)) {

				size = status_not_connected;
			}
			// A checking state is also not mounted, so this later test overrides -1 and reports
			// -2.
			if (Environment.MEDIA_CHECKING.equals(state)) {

				size = status_checking;
			}
		}
		return size;
	}

	/**
	 * <l1>缓存清除任务，在后台线程中执行，完成后回调onFinish()</l1>
	 */
	public static abstract class CleanTask implements Runnable {

		private String cacheKey;

		private String label;

		private long cutoffTime = -1;

		public abstract void onFinish();

		public CleanTask(String cacheKey) {

			this.cacheKey = cacheKey;
		}

		/**
		 * <l1>设置指定天数之前的缓存才会被清除，若不设置则默认清除所有</l1>
		 * 
		 * @param label 标签
		 * @param days 文件超过指定天数，则将清除缓存
		 */
		public void setExpiry(String label, float days) {

			this.label = label;
			if (days > 0)
				cutoffTime = System.currentTimeMillis() - (long) (1000L * 60 * 60 * 24 * days);
		}
		
		public final void execute() {
			
			// A request made while a clean is running is dropped rather than queued, and its
			// onFinish() is never called. The flag is checked and set together here.
			synchronized (CacheManager.class) {
				if (getCleaning()) {
					return;
				}
				setCleaning(true);
			}
			
			new Thread(this).start();
		}

		@Override
		public void run() {

			// execute() has already set the flag; this sets it for a direct run() too.
			setCleaning(true);
			Context context = AppRuntime.getInstance().getContext();
			
			// 清除内部缓存(/data/data/com.xxx.xxx/cache)
			File dir = context.getCacheDir();
			if (dir != null) {
				if (cutoffTime > 0) {
					UZCoreUtil.delete(dir, cutoffTime);
				} else {
					UZCoreUtil.delete(dir);
				}
			}

			// 清除外部缓存(/mnt/sdcard/android/data/com.xxx.xxx/cache)
			dir = context.getExternalCacheDir();
			if (dir!=null) {
				if (cutoffTime > 0) {
					UZCoreUtil.delete(dir, cutoffTime);
				} else {
					UZCoreUtil.delete(dir);
				}
			}
			
			// This receives -1 when no expiry was set.
			UzResourceCache.get().clearDisk(cutoffTime);
			
			if (cacheKey != null)
				com.uzmap.pkg.uzcore.cache.CacheStore.getInstance().clearCache(cacheKey);
			
			// This runs on the worker thread while getCleaning() still returns true.
			onFinish();
			setCleaning(false);
		}
	}
	
	public static boolean getCleaning() {
		return cleaning;
	}
	
	private static void setCleaning(boolean clean) {
		cleaning = clean;
	}
}
