/*
 * Pull-down header whose inner layout height is driven from outside through setVisibleHeight,
 * while setStatus swaps the hint, arrow and spinner. The inner layout starts at height 0, and the
 * view's gravity is BOTTOM, so the content stays pinned to the bottom edge as the height grows.
 * Two rotate animations flip the arrow when the status moves between NORMAL and READY.
 */
package cn.com.drabevan.android.browser.widget.pulllistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

public class PullListViewHeader extends LinearLayout {

    public final static int STATUS_NORMAL = 0;

    public final static int STATUS_READY = 1;

    public final static int STATUS_REFRESHING = 2;

    public final static int STATUS_INIT = 3;

    /**
     * 箭头顺时针旋转反向的所需要的时间
     */
    private static final int ROTATE_ANIM_DURATION = 180;

    private LinearLayout layout;
    private ImageView arrowImg;
    private ProgressBar progressBar;
    private TextView hintText;

    private Animation rotateDownAnim;
    private Animation rotateUpAnim;

    /**
     * Starts as STATUS_NORMAL, so a first setStatus(STATUS_NORMAL) is ignored by the early return.
     */
    private int status;

    public PullListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public PullListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public PullListViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        status = STATUS_NORMAL;
        
        // Height 0 keeps the header collapsed until a caller enlarges it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_listview_header, null);
        addView(layout, lp);
        setGravity(Gravity.BOTTOM);

        arrowImg = (ImageView) findViewById(R.id.pull_listview_header_arrow);
        hintText = (TextView) findViewById(R.id.pull_listview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.pull_listview_header_progressbar);

        // Up turns the arrow from 0 to -180 degrees around its centre, and down turns it back;
        // setFillAfter keeps the end angle, so the arrow stays flipped while READY.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        rotateDownAnim.setFillAfter(true);
    }

    public void setStatus(int mStatus) {
        // Repeating the current status returns early, so animations are not restarted on every
        // touch move that reports the same state.
        if (status == mStatus) {
            return;
        }
    	
        // Refreshing swaps the arrow for the spinner; every other code, including unknown ones,
        // shows the arrow and hides the spinner.
        if (mStatus == PullListViewHeader.STATUS_REFRESHING) {
            arrowImg.clearAnimation();
            arrowImg.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImg.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        switch (mStatus) {
        case STATUS_NORMAL:
        	setVisibility(View.VISIBLE);
        	
            // Coming back from READY plays the down rotation to undo the flip; coming from
            // REFRESHING only clears the arrow's animation.
            if (PullListViewHeader.STATUS_READY == status ) {
                arrowImg.startAnimation(rotateDownAnim);
            } else if (STATUS_REFRESHING == status) {
                arrowImg.clearAnimation();
            }
            hintText.setText("下拉刷新");
            break;
        case STATUS_READY:
        	setVisibility(View.VISIBLE);
            if (PullListViewHeader.STATUS_READY != status) {
                arrowImg.clearAnimation();
                arrowImg.startAnimation(rotateUpAnim);
                hintText.setText("松手后刷新");
            }
            break;
        case STATUS_REFRESHING:
        	setVisibility(View.VISIBLE);
            hintText.setText("正在刷新");
            break;
        // INIT hides the whole header and collapses the inner layout to 0.
        case STATUS_INIT:
        	setVisibility(View.GONE);
            setVisibleHeight(0);
            break;
        default:
        }

        // Recorded last, because the cases above compare against the previous status.
        status = mStatus;
    }

    public int getStatus() {
        return status;
    }
    public void setVisibleHeight(int height) {
        // Negative heights, such as an upward drag larger than the current height, are clamped to
        // 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) layout.getLayoutParams();
        lp.height = height;
        layout.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the height measured in the last layout pass, not the height just requested, so
        // it lags behind setVisibleHeight until the next layout.
        return layout.getHeight();
    }

}
