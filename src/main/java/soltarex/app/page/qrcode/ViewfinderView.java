/*
 * Draws a square frame centered in the view, three fifths of its shorter side, with a mask around
 * it; until drawResultBitmap gets a bitmap it draws a center laser line and a frame outline,
 * afterwards the bitmap fills the frame.
 */
package soltarex.app.page.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import soltarex.app.R;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩、框线和扫描线；扫到后框内显示扫到的图像
 */
public class ViewfinderView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		// invalidate makes onDraw run again; passing null returns to the scanning look.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For a 1080x1920 view: side 648, frame from (216,636) to (864,1284).
		int side = Math.min(width, height) * 3 / 5;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// Four mask bands: the full-width strip above, the strips left and right of the frame, the
		// full-width strip below.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, null);
			return;
		}
		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		canvas.drawRect(frame.left + 4, frame.centerY() - 2, frame.right - 4, frame.centerY() + 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		canvas.drawRect(frame, paint);
	}
}
