/*
 * Downloads one image in the background and shows it in a RoundAngleImageView, caching it under
 * its URL. A null decode or any exception falls back to a resource bitmap. The URL comes from the
 * constructor; execute parameters are not read.
 */
package soltarex.app.widget.imageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import soltarex.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import vdcs.app.lib.AppCacheBitmap;

/**
 * 远程下载图片，并设置圆角化（仅支持单张图片）
 * 
 * @ClassName: ImageDownLoad_Angle
 */
class ImageDownLoad_Angle extends AsyncTask<String, Integer, Bitmap> {
	private RoundAngleImageView rimg;
	private AppCacheBitmap cacheBitmap;
	private String url;
	private Context context;
	private int defaultId;

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		// Runs on the UI thread; unlike the rounded variant, no background attributes are
		// refreshed before the redraw.
		rimg.setImageBitmap(result);
		rimg.invalidate();
		// Whatever bitmap was shown, downloaded or fallback, is cached under the url.
		cacheBitmap.putBitmap(url, result);
	}

	public ImageDownLoad_Angle(RoundAngleImageView rimg, AppCacheBitmap cacheBitmap, String url, Context context,
			int defaultId) {
		super();
		this.rimg = rimg;
		this.cacheBitmap = cacheBitmap;
		this.url = url;
		this.context = context;
		this.defaultId = defaultId;

	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			try (InputStream in = new URL(url).openStream()) {
				// A stream that is not a decodable image yields null rather than an exception, so
				// it takes the same fallback path.
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			// -1 picks ic_launcher; otherwise defaultId must name a drawable that is a
			// BitmapDrawable, or the cast fails.
			if (defaultId == -1) // 使用默认图片
				bitmap = ((BitmapDrawable) (context.getResources().getDrawable(R.drawable.ic_launcher))).getBitmap();
			else {
				bitmap = ((BitmapDrawable) (context.getResources().getDrawable(defaultId))).getBitmap();
			}
		}
		return bitmap;
	}
}
