/*
 * Starts the backend and downloads an image into a RoundedImageView. It checks the shown bitmap's
 * width and the file written to the cache's bitmap folder. ImageDownLoad_Angle then asks for a
 * missing image, and the test checks that the launcher icon is shown instead.
 */
package soltarex.app.widget.imageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soltarex.app.Backend;
import soltarex.app.R;
import vdcs.app.lib.AppCacheBitmap;

/** An image from the stub server into the rounded views and the bitmap cache; the default image when the download fails. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownLoadTest {

	static Bitmap shown(ImageView v) {
		Backend.waitFor(() -> v.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void imagesLoadIntoTheViewAndTheCacheOrFallBackToTheDefault() {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		AppCacheBitmap cache = new AppCacheBitmap(app);
		// The image server's base address comes from a system property, so the test needs that
		// property set.
		String base = System.getProperty("server.picuri");
		RoundedImageView rounded = new RoundedImageView(app);
		new ImageDownLoad(rounded, cache, base + "img/sample.png", app, -1).execute();
		assertEquals(48, shown(rounded).getWidth());
		assertTrue(new File(app.getExternalCacheDir(), "bitmap/sample.png").length() > 0);

		RoundAngleImageView angle = new RoundAngleImageView(app);
		new ImageDownLoad_Angle(angle, cache, base + "img/none.jpg", app, -1).execute();
		// getCreatedFromResId shows that the bitmap was decoded from the launcher icon resource
		// rather than downloaded.
		assertEquals(R.drawable.ic_launcher, shadowOf(shown(angle)).getCreatedFromResId());
	}
}
