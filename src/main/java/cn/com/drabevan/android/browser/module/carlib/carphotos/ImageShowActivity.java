/*
 * Shows a full-screen, swipeable pager of car photos taken from the launching Intent, with a
 * header (back, share, download) and a bottom bar with model name, official price and a bargain
 * button. The base class calls loadViewLayout, then findViewById, which reads the extras and
 * builds the adapter, then setListener, which wires the page-change logic. When the screen is
 * opened from a photo album, landing on the last loaded photo fetches the next page of 60, and
 * landing on the first photo of the earliest loaded page fetches the page before it. Both loaders
 * add to the carPhotos list and then call notifyDataSetChanged, while the adapter calls back into
 * changeBottom and changeBottomAnim to refresh and toggle the bars.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarPhotos;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.HackyViewPager;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.utils.SerializableMap;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.FileUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ShareUtil;
import cn.com.fentara.android.browser.utils.StringUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImageShowActivity extends BaseFragmentActivity implements CarBigPhotoPageAdapter.CarbigCallback {
    private static final String TAG = ImageShowActivity.class.getSimpleName();
    private Context context;

    private HackyViewPager imagesPager;
    private RelativeLayout reImageshow;

    /**
     * Read from the Intent with a default of true, and checked by incArticleCount on every page
     * change and resume.
     */
    private boolean isCounter;// 是否有计数
    private boolean isFromCarPhoto = false;

    private ArrayList<String> images;
    private CarBigPhotoPageAdapter adapter;
    private int currentPos;
    private String articleRootDir;
    private String mMofangName;
    private String channelAdvert;
    /**
     * Page number of the earliest loaded album page, so its first photo sits at index (startPage -
     * 1) * 60; loadPrePhotos lowers it by one after each earlier page arrives.
     */
    private int startPage;
    /**
     * Photo count of the whole album, which can exceed carPhotos.size(); it sets the counter
     * denominator and tells onPageSelected whether more pages remain.
     */
    private int total;

    private String carPhotoUrl;
    private int reduceFrom;
    private String reduceJson;
    private SerializableMap reduceMap;
    private String mCurTitle;
    private String carseriesId;
    private String title;
    /**
     * Photos per server page, used for the request's pageSize, for the next page number and for
     * the index where an earlier page is inserted.
     */
    private static final int carPhotoPageSize = 60;
    /**
     * Replaced in findViewById by the Intent's list; both loaders add to whatever list this field
     * holds and then notify the adapter.
     */
    private ArrayList<CarPhotos.CarPhoto> carPhotos = new ArrayList<CarPhotos.CarPhoto>();

    private ImageView downloadView;
    private ImageView shareView;
    private RelativeLayout headView;
    LinearLayout llBottom;
    LinearLayout llBottomAnim;

    LinearLayout llReduce;
    TextView modelName;
    TextView gfPrice;
    TextView currentNums;
    private TextView titleView;
    private Button backBtn;
    private Dialog dialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_image_show_layout);
        this.context = this;
    }

    @Override
    protected void findViewById() {
        // The base class's action bar is hidden because this layout has its own header with back,
        // title, share and download.
        actionBar.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {
            // Zero-based index of the photo to open; the counter and the adapter get it as
            // currentPos + 1.
            currentPos = intent.getIntExtra("pos", 0);
            articleRootDir = intent.getStringExtra("articleRootDir");
            mMofangName = intent.getStringExtra("mofang");
            channelAdvert = intent.getStringExtra("channelAdvert");
            isCounter = intent.getBooleanExtra("isCounter", true);
            // startPage 为打开时图集所在的页码，用于加载前后页数据
            isFromCarPhoto = intent.getBooleanExtra("isFromCarPhoto", false);
            startPage = intent.getIntExtra("startPage", 0);
            total = intent.getIntExtra("total", 0);
            carPhotoUrl = intent.getStringExtra("sortUrl");
            if (carPhotos != null) {
                carPhotos.clear();
            }
            // Replaced by the "carphoto" extra, which is null when the extra is absent.
            carPhotos = (ArrayList<CarPhotos.CarPhoto>) intent.getSerializableExtra("carphoto");
            reduceFrom = intent.getIntExtra("reducefrom", 0);
            reduceJson = intent.getStringExtra("carmodelpricejson");
            reduceMap = (SerializableMap) intent.getSerializableExtra("reducemap");
            mCurTitle = intent.getStringExtra("carTitle");
            carseriesId = intent.getStringExtra("carseriesId");
            title = intent.getStringExtra("title");
        }

        backBtn = (Button) findViewById(R.id.image_show_back);
        titleView = (TextView) findViewById(R.id.image_show_title);
        downloadView = (ImageView) findViewById(R.id.image_show_down_btn);
        shareView = (ImageView) findViewById(R.id.image_show_share);
        headView = (RelativeLayout) findViewById(R.id.image_show_head);
        // A non-empty title also makes the bargain button pass 10 instead of 44 in changeBottom.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoShareActivity();
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads currentPos when tapped, and onPageSelected keeps that value on the visible
                // page.
                setDetailImageDownload(currentPos);
            }
        });

        // The adapter gets the photos plus the album total, bargain data and series, and calls
        // back through setCarbigCallback to changeBottom and changeBottomAnim.
        adapter = new CarBigPhotoPageAdapter(this, carPhotos, articleRootDir);
        adapter.setCarbigCallback(this);
        adapter.setIsFromCarPhoto(isFromCarPhoto);
        adapter.setTotal("" + total);
        adapter.setReduceMap(reduceMap);
        adapter.setReduceJson(reduceJson);
        adapter.setReduceFrom(reduceFrom);
        adapter.setCarSerialTitle(mCurTitle);
        adapter.setCarseriesId(carseriesId);
        imagesPager = (HackyViewPager) findViewById(R.id.images_page);
        // The adapter takes a one-based position, while the pager item index below stays
        // zero-based.
        adapter.setCurrentPos(currentPos + 1);
        imagesPager.setAdapter(adapter);
        // Called after setAdapter so the pager opens on the requested photo and not on the first.
        imagesPager.setCurrentItem(currentPos);
        modelName = (TextView) findViewById(R.id.model_name);
        gfPrice = (TextView) findViewById(R.id.model_office_price);
        currentNums = (TextView) findViewById(R.id.image_show_current_nums);
        llReduce = (LinearLayout) findViewById(R.id.ll_reduce_btn);
        llBottom = (LinearLayout) findViewById(R.id.ll_big_image_item_bottom);
        llBottomAnim = (LinearLayout) findViewById(R.id.ll_big_image_item_bottom_anim);
        // Called last because it writes to currentNums, which is only looked up just above.
        initNums();
    }

    @Override
    protected void setListener() {
        imagesPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                if (isFromCarPhoto) {
                    // Loads the next page once the last loaded photo is shown and the album has
                    // more; for example, with 60 of 150 loaded, landing on position 59 gives
                    // pageNo = 60 / 60 + 1 = 2.
                    if (position == carPhotos.size() - 1 && (carPhotos.size() < total)) {
                        int pageNo = carPhotos.size() / carPhotoPageSize + 1;
                        String url = "";
                        try {
                            // Keeps the sort URL up to the first "&pageNo" and appends the new
                            // page and size; if carPhotoUrl is null, the exception is caught, url
                            // stays "" and loadMorePhotos sends nothing.
                            url = carPhotoUrl.split("&pageNo")[0] + "&pageNo="
                                    + pageNo + "&pageSize=" + carPhotoPageSize;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadMorePhotos(url);
                    } else if (startPage > 1 && position == ((startPage - 1) * carPhotoPageSize)) {
                        String url = "";
                        try {
                            url = carPhotoUrl.split("&pageNo")[0] + "&pageNo="
                                    + (startPage - 1) + "&pageSize=" + carPhotoPageSize;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadPrePhotos(url);

                    }
                }

                incArticleCount();
                // currentPos is updated before initNums so the counter shows the newly selected
                // photo.
                currentPos = position;
                initNums();
            }
        });
    }

    @Override
    protected void init() {
    }

    /**
     * 分享
     */
    public void gotoShareActivity() {
        // Shares the big image URL of the current photo with the app name as the title; when that
        // URL is empty, a fixed app icon URL is used as the share image instead.
        MFSnsShareContent mShareContent = new MFSnsShareContent();
        mShareContent.setTitle(getResources().getString(R.string.app_name));
        mShareContent.setContent(" #" + getResources().getString(R.string.app_name_share) + "#");
        String image = carPhotos.get(currentPos).getBigPath();
        Log.e("imag:", image);
        mShareContent.setUrl(image);
        mShareContent.setWapUrl(image);
        mShareContent.setImage(TextUtils.isEmpty(image) ?
                "http://img0.carsite.example/images/app_icon.png" : image);
        mShareContent.setQqWeiboHideContent(" #" + getResources().getString(R.string.app_name_share) + "#");
        mShareContent.setHideContent(image);
        ShareUtil.shareCallback(this, mShareContent);
    }

    private void initNums() {
        if (isFromCarPhoto) {
            // Album mode counts against the album total because only some pages are loaded; for
            // example, position 4 of a 150-photo album shows "5/150".
            currentNums.setText((currentPos + 1) + "/" + total);
        } else {
            currentNums.setText((currentPos + 1) + "/" + carPhotos.size());
        }
    }

    public void incArticleCount() {
        if (isCounter) {
        }

    }

    /**
     * 查询相同条件下更多图片
     */
    private void loadMorePhotos(String url) {
        // An empty url means the request URL could not be built, so no request is made.
        if (!url.equals("")) {
            OkHttpUtils.getGson(url, true, new GsonHttpHandler<CarPhotos>(CarPhotos.class) {
                @Override
                public void onSuccess(CarPhotos response) {
                    if (response != null && response.getPhotos() != null) {
                        for (CarPhotos.CarPhoto carPhoto : response.getPhotos()) {
                            // Only the big path, price, model id and model name are copied into
                            // fresh CarPhoto objects; any other field of the response items is
                            // dropped.
                            CarPhotos.CarPhoto cp = new CarPhotos.CarPhoto();
                            cp.setBigPath(carPhoto.getBigPath());
                            cp.setGfPrice(carPhoto.getGfPrice());
                            cp.setModelId(carPhoto.getModelId());
                            cp.setModelName(carPhoto.getModelName());
                            carPhotos.add(cp);
                        }
                        // Tells the pager the item count grew so the appended photos become
                        // swipeable.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Logs.i("tomas", "下载图集失败");
                }
            });
        }
    }

    /**
     * 查询相同条件之前图片
     */
    private void loadPrePhotos(String url) {
        if (!url.equals("")) {
            OkHttpUtils.getGson(url, true, new GsonHttpHandler<CarPhotos>(CarPhotos.class) {
                @Override
                public void onSuccess(CarPhotos response) {
                    if (response != null && response.getPhotos() != null) {
                        List<CarPhotos.CarPhoto> list = new ArrayList<CarPhotos.CarPhoto>();
                        for (CarPhotos.CarPhoto carPhoto : response.getPhotos()) {
                            CarPhotos.CarPhoto cp = new CarPhotos.CarPhoto();
                            cp.setBigPath(carPhoto.getBigPath());
                            cp.setGfPrice(carPhoto.getGfPrice());
                            cp.setModelId(carPhoto.getModelId());
                            cp.setModelName(carPhoto.getModelName());
                            list.add(cp);
                        }
                        // startPage is lowered before the insert index is computed: for startPage
                        // 3 it becomes 2 and page 2's photos go in at index (2 - 1) * 60 = 60.
                        startPage -= 1;
                        carPhotos.addAll((startPage - 1) * carPhotoPageSize, list);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Logs.i("tomas", "下载图集失败");
                }
            });
        }
    }

    private void setDetailImageDownload(int p) {
        try {
            // A missing list or an index past its end ends the download with no message.
            if (carPhotos == null || carPhotos.size() <= p) {
                return;
            }
            String imageUrl = carPhotos.get(p).getBigPath();
            // The key is a name-based UUID of the URL bytes, so the same URL always maps to the
            // same file name; the extension below is ".png" only when the URL ends in ".png",
            // otherwise ".jpg".
            String key = getCacheKey(imageUrl);

            if (!TextUtils.isEmpty(imageUrl)) {
                if (imageUrl.endsWith(".png")) {
                    key += ".png";
                } else {
                    key += ".jpg";
                }
            }

            // The saved copy comes from the image loader's cache file, not from a fresh network
            // download; if src is null, the NullPointerException in copyFile's argument lands in
            // the catch block and its failure toast.
            File src = UniversalImageLoader.getCache(this, imageUrl);// 缓存中图片
            Logs.d(TAG, "source: " + src);

            String filpath = FileUtils.getDownImageFolder(Env.schema, key);
            Logs.d(TAG, "dest  : " + filpath);
            // A blank destination path gives the same failure toast as a failed copy.
            if (!StringUtils.isBlank(filpath)) {
                boolean isSuc = FileUtils.copyFile(src.getAbsolutePath(), filpath);
                if (isSuc) {
                    Logs.d(TAG, "copy file success");
                    ToastUtils.show(getApplicationContext(), "图片已保存到" + filpath);
                } else {
                    Logs.e(TAG, "copy file failure");
                    ToastUtils.show(getApplicationContext(), R.string.image_down_fail_txt);
                }
            } else {
                Logs.d(TAG, "filpath is null");
                ToastUtils.show(getApplicationContext(), R.string.image_down_fail_txt);
            }
        } catch (Exception e) {
            ToastUtils.show(getApplicationContext(), R.string.image_down_fail_txt);
            e.printStackTrace();
        }
    }

    /**
     * 使用uuid生成key
     */
    private String getCacheKey(String url) {
        String cacheKey;
        // A null or whitespace-only URL yields a null key.
        if (url != null && url.trim().length() > 0) {
            // UUID.nameUUIDFromBytes makes a type 3, MD5-based UUID from the URL bytes in the
            // platform's default charset.
            cacheKey = UUID.nameUUIDFromBytes(url.getBytes()).toString();
        } else {
            cacheKey = null;
        }
        return cacheKey;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Mofang.onPause in onPause under the page name for this screen.
        Mofang.onResume(this, "图片详情页");
        incArticleCount();
    }

    @Override
    public void onPause() {
        super.onPause();

        Mofang.onPause(this);
    }

    @Override
    public void changeBottom(final CarPhotos.CarPhoto carPhoto, int pos, int size) {
        llReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bargain flow is blocked in landscape with a toast, whatever the photo.
                if (ImageShowActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ToastUtils.show(ImageShowActivity.this, "横屏模式下不能一键砍价");
                } else {
                    // Without an official price the user only gets a retry toast and no bargain
                    // page opens.
                    if (TextUtils.isEmpty(carPhoto.getGfPrice())) {
                        ToastUtils.show(ImageShowActivity.this, "暂时无法获取官方报价，请稍后重试");
                    } else {
                        // Writes this photo's model id and name and the series id into the map
                        // returned by reduceMap, replacing any earlier values before it is passed
                        // to the bargain page.
                        Map<String, String> map = reduceMap.getMap();
                        map.put("modelId", carPhoto.getModelId());
                        map.put("modelName", carPhoto.getModelName());
                        Log.d("carPhoto", carPhoto.getModelName());
                        map.put("serialId", carseriesId);
                        Mofang.onEvent(context, "bargain_button_click", "图片终端页");
                        CountUtils.incCounterAsyn(context, 131);
                        if (!TextUtils.isEmpty(title)) {
                            //从文章详情
                            JumpUtils.jumpToBargainActivity((Activity) context, map, 10);
                        } else {
                            //从图集页面
                            JumpUtils.jumpToBargainActivity((Activity) context, map, 44);
                        }
                    }
                }
            }

        });
        if (carPhoto == null) {

        } else {
            // A missing model id or price shows only the model name and hides both the price and
            // the bargain button.
            if (carPhoto.getModelId() == null || carPhoto.getGfPrice() == null) {
                Log.e("carbigAdapter", "null");
                modelName.setVisibility(View.VISIBLE);
                modelName.setText(carPhoto.getModelName());
                gfPrice.setVisibility(View.GONE);

                llReduce.setVisibility(View.GONE);
            } else {
                modelName.setText(carPhoto.getModelName());
                // The price is shown with the "万" unit, so a value of 12.5 reads "官方价: 12.5万".
                gfPrice.setText("官方价: " + carPhoto.getGfPrice() + "万");
                modelName.setVisibility(View.VISIBLE);
                gfPrice.setVisibility(View.VISIBLE);

                llReduce.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void changeBottomAnim(boolean isTopBottomVisable) {
        if (isTopBottomVisable) {
            setAnimation(context, R.anim.bottom_out, llBottomAnim);
            setAnimation(context, R.anim.velrelin_top_fade_out, headView);
            adapter.setIsTopBottomVisible(false);
            headView.setVisibility(View.INVISIBLE);
            headView.setVisibility(View.VISIBLE);
            // Colour 0 is fully transparent, which clears the header's background.
            headView.setBackgroundColor(0);
        } else {
            setAnimation(context, R.anim.bottom_in, llBottomAnim);
            setAnimation(context, R.anim.velrelin_top_fade_in, headView);
            adapter.setIsTopBottomVisible(true);
            llBottom.setVisibility(View.VISIBLE);
            headView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ImageLoaderTabActionBar", "onActivityResult requestCode="+requestCode+",resultCode="+resultCode);
        // Result code 20 shows a success dialog; it is stored in a field so its own button
        // listener can dismiss it.
        if (resultCode == 20) {
            dialog = DialogUtils.showSimpleDialog(this, 0, "砍价发送成功，可在‘我的-消息’中查看经销商回复", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setAnimation(Context context, int anim, View v) {
        Animation bottomAnimation = null;
        bottomAnimation = AnimationUtils.loadAnimation(context, anim);
        // fillAfter keeps the last animation frame applied, so a faded-out view stays hidden after
        // the animation ends even though its visibility is still VISIBLE.
        bottomAnimation.setFillAfter(true);
        v.startAnimation(bottomAnimation);
    }


}
