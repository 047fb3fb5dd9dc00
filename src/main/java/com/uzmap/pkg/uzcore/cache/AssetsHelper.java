package com.uzmap.pkg.uzcore.cache;

import android.content.Context;

import com.uzmap.pkg.common.util.ByteArrayBuffer;
import com.uzmap.pkg.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取Assets中的文件
 * 
 **/
public final class AssetsHelper {

	/**
	 * 读取assets中的文件
	 * 
	 * @param context
	 * @param name
	 *            文件名称
	 * @return 文件不存在时，返回null
	 */
	public static InputStream openAsset(Context context, String name) {

		// Any failure, not only a missing file, is logged and turns into null.
		try {
			return context.getAssets().open(name);

		} catch (Exception e) {
			Logger.log("AssetsHelper.open: " + name + " not found!");

			return null;
		}
	}

	/**
	 * widget/res/key.xml
	 */
	private static String keyXmlPath = "widget/res/key.xml";

	/**
	 * 读取assets/widget/res/key.xml文件
	 * 
	 * @param context
	 * @return 二进制数据
	 */
	public static byte[] readKeyXml(Context context) {

		return readBytes(context, keyXmlPath);
	}
	
	private static String frameworkPath = "uzmap/framework";

	/**
	 * 读取uzmap/framework文件
	 * 
	 * @param context
	 * @return 二进制数据
	 */
	public static byte[] readFramework(Context context) {

		return readBytes(context, frameworkPath);
	}
	
	private static String moduleJsonPath = "uzmap/module.json";

	/**
	 * 读取uzmap/module.json文件
	 * 
	 * @param context
	 * @return 文本数据
	 */
	public static String readModuleJson(Context context) {

		return readText(context, moduleJsonPath);
	}
	
	private static String atfrmkPath = "uzmap/atfrmk";

	/**
	 * 读取uzmap/atfrmk文件
	 * 
	 * @param context
	 * @return 二进制数据
	 */
	public static byte[] readAtfrmk(Context context) {
		
		return readBytes(context, atfrmkPath);
	}

	/**
	 * 读取InputStream中的全部数据
	 * 
	 * @param is
	 * @return 二进制数据
	 * @throws IOException 输入流为null
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		
		// Both the buffer's initial capacity and the read chunk size are 8 KB.
		return readAllSized(is, 8 * 1024);
	}

	/**
	 * 读取InputStream中的全部数据
	 * 
	 * @param is
	 *            InputStream
	 * @param capacity
	 *            缓存大小
	 * @return 二进制数据
	 * @throws IOException 输入流为null
	 */
	public static byte[] readAllSized(InputStream is, int capacity) throws IOException {
		
		// This turns a failed openAsset() into an exception that readBytes() catches.
		if (is==null) {
			throw new IOException("InputStream can not be null");
		}
		
		ByteArrayBuffer baos = new ByteArrayBuffer(capacity);
		byte[] tmp = new byte[8 * 1024];
		int len;
		// The loop stops only at end of stream. The stream is not closed here, so the caller still
		// owns it.
		while (-1 != (len = is.read(tmp))) {
			baos.write(tmp, 0, len);
		}
		return baos.toByteArray();
	}

	/**
	 * 以String方式读取文件
	 * 
	 * @param context
	 * @param path 文件路径
	 * @return 文件不存在时返回空字符串
	 */
	public static String readText(Context context, String path) {

		byte[] data = readBytes(context, path);
		// The bytes are decoded with the platform default charset.
		return data != null ? new String(data) : "";
	}

	/**
	 * 以二进制方式读取文件
	 * 
	 * @param context
	 * @param path 文件路径
	 * @return 文件不存在时返回0长度的byte[]
	 */
	public static byte[] readBytes(Context context, String path) {
		
		byte[] data = null;
		InputStream in = null;
		try {
			in = openAsset(context, path);
			data = AssetsHelper.readAll(in);
		} catch (Exception e) {
			Logger.log("readByte exception: " + path);
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {}
				in = null;
			}
		}
		// This never returns null. A missing asset, a read error and an empty file all give a
		// zero-length array.
		return null != data ? data : new byte[0];
	}
}
