/*
 * Shows a flat list of car photos as rows of three thumbnails, with row p holding photo indexes
 * p*3 to p*3+2. resetData and addAll fill the shared list. getView asks getItem for the row's
 * three slots, loads each filled slot's small image and hides the empty ones. Each thumbnail click
 * opens the image viewer through JumpUtils with that photo's absolute index, the whole list, the
 * total and sort URL from the last resetData, and the reduce values from the setters, so these
 * should be set before clicks happen.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarPhotos;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.utils.SerializableMap;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CarPhotosGridViewAdapter extends BaseAdapter {
    /**
     * Flat photo list used by getItem, getView and the click handlers; init creates it once and
     * afterwards it is only cleared or appended to, so the same list object is passed to the
     * viewer.
     */
    private ArrayList<CarPhotos.CarPhoto> mDatas = null;
    protected LayoutInflater mInflater = null;
    /**
     * Only resetData stores the total and the sort URL, and they go to the image viewer unchanged
     * on click.
     */
    private int total;
    private String sortUrl;
    public Context mContext;
    private String mCurTitle;
    private String mCarModelId,carseriesId;
    private String carSerialTitle;

    /**
     * Set only through the setters below and forwarded as they are to the image viewer; they stay
     * null or zero if never set.
     */
    private String reduceJson;
    private SerializableMap reduceMap;
    private int reduceFrom;
    private ImageLoader imageLoader;

    public void setCarSerialTitle(String carSerialTitle) {
        this.carSerialTitle = carSerialTitle;
    }

    public void setReduceJson(String reduceJson) {
        this.reduceJson = reduceJson;
    }

    public void setReduceMap(SerializableMap reduceMap) {
        this.reduceMap = reduceMap;
    }

    public void setReduceFrom(int reduceFrom) {
        this.reduceFrom = reduceFrom;
    }

    public CarPhotosGridViewAdapter(Context context, String carseriesId, String mCarModelId, String mCurTitle) {
        mContext = context;
        this.mCarModelId = mCarModelId;
        this.mCurTitle = mCurTitle;
        this.carseriesId = carseriesId;
        init();
    }

    private void init() {
        mDatas = new ArrayList<CarPhotos.CarPhoto>();
        mInflater = LayoutInflater.from(mContext);
        // Cell width is a third of the screen width minus 40dp, and height is a quarter of that
        // same span, giving a 4:3 cell; e.g. a 1080px screen where 40dp is 120px gives 960/3=320
        // by 960/4=240.
        int imageLayoutW=(Env.screenWidth-DisplayUtils.convertDIP2PX(mContext,40))/3;
        int imageLayoutH=(Env.screenWidth-DisplayUtils.convertDIP2PX(mContext,40))/4;

        lp1 = new LinearLayout.LayoutParams(imageLayoutW,imageLayoutH);
        lp2 = new LinearLayout.LayoutParams(imageLayoutW,imageLayoutH);
        lp3 = new LinearLayout.LayoutParams(imageLayoutW,imageLayoutH);
        // The first two cells get a 10dp right margin as the gap between columns and the third
        // gets none; all three get a 10dp top margin that spaces the rows.
        lp1.setMargins(0,DisplayUtils.convertDIP2PX(mContext,10),DisplayUtils.convertDIP2PX(mContext,10),0);
        lp2.setMargins(0, DisplayUtils.convertDIP2PX(mContext,10),DisplayUtils.convertDIP2PX(mContext,10),0);
        lp3.setMargins(0, DisplayUtils.convertDIP2PX(mContext,10),0,0);

    }

    /**
     * Built once in init and reused for every row, so all rows share these three parameter
     * objects.
     */
    private LinearLayout.LayoutParams lp1, lp2, lp3;

    @Override
    public int getCount() {
        // Rows are size/3+1 by integer division: 7 photos give 3 rows (3, 3, 1), and 6 photos also
        // give 3 rows, the last holding no photos, so getView hides all three images there. An
        // empty list still counts one row, for which getItem returns null.
        return mDatas != null ? mDatas.size() / 3 + 1 : 0;
    }

    // Each row holds up to three photos; missing slots stay null.
    @Override
    public Object getItem(int position) {
        // Slot i of row p maps to list index p*3+i; e.g. with 7 photos, row 2 puts index 6 in slot
        // 0 and leaves slots 1 and 2 null. A row at or past size/3+1, or an empty list, yields
        // null instead of an array.
        int itemCount = mDatas.size();
        CarPhotos.CarPhoto[] items = null;
        if (mDatas != null && itemCount > 0
                && position < mDatas.size() / 3 + 1) {
            items = new CarPhotos.CarPhoto[3];
            if (position * 3 < itemCount) {
                CarPhotos.CarPhoto item = mDatas.get(position * 3);
                items[0] = item;
            }
            if (position * 3 + 1 < itemCount) {
                CarPhotos.CarPhoto item = mDatas.get(position * 3 + 1);
                items[1] = item;
            }
            if (position * 3 + 2 < itemCount) {
                CarPhotos.CarPhoto item = mDatas.get(position * 3 + 2);
                items[2] = item;
            }
        }
        return items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Cache cache;
        // A new row view is inflated and its three ImageViews looked up once, then kept in the
        // view's tag so a recycled row skips findViewById.
        if (convertView == null) {
            cache = new Cache();
            if (!Env.isNightMode) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.car_photos_gridview_item, null);

            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.car_photos_gridview_item, null);
            }
                cache.image1 = (ImageView) convertView.findViewById(R.id.car_photos_gridview_item_image1);
                cache.image2 = (ImageView) convertView.findViewById(R.id.car_photos_gridview_item_image2);
                cache.image3 = (ImageView) convertView.findViewById(R.id.car_photos_gridview_item_image3);

            convertView.setTag(cache);
        } else {
            cache = (Cache) convertView.getTag();
        }
        // Layout params are applied on every bind, recycled or new, so each cell takes the size
        // computed in init.
        cache.image1.setLayoutParams(lp1);
        cache.image2.setLayoutParams(lp2);
        cache.image3.setLayoutParams(lp3);
        // Listeners are set again on every bind because the captured position changes when a row
        // view is recycled; mContext must be an Activity for the cast to succeed.
        cache.image1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ArrayList<>();
                // With a non-empty model id the viewer's title argument is an empty string,
                // otherwise the current title is passed; the index is the absolute one, row*3 plus
                // the slot.
                if (mCarModelId != null && !mCarModelId.equals("")) {
                    JumpUtils.jump2ImageShowActivity((Activity) mContext,"", position * 3,
                            total,sortUrl, mDatas,reduceFrom, reduceJson,
                            reduceMap,mCurTitle,carseriesId);
                } else {
                    JumpUtils.jump2ImageShowActivity((Activity) mContext,mCurTitle, position * 3,
                            total,sortUrl, mDatas,reduceFrom, reduceJson,
                            reduceMap,mCurTitle,carseriesId);
                }
            }
        });
        cache.image2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ArrayList<>();
                if (mCarModelId != null && !mCarModelId.equals("")) {
                    JumpUtils.jump2ImageShowActivity((Activity) mContext,"",
                            position * 3 + 1, total,sortUrl, mDatas,reduceFrom, reduceJson,
                            reduceMap,mCurTitle,carseriesId);
                } else {
                    JumpUtils.jump2ImageShowActivity((Activity) mContext,mCurTitle,
                            position * 3 + 1, total,sortUrl, mDatas,reduceFrom, reduceJson,
                            reduceMap,mCurTitle,carseriesId);
                }}
        });
        cache.image3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ArrayList<>();
                if (mCarModelId != null && !mCarModelId.equals("")) {
                    JumpUtils.jump2ImageShowActivity((Activity) mContext,"",
                            position * 3 + 2, total,sortUrl, mDatas,reduceFrom, reduceJson,
                            reduceMap,mCurTitle,carseriesId);
                } else {
                    JumpUtils.jump2ImageShowActivity((Activity) mContext,mCurTitle,
                            position * 3 + 2, total,sortUrl, mDatas,reduceFrom, reduceJson,
                            reduceMap,mCurTitle,carseriesId);
                }
            }
        });


        // A filled slot is made visible and loaded from its small path, with the loading drawable
        // passed for both drawable arguments; a null slot is set GONE, so a partial last row shows
        // fewer cells.
        CarPhotos.CarPhoto[] itmes = (CarPhotos.CarPhoto[]) getItem(position);
        if (itmes != null) {
            if (itmes[0] != null) {
                cache.image1.setVisibility(View.VISIBLE);
                String url = itmes[0].getSmallPath();
                ImageLoader.load(url,cache.image1, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
            } else {
                cache.image1.setVisibility(View.GONE);
            }
            if (itmes[1] != null) {
                cache.image2.setVisibility(View.VISIBLE);
                String url = itmes[1].getSmallPath();
                ImageLoader.load(url,cache.image2, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
            } else {
                cache.image2.setVisibility(View.GONE);
            }
            if (itmes[2] != null) {
                cache.image3.setVisibility(View.VISIBLE);
                String url = itmes[2].getSmallPath();
                ImageLoader.load(url,cache.image3, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
            } else {
                cache.image3.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Replaces the contents of the existing list rather than the list object, then records total
     * and sort URL for later clicks; no notifyDataSetChanged is issued here.
     */
    public void resetData(List<CarPhotos.CarPhoto> data, int total, String sortUrl) {
        clearData();
        addAll(data);
        this.total = total;
        this.sortUrl = sortUrl;
    }

    public void clearData() {
        mDatas.clear();
    }

    /**
     * A null list is ignored; new photos are appended after the current ones and extend the rows
     * from the end.
     */
    public void addAll(List<CarPhotos.CarPhoto> data) {
        if (data != null) {
            mDatas.addAll(data);
        }
    }

    /**
     * Holder kept as the row view's tag, one ImageView per column.
     */
    private class Cache {
        private ImageView image1, image2, image3;
    }
}
