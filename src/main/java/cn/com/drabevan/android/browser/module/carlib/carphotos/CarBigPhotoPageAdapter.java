/*
 * Shows a list of car photos as swipeable full-screen pages, one zoomable PhotoView per page,
 * loading each page's big-image path through UniversalImageLoader. Page events go out through
 * CarbigCallback: changeBottom fires once each time a different page becomes primary, and
 * changeBottomAnim fires when a photo is tapped. The carbigCallback must be set before the pager
 * shows or taps pages, because both calls use it directly. The other setters only store values in
 * the adapter.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarPhotos;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.photoview.PhotoView;
import cn.com.drabevan.android.browser.widget.photoview.PhotoViewAttacher;
import cn.com.drabevan.android.common.utils.SerializableMap;

import java.util.ArrayList;

/**
 * 车库的车图轮播适配器
 */
public class CarBigPhotoPageAdapter extends PagerAdapter {


    private Activity context;
    private ArrayList<CarPhotos.CarPhoto> carPhotos;
    private CustomActionBar actionBar;
    private String carSerialTitle;
    private String total;
    private int currentPos;
    private RelativeLayout customHeader;
    private boolean isFromCarPhoto;
    private int reduceFrom;
    private SerializableMap reduceMap;
    private String reduceJson;

    /**
     * Starts true. The adapter never flips it; it only passes it to changeBottomAnim on a tap, so
     * the caller must update it through setIsTopBottomVisible to keep it in step with the screen.
     */
    private boolean isTopBottomVisible = true;
    private CarbigCallback carbigCallback;
    private String carseriesId;

    private String articleRootDir;

    /**
     * The last page object reported through changeBottom. ViewPager calls setPrimaryItem
     * repeatedly for the same page, and comparing by reference against this field stops those
     * calls from firing the callback again.
     */
    private Object primaryItem;


    public CarBigPhotoPageAdapter(Activity context, ArrayList<CarPhotos.CarPhoto> carPhotos, String articleRootDir) {
        this.context = context;
        this.carPhotos = carPhotos;
        this.articleRootDir = articleRootDir;
    }

    public RelativeLayout getCustomHeader() {
        return customHeader;
    }

    public void setCustomHeader(RelativeLayout customHeader) {
        this.customHeader = customHeader;
    }

    public CustomActionBar getActionBar() {
        return actionBar;
    }

    public void setActionBar(CustomActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public String getCarseriesId() {
        return carseriesId;
    }

    public void setCarseriesId(String carseriesId) {
        this.carseriesId = carseriesId;
    }

    public void setCarSerialTitle(String carSerialTitle) {
        this.carSerialTitle = carSerialTitle;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setIsFromCarPhoto(boolean isFromCarPhoto) {
        this.isFromCarPhoto = isFromCarPhoto;
    }

    public void setReduceFrom(int reduceFrom) {
        this.reduceFrom = reduceFrom;
    }

    public void setReduceMap(SerializableMap reduceMap) {
        this.reduceMap = reduceMap;
    }

    public void setReduceJson(String reduceJson) {
        this.reduceJson = reduceJson;
    }

    public boolean isTopBottomVisible() {
        return isTopBottomVisible;
    }

    public void setIsTopBottomVisible(boolean isTopBottomVisible) {
        this.isTopBottomVisible = isTopBottomVisible;
    }

    public CarbigCallback getCarbigCallback() {
        return carbigCallback;
    }

    public void setCarbigCallback(CarbigCallback carbigCallback) {
        this.carbigCallback = carbigCallback;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing.
        return carPhotos != null ? carPhotos.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Stays null and is returned as null when the list is empty or the position is past its
        // end.
        FrameLayout convertView = null;
        if (carPhotos != null && !carPhotos.isEmpty()) {
            if (position < carPhotos.size()) {
                // Inflated without a parent, so it only appears once it is added to the ViewPager
                // below; destroyItem later removes the same view.
                convertView = (FrameLayout) ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.article_big_image_item, null);
                final PhotoView bigImgIV = (PhotoView) convertView
                        .findViewById(R.id.photos_gridview_detail_big_image);

                ((ViewPager) container).addView(convertView);
                String showUrl = null;
                // A null entry leaves showUrl null, so the page shows no image but still reacts to
                // taps.
                if (carPhotos.get(position) != null) {
                    showUrl = carPhotos.get(position).getBigPath();
                }
                // A null or empty big path skips both the layout change and the image load.
                if (showUrl != null && !"".equals(showUrl)) {
                    bigImgIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    bigImgIV.setLayoutParams(params);
                    if (articleRootDir != null && !articleRootDir.equals("")) {
                    }
                    UniversalImageLoader.load(showUrl, bigImgIV);
                }

                // The tap reports the flag's current value and does not change it.
                bigImgIV.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        carbigCallback.changeBottomAnim(isTopBottomVisible);
                    }
                });
            }
        }

        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated FrameLayout itself as the page key, so an identity
        // comparison matches a key to its view.
        return view == (FrameLayout) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so a changed
        // photo list is always redrawn.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((FrameLayout) object);
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // A report needs a non-null page that differs from the last one reported, and a position
        // inside the list. For example, swiping from page 2 to 3 reports changeBottom(photo 3, 3,
        // size) once, and further calls for page 3 are ignored.
        if (object != null && object != primaryItem && carPhotos != null && position < carPhotos.size()) {
            primaryItem = object;
            carbigCallback.changeBottom(carPhotos.get(position), position, carPhotos.size());
        }
    }

    /**
     * Lets the host react to page changes and taps, for example to update a caption or counter and
     * to show or hide its bars.
     */
    public interface CarbigCallback {
        /**
         * @param carPhoto 当前加载完的对象
         * @param position 现在的位置
         * @param size     大小
         */
        public void changeBottom(CarPhotos.CarPhoto carPhoto, int position, int size);

        /**
         * 点击屏幕动画回调
         */
        public void changeBottomAnim(boolean isTopBottomVisible);

    }

}
