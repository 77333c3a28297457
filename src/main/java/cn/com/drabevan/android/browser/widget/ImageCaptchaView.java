/*
 * Shows an image captcha that the user answers by tapping grid cells in order. getCaptcha fetches
 * a cookie from the flush endpoint, then loads a thumbnail and a main image with that cookie; six
 * cells over the image become tappable once the main image arrives. Each tap puts the next of
 * three numbered badges on a cell, and tapping a badged cell takes badges off; mNumberPos records
 * which cell each badge sits on. Filling the third badge makes postCoordinate send those cells'
 * image-space coordinates with the same cookie. The verdict goes to CaptchaListener, and mHandler
 * later reloads the captcha or, in toast mode, hides the view; nothing is fetched until getCaptcha
 * is called.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.common.utils.UrlBuilder;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImageCaptchaView extends RelativeLayout {


    /**
     * Delay before a toast-mode view hides itself after a correct answer.
     */
    private static final int HALF_SECOND = 500;
    /**
     * Delay before the automatic reload after a wrong answer or a server error code.
     */
    private static final int ONE_SECOND = 1000;
    /**
     * Side of a badge in pixels (26dp); like the other static sizes it is reassigned each time an
     * instance runs initView.
     */
    private static int NUMBER_WIDTH;
    private static final int IMAGE_WIDTH = 210;
    private static final int IMAGE_HEIGHT = 136;
    private static final String REFERER_VALUE = "http://app.carportal.example";
    private static final String REFERER_HEADER = "Referer";
    private static final String COOKIE = "Cookie"; //响应中是Set-Cookie,但是请求中是Cookie
    private static final String SET_COOKIE_1 = "Set-Cookie";
    private static final String SET_COOKIE_2 = "set-cookie";
    /**
     * Substring that marks the captcha cookie among the Set-Cookie values of the flush response.
     */
    private static final String COOKIE_KEY = "pointCaptch";
    /**
     * Message codes handled by mHandler; the refresh click removes pending REFRESH_WHAT messages
     * so a scheduled reload does not run after a manual one.
     */
    private static final int REFRESH_WHAT = 17;
    private static final int CHECK_RIGHT_WHAT = 18;
    /**
     * Six (x, y) pairs in the image's own pixel space, and these are what the server receives;
     * cell i uses entries 2i and 2i+1, so cell 4 is (115, 111).
     */
    private List<Integer> mCoordinate;
    /**
     * Centres of the same six cells in on-screen pixels, laid out three across and two down; used
     * only to position badges.
     */
    private List<Integer> mNumberCoordinate;
    private ImageView mThumbIv;
    private ImageView mCaptchaIv;
    private ImageView mRightIv;
    private ImageView mWrongIv;
    private ImageView mRefreshIv;
    private RelativeLayout mLayout;
    private TextView mTipTv;
    private ImageView mCloseIv;
    private CaptchaListener mCaptchaListener;
    private RelativeLayout mCaptchaLayout;
    /**
     * The order of these ids defines cell indexes 0 to 5, which index both coordinate lists;
     * mViews keeps the same order.
     */
    private List<Integer> mViewIds = Arrays.asList(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6);
    private List<View> mViews = new ArrayList<>();
    private List<TextView> mNumberTvs = new ArrayList<>();
    /**
     * Three slots, one per badge: slot k holds the cell index badge k+1 sits on, or -1 when that
     * badge is unused.
     */
    private List<Integer> mNumberPos = new ArrayList<>();
    /**
     * Holds a single "Cookie" entry taken from the flush response; it is sent with both image
     * loads and the check request and handed to the listener on success.
     */
    private Map<String, String> cookieHeader = new HashMap<>();
    private static int CAPTCHA_WIDTH;
    private static int CAPTCHA_HEIGHT;
    private boolean mToastMode;
    /**
     * Guards getCaptcha against overlapping refreshes; cleared when a refresh starts and set again
     * in either response callback.
     */
    private boolean canClick = true;
    /**
     * Only read inside setToastMode, so setNeedHide must be called before it to have any effect.
     */
    private boolean needHide;

    /**
     * Runs the delayed follow-ups of a check: REFRESH_WHAT reloads the captcha, and
     * CHECK_RIGHT_WHAT hides the view only in toast mode.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_WHAT) {
                getCaptcha();
            } else if (msg.what == CHECK_RIGHT_WHAT) {
                if (mToastMode) {
                    setVisibility(GONE);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };

    public ImageCaptchaView(Context context) {
        super(context);
        initView(context);
    }

    public ImageCaptchaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public ImageCaptchaView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.mCaptchaListener = captchaListener;
    }

    public void setNeedHide(boolean needHide) {
        this.needHide = needHide;
    }

    private void initView(Context context) {
        // These static sizes must be set before the coordinate list and the badges are built
        // below, since both use them.
        NUMBER_WIDTH = DisplayUtils.dip2px(getContext(), 26);
        CAPTCHA_WIDTH = DisplayUtils.dip2px(getContext(), IMAGE_WIDTH);
        CAPTCHA_HEIGHT = DisplayUtils.dip2px(getContext(), IMAGE_HEIGHT);

        //实际的宽是210，高是136
        mCoordinate = Arrays.asList(38, 37, 115, 37, 192, 37, 38, 111, 115, 111, 192, 111);

        // Each cell centre is a fraction of the scaled image size; if CAPTCHA_WIDTH were 420 and
        // CAPTCHA_HEIGHT 272, the top row would sit at (70, 68), (210, 68), (350, 68) and the
        // bottom row at y 204.
        mNumberCoordinate = Arrays.asList(CAPTCHA_WIDTH / 6, CAPTCHA_HEIGHT / 4, CAPTCHA_WIDTH / 2, CAPTCHA_HEIGHT / 4, CAPTCHA_WIDTH * 5 / 6, CAPTCHA_HEIGHT / 4, CAPTCHA_WIDTH / 6, CAPTCHA_HEIGHT * 3 / 4, CAPTCHA_WIDTH / 2, CAPTCHA_HEIGHT * 3 / 4, CAPTCHA_WIDTH * 5 / 6, CAPTCHA_HEIGHT * 3 / 4);

        LayoutInflater.from(context).inflate(R.layout.captcha_layout, this);
        mLayout = (RelativeLayout) findViewById(R.id.captcha_layout);
        mTipTv = (TextView) findViewById(R.id.tv_tip);
        mThumbIv = (ImageView) findViewById(R.id.iv_thumb);
        mCaptchaLayout = (RelativeLayout) findViewById(R.id.captcha_rl);
        mCaptchaIv = (ImageView) findViewById(R.id.iv_captcha);
        mRightIv = (ImageView) findViewById(R.id.check_right);
        mWrongIv = (ImageView) findViewById(R.id.check_wrong);
        mRefreshIv = (ImageView) findViewById(R.id.tv_refresh);

        // Cells start hidden and are shown by loadImageWithCookie once the main image has loaded.
        for (int viewId : mViewIds) {
            View view = findViewById(viewId);
            view.setOnClickListener(buttonsListener);
            view.setVisibility(GONE);
            mViews.add(view);
        }

        // The three badges must exist before init runs, because init indexes mNumberTvs directly.
        for (int i = 0; i < 3; i++) {
            initNumberTv(i);
        }

        mRefreshIv.setOnClickListener(refreshListener);

        init();

        // Tapping the background only dismisses the soft keyboard; setToastMode with needHide
        // replaces this listener with closeListener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(ImageCaptchaView.this.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    private void init() {
        // Clears first and then re-adds, so the list always ends with exactly three -1 slots.
        mNumberPos.clear();
        for (int i = 0; i < 3; i++) {
            mNumberTvs.get(i).setVisibility(GONE);
            mNumberPos.add(-1);
        }
        setDefaultImage();
    }

    /**
     * Badge i shows the drawable for its number; addView converts the FrameLayout params to
     * RelativeLayout.LayoutParams, which the casts in placeNumber and rePlaceNumber rely on.
     */
    private void initNumberTv(int i) {
        TextView tv = new TextView(getContext());
        if (i == 0) {
            tv.setBackgroundResource(R.drawable.check_one);
        } else if (i == 1) {
            tv.setBackgroundResource(R.drawable.check_two);
        } else {
            tv.setBackgroundResource(R.drawable.check_three);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(NUMBER_WIDTH, NUMBER_WIDTH);
        tv.setVisibility(INVISIBLE);
        mCaptchaLayout.addView(tv, lp);
        mNumberTvs.add(tv);
    }

    /**
     * Toggles a badge on a cell: an unbadged cell gets the lowest free badge, and a badged cell
     * loses its badge. From [-1,-1,-1], tapping cell 4 gives [4,-1,-1] with badge one centred on
     * cell 4.
     */
    private void placeNumber(int clickPos) {
        int tvIndex = mNumberPos.indexOf(clickPos);
        //点击的坐标尚未使用过
        if (tvIndex == -1) {
            for (int i = 0; i < 3; i++) {
                int pos = mNumberPos.get(i);
                if (pos == -1) {
                    tvIndex = i;
                    break;
                }
            }
            //说明已经都用过
            if (tvIndex == -1) {
                // All three badges are placed, so further taps on new cells are ignored until a
                // reload or a badge is removed.
                return;
            }
            mNumberPos.set(tvIndex, clickPos);
            TextView tv = mNumberTvs.get(tvIndex);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            // Shifts by half the badge size so the badge is centred on the cell; with a centre x
            // of 70 and NUMBER_WIDTH 52, leftMargin is 44.
            layoutParams.leftMargin = mNumberCoordinate.get(clickPos * 2) - NUMBER_WIDTH / 2;
            layoutParams.topMargin = mNumberCoordinate.get(clickPos * 2 + 1) - NUMBER_WIDTH / 2;
            tv.setLayoutParams(layoutParams);
            tv.setVisibility(VISIBLE);
            // Slot 2 is only chosen when slots 0 and 1 are already taken, so reaching it means all
            // three cells are set and the answer can be sent.
            if (tvIndex == 2) {
                postCoordinate();
            }
            return;
        }
        // Removing a badge clears its slot and then collapses the remaining badges through
        // rePlaceNumber.
        mNumberPos.set(tvIndex, -1);
        mNumberTvs.get(tvIndex).setVisibility(GONE);
        rePlaceNumber();
    }

    /**
     * Keeps only the first remaining cell, moving it to slot 0 and clearing slot 1; slot 2 is left
     * as it is. From [3,5,-1], tapping cell 3 gives [-1,5,-1], which becomes [5,-1,-1] with badge
     * one on cell 5.
     */
    private void rePlaceNumber() {
        hideNumbers();
        if (mNumberPos.size() < 2) {
            return;
        }
        int tmp = -1;
        for (int i = 0; i < mNumberPos.size(); i++) {
            int pos = mNumberPos.get(i);
            if (pos != -1) {
                tmp = pos;
                break;
            }
        }
        if (tmp != -1) {
            mNumberPos.set(0, tmp);
            mNumberPos.set(1, -1);
            TextView tv = mNumberTvs.get(0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.leftMargin = mNumberCoordinate.get(tmp * 2) - NUMBER_WIDTH / 2;
            layoutParams.topMargin = mNumberCoordinate.get(tmp * 2 + 1) - NUMBER_WIDTH / 2;
            tv.setLayoutParams(layoutParams);
            tv.setVisibility(VISIBLE);
        }

    }

    public void setFullMode() {
        mLayout.setBackgroundResource(R.color.white);
    }

    /**
     * Turns the view into an overlay: a mask behind a fixed 262dp white card and a 32dp close
     * button. Negative 16dp margins make the button overhang the card's top-right corner by half
     * its size.
     */
    public void setToastMode() {
        mToastMode = true;
        setBackgroundResource(R.color.car_mask);
        mLayout.setBackgroundResource(R.color.white);
        int px32 = DisplayUtils.dip2px(getContext(), 32);
        int px16 = px32 / 2;
        RelativeLayout.LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
        lp.width = DisplayUtils.dip2px(getContext(), 262);
        mLayout.setLayoutParams(lp);
        mTipTv.setText("请从下图\n依次点击");
        mCloseIv = new ImageView(getContext());
        LayoutParams addLp = new LayoutParams(px32, px32);
        addLp.addRule(ALIGN_TOP, R.id.captcha_layout);
        addLp.addRule(ALIGN_RIGHT, R.id.captcha_layout);
        addLp.topMargin = -px16;
        addLp.rightMargin = -px16;
        mCloseIv.setImageResource(R.drawable.captcha_close);
        mCloseIv.setOnClickListener(closeListener);
        addView(mCloseIv, addLp);
        // Taps on the mask close the view; the empty listener makes the card clickable, so taps
        // inside it are consumed instead of reaching the mask's close listener.
        if (needHide) {
            setOnClickListener(closeListener);
            mLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private OnClickListener refreshListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(ImageCaptchaView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mHandler.removeMessages(REFRESH_WHAT);
            getCaptcha();
        }
    };

    private OnClickListener buttonsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(ImageCaptchaView.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // The tapped view's position in mViews is its cell index, from 0 to 5.
            int clickPos = mViews.indexOf(v);
            placeNumber(clickPos);

        }
    };


    private OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides before notifying, so the listener sees the view already gone.
            setVisibility(GONE);
            if (mCaptchaListener != null) {
                mCaptchaListener.onClose();
            }
        }
    };


    public void getCaptcha() {
        // A second call while a refresh is in flight returns at once without touching the current
        // state.
        if (canClick) {
            canClick = false;
        } else {
            return;
        }
        // Resets the badges and shows placeholder images while the new captcha loads.
        init();
        String url = UrlBuilder.url("http://captcha.carportal.example/captcha/captcha_flush.jsp")
                .build();
        Map<String, String> header = new HashMap<>();
        header.put(REFERER_HEADER, REFERER_VALUE);
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler() {
            @Override
            public void onFailure(int i, Exception e) {
                setDefaultImage();
                canClick = true;
                Toast toast = Toast.makeText(getContext(), "刷新失败，请稍后再尝试", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }

            @Override
            public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                canClick = true;
                // A non-200 reply leaves the placeholder images in place without a message.
                if (pcResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    Map<String, List<String>> headerMap = pcResponse.getHeaders();
                    List<String> cookies = headerMap.get(SET_COOKIE_1);
                    // Tries the lower-case header name when the capitalised one gives nothing.
                    if (cookies == null || cookies.isEmpty()) {
                        cookies = headerMap.get(SET_COOKIE_2);
                    }
                    // If cookies exist but none contains COOKIE_KEY, nothing is loaded and no
                    // message is shown.
                    if (cookies != null) {
                        for (String cookie : cookies) {
                            if (cookie.indexOf(COOKIE_KEY) == -1) {
                                continue;
                            }
                            // Keeps only the name=value part: "pointCaptch=X; Path=/" yields
                            // "pointCaptch=X" as the request Cookie value.
                            String[] tmpCookies = cookie.split(";");
                            for (String tmpCookie : tmpCookies) {
                                if (tmpCookie.indexOf(COOKIE_KEY) != -1) {
                                    cookieHeader.put(COOKIE, tmpCookie);
                                    // One timestamp is used for both URLs, and the method returns
                                    // after the first matching cookie, so each refresh loads each
                                    // image once.
                                    long stamp = System.currentTimeMillis();
                                    String thumbUrl = UrlBuilder.url("http://captcha.carportal.example/captcha/captchaThumb")
                                            .param("stamp",stamp).build();
                                    String imgUrl = UrlBuilder.url("http://captcha.carportal.example/captcha/captchaImg")
                                            .param("stamp",stamp).build();
                                    loadImageWithCookie(thumbUrl, mThumbIv);
                                    loadImageWithCookie(imgUrl, mCaptchaIv);
                                    return;
                                }
                            }
                        }
                    } else {
                        Toast toast = Toast.makeText(getContext(), "刷新失败，请稍后再尝试", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, url, header, null);
    }

    /**
     * cookie 在request和response中不一样
     *
     * @param url
     */
    private void loadImageWithCookie(String url, final ImageView imageView) {
        // Sends the stored cookie; on a 200 reply it decodes the bytes into the given view and
        // clears any right or wrong mark. Any failure resets both images to placeholders and hides
        // cells and badges.
        HttpManager.getInstance().asyncRequestForBytes(url, new RequestCallBackHandler() {
            @Override
            public void onFailure(int i, Exception e) {
                setDefaultImage();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }

            @Override
            public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                if (pcResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    byte[] bs = pcResponse.getBytes();
                    Bitmap b = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                    imageView.setImageBitmap(b);
                    imageView.setVisibility(VISIBLE);
                    mRightIv.setVisibility(GONE);
                    mWrongIv.setVisibility(GONE);
                    // Cells become tappable only when the main image arrives, not the thumbnail.
                    if (imageView == mCaptchaIv) {
                        hideButtons(false);
                    }
                }
            }
        }, HttpManager.RequestMode.GET, url, cookieHeader, null);
    }

    /**
     * Placeholder state: refresh shown, cells, badges and both marks hidden.
     */
    private void setDefaultImage() {
        mRefreshIv.setVisibility(VISIBLE);
        mThumbIv.setImageResource(R.drawable.app_thumb_default_640_330);
        mCaptchaIv.setImageResource(R.drawable.app_thumb_default_640_330);
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(GONE);
        mWrongIv.setVisibility(GONE);
    }

    /**
     * Outside toast mode the refresh control becomes INVISIBLE, which keeps its layout space.
     */
    private void setRightVisible() {
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(VISIBLE);
        mWrongIv.setVisibility(GONE);
        if (!mToastMode) {
            mRefreshIv.setVisibility(INVISIBLE);
        }
    }

    private void setWrongVisible() {
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(GONE);
        mWrongIv.setVisibility(VISIBLE);
    }

    private void hideNumbers() {
        for (TextView tv : mNumberTvs) {
            tv.setVisibility(GONE);
        }
    }

    private void hideButtons(boolean isHide) {
        for (View view : mViews) {
            view.setVisibility(isHide ? GONE : VISIBLE);
        }
    }


    /**
     * Builds "x1,y1,x2,y2,x3,y3" from mCoordinate in badge order; slots [0,4,2] give
     * "38,37,115,111,192,37".
     */
    private void postCoordinate() {
        Map<String, String> body = new HashMap<>();
        StringBuilder pointToken = new StringBuilder();

        for (int index : mNumberPos) {

            String tmp = String.valueOf(mCoordinate.get(index * 2));
            pointToken.append(tmp + ",");//X轴坐标
            tmp = String.valueOf(mCoordinate.get(index * 2 + 1));
            pointToken.append(tmp + ",");//Y轴坐标

        }

        // Drops the trailing comma; the list always has three slots, so there is always one to
        // drop.
        pointToken.deleteCharAt(pointToken.length() - 1);
        body.put("captcha_point", pointToken.toString());
        // When offline the badges stay in place and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "无法联网,操作无法执行", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpManager.getInstance().asyncRequest("http://captcha.carportal.example/captcha/captcha_check.jsp", new RequestCallBackHandler() {
            @Override
            public void onFailure(int i, Exception e) {
                if (mCaptchaListener != null) {
                    mCaptchaListener.onCheck(false, null);
                }
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }

            @Override
            public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                if (pcResponse.getCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(pcResponse.getResponse());
                        int code = jsonObject.optInt("code");
                        // Code 0 is a correct answer; the listener receives the cookie value that
                        // was used for the check.
                        if (code == 0) {
                            setRightVisible();
                            if (mCaptchaListener != null) {
                                mCaptchaListener.onCheck(true, cookieHeader.get(COOKIE));
                            }
                            mHandler.sendEmptyMessageDelayed(CHECK_RIGHT_WHAT, HALF_SECOND);
                        } else if (code == 1 || code == 2 || code == 4) {
                            //异常流程
                            String error = jsonObject.optString("message");
                            // Codes 1, 2 and 4 show no wrong mark; the server message is forwarded
                            // only when it is non-empty, and the captcha reloads after a second.
                            if (!TextUtils.isEmpty(error) && mCaptchaListener != null) {
                                mCaptchaListener.onException(error);
                            }
                            mHandler.sendEmptyMessageDelayed(REFRESH_WHAT, ONE_SECOND);
                        } else {
                            //正常流程
                            setWrongVisible();
                            // Any other code counts as a wrong answer: the wrong mark shows,
                            // failure is reported and the captcha reloads after a second.
                            if (mCaptchaListener != null) {
                                mCaptchaListener.onCheck(false, null);
                            }
                            mHandler.sendEmptyMessageDelayed(REFRESH_WHAT, ONE_SECOND);
                        }
                    } catch (Exception e) {
                        // An unreadable reply reports failure, but no reload is scheduled.
                        e.printStackTrace();
                        if (mCaptchaListener != null) {
                            mCaptchaListener.onCheck(false, null);
                        }

                    }

                }
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, null, cookieHeader, body);
    }

    /**
     * onCheck gets true with the cookie value on success and false with null otherwise;
     * onException receives server error messages; onClose follows the close button or a tap on the
     * mask.
     */
    public interface CaptchaListener {
        void onCheck(boolean isRight, String header);

        void onException(String message);

        void onClose();
    }
}
