/*
 * Shows a tap-the-points image captcha and reports to a listener whether the user passed it.
 * getCaptcha does a GET to obtain a session cookie, then loads the thumbnail and the captcha image
 * with that cookie. Once the captcha image arrives, six hidden tap targets appear, and each tap
 * places the next free numbered badge (1 to 3) on the tapped grid cell or removes it again.
 * Filling the third badge posts the chosen cells in badge order. The reply drives the right/wrong
 * marks, a listener callback and a delayed Handler message that either refreshes the captcha or
 * hides the view. State shared across the async callbacks is mNumberPos, cookieHeader and
 * canClick.
 */
package cn.com.pc.bind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.HttpManager.PCResponse;
import cn.com.pc.framwork.module.http.HttpManager.RequestMode;
import cn.com.pc.framwork.module.http.HttpManager.RequestType;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片验证码
 */
public class ImageCaptchaView extends RelativeLayout {

    /**
     * Handler message codes: REFRESH_WHAT fetches a new captcha, and CHECK_RIGHT_WHAT hides the
     * view after a pass when in toast mode.
     */
    private final static int REFRESH_WHAT = 17;
    private final static int CHECK_RIGHT_WHAT = 18;
    /**
     * Delays in milliseconds: one second before the auto-refresh after a wrong answer, half a
     * second before hiding after a right one.
     */
    private final static int ONE_SECOND = 1000;
    private final static int HALF_SECOND = 500;

    /**
     * These are static, so every instance's initView overwrites them with the same resource
     * values. They are read by initNumberTv and placeNumber.
     */
    private static int NUMBER_WIDTH;// 点击数字的大小
    private static int CAPTCHA_WIDTH;// 验证码背景图大小
    private static int CAPTCHA_HEIGHT;// 验证码背景图大小

    private RelativeLayout mLayout;
    private ImageView mCloseIv;

    // 图片部分
    private RelativeLayout mCaptchaLayout;
    private ImageView mThumbIv,// 图片的缩略图
            mCaptchaIv,// 验证码
            mRightIv,// 正确标记
            mWrongIv;// 错误标记
    private TextView mRefreshIv;// 刷新图片的按钮

    private TextView mTipTv;// 提示文字

    /**
     * List order defines the grid positions 0 to 5: btn1 to btn3 are the top row and btn4 to btn6
     * the bottom row, matching the pairs in mCoordinate and mNumberCoordinate.
     */
    private List<Integer> mViewIds = Arrays.asList(
            R.id.btn1,
            R.id.btn2,
            R.id.btn3,
            R.id.btn4,
            R.id.btn5,
            R.id.btn6);
    private List<View> mViews = new ArrayList<View>();
    private List<TextView> mNumberTvs = new ArrayList<TextView>();

    /**
     * Index is the badge slot (shown digit minus one) and value is the grid position it sits on,
     * or -1 when the badge is unplaced. The list always holds exactly three entries after init.
     */
    private List<Integer> mNumberPos = new ArrayList<>();
    /**
     * X,y pairs per grid position that are sent to the server. These are fixed numbers,
     * independent of the on-screen pixel size.
     */
    private List<Integer> mCoordinate;// 6个定位坐标
    /**
     * On-screen pixel centres of the six cells, as x,y pairs. The comment's count of three does
     * not match the six pairs the list actually holds.
     */
    private List<Integer> mNumberCoordinate;// 3个数字的坐标
    private boolean mToastMode;// 以Toast形式弹出视图

    /**
     * Both spellings are tried because the response header map is looked up by exact key.
     */
    private static final String SET_COOKIE_1 = "Set-Cookie";
    private static final String SET_COOKIE_2 = "set-cookie";
    private static final String COOKIE = "Cookie";
    private static final String COOKIE_KEY = "pointCaptch";
    private static final String REFERER_HEADER = "Referer";
    private static final String REFERER_VALUE = "http://app.sample.example";

    /**
     * Holds a single "Cookie" entry once getCaptcha finds the captcha cookie. It is reused by both
     * image loads and by the check POST, and its value is what a passing onCheck receives.
     */
    private Map<String, String> cookieHeader = new HashMap<>();

    /**
     * Cleared while a captcha GET is in flight so repeated refreshes cannot overlap. Both the
     * response and the failure callback set it back.
     */
    private boolean canClick = true;

