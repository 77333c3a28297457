/*
 * An ImageView subclass with the two constructors used from code and from layout inflation; it
 * adds no behaviour of its own.
 */
package cn.com.fentara.android.bitmap.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 供布局使用的图片控件，图片由图片加载框架负责加载与回收
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
