/*
 * Robolectric tests for the app's web-page screens. Each test taps an entry on another screen,
 * reads the intent that screen started, and builds the page from that intent. It then checks which
 * URL the page's WebView loaded through its shadow. Finally it passes URLs straight to the page's
 * WebViewClient, to see whether a link loads in place, closes the page or opens another screen.
 * The three entries are the launcher's ad, a topic banner and the login screen's terms link.
 */
package cn.com.drabevan.android.browser.module.main;

import static cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleTest.tapBanners;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.Screens;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity;
import cn.com.drabevan.android.browser.module.launcher.LauncherActivity;
import cn.com.drabevan.android.browser.module.personal.LoginActivity;
import cn.com.drabevan.android.common.config.HttpURLs;

import com.velrelin.android.develop.sns.MFSnsShareContent;


import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's web pages: the launch ad's page, topic pages from the banner, and plain pages such as the terms. */
public class WebPagesTest extends AppTestBase {

    @Test
    public void launchAdOpensItsPageAndBackGoesToTheMainScreen() throws Exception {
        LauncherActivity launcher = Screens.launcherWithAd();
        // Tapping the ad image has to finish the launcher as well as start the ad page. That is
        // why going back from the ad page must start the main screen itself.
        launcher.findViewById(R.id.iv_lanucher_advent).performClick();
        assertTrue(launcher.isFinishing());
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be read only once.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HttpURLs.BASE + "/topic/2.html", intent.getStringExtra("url"));

        // setup() runs create, start and resume. During them the page reads the "url" extra and
        // loads it, so the WebView's last loaded URL can be checked straight away.
        FullScreenWebAdViewActivity page = Robolectric.buildActivity(FullScreenWebAdViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.information_ad_webview);
        assertEquals(HttpURLs.BASE + "/topic/2.html", shadowOf(web).getLastLoadedUrl());
        // share: the page's title and address
        page.findViewById(R.id.common_tv_opt).performClick();
        // The share button starts a screen whose "content" extra must be a serialized
        // MFSnsShareContent. The cast fails if the extra holds another type.
        MFSnsShareContent shared = (MFSnsShareContent) shadowOf(page).getNextStartedActivity().getSerializableExtra("content");
        assertEquals("汽车报价宝典", shared.getTitle()); // the ad's title
        assertEquals(HttpURLs.BASE + "/topic/2.html", shared.getUrl());
        // a plain link opens in the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HttpURLs.BASE + "/topic/1.html"));
        assertEquals(HttpURLs.BASE + "/topic/1.html", shadowOf(web).getLastLoadedUrl());

        // The launcher already finished, so back both finishes the ad page and starts the main tab
        // screen.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(ImageLoaderTabActionBarActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topicBannerOpensItsPageWhichClosesOnItsLink() throws Exception {
        // tapBanners returns the intent that the banner tap started for the given screen class.
        // Its "title" extra becomes the page's title.
        Intent intent = tapBanners(FullScreenWebViewActivity.class);
        assertEquals("春季购车节", intent.getStringExtra("title"));
        FullScreenWebViewActivity page = Robolectric.buildActivity(FullScreenWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.information_ad_webview);
        assertEquals(HttpURLs.BASE + "/topic/1.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pcaction://active_close/"));
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void termsOpenAsAPlainPageWhoseAppLinksRunTheApp() throws Exception {
        // The login screen needs no intent here; only its terms link is used.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_agree_pcservice).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The title comes from the "title" that the login screen put in the intent, and is read
        // from the activity's actionBar field.
        assertEquals("太平洋网络服务条款", ((TextView) page.actionBar.getTitleTV()).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.common_webview);
        assertEquals(HttpURLs.PCONLINE_SERVICE, shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pcautobuy://information-article/?id=1002"));
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(InfoArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1002", article.getStringExtra("id"));
        // The page stays open under the article, so back from the article returns to it; only its
        // own back press finishes it.
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
