/*
 * Filters committed text so that every character must match a character class built from Chinese,
 * letter and number types. The rule is kept on a LimitInputConnection wrapper.
 * onCreateInputConnection replaces that wrapper each time the input method asks for a connection
 * and copies the rule across, so setLimited works whether it is called before or after a
 * connection exists.
 */
package cn.com.drabevan.android.browser.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class LimitEditText extends EditText {

    public static final int TYPE_CHINESE = 0;
    public static final int TYPE_LETTER = 1;
    public static final int TYPE_NUMBER = 2;

    private LimitInputConnection mLimitInputConnection;

    public LimitEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LimitEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Builds a placeholder wrapper with a fresh EditorInfo so that setLimited has an object to
        // hold the rule before any real connection exists.
        mLimitInputConnection = new LimitInputConnection(super.onCreateInputConnection(new EditorInfo()), false);
    }

    public void setLimited(int... type) {
        // E.g. setLimited(TYPE_LETTER, TYPE_NUMBER) builds "[a-zA-Z0-9]"; codes outside the three
        // types add nothing.
        String rule = "[";
        for (int i = 0; i < type.length; i++) {
            switch (type[i]) {
                case TYPE_CHINESE:
                    rule += "\\u4e00-\\u9fa5";
                    break;
                case TYPE_LETTER:
                    rule += "a-zA-Z";
                    break;
                case TYPE_NUMBER:
                    rule += "0-9";
                    break;
            }
        }
        rule += "]";
        Log.e("LimitEditText", "rule=" + rule);
        mLimitInputConnection.setRule(rule);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        LimitInputConnection connection = new LimitInputConnection(super.onCreateInputConnection(outAttrs), false);
        connection.setRule(mLimitInputConnection.rule);
        // The new wrapper becomes the one setLimited updates, so later rule changes reach the live
        // connection.
        mLimitInputConnection = connection;
        return mLimitInputConnection;
    }

    class LimitInputConnection extends InputConnectionWrapper {

        private String rule;

        public LimitInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            Log.e("LimitInputConnection", "text=" + text + ",newCursorPosition=" + newCursorPosition);
            // Each character is tested on its own, so the rule must match exactly one character; a
            // single failing character rejects the whole commit, which returns false and passes
            // nothing to the wrapped connection.
            for (int i = 0; i < text.length(); i++) {
                if (!String.valueOf(text.charAt(i)).matches(rule)) {
                    return false;
                }
            }
            return super.commitText(text, newCursorPosition);
        }
    }
}
