package com.velrelin.android.develop.sns;

import static cn.com.drabevan.android.browser.Screens.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.drabevan.android.browser.AppTestBase;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleTest;
import cn.com.drabevan.android.stubserver.StubServer;

import com.google.gson.JsonObject;
import com.tencent.tauth.Tencent;
import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformNewActivity;
import com.velrelin.android.develop.sns.activity.MFSnsUploadActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing an article: the share sheet, WeChat (not installed), QQ and QQ Zone, the link copy, and Sina Weibo. */
public class ShareTest extends AppTestBase {

    @Test
    public void anArticleIsSharedToEachPlatformWithItsTitleAndAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the article as a push or a link opens it
        InfoArticleActivity article = Robolectric.buildActivity(InfoArticleActivity.class,
                new Intent(app, InfoArticleActivity.class).putExtra("id", "1001")).setup().get();
        // the page as the article test loads it (a web view renders nothing here); then 分享
        InfoArticleTest.loadPage(article, 0, "<h2>外观</h2>");
        article.actionBar.getActionRightIV().performClick();
        Intent[] sheetIntent = {shadowOf(article).getNextStartedActivity()};
        assertEquals(MFSnsSelectPlatformNewActivity.class.getName(), sheetIntent[0].getComponent().getClassName());
        MFSnsShareContent content = (MFSnsShareContent) sheetIntent[0].getSerializableExtra("content");
        Activity sheet = sheet(sheetIntent[0]);

