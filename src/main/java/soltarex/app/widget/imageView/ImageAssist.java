/*
 * Loads an image uri downsampled toward a target size, and resolves an image uri to a file path by
 * scheme, document provider or media store query.
 */
package soltarex.app.widget.imageView;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片辅助：按尺寸读取图片、取图片的文件路径
 */
public class ImageAssist {

	/**
	 * 读取 uri 指向的图片，按 width x height 压缩采样
	 */
	public static Bitmap getBitMapByUri(Activity activity, Uri uri, int width, int height) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into outWidth and outHeight, without decoding
		// pixels.
		options.inJustDecodeBounds = true;
		decode(activity, uri, options);
		// The scale is the smaller of the two ratios, at least 1: a 4000x3000 image for 800x600
		// gives min(5,5)=5, which BitmapFactory rounds down to a power of two, 4.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		return decode(activity, uri, options);
	}

	/**
	 * A fresh stream is opened for each pass, since a read stream cannot be reread; it is closed
	 * even when decoding throws.
	 */
	private static Bitmap decode(Activity activity, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * uri（file、媒体库、相册选择的文档）对应的文件路径，找不到时为 null
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] args = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// For external storage the document id is volume:path, and the part after the colon is
			// the path under the storage root.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			// Other documents are looked up in the image media store by the id after the last
			// colon.
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			args = new String[] { split[split.length - 1] };
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
