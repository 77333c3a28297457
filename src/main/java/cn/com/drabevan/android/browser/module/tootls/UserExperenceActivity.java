/*
 * An activity that shows a remote page in a WebView under a white action bar, whose left button
 * closes the activity. The WebView stays hidden while a small centred spinner shows. A shared
 * loadFailed flag is reset when a page starts and set on a load error, and it decides whether
 * progress past 50 reveals the page or the error view stays up. Resume and pause are reported to
 * Mofang.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import com.velrelin.android.basic.Mofang;

/**
 *用户体验计划
 */ 
public class UserExperenceActivity extends CustomActionBarActivity
{

    private CustomException exceptionTV;
    private WebView contentWV;
    private ProgressBar progressPB;
    /**
     * The WebViewClient callbacks write this flag and the WebChromeClient progress callback reads
     * it.
     */
    private boolean loadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views in it.
        setContentView(R.layout.user_experence);
        initActionBar();
        initView();
    }

    private void initActionBar()
    {

        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getTitleTV().setText("用户体验计划");
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Mofang.onResume(this, "用户体验计划页");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Mofang.onPause(this);
    }

    private void initView()
    {
        exceptionTV = (CustomException)findViewById(R.id.exceptionTV);
        exceptionTV.setExcepitonHitTV("戳我重新加载");
        contentWV = (WebView)findViewById(R.id.contentWV);
        // An alpha of 0 makes the WebView background transparent, so the layout behind it shows
        // until page content paints.
        contentWV.setBackgroundColor(0x00000000);
        contentWV.getSettings().setJavaScriptEnabled(true);
        contentWV.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
        progressPB = (ProgressBar)findViewById(R.id.progressPB);
        // 20dp is converted to pixels for this screen's density, for example 40px at a density of
        // 2.0.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.convertDIP2PX(this, 20), DisplayUtils.convertDIP2PX(this, 20));
        lp.gravity = Gravity.CENTER | Gravity.CENTER;
        progressPB.setLayoutParams(lp);
        // The WebView stays hidden until onProgressChanged reveals it, so a half-loaded or failed
        // page is not shown.
        contentWV.setVisibility(View.GONE);
        contentWV.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Clears any earlier error so that a reload can reveal the page again.
                loadFailed = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl)
            {
                // Setting the flag stops later progress callbacks for this load from showing the
                // WebView again over the error view.
                loadFailed = true;
                progressPB.setVisibility(View.GONE);
                contentWV.setVisibility(View.GONE);
                exceptionTV.setVisibility(View.VISIBLE);
            }
        });
        contentWV.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The page is revealed at the first report above 50: a report of 30 does nothing
                // and 60 shows the page. If an error arrived at 40, reports of 60 and 100 leave
                // the page hidden until a new page starts.
                if (newProgress > 50 && !loadFailed)
                {
                    progressPB.setVisibility(View.GONE);
                    contentWV.setVisibility(View.VISIBLE);
                    exceptionTV.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        contentWV.loadUrl("https://www.app-portal.example/sjzh/ued/app/qcbj/android/?previewType=1&day=");
    }
}
