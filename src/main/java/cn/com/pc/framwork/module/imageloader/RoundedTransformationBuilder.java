/*
 * Builds a Glide BitmapTransformation that crops the center square of the source and draws it as
 * an anti-aliased circle.
 */
package cn.com.pc.framwork.module.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 生成圆形（头像）图片的 Glide 变换
 */
public class RoundedTransformationBuilder {

	private final Context context;

	public RoundedTransformationBuilder(Context context) {
		this.context = context;
	}

	public Transformation<Bitmap> build() {
		return new BitmapTransformation(context) {

			@Override
			protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
				// The square's side is the shorter edge, and the output size comes from the
				// source, not from outWidth or outHeight. For a 300x200 source, size is 200, x is
				// 50 and y is 0.
				int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
				int x = (toTransform.getWidth() - size) / 2;
				int y = (toTransform.getHeight() - size) / 2;
				// Reuses a pooled bitmap when one of this size is available, otherwise allocates a
				// new one.
				Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
				if (result == null) {
					result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				}
				BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				if (x != 0 || y != 0) {
					Matrix matrix = new Matrix();
					// In the example, shifting the shader by (-50, 0) maps source column 50 to
					// output column 0, which centers the crop.
					matrix.setTranslate(-x, -y);
					shader.setLocalMatrix(matrix);
				}
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setShader(shader);
				float radius = size / 2f;
				new Canvas(result).drawCircle(radius, radius, radius, paint);
				return result;
			}

			@Override
			public String getId() {
				// A fixed id gives the transformation its cache identity, so every instance built
				// here shares it.
				return "cn.com.pc.framwork.module.imageloader.RoundedTransformationBuilder.circle";
			}
		};
	}
}
