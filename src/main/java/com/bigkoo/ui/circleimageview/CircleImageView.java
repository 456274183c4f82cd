/*
 * ImageView that paints its drawable through a BitmapShader into a circle inscribed in the padded
 * content area, optionally ringed by a stroked border. onDraw calls setupShader only when the
 * drawable or the content size has changed, and these values are cached in fields. The shader's
 * matrix scales the bitmap the way centerCrop does and shifts it into the padding box.
 */
package com.bigkoo.ui.circleimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lordebex.utils.PhotoUtil;

/**
 * 圆形头像：图片居中裁剪成圆形，外圈画 border_width 宽、border_color 色的边框。
 */
public class CircleImageView extends ImageView {

	private final int borderWidth;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 生成着色器时的图片与尺寸，变化后重新生成 */
	private Drawable shaderDrawable;
	private int shaderWidth;
	private int shaderHeight;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn until layout gives a positive content size, or while no image is set.
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		if (drawable != shaderDrawable || w != shaderWidth || h != shaderHeight) {
			setupShader(drawable, w, h);
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		// The image circle is inset by the full border width, and the stroke is centred half a
		// border width in, so the ring exactly covers the outer band. With a 100 px square and a 4
		// px border, the image radius is 46 and the stroke radius is 48, so the stroke spans 46 to
		// 50.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	/** 用图片生成居中裁剪（centerCrop）的 BitmapShader */
	private void setupShader(Drawable drawable, int w, int h) {
		shaderDrawable = drawable;
		shaderWidth = w;
		shaderHeight = h;
		Bitmap bitmap = PhotoUtil.drawable2Bitmap(drawable);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Taking the larger ratio fills both sides and crops the overflow. For example, a 200x100
		// bitmap in a 100x100 area gets scale max(0.5, 1.0) = 1.0, then shifts left by (100 - 200)
		// / 2 = -50 to centre it.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2,
				getPaddingTop() + (h - bitmap.getHeight() * scale) / 2);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
	}

}
