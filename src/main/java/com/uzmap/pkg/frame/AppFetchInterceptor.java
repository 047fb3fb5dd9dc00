/*
 * Answers an engine's image and script requests through the FetcherIntercept callbacks.
 * requestImage first asks ImageLoader for an already decoded resource and hands back either a
 * bitmap or GIF bytes; failing that, network URLs go through the shared HTTP client in fetchImage
 * and other paths go through ImageFetcher. shouldInterceptCode maps the URL scheme, reads the
 * resource bytes with ResourceReader and wraps them as text. The fetcher and httpClient fields
 * must be filled by setup, which the constructor calls, before any request arrives.
 */
package com.uzmap.pkg.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.dorrobex.deepengine.apiadapt.CodeRequest;
import com.dorrobex.deepengine.apiadapt.CodeRespon;
import com.dorrobex.deepengine.apiadapt.FetcherIntercept;
import com.dorrobex.deepengine.apiadapt.ImageRequest;
import com.dorrobex.deepengine.apiadapt.ImageRespon;
import com.uzmap.pkg.base.image.ImageFetcher;
import com.uzmap.pkg.uzcore.config.FontRegistry;
import com.uzmap.pkg.uzcore.io.ResourceReader;
import com.uzmap.pkg.uzcore.resource.PathUtil;
import com.uzmap.pkg.uzcore.resource.UrlScheme;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;

import java.util.Map;

public class AppFetchInterceptor implements FetcherIntercept {
	private ImageFetcher fetcher;

	private APICloudHttpClient httpClient;
	/**
	 * Read only by shouldInterceptCode, and even when true it is passed on only for URLs whose
	 * extension PathUtil reports as protected.
	 */
	private boolean thumbnailEnabled = false;

	public AppFetchInterceptor(Context context) {
		setup(context);
	}

	/**
	 * Only fills fields that are still null, so a second call keeps the instances from the first;
	 * returns this so calls can be chained.
	 */
	public AppFetchInterceptor setup(Context context) {
		if (fetcher == null) {
			fetcher = ImageFetcher.getInstance();
		}
		if (httpClient == null) {
			httpClient = APICloudHttpClient.instance();
		}
		return this;
	}

	public void setThumbnailEnabled(boolean enabled) {
		this.thumbnailEnabled = enabled;
	}

	@Override
	public String schemeConvert(final String rawUrl) {
		return UrlScheme.convert(rawUrl);
	}

	@Override
	public void requestImage(ImageRequest request, ImageRespon respon) {
		final String imageUrl = request.toString();
		boolean thumbnail = request.thumbnail;

		// GIF URLs are always looked up at full size, whatever request.thumbnail says.
		if (ImageLoader.isGifFile(imageUrl)) {
			thumbnail = false;
		}

		ImageResource image = ImageLoader.loadImage(
				imageUrl, 1, thumbnail);
		// A cached static image goes back as a bitmap and a GIF as raw bytes; a resource that is
		// neither gets no callback here, but the method still returns.
		if (image != null) {
			if (image.isStatic()) {
				deliverBitmap(respon, image.getBitmap());
			} else if (image.isGif()) {
				deliverBytes(respon, image.getGifBytes());
			}
			return;
		}

		if (URLUtil.isNetworkUrl(imageUrl)) {
			fetchImage(request, respon);
		} else {
			// A null bitmap from the local load ends in respon.onFailed(null) through
			// deliverBitmap; the width and height only bound the decoded size.
			deliverBitmap(respon, loadLocalBitmap(
					imageUrl, request.thumbnail, request.width, request.height));
			logMessage("load image local: " + imageUrl);
		}
	}

	@Override
	public CodeRespon shouldInterceptCode(CodeRequest request) {
		String url = schemeConvert(request.toString());
		boolean thumbnail = thumbnailEnabled;
		if (thumbnail) {
			thumbnail = PathUtil.isProtectedExtension(PathUtil.getExtension(url));
		}
		// The third argument is true whenever the engine is not in debug mode.
		byte[] bytes = ResourceReader.read(url, thumbnail, !EngineMode.isDebug());
		if (bytes != null) {
			// Decodes with the platform default charset; null is returned when nothing could be
			// read.
			return new CodeRespon(new String(bytes));
		}
		return null;
	}

	@Override
	public Map<String, Typeface> extFont() {
		return FontRegistry.getFonts();
	}

	private void fetchImage(final ImageRequest request, final ImageRespon respon) {
		final APICloudHttpClient.ImageOption option = buildImageOption(request);

		final APICloudHttpClient.BitmapListener listener = new APICloudHttpClient.BitmapListener() {
			@Override
			public void onFinish(Bitmap bitmap, boolean nonMemory) {
				if (bitmap != null) {
					logMessage("load image suc: " + request + ", from network: " + nonMemory);
					deliverBitmap(respon, bitmap);
				}
			}

			@Override
			public void onFinish(byte[] bytes) {
				if (bytes != null) {
					logMessage("load data suc: " + request
							+ ", from network." );
					deliverBytes(respon, bytes);
				}
			}

			@Override
			public void onError(int responseCode) {
				logMessage("load image failed: " + responseCode + ", " + request);
				deliverBitmap(respon, null);
			}
		};

		// A non-null return is a cached bitmap handed over at once; otherwise the result arrives
		// later through the listener above.
		Bitmap bitmap = httpClient.getImage(option, listener, request.justBuffer);
		if (bitmap != null) {
			deliverBitmap(respon, bitmap);
			logMessage("load image from cache: " + request);
		}
	}

	private void deliverBitmap(ImageRespon respon,
							   Bitmap bitmap) {
		if (bitmap != null) {
			respon.onSuccess(bitmap);
			logMessage("  image size: " + bitmap.getWidth()
					+ " \u00d7 " + bitmap.getHeight());
		} else {
			respon.onFailed(null);
		}
	}

	private void deliverBytes(ImageRespon respon,
							   byte[] bytes) {
		if (bytes != null) {
			respon.onSuccess(bytes);
			logMessage("  data size: " + bytes.length);
		} else {
			respon.onFailed();
		}
	}

	private Bitmap loadLocalBitmap(final String url, boolean thumbnail,
			int maxWidth, int maxHeight) {
		return fetcher.loadBitmap(url, maxWidth, maxHeight);
	}

	/**
	 * An explicit size always wins; without one, thumbnail requests are capped at 320×320 and
	 * others pass 0 for both. For example, a thumbnail request with no size gets 320×320, while a
	 * request sized 100×50 gets 100×50 whether or not it is a thumbnail.
	 */
	private APICloudHttpClient.ImageOption buildImageOption(final ImageRequest request) {
		final String imageUrl = request.toString();
		APICloudHttpClient.ImageOption option;
		int width = 0;
		int height = 0;
		if (!request.hasSizeOption()) {
			if (request.thumbnail) {
				width = 320;
				height = 320;
			}
		} else {
			width = request.width;
			height = request.height;
		}
		option = new APICloudHttpClient.ImageOption(imageUrl);
		option.scaleType = ImageView.ScaleType.CENTER;
		option.maxHeight = height;
		option.maxWidth = width;
		return option;
	}

	/**
	 * The body is empty, so every message built by the callers is discarded.
	 */
	private void logMessage(String message) {
	}
}