        // WeChat is not installed here: the app says so
        click(sheet, "velrelin_share_weixin");
        assertEquals("您尚未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());

        // QQ friends and QQ Zone get the title, the address, the picture; without QQ the share fails
        click(sheet, "velrelin_share_qqfriends");
        Bundle qq = last();
        assertEquals("qq", qq.getString("share_to"));
        assertEquals(content.getTitle(), qq.getString("title"));
        assertEquals(content.getUrl(), qq.getString("targetUrl"));
        assertEquals(content.getImage(), qq.getString("imageUrl"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qqApp);
        click(sheet, "velrelin_share_qzone");
        Bundle qzone = last();
        assertEquals("qzone", qzone.getString("share_to"));
        assertEquals(content.getImage(), qzone.getStringArrayList("imageUrl").get(0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());

        // 复制链接
        sheet = sheet(sheetIntent[0]);
        click(sheet, "velrelin_share_copy");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(content.getUrl() + "?appshare=", copied);
        assertEquals("one query: " + copied, copied.indexOf('?'), copied.lastIndexOf('?'));
        assertTrue(fetch(copied).contains("<h1>全新朗逸静态体验</h1>")); // the copied address opens the article
        assertTrue(sheet.isFinishing());

        // Sina Weibo: a web sign-in first, then the post page sends the text with the address
        sheet = sheet(sheetIntent[0]);
        click(sheet, "velrelin_share_sina");
        Intent oauthIntent = shadowOf(sheet).getNextStartedActivity();
        assertEquals(MFSnsOAuthActivity.class.getName(), oauthIntent.getComponent().getClassName());
        // a sign-in whose profile the platform refuses (no uid) fails: no user is kept and no post page opens
        Activity refused = Robolectric.buildActivity(MFSnsOAuthActivity.class, oauthIntent).setup().get();
        WebView refusedWeb = findWebView(refused.getWindow().getDecorView());
        shadowOf(refusedWeb).getWebViewClient().onPageStarted(refusedWeb,
                MFSnsConfig.CONSUMER_REDIRECT_URL_SINA + "#access_token=sina-token&expires_in=3600", null);
        View progress = ((ViewGroup) refusedWeb.getParent()).getChildAt(1);
        waitFor("the refusal", () -> progress.getVisibility() == View.GONE || refused.isFinishing());
        assertFalse(refused.isFinishing());
        assertNull(MFSnsUtil.getOpenUser(app, 1).getNickname());
        assertNull(shadowOf(refused).getNextStartedActivity());
        Activity oauth = Robolectric.buildActivity(MFSnsOAuthActivity.class, oauthIntent).setup().get();
        WebView web = findWebView(oauth.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(MFSnsConfig.AUTHORIZE_URL_SINA));
        shadowOf(web).getWebViewClient().onPageStarted(web,
                MFSnsConfig.CONSUMER_REDIRECT_URL_SINA + "#access_token=sina-token&expires_in=3600&uid=2001", null);
        waitFor("the sign-in", () -> oauth.isFinishing());
        assertEquals("微博用户2001", MFSnsUtil.getOpenUser(app, 1).getNickname());
        Intent uploadIntent = shadowOf(oauth).getNextStartedActivity();
        assertEquals(MFSnsUploadActivity.class.getName(), uploadIntent.getComponent().getClassName());
        Activity upload = Robolectric.buildActivity(MFSnsUploadActivity.class, uploadIntent).setup().get();
        EditText text = (EditText) upload.findViewById(id(upload, "velrelin_weibo_share_activity_content"));
        text.setText("这篇不错");
        click(upload, "velrelin_sina_layout");
        assertEquals("已绑定分享到新浪微博", ShadowToast.getTextOfLatestToast());
        int posts = StubServer.snsReceived().size();
        click(upload, "velrelin_weibo_share_activity_submit");
        waitFor("the post: " + ShadowToast.getTextOfLatestToast(), () -> upload.isFinishing());
        JsonObject post = StubServer.snsReceived().get(posts);
        assertEquals("sina-token", post.get("access_token").getAsString());
        assertTrue(post.get("status").getAsString(), post.get("status").getAsString().startsWith("这篇不错" + content.getHideContent()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tencentWeiboSignsInOnTheWebAndPostsTheText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MFSnsShareContent content = new MFSnsShareContent();
        content.setTitle("汽车报价宝典");
        content.setUrl("http://app.example/autobuy");
        content.setWapUrl("http://app.example/autobuy");
        content.setHideContent(" #汽车报价宝典#http://app.example/autobuy");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MFSnsService.shareOri(from, content, new MFSnsShareListener() {
        });
        Activity sheet = sheet(shadowOf(from).getNextStartedActivity());
        click(sheet, "velrelin_share_qq_weibo");
        Activity oauth = Robolectric.buildActivity(MFSnsOAuthActivity.class, shadowOf(sheet).getNextStartedActivity()).setup().get();
        WebView web = findWebView(oauth.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(MFSnsConfig.AUTHORIZE_URL_QZONE));
        shadowOf(web).getWebViewClient().onPageStarted(web,
                MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT + "#access_token=qq-token&expires_in=3600", null);
        waitFor("the sign-in", () -> oauth.isFinishing());
        // the QQ sign-in serves both Tencent Weibo and QQ Zone
        assertEquals("openid-qq-token", MFSnsUtil.getOpenUser(app, 2).getOpenId());
        assertEquals("QQ用户", MFSnsUtil.getOpenUser(app, 3).getNickname());
        Activity upload = Robolectric.buildActivity(MFSnsUploadActivity.class, shadowOf(oauth).getNextStartedActivity()).setup().get();
        ((EditText) upload.findViewById(id(upload, "velrelin_weibo_share_activity_content"))).setText("推荐");
        click(upload, "velrelin_qq_weibo_layout");
        int posts = StubServer.snsReceived().size();
        click(upload, "velrelin_weibo_share_activity_submit");
        waitFor("the post: " + ShadowToast.getTextOfLatestToast(), () -> upload.isFinishing());
        JsonObject post = StubServer.snsReceived().get(posts);
        assertEquals("openid-qq-token", post.get("openid").getAsString());
        assertEquals("推荐" + content.getHideContent(), post.get("content").getAsString());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static Activity sheet(Intent intent) {
        return Robolectric.buildActivity(MFSnsSelectPlatformNewActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, String name) throws Exception {
        activity.findViewById(id(activity, name)).performClick();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static int id(Activity activity, String name) {
        return MFSnsConfig.getIdByReflection(activity, "id", name);
    }

    private static Bundle last() {
        return Tencent.getShares().get(Tencent.getShares().size() - 1);
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
