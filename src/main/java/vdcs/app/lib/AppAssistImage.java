package vdcs.app.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vdcs.app.AppCommon;
import vdcs.util.DCS;

/**
 * 图片加载：下载到本地缓存文件夹，再显示到 ImageView
 */
public class AppAssistImage {
	static boolean readCache = true;	// 本地已有缓存文件时先显示它
	static boolean cacheOnly = true;	// 本地已有缓存文件时不再下载

	public static void setLoadType(boolean readCache0, boolean cacheOnly0) {
		readCache = readCache0;
		cacheOnly = cacheOnly0;
	}

	/**
	 * Shows the image at url in view, keeping a copy as fileName in folder (the bitmap cache folder
	 * when folder is empty). The download runs on its own thread; the view is set on the main thread.
	 */
	public static void loader_sdcard(final ImageView view, String url, String fileName, String folder, Activity activity, final int w, final int h) {
		if (folder == null || "".equals(folder)) folder = new AppCacheBitmap(activity).toSureFolderExist();
		final File file = new File(folder, fileName);
		final boolean cached = file.exists() && readCache;
		Bitmap local = cached ? decode(file, w, h) : null;
		if (local != null) view.setImageBitmap(local);
		if ((cached && cacheOnly) || url == null || "".equals(url)) return;
		final String src = DCS.url(url, AppCommon.getServer("picuri"));
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
					out.close();
					in.close();
					final Bitmap bitmap = decode(file, w, h);
					if (bitmap != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Decodes the file scaled down by powers of two until it fits w x h. */
	static Bitmap decode(File file, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		while (w > 0 && h > 0 && (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)) sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
