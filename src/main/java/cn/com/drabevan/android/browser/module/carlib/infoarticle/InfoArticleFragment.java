/*
 * Displays one information article inside a paged web view and keeps a bottom bar in step with it:
 * a comment count or reply label on the left, and a page indicator that opens a page-picker popup
 * on the right. onCreate reads the article id and type. initView builds the web view from
 * getUrl(), registers this fragment as its page listener, and builds the popup. The web view then
 * reports back through the PullOnPageListener callbacks. onPageMsg supplies page titles, the page
 * count and article metadata, which drive the comment-count request, sharing and comment
 * navigation. Custom-scheme links clicked in the page are caught by the web client and opened as
 * native screens.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarPhotos;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.JsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.SettingUtils;
import cn.com.fentara.android.browser.utils.ShareUtil;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;

import com.velrelin.android.develop.sns.MFSnsShareContent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯文章Fragment
 */
public class InfoArticleFragment extends Fragment implements PullOnPageListener {

    /**
     * Log tag shared by every Logs call in this class.
     */
    private static String TAG = InfoArticleFragment.class.getSimpleName();
    /**
     * Read from the "key_bean" argument; when it is null the id comes from the hosting activity
     * and type stays at its default.
     */
    private Terminal terminal;
    private TextView comment;
    private TextView page;
    private ViewGroup bottom;
    private ImageView leftBottomImg;
    /**
     * Used both as the popup's negative vertical offset and as an amount subtracted from the popup
     * height.
     */
    private int bottomH;
    private String id;
    private InfoComment infoComment;
    private PullWebView pullWebView;
    /**
     * Starts at 1, so the page popup stays closed until onPageMsg reports more pages.
     */
    private int pageCount = 1;
    private PopupWindow pageWindow;
    private LinearLayout pageWindowLayout;
    private ListView pagesListView;
    private InfoArticlePagesAdapter pagesAdapter;
    /**
     * Type 1 is the comment case, which shows a live comment count and opens the comment list; any
     * other value shows a reply label instead.
     */
    private int type = 1;
    private boolean isFrist = true;
    private String mCurArticleCarserId = "";
    /**
     * The article's web address, filled from the page metadata in initBottomRight; it is used for
     * the comment-count request, comment navigation and sharing.
     */
    private String pcUrl;
    /**
     * Title and first picture taken from the page metadata and used only by gotoShareActivity.
     */
    private String title;
    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            terminal = (Terminal) bundle.getSerializable("key_bean");
            if (terminal != null) {
                id = terminal.getTerminalId();
                type = terminal.getTerminalType();
            } else {
                // Casts the host to InfoArticleActivity, so hosting this fragment anywhere else
                // throws here; a null activity id becomes "".
                id = ((InfoArticleActivity) getActivity()).id == null ? "" : ((InfoArticleActivity) getActivity()).id;
            }
        }
        Logs.d(TAG, "onCreate id: " + id);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_article_fragment, null);
        initView(view);
        return view;
    }

    private String getUrl() {
        // The article URL is built from the template plus size=18, an optional night flag and a
        // picture rule, and it ends in "&pageNo=" with no number so the paged view can append page
        // numbers itself.
        String url = String.format(HttpURLs.INFORMATION_ARTICLE_URL, id) + "size=18";
        if (Env.isNightMode) {
            url = url + "&night";
        }
        int picRule;
        // On Wi-Fi the picture rule is fixed at 2; on any other network the user's picture-size
        // setting is used.
        if (NetworkUtils.getNetworkState(getActivity()) == ConnectivityManager.TYPE_WIFI) {
            picRule = 2;
        } else {
            picRule = SettingUtils.getPictureSize(getActivity());
        }
        // Example: on Wi-Fi in day mode this yields "...size=18&picRule=2&pageNo=".
        url = url + "&picRule=" + picRule;
        url = url + "&pageNo=";
        Logs.d(TAG, "url: " + url);
        // Side effect: every call resets the paged view's base URL, including the call made only
        // for logging in gotoShareActivity.
        if (pullWebView != null) {
            pullWebView.setUrl(url);
        }
        return url;
    }

    /**
     * Same URL as getUrl() with the page number appended, while the paged view still receives the
     * base form without a number; pageNo 3 returns "...&pageNo=3".
     */
    private String getUrl(int pageNo) {
        String url = String.format(HttpURLs.INFORMATION_ARTICLE_URL, id) + "size=18";
        if (Env.isNightMode) {
            url = url + "&night";
        }
        int picRule;
        if (NetworkUtils.getNetworkState(getActivity()) == ConnectivityManager.TYPE_WIFI) {
            picRule = 2;
        } else {
            picRule = SettingUtils.getPictureSize(getActivity());
        }
        url = url + "&picRule=" + picRule;
        url = url + "&pageNo=";
        if (pullWebView != null) {
            pullWebView.setUrl(url);
        }
        url = url + pageNo;
        Logs.d(TAG, "url: " + url);
        return url;
    }


    private void initView(View view) {
        if (view != null) {
            view.findViewById(R.id.terminal_comment_layout).setOnClickListener(onClickListener);
            view.findViewById(R.id.terminal_page_layout).setOnClickListener(onClickListener);
            comment = (TextView) view.findViewById(R.id.terminal_comment_text);
            page = (TextView) view.findViewById(R.id.terminal_page_text);
            pullWebView = (PullWebView) view.findViewById(R.id.info_article_pullwebview);
            leftBottomImg = (ImageView) view.findViewById(R.id.terminal_comment_btn);
            // The error view's click reloads the page the paged view currently holds, marking the
            // load as a retry first.
            pullWebView.setExceptionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //刷新当前页
                    pullWebView.setIsException(true);
                    pullWebView.loadUrl(getUrl(pullWebView.getPageNo()));
                }
            });
            // Hands the paged view its base URL, this fragment as page listener and the swipe
            // listener; the web client is attached right after.
            pullWebView.initPageWebView(getActivity(), (ViewGroup) view.findViewById(R.id.info_article_layout), getUrl(), this, getOnGestureListener());
            pullWebView.setPageWebViewWebViewClient(webClient);

            bottom = (ViewGroup) view.findViewById(R.id.terminal_bottom_layout_layout);
            bottomH = TerminalHelper.getViewWidthOrHeight(bottom, false);
            bottomH = 0;
            // Page-picker list; its rows come from the adapter built in initBottomRight.
            pagesListView = new ListView(getActivity());
            pagesListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_gray)));
            pagesListView.setDividerHeight(1);
            pagesListView.setOnItemClickListener(onItemClickListener);

            // A translucent backdrop fills the popup, and clicks on it outside the list dismiss
            // the popup through onClickListener.
            pageWindowLayout = new LinearLayout(getActivity());
            pageWindowLayout.setBackgroundColor(Color.parseColor("#90000000"));
            pageWindowLayout.setOnClickListener(onClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            int screenHeight = TerminalHelper.getScreenHeight(getActivity());
            int statusBarHeight = TerminalHelper.getStatusBarHeight(getActivity());

            // Pushes the list into the lower half of the screen; with a 1920 screen, 60 status bar
            // and 120 bottom bar the margin is 960 - 60 - 240 = 660.
            lp.topMargin = (screenHeight / 2) - statusBarHeight - TerminalHelper.getViewWidthOrHeight(bottom, false) * 2;
            pageWindowLayout.addView(pagesListView, lp);
            pageWindow = new PopupWindow(pageWindowLayout, ActionBar.LayoutParams.MATCH_PARENT, screenHeight - bottomH - statusBarHeight);
            // A non-null background plus focus and outside-touchable lets outside taps and the
            // back key dismiss the popup.
            pageWindow.setOutsideTouchable(true);
            pageWindow.setFocusable(true);
            pageWindow.setAnimationStyle(R.style.terminal_bottom_popwindow);
            pageWindow.setBackgroundDrawable(new ColorDrawable(0));
            initBottomLeft();
            // pcUrl is only filled by onPageMsg, so this branch matters when the view is rebuilt
            // after the metadata has already arrived.
            if (!TextUtils.isEmpty(pcUrl)) {
                if (1 == type) {//评论
                    loadCommentNum(pcUrl);
                }
            }
        }
    }

    private void initBottomLeft() {
        // Does nothing without a Terminal argument; type 1 keeps the comment label so the count
        // can be written into it later, while other types change it to a reply label.
        if (terminal != null && page != null && leftBottomImg != null) {
            switch (type) {
                case 1://评论
                    leftBottomImg.setImageResource(R.drawable.terminal_comment);
                    break;
                default:
                    leftBottomImg.setImageResource(R.drawable.terminal_comment);
                    comment.setText("回帖");
                    break;
            }
        }
    }

    /**
     * The article URL is appended as the raw url parameter; a successful reply goes through
     * jsonHandler to onSuccessed, and a failure leaves the label unchanged.
     */
    private void loadCommentNum(final String commentUrl) {
        Logs.d(TAG, "loadCommentNum");
        if (!TextUtils.isEmpty(commentUrl)) {
            Log.i("CommentNum", "url==" + HttpURLs.INFORMATION_ARTICLE_COMMENT_NUMS_URL + "url=" + commentUrl);
            OkHttpUtils.getJson(HttpURLs.INFORMATION_ARTICLE_COMMENT_NUMS_URL + "url=" + commentUrl, true, jsonHandler);
        }
    }

    private JsonHttpHandler jsonHandler = new JsonHttpHandler() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            InfoArticleFragment.this.onSuccessed(jsonObject);
        }

        @Override
        public void onFailure(Exception e) {
        }
    };

    private void onSuccessed(JSONObject jsonObject) {
        // infoComment is stored even when the label cannot be updated, because toRightActivity
        // needs it before it will open the comment list.
        infoComment = InfoComment.parse(jsonObject);
        if (infoComment != null && comment != null && 1 == type) {
            comment.setText("" + infoComment.getFloor());
            Logs.d(TAG, "loadCommentNum onSuccess: " + infoComment.getFloor());
        }
    }

    private void initBottomRight(JSONObject jsonObject, List<String> pagetTitleList, int pageCount) {
        // Every page message resets the indicator to page 1 of the reported count and replaces the
        // picker's adapter.
        this.pageCount = pageCount;
        setPage("1/" + pageCount);
        if (pagetTitleList != null && pagesListView != null) {
            pagesAdapter = new InfoArticlePagesAdapter(getActivity(), pagetTitleList);
            pagesListView.setAdapter(pagesAdapter);
        }
        if (jsonObject != null) {
            if (1 == type) {//评论
                // For type 1 pcUrl is only set once, so later page messages do not trigger another
                // count request; topicUrl is preferred and url is the fallback.
                if (TextUtils.isEmpty(pcUrl)) {
                    pcUrl = jsonObject.optString("topicUrl");
                    if (TextUtils.isEmpty(pcUrl)) pcUrl = jsonObject.optString("url");
                    loadCommentNum(pcUrl);
                }
            } else {
                // For other types pcUrl is replaced with webUrl on every message.
                pcUrl = jsonObject.optString("webUrl");
            }
            // The first non-empty title is kept; imageUrl is overwritten each time, and optString
            // gives "" when firstPic is missing.
            if (TextUtils.isEmpty(title))
                title = jsonObject.optString("title");
            imageUrl = jsonObject.optString("firstPic");
        }
    }

    private GestureDetector.OnGestureListener getOnGestureListener() {
        // Horizontal swipes only: a left swipe acts like tapping the comment area, and a right
        // swipe acts like the back button.
        return GestureListenerHelper.getGestureListener(getActivity(), new GestureListenerHelper.GestureOrientationListener() {
            @Override
            public void onUp() {

            }

            @Override
            public void onDown() {

            }

            @Override
            public void onLeft() {
                toRightActivity();
            }

            @Override
            public void onRight() {
                getActivity().onBackPressed();
            }
        });
    }

    private void toRightActivity() {
        switch (type) {
            case 1://评论
                Logs.d(TAG, "jumpType: " + type);
                // Opening comments needs pcUrl, the comment info from the count request and an
                // article id, so taps before the count arrives do nothing.
                if (!TextUtils.isEmpty(pcUrl) && infoComment != null && !TextUtils.isEmpty(id)) {
                    JumpUtils.toCommentsActivity(getActivity(), infoComment.getId(), id, pcUrl);
                }
                break;
            default:
                if (!TextUtils.isEmpty(id)) {
                    toReplyPost(null, id);
                }
                break;
        }
    }

    private void toReplyPost(String replyId, String topicId) {
        if (!TextUtils.isEmpty(topicId)) {
            switch (type) {
                default:
                    break;
            }
        }
    }

    /**
     * Commas are shown as "转" and turned back into commas for dialing; "800123,456" displays as
     * "800123转456" and dials "tel:800123,456".
     */
    private void showTelDialog(String name, final String phoneNum) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_carsersum_tel_layout, null);
        final Dialog dialog = DialogUtils.showCustomDialogNoTitle(getActivity(), view);
        TextView nameTV = (TextView) view.findViewById(R.id.textview_phone_title);
        TextView phoneTV = (TextView) view.findViewById(R.id.textview_phone_num);
        Button confirmBtn = (Button) view.findViewById(R.id.button_comfirm);
        Button cancelBtn = (Button) view.findViewById(R.id.button_cancel);

        if (!TextUtils.isEmpty(name)) {
            nameTV.setText(name);
        }
        phoneTV.setText(phoneNum.replace(",", "转"));


        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.replace("转", ",")));
                startActivity(intent);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }


    public void gotoShareActivity() {
        // Called for its log output; it also resets the paged view's base URL as a side effect.
        String clubUrl = getUrl();
        Logs.d(TAG, clubUrl);


        // Sharing is skipped entirely until a title has been read from the page metadata.
        if (!TextUtils.isEmpty(title)) {

            MFSnsShareContent params = new MFSnsShareContent();
            params.setTitle(title);
            String url = new String(pcUrl);
            params.setUrl(url);
            params.setWapUrl(url);
            Log.i("Share", "pcUrl:" + pcUrl);
            params.setContent("《" + title + "》");
            // The hidden content is " #app name#" followed by the article URL.
            params.setHideContent(
                    " #" + getResources().getString(R.string.app_name_share) + "#" + url);
            // Falls back to a fixed app icon when the article has no first picture.
            params.setImage(
                    TextUtils.isEmpty(imageUrl) ? "http://img0.example/app/app_icon.png" : imageUrl);
            if (getActivity() != null)
                ShareUtil.shareCallback(getActivity(), params);
        }

    }

    /**
     * One listener serves the comment area, the page area and the popup backdrop; the local id is
     * the clicked view's id, not the article id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (R.id.terminal_comment_layout == id) {//回复
                toRightActivity();
            } else if (R.id.terminal_page_layout == id) {//翻页
                // The picker opens only when the article has more than one page.
                if (pageWindow != null && bottom != null && 1 != pageCount) {
                    pageWindow.showAtLocation(bottom, Gravity.TOP, 0, -bottomH);
                }
            } else if (view.equals(pageWindowLayout)) {
                if (pageWindow != null) {
                    if (pageWindow.isShowing()) pageWindow.dismiss();
                }
            }
        }
    };

    private FentaraRealWebView.FentaraWebClient webClient = new FentaraRealWebView.FentaraWebClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Decoding comes first so that prefixes and the big-photo JSON payload can be matched
            // as plain text; this overload uses the platform default charset.
            String u = URLDecoder.decode(url);
            Logs.d(TAG, "");
            if (!TextUtils.isEmpty(u)) {
                StringBuilder logStringBuilder = new StringBuilder();
                logStringBuilder.append(u);
                Logs.v(TAG, logStringBuilder.toString());
                if (u.startsWith("pcaction://big-photo")) {
                    try {
                        gotoBigImage(u);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (u.startsWith("pcaction://webview_tel/")) {
                    //=============点击拨打电话===================
                    String name = "";
                    String phoneNum = "";
                    Map<String, String> map = UrlUtils.getParams(u);
                    if (map.containsKey("name")) {
                        name = map.get("name");
                    }
                    try {
                        // The number is the text between the last "/" and the first "?"; without a
                        // "?" substring throws, phoneNum stays "" and the dialog still opens.
                        phoneNum = u.substring(u.lastIndexOf("/") + 1, u.indexOf("?"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showTelDialog(name, phoneNum);
                } else if (u.startsWith("pcautobrowser://chezhudianping/")) {
                    gotoChezhudianping(u);
                } else if (u.startsWith("pcautobrowser://serial-Photo/")) {
                    gotoSeriselPhoto(u);
                } else if (u.startsWith("pcautobrowser://agents-detail/?")) {
                    gotoAgents(u);
                } else if (u.startsWith("pcautobrowser://serial/")) {
                    gotoSerial(u);
                } else if (u.startsWith("pcaction://addSubscribe/")) {
                    addSubcribe(u);
                } else if (u.startsWith("pcaction://deleteSubscribe/")) {
                    delSubcribe(u);
                } else if (u.contains("://information-article/")) {
                    String informationId = "";
                    try {
                        informationId = u.substring(u.lastIndexOf("/") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JumpUtils.jump2InfoArticleActivity(getActivity(), informationId,
                            ((InfoArticleActivity) getActivity()).mArticleType);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Types 1 and 2 mark the article as read on the host once a page finishes loading.
            if (1 == type || 2 == type) {
                if (getActivity() != null) {
                    ((InfoArticleActivity) getActivity()).setIsRead(true);
                }
            }
        }
    };

    /***取消关注***/
    protected void delSubcribe(String url) {

    }

    /***关注操作***/
    protected void addSubcribe(String url) {

    }

    protected void gotoSerial(String url) {
        try {
            // The series id is everything after the last "/"; the four empty strings leave the
            // other series details blank.
            String id = url.substring(url.lastIndexOf("/") + 1);
            JumpUtils.jump2CarseriesActivity(getActivity(), id, "", "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void gotoAgents(String url) {
        String keyWords = "";
        String id = "";
        try {
            id = url.substring(0, url.indexOf("?"));
            keyWords = url.replace(id + "?", "");
            if (keyWords != null) {
                Bundle bundle = InfoArticleHelper.decodeUrl(keyWords);
                bundle.putString("carModelId", bundle.getString("modelId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void gotoSeriselPhoto(String url) {
        String type = "";
        String keyWords = "";
        String path = url.substring(0, url.indexOf("?"));
        String id = path.replace("pcautobrowser://serial-Photo/", "");

        keyWords = url.replace(path + "?", "");
        if (keyWords != null) {
            Bundle bundle = InfoArticleHelper.decodeUrl(keyWords);
            type = bundle.getString("param");
            Bundle bundle2 = new Bundle();
            if (type != null) {
                // param=serialGroupId opens mode 0 with the id in the first slot; any other value
                // opens mode 1 with the id in the second slot; no param opens nothing.
                if (type.equals("serialGroupId")) {
                    JumpUtils.jump2CarPhotoActivity(getActivity(), 0, id, "", "");

                } else {
                    JumpUtils.jump2CarPhotoActivity(getActivity(), 1, "", id, "");
                }
            }
        }
        Logs.d(TAG, url);
    }

    private void gotoBigImage(String url) {
        // The payload is JSON such as {"currentIndex":1,"photos":["a","b"]}, which opens the
        // viewer at position 1 with two photos.
        String data = url.replace("pcaction://big-photo?data=", "");
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<CarPhotos.CarPhoto> datas = new ArrayList<CarPhotos.CarPhoto>();
        JSONObject obj;
        try {
            obj = new JSONObject(data);
            int pos = obj.optInt("currentIndex");
            JSONArray photos = obj.optJSONArray("photos");
            // A missing photos array makes this loop throw, and that error is caught in
            // shouldOverrideUrlLoading, not here.
            for (int i = 0; i < photos.length(); i++) {
                String photo = photos.optString(i);
                CarPhotos.CarPhoto carPhoto = new CarPhotos.CarPhoto();
                carPhoto.setBigPath(photo);
                datas.add(carPhoto);
                paths.add(photo);
            }
            Logs.d(TAG, data);

            // The viewer only opens with a network connection; otherwise a short network-error
            // toast is shown.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                JumpUtils.jump2ImageShowActivity(getActivity(), "", pos, datas, "");
            } else {
                ToastUtils.show(getActivity(), "网络异常", Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void gotoChezhudianping(String url) {
        String id = "";
        try {
            // The owner-review id is the text after the last "/".
            id = url.substring(url.lastIndexOf("/") + 1);
            JumpUtils.jump2CommentDetailActivity(getActivity(), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDismiss() {
        if (pageWindow != null) {
            pageWindow.dismiss();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (pullWebView != null) {
                onDismiss();
                // List positions start at 0 and pages at 1, so tapping row 2 selects page 3.
                pullWebView.onSelectPage(position + 1);
            }
        }
    };

    /**
     * 设置页码
     */
    private void setPage(String num) {
        if (page != null && !TextUtils.isEmpty(num)) {
            page.setText(num);
        }
    }

    /**
     * Null when the fragment had no arguments; otherwise the terminal id, or "" taken from the
     * activity.
     */
    public String getTerminalId() {
        return id;
    }

    public int getTerminaType() {
        return type;
    }


    @Override
    public void onPageMsg(JSONObject jsonObject, List<String> pagetTitleList, int pageCount) {
        // Entry point for page metadata from the paged view; everything that depends on pcUrl,
        // title or the page count starts here.
        initBottomRight(jsonObject, pagetTitleList, pageCount);
    }

    @Override
    public void onContent(String info) {

    }

    @Override
    public void onPageSuccess(String url, int newIndex) {
        // newIndex counts from 1; with newIndex 3 and 5 pages, row 2 is highlighted and the label
        // reads "3/5".
        int oldIndex = newIndex - 1;
        if (pagesAdapter != null && pagesAdapter.getCount() > oldIndex) {
            pagesAdapter.setCurrentPosition(oldIndex).notifyDataSetChanged();
        }
        setPage(newIndex + "/" + pageCount);
        Logs.d(TAG, "onPageSuccess: " + newIndex + "/" + pageCount);
    }

    @Override
    public void onPageFailure(String url, int oldIndex) {
        // Moves the highlight and the label back to the page passed in, so the display matches the
        // page still shown.
        int newIndex = oldIndex - 1;
        if (pagesAdapter != null && pagesAdapter.getCount() > newIndex) {
            pagesAdapter.setCurrentPosition(newIndex).notifyDataSetChanged();
        }
        setPage(oldIndex + "/" + pageCount);
    }

    @Override
    public void onSelectSuccess(int selectIndex) {
        int newIndex = selectIndex - 1;
        // The selectIndex > 0 check keeps a negative row from being highlighted, but the label is
        // updated either way.
        if (pagesAdapter != null && pagesAdapter.getCount() > newIndex && selectIndex > 0) {
            pagesAdapter.setCurrentPosition(newIndex).notifyDataSetChanged();
        }
        setPage(selectIndex + "/" + pageCount);
        Logs.d(TAG, "onSelectSuccess: " + selectIndex + "/" + pageCount);
    }

    @Override
    public void onSelectFailure(int faikureIndex) {

    }
}
