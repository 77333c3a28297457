/*
 * Colours clickable text with one fixed colour and no underline, leaving the click action to
 * subclasses.
 */
package cn.com.drabevan.android.browser.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字（如电话号码），以指定颜色显示、无下划线，点击由子类的 onClick 处理
 */
public abstract class ClickSpan extends ClickableSpan {

    private final int color;

    public ClickSpan(String color) {
        // parseColor throws IllegalArgumentException for an unrecognised colour string, so a bad
        // value fails at construction.
        this.color = Color.parseColor(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
