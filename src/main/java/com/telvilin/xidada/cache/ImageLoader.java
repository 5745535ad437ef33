/*
 * Loads remote images into ImageViews off the main thread. DisplayImage shows the placeholder,
 * records the latest URL for the view and starts a thread. load downloads the image, picks a
 * sample size, decodes it and optionally rounds it. The result is posted to the main thread and
 * applied only if the view still wants that URL; any failure leaves the placeholder.
 */
package com.telvilin.xidada.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.telvilin.xidada.utils.ImageTools;
import com.telvilin.xidada.utils.StreamTool;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载网络图片：先显示默认图，后台下载缩放后在UI线程设置；失败时保留默认图
 */
public class ImageLoader {
	private Context context;
	/**
	 * The Handler is bound to the main looper, so posted runnables may touch views whichever
	 * thread posts them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	// 每个ImageView最后要显示的地址，列表复用的行不会被旧的结果覆盖
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * @param requiredSize 目标边长（像素），按2的幂缩小到不小于它
	 * @param type "2"时画成圆形
	 */
	public void DisplayImage(final String url, Context context, final ImageView imageView,
			final int requiredSize, int stubResId, final String type) {
		imageView.setImageResource(stubResId);
		if (url == null || url.trim().length() == 0) {
			// Removing the entry means a download still running for this view cannot replace the
			// placeholder.
			imageViews.remove(imageView);
			return;
		}
		imageViews.put(imageView, url);
		new Thread() {
			public void run() {
				final Bitmap bitmap = load(url, requiredSize, type);
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						// This check drops stale results: if a recycled row was given URL B after
						// URL A, A's bitmap is discarded.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private Bitmap load(String url, int requiredSize, String type) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != 200)
				return null;
			byte[] data = StreamTool.read(conn.getInputStream());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// The bounds-only decode above gives the size without pixels. For a 1000x800 image
			// with requiredSize 200, scale goes to 2 (500x400), then 4 (250x200), and stops
			// because 800/8 is below 200. A requiredSize of 0 or less keeps full size.
			int scale = 1;
			while (requiredSize > 0 && options.outWidth / (scale * 2) >= requiredSize
					&& options.outHeight / (scale * 2) >= requiredSize)
				scale *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null && "2".equals(type))
				bitmap = ImageTools.toRoundBitmap(bitmap);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
