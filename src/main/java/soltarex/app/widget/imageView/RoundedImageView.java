/*
 * Clips the image to a rounded rectangle or an oval and strokes a border along the same path.
 * Shape and border come from XML attributes read once in the constructor; with mutate_background,
 * updateBackgroundDrawableAttrs gives a color or gradient background the same shape and border.
 */
package soltarex.app.widget.imageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import soltarex.app.R;

/**
 * 圆角（或椭圆）图片，可带边框；mutate_background 为真时背景也按同样形状绘制
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private float borderWidth;
	private int borderColor;
	private boolean mutateBackground;
	private boolean oval;
	private Path path = new Path();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		// Defaults: no rounding, no border, black border color, background untouched, rectangle.
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		updateBackgroundDrawableAttrs(true);
	}

	/**
	 * 背景按图片的形状和边框绘制（仅 mutate_background 时）；convert 为真时先把纯色背景换成形状背景
	 */
	void updateBackgroundDrawableAttrs(boolean convert) {
		if (!mutateBackground) {
			return;
		}
		Drawable background = getBackground();
		// A plain color background becomes a gradient drawable of that color so it can take a
		// shape; other background types are left as they are.
		if (convert && background instanceof ColorDrawable) {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(((ColorDrawable) background).getColor());
			setBackgroundDrawable(shape);
			background = shape;
		}
		if (background instanceof GradientDrawable) {
			GradientDrawable shape = (GradientDrawable) background;
			shape.setShape(oval ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
			shape.setCornerRadius(cornerRadius);
			// The stroke width is truncated to whole pixels, so 2.5 gives 2.
			shape.setStroke((int) borderWidth, borderColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is inset by half the border width because a stroke is centered on its path: a 4
		// px border insets 2 px, so the stroke covers 0 to 4 px from the edge.
		float half = borderWidth / 2;
		RectF rect = new RectF(half, half, getWidth() - half, getHeight() - half);
		path.reset();
		if (oval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		// Drawn after restore, so the clip does not cut the border.
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			canvas.drawPath(path, borderPaint);
		}
	}
}
