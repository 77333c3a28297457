package cn.com.drabevan.android.browser.module.personal;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 
 * 类描述：吐丝动画 
 */
public class ToastAnimation extends Animation {
	
	private int height;//动画播放到0.5时的高度位置
    private final static float moveTime = 0.1f;//上升动画持续时间
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.height = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
	if (interpolatedTime < moveTime) {
            t.getMatrix().setTranslate(0, ((height / moveTime) * interpolatedTime));
        }
        else if (interpolatedTime > (1-moveTime)) {
        	t.getMatrix().setTranslate(0, ((height / moveTime) * (1- interpolatedTime)));
        }
        else {
        	t.getMatrix().setTranslate(0, height);
        }
	}
}
