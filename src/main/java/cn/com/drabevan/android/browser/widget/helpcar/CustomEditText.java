/*
 * An EditText that holds at most one TextWatcherCus at a time: setting a new one detaches the
 * previous one first, and passing null only removes the old one.
 */
package cn.com.drabevan.android.browser.widget.helpcar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 发起投票的输入框，文字变化转给 TextWatcherCus
 */
public class CustomEditText extends EditText {

    public interface TextWatcherCus extends TextWatcher {
    }

    private TextWatcherCus textWatcherCus;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextWatcherCus(TextWatcherCus watcher) {
        // Removing the old watcher keeps repeated calls from stacking up several watchers that
        // would all fire on each edit.
        if (textWatcherCus != null) {
            removeTextChangedListener(textWatcherCus);
        }
        textWatcherCus = watcher;
        if (watcher != null) {
            addTextChangedListener(watcher);
        }
    }
}
