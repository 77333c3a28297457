/*
 * Feeds a ViewPager with banner images from a list of BannerData and turns a tap on a banner into
 * navigation. With more than one banner the adapter reports a near-endless page count and folds
 * each page position back onto the list with a modulo, so the carousel can keep swiping in one
 * direction. instantiateItem builds a fresh ImageView per page, loads the banner picture into it
 * and attaches a click listener that asks typeIntent for an Intent chosen by the banner type.
 * destroyItem only detaches the view, and the banner list is read on every page build and every
 * click.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.ad.analysis.AdUtils;
import cn.com.drabevan.android.browser.bean.BannerData;
import cn.com.drabevan.android.browser.module.activities.ActivityActivity;
import cn.com.drabevan.android.browser.module.activities.DetailActivity;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.drabevan.android.browser.module.main.FullScreenWebAdViewActivity;
import cn.com.drabevan.android.browser.module.main.FullScreenWebViewActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.main.MainTabActivity;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;

import java.util.LinkedList;
import java.util.Map;

/**
 * 顶部轮换图
 *
 */
public class SubjectOneViewPagerAdapter extends PagerAdapter {

    private Activity mContext;
    private LinkedList<ImageView> mViews;

    private LinkedList<BannerData> datas;

    public SubjectOneViewPagerAdapter(LinkedList<BannerData> datas, Activity context) {
        this.mContext = context;
        this.datas = datas;
        mViews = new LinkedList<ImageView>();
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages make the carousel wrap for two or more banners; one banner or an
        // empty list gives a plain count of 1 or 0, so there is nothing to swipe.
        return datas.size()>1?Integer.MAX_VALUE:datas.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the virtual page to a banner: with 3 banners, position 7 gives 7 % 3 = 1. The size
        // check avoids dividing by zero, and the negative branch shifts a negative remainder back
        // into range.
        int index = datas.size()==0 ? 0 : position % datas.size();
        if (index < 0) {
            index = index + datas.size();
        }
        final int pos = index;
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerData bannerData = datas.get(pos);
                // 广告图带 isClick=0 时不响应点击
                if (!bannerData.getType().equals("6") || !bannerData.getPicUrl().contains("isClick=0")) {
                    // Reached unless the banner is type 6 and its picture URL carries isClick=0; a
                    // null Intent means the type acted on its own or has no target.
                    Intent intent = typeIntent(v, pos);
                    if (null != intent) {
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // The same view is added and returned, because isViewFromObject matches a page to its view
        // by identity.
        container.addView(imageView);
        ImageLoader.load(datas.get(index).getPicUrl(), imageView, R.drawable.banner_default,
                R.drawable.banner_default, null);
        return imageView;
    }

    /**
     * Builds the Intent from the banner's numeric type. Type 1 opens a full-screen web page, 3 a
     * dealer discount detail, 4 the activity home, 5 an activity detail and 6 an ad link, while
     * type 2 switches the host tab and returns null.
     */
    private Intent typeIntent(View view, int position) {
        BannerData mData = datas.get(position);
        String url;
        Intent intent = new Intent();
        Bundle bundle = null;
        switch (Integer.valueOf(mData.getType())) {
            case 1: // "url"
                bundle = new Bundle();
                bundle.putString("title", mData.getTitle());
                bundle.putString("url", mData.getUrl());
                intent.putExtras(bundle);
                intent.setClass(mContext, FullScreenWebViewActivity.class);
                break;

            case 2:
                // Type 2 only changes the position inside the main tab screen, so null tells the
                // click listener not to start anything.
                if (mContext instanceof MainTabActivity) {
                    ((MainTabActivity) mContext).setPostion();
                }
                intent = null;
                break;
            case 3:
                url = mData.getUrl();
                // marketId and carModeId come from the banner URL's query parameters; a key absent
                // from the map is stored as null.
                Map<String, String> params = UrlUtils.getParams(url);
                bundle = new Bundle();
                bundle.putString("id", params.get("marketId"));
                bundle.putInt("type", 23);
                bundle.putString("modelId", params.get("carModeId"));
                intent.putExtras(bundle);
                intent.setClass(mContext, DiscountDealerDetailActivity.class);

                break;
            case 4: // "活动首页"
                intent.putExtra("homeIn", 1);
                intent.setClass(mContext, ActivityActivity.class);
                break;
            case 5: // event-详情
                Map<String, String> param = UrlUtils.getParams(mData.getUrl());
                bundle = new Bundle();
                bundle.putString("id", param.get("activeId"));
                bundle.putString("title", "");
                // modelId and serialId are added only when present, so DetailActivity finds them
                // missing rather than empty.
                if (!TextUtils.isEmpty(param.get("carModeId"))) {
                    bundle.putString("modelId", param.get("carModeId"));
                }
                if (!TextUtils.isEmpty(param.get("carSerialsId"))) {
                    bundle.putString("serialId", param.get("carSerialsId"));
                }
                bundle.putInt("type", 21);
                intent.putExtras(bundle);
                intent.setClass(mContext, DetailActivity.class);
                break;
            case 6: // click-链接
                String link = mData.getLink();
                String ccUri = mData.getCcUri();
                String cc3dUri = mData.getCc3dUri();
                if (!TextUtils.isEmpty(link)) {
                    // A link carrying a URI the app recognises is resolved by URIUtils; when that
                    // yields no Intent, the host screen switches position and nothing is launched.
                    if (link != null && URIUtils.hasURI(link)) {
                        intent = URIUtils.getIntentsForAll(link, mContext);
                        if (null == intent) {
                            if (mContext instanceof ImageLoaderTabActionBarActivity) {
                                ((ImageLoaderTabActionBarActivity) mContext).setPostion();
                            }
                            intent = null;
                        }
                        // Leaving the switch here skips the ad counters below, so they are reached
                        // only on the web-ad path and when the link is empty.
                        break;
                    } else {
                        bundle = new Bundle();
                        bundle.putString("title", mData.getTitle());
                        bundle.putString("url", mData.getLink());
                        intent.putExtras(bundle);
                        intent.setClass(mContext, FullScreenWebAdViewActivity.class);
                    }
                } else {
                    intent = null;
                }
                // Each non-empty tracking URI is counted asynchronously, whether or not an Intent
                // was produced.
                if (!TextUtils.isEmpty(ccUri)) {
                    AdUtils.incCounterAsyn(ccUri);
                }
                if (!TextUtils.isEmpty(cc3dUri)) {
                    AdUtils.incCounterAsyn(cc3dUri);
                }

                break;

            default:
                break;
        }

        return intent;
    }
}
