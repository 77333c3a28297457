/*
 * Draws a vertical column of letters, each in an equal-height slot between top and bottom margins
 * given in dp, and maps touches to those slots. A press or drag reports each newly entered letter
 * and highlights it; lifting reports the last letter and clears the highlight. setParams also
 * stores a pager whose swiping is switched off on press and back on at lift or cancel. choose
 * holds the highlighted slot, or -1 when there is none, and is shared by drawing and touch
 * handling.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧 A-Z 字母索引条。手指按住/滑动时回调当前字母，抬起时回调 onTouchActionUp
 */
public class FancyIndexer extends View {

    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter, int index);

        void onTouchActionUp(String letter);
    }

    private static final int NORMAL_COLOR = Color.parseColor("#666666");
    private static final int SELECTED_COLOR = Color.parseColor("#ff6600");

    private String[] letters;
    /** 字母列上、下留白（dp） */
    private int topOffset;
    private int bottomOffset;
    /** 手指在索引条上时禁止外层 ViewPager 滑动 */
    private FixedViewPager viewPager;

    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnTouchLetterChangedListener listener;

    public FancyIndexer(Context context) {
        this(context, null);
    }

    public FancyIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setConstChar(String[] letters, int topOffset, int bottomOffset) {
        this.letters = letters;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        choose = -1;
        invalidate();
    }

    public void setParams(String[] letters, FixedViewPager viewPager, int topOffset, int bottomOffset) {
        this.viewPager = viewPager;
        setConstChar(letters, topOffset, bottomOffset);
    }

    private float top() {
        return topOffset * density;
    }

    private float itemHeight() {
        // Offsets are in dp and scaled here; letters must be non-null and non-empty, which onDraw
        // and onTouchEvent check before calling.
        return (getHeight() - top() - bottomOffset * density) / letters.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.length == 0) {
            return;
        }
        float itemHeight = itemHeight();
        // Text takes 80% of a slot but never exceeds 14dp, so a short view shrinks the letters and
        // a tall view caps them.
        paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * density));
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.length; i++) {
            // A null entry leaves its slot blank but still takes up space.
            if (letters[i] == null) {
                continue;
            }
            paint.setColor(i == choose ? SELECTED_COLOR : NORMAL_COLOR);
            paint.setFakeBoldText(i == choose);
            // Subtracting the mean of descent and ascent moves the baseline so the glyph centre
            // sits at the slot centre.
            float y = top() + itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters == null || letters.length == 0) {
            return super.onTouchEvent(event);
        }
        // Example: height 500px, density 2 and both offsets 10dp give top 20px and slots of 460/26
        // ≈ 17.7px, so a touch at y=100 maps to (100-20)/17.7 ≈ 4.5, slot 4; touches above or
        // below the column are clamped to the first or last slot.
        int index = (int) ((event.getY() - top()) / itemHeight());
        if (index < 0) {
            index = 0;
        } else if (index >= letters.length) {
            index = letters.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from taking over the gesture once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (viewPager != null) {
                    viewPager.setViewPagerSlidEnabled(false);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Only a change of slot notifies the listener, so dragging within one letter gives
                // a single callback.
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchLetterChanged(letters[index], index);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (viewPager != null) {
                    viewPager.setViewPagerSlidEnabled(true);
                }
                // Uses the highlighted slot if there is one, else the slot under the finger, so an
                // up with no prior down still resolves to a letter.
                String letter = letters[choose == -1 ? index : choose];
                choose = -1;
                invalidate();
                // Cancel clears the highlight but reports no letter.
                if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onTouchActionUp(letter);
                }
                break;
        }
        // Consumes every event while letters exist, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
