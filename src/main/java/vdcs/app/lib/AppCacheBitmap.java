package vdcs.app.lib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存：存放在应用外部缓存目录下的 bitmap 文件夹
 */
public class AppCacheBitmap {
	File folder;

	public AppCacheBitmap(Context context) {
		folder = new File(context.getExternalCacheDir(), "bitmap");
	}

	/** Creates the cache folder when missing and returns its path. */
	public String toSureFolderExist() {
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/** Stores the bitmap under the last path segment of its url. */
	public void putBitmap(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) return;
		File file = new File(toSureFolderExist(), url.substring(url.lastIndexOf('/') + 1));
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
