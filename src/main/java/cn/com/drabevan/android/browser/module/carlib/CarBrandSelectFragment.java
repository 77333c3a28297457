/*
 * Loads a brand catalogue from the internal file "brand.config" and shows it as a letter-sectioned
 * list that starts with an "all brands" entry. getBrandLists parses the JSON into a flat list
 * (brands) and an insertion-ordered map from section index to its items, then hands both to the
 * adapter. handlerData then computes each section's first row for the side letter indexer.
 * Touching a letter scrolls to that section, and releasing it shows the letter in a centre overlay
 * for two seconds. Tapping a row posts the chosen BrandItem on the event bus and closes the host
 * activity.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Brand;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.BrandList;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.fentara.android.browser.utils.AsyncResonseHandler;
import cn.com.fentara.android.browser.utils.InternalStorageUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarBrandSelectFragment extends CarLibFragment {
    /**
     * Default title. onCreate replaces it with the "title" argument whenever arguments exist, so
     * missing arguments keep this text.
     */
    private String name = "选择品牌";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            option = getArguments().getInt("mode");
            name = getArguments().getString("title");
        }
        needMark = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (title != null) {
            title.setText(name);
        }
        if (mFancyIndexer != null) {
            mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
                @Override
                public void onTouchLetterChanged(String letter, int index) {
                    if (alphabetPositionMap != null) {
                        // Offsets in alphabetPositionMap count data rows only, so the header count
                        // is added to get the list position. The touched letter must be a key that
                        // handlerData stored, because a missing key yields null and fails when
                        // unboxed.
                        int pos = alphabetPositionMap.get(letter) + brandListView.getHeaderViewsCount();
                        brandListView.setSelection(pos);
                    }
                }

                @Override
                public void onTouchActionUp(String letter) {
                    showLetter(letter);
                }
            });
        }
    }

    protected void showLetter(String letter) {
        tv_index_center.setVisibility(View.VISIBLE);
        tv_index_center.setText(letter);
        // Clearing every pending callback restarts the two-second hide timer, so an earlier
        // touch's runnable cannot hide the letter shown by a later touch.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                tv_index_center.setVisibility(View.GONE);

            }
        }, 2000);
    }

    @Override
    protected void excuteBrandItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used as a direct index into brands with no header offset. Entry 0 is the
        // all-brands item, so row 0 posts that item.
        if (brands != null && position < brands.size()) {
            BrandItem brandItem = brands.get(position);
            if (brandItem != null) {
                BusProvider.getEventBusInstance().post(brandItem);
            }
        }
        // The activity finishes even when no item was posted.
        mActivity.finish();
    }

    @Override
    protected void getBrandLists() {
        carBrandProgress.setVisibility(View.VISIBLE);
        // The file is read asynchronously and the list is built only in onSuccess, so the progress
        // bar stays visible until the content arrives.
        InternalStorageUtils.asynReadInternalFile(mActivity, "brand.config", new AsyncResonseHandler() {
            @Override
            protected void onSuccess(String content) {
                super.onSuccess(content);
                Gson gson = new Gson();
                Brand brand = gson.fromJson(content, new TypeToken<Brand>() {
                }.getType());
                List<BrandList> brandList = brand.getSections();
                // Example: sections A (2 items) and B (3 items) give brands = [all, A1, A2, B1,
                // B2, B3] and map keys in the order all-brands label, "A", "B".
                brands = new ArrayList<BrandItem>();
                brandMpas = new LinkedHashMap<String, List<BrandItem>>();
                List<BrandItem> allBrand = new ArrayList<BrandItem>();
                BrandItem hotSale = new BrandItem();
                if (mActivity != null) {
                    hotSale.setName(mActivity.getString(R.string.all_brand));
                } else {
                    hotSale.setName("全部品牌");
                }
                hotSale.setLogoResource(R.drawable.all_brand_icon);
                allBrand.add(hotSale);
                brandMpas.put(mActivity.getString(R.string.all_brand), allBrand);
                brands.addAll(allBrand);
                final int brandListLength = brandList.size();
                // constChar holds only the section indices from the file, one per section, and not
                // the all-brands key.
                String[] constChar = new String[brandListLength];
                for (int i = 0; i < brandListLength; i++) {
                    List<BrandItem> bandItems = brandList.get(i).getBrands();
                    brands.addAll(bandItems);
                    brandMpas.put(brandList.get(i).getIndex(), bandItems);
                    constChar[i] = brandList.get(i).getIndex();
                }
                carBrandProgress.setVisibility(View.GONE);
                brandListAdapter = new CarBrandListAdapter<BrandItem>(mActivity, brandMpas, brandListView,
                        mFancyIndexer, constChar, option, 20, 20);
                brandListView.setOnScrollListener(brandListAdapter);
                brandListView.setAdapter(brandListAdapter);
                // Must run after brandMpas is filled, because the offsets follow the map's
                // insertion order.
                handlerData(brandMpas);
            }
        });
    }

    // 处理brands
    private void handlerData(LinkedHashMap<String, List<BrandItem>> brandMpas) {
        sections = new ArrayList<String>();
        sectionPositons = new ArrayList<Integer>();
        if (brandMpas != null && brandMpas.size() > 0) {
            for (Map.Entry<String, List<BrandItem>> entry : brandMpas.entrySet()) {
                sections.add(entry.getKey());
            }
            int position = 0;
            if (sections != null && sections.size() > 0) {
                alphabetPositionMap = new HashMap<String, Integer>();
                int sectionSize = sections.size();
                for (int i = 0; i < sectionSize; i++) {
                    // Example: keys [all, A, B] with sizes 1, 2 and 3 give offsets 0, 1 and 3, and
                    // the same values are appended to sectionPositons.
                    alphabetPositionMap.put(sections.get(i), position);
                    sectionPositons.add(position);
                    position += brandMpas.get(sections.get(i)).size();
                }
            }
        }
    }
}