    /**
     * onCheck gets true with the stored cookie segment on a pass. It gets false with null on a
     * wrong answer, an unparsable reply or a failed request. onClose fires only from the
     * toast-mode close button.
     */
    public interface CaptchaListener {
        void onCheck(boolean isRight, String cookie);

        void onClose();
    }

    private CaptchaListener mCaptchaListener;

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.mCaptchaListener = captchaListener;
    }

    /**
     * All three constructors route through initView, so the layout is built however the view is
     * created.
     */
    public ImageCaptchaView(Context context) {
        super(context);
        initView(context);
    }

    public ImageCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        NUMBER_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.dimen26dp);
        CAPTCHA_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.dimen210dp);
        CAPTCHA_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.dimen136dp);
        // Example: position 4 maps to indices 8 and 9, so it is posted as 115,111.
        mCoordinate = Arrays.asList(38, 37, 115, 37, 192, 37, 38, 111, 115, 111, 192, 111);
        // Cells are centred in thirds across and quarters down. Example: position 4 (bottom
        // middle) is centred at CAPTCHA_WIDTH/2, CAPTCHA_HEIGHT*3/4.
        mNumberCoordinate = Arrays.asList(
                CAPTCHA_WIDTH / 6, CAPTCHA_HEIGHT / 4,
                CAPTCHA_WIDTH / 2, CAPTCHA_HEIGHT / 4,
                CAPTCHA_WIDTH * 5 / 6, CAPTCHA_HEIGHT / 4,
                CAPTCHA_WIDTH / 6, CAPTCHA_HEIGHT * 3 / 4,
                CAPTCHA_WIDTH / 2, CAPTCHA_HEIGHT * 3 / 4,
                CAPTCHA_WIDTH * 5 / 6, CAPTCHA_HEIGHT * 3 / 4);
        // Inflation must come first; every findViewById below looks inside the inflated children.
        LayoutInflater.from(context).inflate(R.layout.bind_captcha_layout, this);

        mLayout = (RelativeLayout) findViewById(R.id.captcha_layout);
        mTipTv = (TextView) findViewById(R.id.tv_tip);
        mThumbIv = (ImageView) findViewById(R.id.iv_thumb);
        mCaptchaLayout = (RelativeLayout) findViewById(R.id.captcha_rl);
        mCaptchaIv = (ImageView) findViewById(R.id.iv_captcha);
        mRightIv = (ImageView) findViewById(R.id.check_right);
        mWrongIv = (ImageView) findViewById(R.id.check_wrong);
        mRefreshIv = (TextView) findViewById(R.id.tv_refresh);
        // Tap targets start hidden and are shown only once a captcha image has loaded.
        for (int viewId : mViewIds) {
            View view = findViewById(viewId);
            view.setOnClickListener(buttonsListener);
            view.setVisibility(GONE);
            mViews.add(view);
        }
        // Badges must exist before init runs, because init indexes mNumberTvs 0 to 2.
        for (int i = 0; i < 3; i++) {
            initNumberTv(i);
        }
        mRefreshIv.setOnClickListener(refreshListener);
        init();
        // Besides dismissing the keyboard, setting a listener makes the whole view clickable, so
        // taps on its background are consumed here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

    }

    /**
     * 重置
     */
    private void init() {
        // Clears the badge map and puts back exactly three -1 entries, then shows the placeholder
        // state with all targets hidden.
        mNumberPos.clear();
        for (int i = 0; i < 3; i++) {
            mNumberTvs.get(i).setVisibility(GONE);
            mNumberPos.add(-1);// 初始化为-1
        }
        setDefaultImage();
    }

    private void initNumberTv(int numPos) {
        TextView numberTv = new TextView(getContext());
        numberTv.setText(String.valueOf(numPos + 1));
        numberTv.setTextColor(Color.rgb(255, 255, 255));
        numberTv.setBackgroundResource(R.drawable.bind_captcha_number_bg);
        numberTv.setGravity(Gravity.CENTER);
        // The FrameLayout params are converted by the parent RelativeLayout into its own params
        // type when the view is added, which is what lets placeNumber cast them.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(NUMBER_WIDTH, NUMBER_WIDTH);
        numberTv.setVisibility(INVISIBLE);
        mCaptchaLayout.addView(numberTv, params);
        mNumberTvs.add(numberTv);
    }

    private View.OnClickListener refreshListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // Drops a pending auto-refresh from a wrong answer so a manual refresh does not fetch
            // twice.
            mHandler.removeMessages(REFRESH_WHAT);
            getCaptcha();
        }
    };

    private View.OnClickListener buttonsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // Maps the tapped view back to its grid position 0 to 5 through the list order.
            int clickPos = mViews.indexOf(v);
            placeNumber(clickPos);
        }
    };

    /**
     * Toggles a badge on a grid cell. Tapping a cell that already holds a badge removes that
     * badge. Otherwise the lowest free slot is placed on the cell.
     */
    private void placeNumber(int position) {
        int tvPos;// 要拿哪一个数字Tv
        if ((tvPos = mNumberPos.indexOf(position)) == -1) {
            // 没找到要把空的拿出来
            for (int i = 0; i < 3; i++) {
                if (mNumberPos.get(i) == -1) {
                    tvPos = i;
                    break;
                }
            }
            // All three badges are placed, so a tap on an empty cell is ignored until one badge is
            // removed.
            if (tvPos == -1)
                return;

            mNumberPos.set(tvPos, position);
            TextView numberTv = mNumberTvs.get(tvPos);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) numberTv
                    .getLayoutParams();
            // The margin is the cell centre minus half the badge size, so the badge is centred on
            // the cell. Example: with a 26-pixel badge, the margin is the centre minus 13.
            params.leftMargin = mNumberCoordinate.get(position * 2) - NUMBER_WIDTH / 2;
            params.topMargin = mNumberCoordinate.get(position * 2 + 1) - NUMBER_WIDTH / 2;
            numberTv.setLayoutParams(params);
            numberTv.setVisibility(VISIBLE);

            // Slot 2 is chosen only when slots 0 and 1 are already filled, so reaching it means
            // all three badges are placed and postCoordinate never sees -1.
            if (tvPos == 2) {
                // 最后一次
                postCoordinate();
            }

        } else {
            // Removing a badge frees its slot, so the next tap reuses the lowest free digit.
            mNumberPos.set(tvPos, -1);
            mNumberTvs.get(tvPos).setVisibility(GONE);
        }
    }

    /**
     * 设为Toast模式
     */
    public void setToastMode() {
        // Turns the view into a full-screen overlay: a translucent dark backdrop, a white inner
        // panel of fixed width and a close button.
        mToastMode = true;
        setBackgroundColor(0xC8494949);
        mLayout.setBackgroundColor(-1);
        int closeEdge = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen32dp);
        // Negative margins of half the button size make the close button straddle the panel's
        // top-right corner.
        int offset = closeEdge / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayout
                .getLayoutParams();
        layoutParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen262dp);
        mLayout.setLayoutParams(layoutParams);
        mTipTv.setText("请从下图\n依次点击");

        mCloseIv = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                closeEdge, closeEdge);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.captcha_layout);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.captcha_layout);
        params.topMargin = -offset;
        params.rightMargin = -offset;
        mCloseIv.setImageResource(R.drawable.bind_captcha_close);
        mCloseIv.setOnClickListener(closeListener);
        addView(mCloseIv, params);
    }

    private View.OnClickListener closeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The close button hides the view itself before telling the listener.
            setVisibility(GONE);
            if (mCaptchaListener != null) {
                mCaptchaListener.onClose();
            }
        }
    };

    /**
     * 获取验证码
     */
    public void getCaptcha() {
        // Ignored while a previous captcha request is still pending.
        if (canClick) {
            canClick = false;
            // Resets badges and shows the placeholder before the request, so a failure leaves a
            // consistent blank state.
            init();
            String url = Urls.CAPTCHA_URL;

            Map<String, String> headers = new HashMap<>();
            headers.put(REFERER_HEADER, REFERER_VALUE);

            HttpManager.getInstance().asyncRequest(url,
                    new RequestCallBackHandler() {

                        @Override
                        public Object doInBackground(PCResponse pcResponse) {
                            return null;
                        }

                        @Override
                        public void onResponse(Object o, PCResponse pcResponse) {
                            // The flag is released before any status check, so every reply allows
                            // another refresh. A non-200 reply otherwise leaves the placeholder
                            // shown.
                            canClick = true;
                            if (pcResponse.getCode() == 200) {
                                Map<String, List<String>> headers = pcResponse
                                        .getHeaders();
                                List<String> cookies = headers
                                        .get(SET_COOKIE_1);
                                if (cookies == null || cookies.isEmpty()) {
                                    // 尝试使用小写接口
                                    cookies = headers.get(SET_COOKIE_2);
                                }
                                // An empty list from the lowercase key still passes this check,
                                // and the loop below then simply finds nothing.
                                if (cookies == null) {
                                    Toast toast = Toast.makeText(
                                            getContext(),
                                            "刷新失败，请稍后再尝\ufffd?",
                                            Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }

                                // Only the first Set-Cookie value containing the key is used. If
                                // none contains it, the images are not loaded and the placeholder
                                // stays.
                                for (String cookie : cookies) {
                                    if (cookie.indexOf(COOKIE_KEY) != -1) {
                                        String[] cookieStrings = cookie
                                                .split(";");
                                        // 拿验证码的cookie，拿到后再加载图片
                                        for (String finalCookie : cookieStrings) {
                                            if (finalCookie.indexOf(COOKIE_KEY) != -1) {
                                                // Stores just the matching segment. Example:
                                                // "pointCaptch=abc; Path=/" is stored as the
                                                // "Cookie" header value "pointCaptch=abc".
                                                cookieHeader.put(COOKIE, finalCookie);
                                                long currentTime = System
                                                        .currentTimeMillis();
                                                // Both URLs carry the same current-millisecond
                                                // stamp, giving each fetch a distinct query string.
                                                String thumbUrl = Urls.CAPTCHA_THUMB
                                                        + "?stamp="
                                                        + currentTime;
                                                String captchaUrl = Urls.CAPTCHA_IMG
                                                        + "?stamp="
                                                        + currentTime;
                                                loadImageWithCookie(thumbUrl, mThumbIv);
                                                loadImageWithCookie(captchaUrl, mCaptchaIv);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, Exception e) {
                            // Restores the placeholder and reopens refresh before showing the
                            // failure toast.
                            setDefaultImage();
                            canClick = true;
                            Toast toast = Toast.makeText(getContext(),
                                    "刷新失败，请稍后再尝试",
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }, RequestType.FORCE_NETWORK, RequestMode.GET, url,
                    headers, null);
        }
    }

    /**
     * 读二进制流
     *
     * @param url       对应的Uri
     * @param imageView 对应的ImageView
     */
    private void loadImageWithCookie(String url, final ImageView imageView) {
        // Fetches raw image bytes using the cookie from getCaptcha. It must therefore run only
        // after cookieHeader has been filled.
        HttpManager.getInstance().asyncRequestForBytes(url,
                new RequestCallBackHandler() {
                    @Override
                    public Object doInBackground(PCResponse pcResponse) {
                        return null;
                    }

                    @Override
                    public void onResponse(Object o, PCResponse pcResponse) {
                        if (pcResponse.getCode() == 200) {
                            byte[] bytes = pcResponse.getBytes();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(
                                    bytes, 0, bytes.length);
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(VISIBLE);
                            mRightIv.setVisibility(GONE);
                            mWrongIv.setVisibility(GONE);
                            // Tap targets appear only once the main captcha image has arrived; the
                            // thumbnail alone does not enable them.
                            if (imageView == mCaptchaIv) {
                                hideButtons(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        // A failure on either image resets the whole view to the placeholder,
                        // which also hides the targets.
                        setDefaultImage();
                    }
                }, RequestMode.GET, url, cookieHeader, null);
    }

    /**
     * 默认图片
     */
    private void setDefaultImage() {
        // Shows the refresh control and placeholders and hides badges, targets and both marks. It
        // does not touch mNumberPos.
        mRefreshIv.setVisibility(VISIBLE);
        mThumbIv.setImageResource(R.drawable.bind_thumb_default_80_60);
        mCaptchaIv.setImageResource(R.drawable.bind_thumb_default_80_60);
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(GONE);
        mWrongIv.setVisibility(GONE);
    }

    /**
     * 警告用户验证码组对了
     */
    private void setRightVisible() {
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(VISIBLE);
        mWrongIv.setVisibility(GONE);
        // Outside toast mode the refresh control is hidden after a pass. In toast mode the whole
        // view is hidden shortly after instead.
        if (!mToastMode) {
            mRefreshIv.setVisibility(INVISIBLE);
        }
    }

    /**
     * Leaves the refresh control as it is; the delayed REFRESH_WHAT message loads a new captcha.
     */
    private void setWrongVisible() {
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(GONE);
        mWrongIv.setVisibility(VISIBLE);
    }

    /**
     * 隐藏所有数字
     */
    private void hideNumbers() {
        // Hides badges only; the slot map is cleared later by init on the next fetch.
        for (TextView numberTv : mNumberTvs) {
            numberTv.setVisibility(GONE);
        }
    }

    /**
     * 隐藏或显示那六个Button
     *
     * @param isGone 是否隐藏
     */
    private void hideButtons(boolean isGone) {
        for (View view : mViews) {
            view.setVisibility(isGone ? GONE : VISIBLE);
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_WHAT:
                    getCaptcha();
                    break;
                case CHECK_RIGHT_WHAT:
                    // Outside toast mode a pass leaves the view shown with the right mark.
                    if (mToastMode) {
                        setVisibility(GONE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * 向服务器提交当前坐标
     */
    private void postCoordinate() {
        // Sends the cells in badge order (tap order), not in grid order.
        Map<String, String> params = new HashMap<>();
        StringBuilder coordinate = new StringBuilder();
        // Example: badges on positions 5, 0 and 3 build "192,111,38,37,38,111," before the
        // trailing comma is removed.
        for (int i : mNumberPos) {
            int x = mCoordinate.get(i * 2);
            coordinate.append(x + ",");
            int y = mCoordinate.get(i * 2 + 1);
            coordinate.append(y + ",");
        }
        coordinate.deleteCharAt(coordinate.length() - 1);

        params.put("captcha_point", coordinate.toString());
        // Without a network only a toast is shown and the listener is not called. The badges stay
        // placed, so removing the third badge and placing it again posts once more.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "无法联网,操作无法执行", Toast.LENGTH_SHORT).show();
        } else {
            HttpManager.getInstance().asyncRequest(Urls.CAPTCHA_CHECK,
                    new RequestCallBackHandler() {
                        @Override
                        public Object doInBackground(PCResponse pcResponse) {
                            return null;
                        }

                        @Override
                        public void onResponse(Object v, PCResponse pcResponse) {
                            if (pcResponse.getCode() == 200) {
                                try {
                                    JSONObject jResponse = new JSONObject(
                                            pcResponse.getResponse());
                                    // optInt yields 0 when the field is absent, so such a reply
                                    // also takes the pass branch.
                                    int code = jResponse.optInt("code");
                                    if (code == 0) {
                                        setRightVisible();
                                        if (mCaptchaListener != null) {
                                            mCaptchaListener.onCheck(true, cookieHeader.get(COOKIE));
                                        }
                                        // A pass notifies the listener at once. The delayed
                                        // message only hides the view in toast mode.
                                        mHandler.sendEmptyMessageDelayed(CHECK_RIGHT_WHAT, HALF_SECOND);
                                    } else {
                                        Toast.makeText(getContext(), jResponse.optString("message"),
                                                Toast.LENGTH_SHORT).show();
                                        setWrongVisible();
                                        if (mCaptchaListener != null) {
                                            mCaptchaListener.onCheck(false, null);
                                        }
                                        // A wrong answer clears the board now and fetches a new
                                        // captcha one second later unless the refresh control is
                                        // tapped first.
                                        mHandler.sendEmptyMessageDelayed(REFRESH_WHAT, ONE_SECOND);
                                    }
                                } catch (Exception e) {
                                    // An unparsable reply reports failure to the listener but
                                    // leaves the badges and marks as they were.
                                    e.printStackTrace();
                                    if (mCaptchaListener != null) {
                                        mCaptchaListener.onCheck(false, null);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, Exception e) {
                            // A failed request reports failure to the listener without changing
                            // what is shown.
                            if (mCaptchaListener != null) {
                                mCaptchaListener.onCheck(false, null);
                            }
                        }
                    }, RequestType.FORCE_NETWORK, RequestMode.POST, null, cookieHeader, params
            );
        }
    }
}
