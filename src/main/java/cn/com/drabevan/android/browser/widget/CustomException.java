/*
 * Builds a centred vertical block with an image above a text hint, and starts it hidden. The
 * show-style methods (no data, load failure, network failure, custom text) put their message in
 * the text and make the image, the text and the block visible. The plain setters only change the
 * image or the text and leave visibility alone.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

/**
 * 列表、网页上的异常/无数据提示（图片 + 文字），点击一般为重新加载
 */
public class CustomException extends LinearLayout {

    private ImageView exceptionIV;
    private TextView exceptionHitTV;

    public CustomException(Context context) {
        super(context);
        init(context);
    }

    public CustomException(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 默认隐藏，加载失败或无数据时由调用方显示
        setVisibility(GONE);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        exceptionIV = new ImageView(context);
        exceptionIV.setImageResource(R.drawable.app_excepiton_img);
        addView(exceptionIV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        exceptionHitTV = new TextView(context);
        exceptionHitTV.setGravity(Gravity.CENTER);
        exceptionHitTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        exceptionHitTV.setTextColor(context.getResources().getColor(R.color.text_black_main));
        // The load-failure text stays as the default until a show method or setter replaces it.
        exceptionHitTV.setText(R.string.hit_load_failure);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 10dp gap between image and text, converted to pixels.
        lp.topMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        addView(exceptionHitTV, lp);
    }

    public TextView getExcepitonHitTV() {
        return exceptionHitTV;
    }

    public ImageView getExceptionIV() {
        return exceptionIV;
    }

    /**
     * Changes the text only; the block stays hidden if it was hidden.
     */
    public void setExcepitonHitTV(String hit) {
        exceptionHitTV.setText(hit);
    }

    public void setExcepitonIV(int resId) {
        exceptionIV.setImageResource(resId);
    }

    /**
     * 显示自定义的提示
     */
    public void setCustomHit(String hit) {
        // Goes through the same path as the fixed messages, but with caller-supplied text.
        show(hit);
    }

    /**
     * 暂无数据
     */
    public void setNoDataDefaultHit() {
        show(getResources().getString(R.string.hit_no_data));
    }

    /**
     * 加载失败，点击重试
     */
    public void setLoadFaileException() {
        show(getResources().getString(R.string.hit_load_failure));
    }

    /**
     * 网络异常
     */
    public void setNetworkException() {
        show(getResources().getString(R.string.hit_network_failure));
    }

    /**
     * Toggles only the outer block; the children keep whatever visibility they had.
     */
    public void setEnableVisibile(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 背景色（颜色资源 id）
     */
    public void setBackground(int colorResId) {
        // Takes a colour resource id rather than a Drawable, so it overloads
        // View.setBackground(Drawable) instead of replacing it; an unknown id throws
        // Resources.NotFoundException.
        setBackgroundColor(getResources().getColor(colorResId));
    }

    private void show(String hit) {
        exceptionHitTV.setText(hit);
        // Children are made visible too, in case a caller hid them through the getters.
        exceptionHitTV.setVisibility(VISIBLE);
        exceptionIV.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
