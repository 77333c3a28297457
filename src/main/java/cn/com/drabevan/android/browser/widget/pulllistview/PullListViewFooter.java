/*
 * Footer view for a pull list that inflates its own layout and switches between idle, loading,
 * ready, end-of-data and failure looks through setStatus. It toggles two areas: a content row with
 * hint text and a progress bar, and a separate bottom block with a button and text. The bottom
 * block appears in some states only when the custom-footer flag is set. The button opens
 * InitiateActivity carrying the current homeIn value. hide and show collapse or restore the
 * content row's height without touching its visibility, so they combine with whatever setStatus
 * last chose.
 */
package cn.com.drabevan.android.browser.widget.pulllistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.activities.InitiateActivity;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.basic.Mofang;

/**
 * Status codes are plain ints; setStatus stores any value, but only the five constants below
 * change the views.
 */
public class PullListViewFooter extends LinearLayout {

    public final static int STATUS_NORMAL = 0;

    public final static int STATUS_LOADING = 1;

    public final static int STATUS_OVER = 2;

    public final static int STATUS_FAILURE = 3;
    public final static int STATUS_READY = 4;

    private Context context;

    private LinearLayout layout;
    private TextView hintText;
    private ProgressBar progressBar;

    private String errorHint = "点击重新加载";
    /**
     * The -1 never survives construction, because init ends with setStatus(STATUS_LOADING).
     */
    private int status = -1;
    /**
     * Read only inside setStatus, so changing it has no visible effect until the next status
     * change.
     */
    private boolean mCustomFooter = false;
    private LinearLayout bottomLL;
    private Button buttonBTN;
    private TextView textTV;
    /**
     * Passed as the "homeIn" extra when the button is tapped; it is read at click time, so calling
     * setHomeIn after construction still applies.
     */
    private int homeIn = 0;

    public PullListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public PullListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public PullListViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setHomeIn(int homeIn) {
        this.homeIn = homeIn;
    }

    private void init(Context context) {
        this.context = context;
        // Inflated with no parent, so the XML root's own layout params are dropped; the
        // MATCH_PARENT width and WRAP_CONTENT height params set below replace them.
        View view = LayoutInflater.from(context).inflate(R.layout.pull_listview_footer, null);
        addView(view);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        // Each lookup searches this view's subtree, so the inflated layout must contain every one
        // of these ids for the later calls on these fields to work.
        layout = (LinearLayout) findViewById(R.id.pull_listview_footer_content);
        hintText = (TextView) findViewById(R.id.pull_listview_footer_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.pull_listview_footer_progressbar);
        bottomLL = (LinearLayout) findViewById(R.id.bottomLL);
        buttonBTN = (Button) findViewById(R.id.buttonBTN);
        textTV = (TextView) findViewById(R.id.textTV);
        buttonBTN.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent it=new Intent(context, InitiateActivity.class);
                    it.putExtra("type",26);
                    it.putExtra("homeIn", homeIn);
                    // The context is cast to Activity, so the footer must be built with an
                    // Activity context for the tap to work; after starting the activity it passes
                    // an event and a counter id to the helper utilities.
                    IntentUtils.startActivity((Activity) context,it);
                    Mofang.onEvent(context, "start_groupon", "活动页");
                    CountUtils.incCounterAsyn(context,129);
                }
            });
        setStatus(PullListViewFooter.STATUS_LOADING);
    }
    public void setCustomFooter(boolean customFooter) {
        mCustomFooter=customFooter;
    }
    /**
     * Stores the value first, then adjusts visibility per case; an unknown code is stored but
     * leaves every view as it was. Each known case resets the content row background to the same
     * gray.
     */
    public void setStatus(int mStatus) {
        status = mStatus;
        // Idle: the content row is hidden, and the bottom block is shown only for a custom footer.
        if (mStatus == STATUS_NORMAL) {
            layout.setVisibility(View.GONE);
            if(mCustomFooter){
                bottomLL.setVisibility(View.VISIBLE);
            }else{
                bottomLL.setVisibility(View.GONE);

            }
            layout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_main));
        } else if (PullListViewFooter.STATUS_LOADING == mStatus) {
            bottomLL.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            hintText.setText("正在加载更多");
            layout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_main));
        } else if (PullListViewFooter.STATUS_OVER == mStatus) {
            if(mCustomFooter){
                layout.setVisibility(View.GONE);
                bottomLL.setVisibility(View.VISIBLE);
            }else{
                layout.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintText.setText("＞＿＜ 暂时就这么多了～");
            }
            layout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_main));
        } else if (PullListViewFooter.STATUS_FAILURE == mStatus) {
            // Failure always shows the content row with errorHint, and a custom footer also shows
            // the bottom block with its own message.
            if(mCustomFooter){
                bottomLL.setVisibility(View.VISIBLE);
                textTV.setText("没有相应的活动哦");
            }else{
                bottomLL.setVisibility(View.GONE);
            }
            layout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintText.setText(errorHint);
            layout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_main));
        } else if (STATUS_READY == mStatus) {
            // Only a custom footer hides the bottom block here; without the flag the block keeps
            // whatever visibility it had.
            if(mCustomFooter){
                bottomLL.setVisibility(View.GONE);
            }
            layout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintText.setText("松手后加载更多");
            layout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_main));
        }
    }

    public String getErrorHint() {
        return errorHint;
    }

    /**
     * Takes effect the next time STATUS_FAILURE is set; it does not redraw a hint already on
     * screen.
     */
    public void setErrorHint(String errorHint) {
        this.errorHint = errorHint;
    }

    public void setFooterVisible(boolean visible) {
        // layout is assigned in init, so it is null only if the inflated layout lacks the content
        // id.
        if (layout != null) {
            if (visible) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    public int getStatus() {
        return status;
    }
    public void hide(){
        // The cast requires the content row's parent to be a LinearLayout. Height 0 collapses the
        // row while its visibility stays as setStatus left it.
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) layout.getLayoutParams();
        lp.height=0;
        layout.setLayoutParams(lp);
        layout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        hintText.setTextColor(Color.parseColor("#6C6C6C"));
    }
    public LinearLayout getFooterLayout(){
        return layout;
    }
    public void show(){
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) layout.getLayoutParams();
        // Restores the natural height after hide; visibility is still governed by setStatus.
        lp.height=LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(lp);
        layout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        hintText.setTextColor(Color.parseColor("#6C6C6C"));
    }
}
