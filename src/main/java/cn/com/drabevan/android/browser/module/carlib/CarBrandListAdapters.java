/*
 * Adapts a sectioned, pinned-header list of car brands for a ListView, reserving position 0 for a
 * hot-brand block and drawing every later position as a brand row. The constructor hands the
 * section map to BasePinnedHeaderAdapter and configures the FancyIndexer, and setters then supply
 * the hot-brand click callback, the ad list and the selected row. getListView builds the hot block
 * from adapter fields that are filled when it is first inflated, binds up to five hot brands, and
 * shows or hides a two-slot ad strip. Brand rows keep their views in a ViewHolder tag and show a
 * section title only on the first row of each section. Ad taps bump counters, then open a resolved
 * intent or a full-screen web page.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.ad.analysis.AdUtils;
import cn.com.drabevan.android.browser.bean.AdBean;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.HotBrand;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.module.main.FullScreenWebAdViewActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.browser.widget.FixedViewPager;
import cn.com.drabevan.android.common.config.Env;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.URIUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CarBrandListAdapters<T> extends BasePinnedHeaderAdapter<T> {
	    public List<String> alphabets;
	    private TextView header;
	    /**
	     * -1 means no row is selected, because no real position equals it. getListView compares it
	     * with each brand row's position and also maps it to a section.
	     */
	    private int selectedPosition = -1;
	    private boolean isBao = false;
	    /**
	     * A null list leaves the ad strip's visibility untouched, and an empty list hides it.
	     * Otherwise index 0 feeds the left slot and index 1, if present, feeds the right slot.
	     */
	    private ArrayList<AdBean> adBeenLists;
	    /**
	     * The hot-block views live in adapter fields rather than a ViewHolder because only
	     * position 0 uses them. They are assigned once, when that row is inflated, and are reused
	     * when the row is recycled.
	     */
	    private TextView hotText1;
	    private TextView hotText2;
	    private TextView hotText3;
	    private TextView hotText4;
	    private TextView hotText5;
	    private ImageView hotImage1;
	    private ImageView hotImage2;
	    private ImageView hotImage3;
	    private ImageView hotImage4;
	    private ImageView hotImage5;
	    private LinearLayout hot1;
	    private LinearLayout hot2;
	    private LinearLayout hot3;
	    private LinearLayout hot4;
	    private LinearLayout hot5;
	    /**
	     * These are the views of the ad strip below the hot brands, assigned together with the
	     * hot-block fields.
	     */
	    private LinearLayout ll_below_hot_ad;
	    private ImageView iv_ad_left;
	    private ImageView iv_ad_right;
	    private TextView tv_spread_tip_left;
	    private TextView tv_spread_tip_right;
	    private View view_line_ad1;
	    private View view_line_ad2;

	    /**
	     * Holds the intent last resolved by intent2HomeBelowAdActivity.
	     */
	    private Intent messageIntent;
	    /**
	     * Only the first five entries are shown, one per fixed slot in the hot block.
	     */
	    private List<HotBrand> mHotBrands;
	    public CarBrandListAdapters(Context context,
	                                LinkedHashMap<String, List<T>> mMap, ListView listView,
	                                FancyIndexer mFancyIndexer, String[] constChar,
	                                FixedViewPager mViewPager, int realPosition, int realCount,List<HotBrand> mHotBrands) {
	        // The listView argument is not kept. Only the context and the section map go to the
	        // base adapter.
	        super(context, mMap);
	        this.mHotBrands = mHotBrands;
	        // Configures the side indexer with the index letters and the pager position and count.
	        mFancyIndexer.setParams(constChar, mViewPager,
	                realPosition, realCount);
	    }

	    public void setBao(boolean isBao) {
	        this.isBao = isBao;
	    }

	    /**
	     * Notifying the list makes position 0 rebind, so the ad strip reflects the new list at
	     * once.
	     */
	    public void setAdBeenLists(ArrayList<AdBean> adBeenLists) {
	        this.adBeenLists = adBeenLists;
	        notifyDataSetChanged();
	    }

	    /**
	     * When this is null, taps on the hot-brand slots do nothing.
	     */
	    private HotBrandClick hotBrandClick;

	    public void setHotBrandClick(HotBrandClick hotBrandClick) {
	        this.hotBrandClick = hotBrandClick;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // Position 0 is the hot-brand block (type 0), and every other position is a brand row
	        // (type 1). This lets the ListView recycle each layout only into its own type.
	        return position > 0 ? 1 : 0;
	    }

	    @Override
	    public int getViewTypeCount() {
	        // This must stay in step with the two values returned by getItemViewType, or the
	        // ListView could hand a row the wrong recycled layout.
	        return 2;
	    }

	    public void setSelectedPosition(int selectedPosition) {
	        this.selectedPosition = selectedPosition;
	    }

	    /**
	     * This replaces the base adapter's data without notifying, so the list only shows the
	     * change after the next notifyDataSetChanged.
	     */
	    public void setBrandList(ArrayList<T> hotBandList) {
	        this.datas = hotBandList;
	    }
	    View convertView;
	    @Override
	    protected View getListView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder = null;
	        int viewtype = getItemViewType(position);
	        if(convertView == null) {
	        	if (viewtype == 0) {
	                // The hot block sets no tag. Its views are reached through the adapter fields
	                // assigned here.
	                convertView = inflater.inflate(R.layout.hot_brand, null);
	                hot1 = (LinearLayout) convertView.findViewById(R.id.hot1);
	                hot2 = (LinearLayout) convertView.findViewById(R.id.hot2);
	                hot3 = (LinearLayout) convertView.findViewById(R.id.hot3);
	                hot4 = (LinearLayout) convertView.findViewById(R.id.hot4);
	                hot5 = (LinearLayout) convertView.findViewById(R.id.hot5);
	                hotImage1 = (ImageView) convertView.findViewById(R.id.hot_image1);
	                hotImage2 = (ImageView) convertView.findViewById(R.id.hot_image2);
	                hotImage3 = (ImageView) convertView.findViewById(R.id.hot_image3);
	                hotImage4 = (ImageView) convertView.findViewById(R.id.hot_image4);
	                hotImage5 = (ImageView) convertView.findViewById(R.id.hot_image5);
	                hotText1 = (TextView) convertView.findViewById(R.id.hot_name1);
	                hotText2 = (TextView) convertView.findViewById(R.id.hot_name2);
	                hotText3 = (TextView) convertView.findViewById(R.id.hot_name3);
	                hotText4 = (TextView) convertView.findViewById(R.id.hot_name4);
	                hotText5 = (TextView) convertView.findViewById(R.id.hot_name5);
	               
	                ll_below_hot_ad = (LinearLayout) convertView.findViewById(R.id.ll_below_hot_ad);
	                iv_ad_left = (ImageView) convertView.findViewById(R.id.iv_ad_left);
	                iv_ad_right = (ImageView) convertView.findViewById(R.id.iv_ad_right);
	                view_line_ad1 = convertView.findViewById(R.id.view_line_ad1);
	                view_line_ad2 = convertView.findViewById(R.id.view_line_ad2);

	                //为左边广告图片添加推广字幕
	                tv_spread_tip_left = (TextView) convertView.findViewById(R.id.tv_spread_tip_left);
	                tv_spread_tip_right = (TextView) convertView.findViewById(R.id.tv_spread_tip_right);
	                header = (TextView) convertView.findViewById(R.id.pinnedheaderlistview_header);
	            } else {
	            	// Brand rows cache their child views in a ViewHolder tag so recycled rows skip
	            	// findViewById.
	            	holder = new ViewHolder();
	                convertView = inflater.inflate(R.layout.car_brand_item, null);
	                holder.header = (TextView) convertView.findViewById(R.id.pinnedheaderlistview_header);
	                holder.brandName = (TextView) convertView.findViewById(R.id.brand_name);
	                holder.brandLogo = (ImageView) convertView.findViewById(R.id.brand_logo);
	                holder.messageNums = (TextView) convertView.findViewById(R.id.brand_message_nums);
	                holder.pinnedheaderDivider = (View) convertView.findViewById(R.id.pinnedheader_divider);
	                holder.spacingView = convertView.findViewById(R.id.spacing_view);
	                holder.spcingViewLine = convertView.findViewById(R.id.spacing_view_line);
	                convertView.setTag(holder);
	            }
	        }else {
	        	// Only brand rows carry a tag. A recycled hot block keeps using the fields set
	        	// when it was inflated.
	        	if (viewtype != 0) {
	        		holder = (ViewHolder) convertView.getTag();
				}
			}
	        if (viewtype == 0) {
	            header.setText("热门品牌");
	           
	            // Binds the hot slots on every bind of position 0, so new hot data shows after the
	            // list is notified.
	            initHotData();
	            // For example, an empty list hides the strip and both divider lines. A one-element
	            // list shows the strip with only the left ad filled.
	            if(adBeenLists != null && adBeenLists.size() == 0){
	                ll_below_hot_ad.setVisibility(View.GONE);
	                view_line_ad1.setVisibility(View.GONE);
	                view_line_ad2.setVisibility(View.GONE);
	            }else if(adBeenLists != null && adBeenLists.size() > 0){
	                ll_below_hot_ad.setVisibility(View.VISIBLE);

	                // Images are set first, then the left tip, then the click listeners. All three
	                // read index 0 without a size check, so they rely on the size > 0 test above.
	                displayAdBelowHot(adBeenLists,iv_ad_left,iv_ad_right);
	                displayAdBelowHotLeftTip(adBeenLists,tv_spread_tip_left);
	                setListenerAdBelowHot(adBeenLists,iv_ad_left,iv_ad_right);

	            	view_line_ad1.setVisibility(View.VISIBLE);
	                view_line_ad2.setVisibility(View.VISIBLE);
	            }
	            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
	        } else {

	            // The background is set on every bind because a recycled row may still carry the
	            // selected colour from its last position.
	            if (selectedPosition == position) {
	                convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_item_selected_14));
	            } else {
	                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
	            }
	            if (datas != null) {
	                int section = getSectionForPosition(position);
	                // The item is cast to BrandItem, so the list's T values must be BrandItem
	                // instances for brand rows to bind.
	                BrandItem brandItem = (BrandItem) getItem(position);
	                if (brandItem != null) {
	                    // The title, divider and spacing views are shown only on the row that the
	                    // base adapter reports as the start of its section. Every other row hides
	                    // them, so a section's title appears once.
	                    if (getPositionForSection(section) == position) {
	                        holder.header.setVisibility(View.VISIBLE);
	                        holder.pinnedheaderDivider.setVisibility(View.VISIBLE);
	                        holder.spacingView.setVisibility(View.VISIBLE);
	                        holder.spcingViewLine.setVisibility(View.VISIBLE);
	                        holder.header.setText(sections.get(section));
	                        int sectionPos = getSectionForPosition(selectedPosition);
	                        // The first section gets no spacing above its title. For example, with
	                        // sections A and B, only B's first row shows the spacing view and
	                        // line.
	                        if(section ==0){
	                            holder.spacingView.setVisibility(View.GONE);
	                            holder.spcingViewLine.setVisibility(View.GONE);
	                        }
	                        // The title is reset to white only outside the selected row's section.
	                        // Titles inside that section keep whatever background they already
	                        // have.
	                        if (section != sectionPos) {
	                            holder.header.setBackgroundColor(context.getResources().getColor(R.color.white));
	                        }
	                    } else {
	                        holder.header.setVisibility(View.GONE);
	                        holder.pinnedheaderDivider.setVisibility(View.GONE);
	                        holder.spacingView.setVisibility(View.GONE);
	                        holder.spcingViewLine.setVisibility(View.GONE);
	                    }
	                    // A null name leaves the row's previous name and logo in place.
	                    String name = brandItem.getName();
	                    if (name != null) {
	                        holder.brandName.setText(name);
	                        // Three names matched against string resources get fixed local icons
	                        // instead of a loaded logo. Any other name loads its logo URL with a
	                        // loading placeholder.
	                        if (name.equals(context.getString(R.string.hot_sale))) {
	                            ImageView brandLogo = (ImageView) convertView.findViewById(R.id.brand_logo);
	                            brandLogo.setImageResource(R.drawable.hot_sale);
	                            holder.messageNums.setVisibility(View.GONE);
	                        } else if (name.equals(context.getString(R.string.all_subscibe))) {
	                            ImageView brandLogo = (ImageView) convertView.findViewById(R.id.brand_logo);
	                            brandLogo.setImageResource(R.drawable.my_sub_icon);
	                            // A global flag decides whether this row is drawn with the
	                            // selected gray, overriding the background set above.
	                            if (Env.all_sub_SlidingLayer) {
	                                convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_item_selected));
	                            } else {
	                                convertView.setBackgroundResource(R.color.white);
	                            }
	                        } else if (name.equals(context.getString(R.string.all_brand))) {
	                            holder.messageNums.setVisibility(View.GONE);
	                            ImageView brandLogo = (ImageView) convertView.findViewById(R.id.brand_logo);
	                            brandLogo.setImageResource(R.drawable.all_brand_icon);
	                        } else {
	                            ImageLoader.load(brandItem.getLogo(), holder.brandLogo, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
	                            holder.messageNums.setVisibility(View.GONE);
	                        }
	                    }
	                }
	            }
	        }
	        isBao = true;
	        return convertView;
	    }

	    @Override
	    protected void setHeaderContent(View headerView, String title) {

	        TextView headerText = (TextView) headerView.findViewById(R.id.pinnedheaderlistview_header);
	        headerText.setText(title);
	    }

	    /**
	     * Caches the child views of one brand row and is stored as that row's tag.
	     */
	    class ViewHolder {
	        private TextView header;
	        private TextView brandName;
	        private ImageView brandLogo;
	        private TextView messageNums;
	        private View pinnedheaderDivider;
	        private View spacingView;
	        private View spcingViewLine;
	    }

	    /**
	     * Loads the picture URLs of the first one or two ads into the two slots. A missing or
	     * empty URL falls back to the default banner as a background, so a single-ad list still
	     * shows a filled right slot.
	     */
	    private void displayAdBelowHot(ArrayList<AdBean> adBeenLists,ImageView iv_ad_left,ImageView iv_ad_right){
	        String leftAdUrl = "";
	        String rightAdUrl = "";
	        if(adBeenLists != null){

	            AdBean adBeanLeft = adBeenLists.get(0);
	            // the right slot may be missing when only one ad is delivered
	            AdBean adBeanRight = adBeenLists.size() > 1 ? adBeenLists.get(1) : null;

	            if(adBeanLeft != null ){
	                leftAdUrl = adBeanLeft.getPicUrl();
	            }
	            if(adBeanRight != null){
	                rightAdUrl = adBeanRight.getPicUrl();
	            }
	        }

	        if(!TextUtils.isEmpty(leftAdUrl)){
	            ImageLoader.load(leftAdUrl,iv_ad_left,R.drawable.banner_default, R.drawable.banner_default,null);
	        }else{
	        	iv_ad_left.setBackgroundResource(R.drawable.banner_default);
	        }
	        if(!TextUtils.isEmpty(rightAdUrl)){
	            ImageLoader.load(rightAdUrl,iv_ad_right,R.drawable.banner_default, R.drawable.banner_default,null);
	        }else{
	        	iv_ad_right.setBackgroundResource(R.drawable.banner_default);
	        }

	    }

	    /**
	     * The tip is shown on the left ad only when it has a picture and is not a pure spread.
	     * With no picture, the tip's visibility is left as it was.
	     */
	    private void displayAdBelowHotLeftTip(ArrayList<AdBean> adBeenLists,TextView tv_spread_tip_left){
	        if(adBeenLists != null){
	            AdBean adBeanLeft = adBeenLists.get(0);
	            if(!TextUtils.isEmpty(adBeanLeft.getPicUrl())){
	                if(!isLeftRecommendSpread(adBeanLeft)){
	                    tv_spread_tip_left.setVisibility(View.VISIBLE);
	                }else{
	                    tv_spread_tip_left.setVisibility(View.GONE);
	                }
	            }
	        }
	    }

	    /**
	     * Attaches tap handlers to both ad slots. The left one is made clickable only for an ad
	     * with a picture that is not a pure spread, and the right one is always given a handler
	     * that checks the list when tapped.
	     */
	    private void setListenerAdBelowHot(final ArrayList<AdBean> adBeenLists,ImageView iv_ad_left,ImageView iv_ad_right){

	        if(adBeenLists != null){
	            AdBean adBeanLeft = adBeenLists.get(0);
	            if(!TextUtils.isEmpty(adBeanLeft.getPicUrl())){
	                if(!isLeftRecommendSpread(adBeanLeft)){
	                    iv_ad_left.setClickable(true);
	                    iv_ad_left.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            // The handler reads the list captured at bind time, so a later
	                            // setAdBeenLists only takes effect after the row is rebound.
	                            if(adBeenLists!=null && adBeenLists.get(0)!=null){
	                                String clickUrl =adBeenLists.get(0).getToUrl();
	                                String picUrl = adBeenLists.get(0).getPicUrl();
	                                if(!TextUtils.isEmpty(clickUrl)){
	                                    // A picture URL containing "isClick=0" marks the ad as not
	                                    // clickable, so the tap is dropped before any counter is
	                                    // bumped.
	                                    if(picUrl.contains("isClick=0")){
	                                        return;
	                                    }

	                                    // Each counter URI is hit only when it is present, and
	                                    // both are sent before the page opens.
	                                    if(!TextUtils.isEmpty(adBeenLists.get(0).getCcUri()))
	                                        AdUtils.incCounterAsyn(adBeenLists.get(0).getCcUri());
	                                    if(!TextUtils.isEmpty(adBeenLists.get(0).getCc3dUri()))
	                                        AdUtils.incCounterAsyn(adBeenLists.get(0).getCc3dUri());
	                                    intent2HomeBelowAdActivity(adBeenLists.get(0).getToUrl(),"标题");
	                                }
	                            }
	                        }
	                    });
	                }else{
	                    iv_ad_left.setClickable(false);
	                }
	            }
	            // The right listener is attached even when the left ad is a spread or has no
	            // picture.
	            iv_ad_right.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    // The right ad acts only when the list holds exactly two ads. With one ad,
	                    // a tap on the right slot does nothing.
	                    if(adBeenLists!=null && adBeenLists.size()==2 && adBeenLists!=null && adBeenLists.get(1)!=null){
	                        String clickUrl =adBeenLists.get(1).getToUrl();
	                        String picUrl = adBeenLists.get(1).getPicUrl();
	                        if(!TextUtils.isEmpty(clickUrl)){
	                            if(picUrl != null && picUrl.contains("isClick=0")){
	                                return;
	                            }
	                            if(!TextUtils.isEmpty(adBeenLists.get(1).getCcUri()))
	                                AdUtils.incCounterAsyn(adBeenLists.get(1).getCcUri());
	                            if(!TextUtils.isEmpty(adBeenLists.get(1).getCc3dUri()))
	                                AdUtils.incCounterAsyn(adBeenLists.get(1).getCc3dUri());
	                            intent2HomeBelowAdActivity(adBeenLists.get(1).getToUrl(),"标题");
	                        }
	                    }
	                }
	            });
	        }
	    }

	    /**
	     * URLs recognised by URIUtils are turned into an app intent. Every other URL, including
	     * null, opens FullScreenWebAdViewActivity with the title and URL passed as extras.
	     */
	    private void intent2HomeBelowAdActivity(String messageUrl,String messageTitle) {

	        if (messageUrl != null && URIUtils.hasURI(messageUrl)) {
	            messageIntent = URIUtils.getIntentsForAll(messageUrl, context);
	            // When no intent can be resolved and the host is an
	            // ImageLoaderTabActionBarActivity, the host's setPostion is called instead of
	            // starting anything.
	            if (messageIntent == null) {
	                if (context instanceof ImageLoaderTabActionBarActivity) {
	                    ((ImageLoaderTabActionBarActivity) context).setPostion();
	                        if (messageIntent != null) {
	                            context.startActivity(messageIntent);
	                        }

	                }
	            } else {
	                context.startActivity(messageIntent);
	            }
	        } else {
	            // The extras use the keys "title" and "url", which the web activity is expected to
	            // read.
	            Intent mIntentWeb = new Intent();
	            Bundle mBundle = new Bundle();
	            mBundle.putString("title", messageTitle);
	            mBundle.putString("url", messageUrl);
	            mIntentWeb.putExtras(mBundle);
	            mIntentWeb.setClass(context, FullScreenWebAdViewActivity.class);
	            context.startActivity(mIntentWeb);

	        }
	    }

	    /**
	     * Returns true only for an ad that has a picture but no click counter, target URL or view
	     * counter. For example, an ad with picture P and target T returns false, while one with P
	     * alone returns true. An ad with no picture always returns false.
	     */
	    private boolean isLeftRecommendSpread(AdBean adBeanLeft){
	        boolean flag = false;
	        if(adBeanLeft != null && !TextUtils.isEmpty(adBeanLeft.getPicUrl())){
	            if(!TextUtils.isEmpty(adBeanLeft.getCcUri()) || !TextUtils.isEmpty(adBeanLeft.getToUrl())
	                    || !TextUtils.isEmpty(adBeanLeft.getVcUri())){
	                flag = false;
	            }else{
	                flag = true;
	            }
	        }
	        return flag;
	    }
	    /**
	     * Lets the host react when a hot-brand slot is tapped, receiving the tapped brand.
	     */
	    public interface HotBrandClick{
	        void onHotBrandClick(HotBrand hotBrand);
	    }
	    /**
	     * Binds brand i to slot i for i from 0 to 4. Entries beyond the fifth fall through the
	     * switch unused. With fewer than five brands, the remaining slots keep whatever they
	     * showed before.
	     */
	    private void initHotData(){
	        for(int i = 0;i<mHotBrands.size();i++){
	            switch (i){
	                case 0:
	                    // The brand is captured in a final local, so each listener reports the
	                    // brand bound to its slot when it was set.
	                    final HotBrand brand = mHotBrands.get(i);
	                    ImageLoader.load(mHotBrands.get(i).getLogo(), hotImage1, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
	                    hotText1.setText(brand.getName());
	                    hot1.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(hotBrandClick!=null)
	                            hotBrandClick.onHotBrandClick(brand);
	                        }
	                    });
	                    break;
	                case 1:
	                    final HotBrand brand1 = mHotBrands.get(i);
	                    ImageLoader.load(mHotBrands.get(i).getLogo(), hotImage2, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
	                    hotText2.setText(mHotBrands.get(i).getName());
	                    hot2.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(hotBrandClick!=null)
	                            hotBrandClick.onHotBrandClick(brand1);
	                        }
	                    });
	                    break;
	                case 2:
	                    final HotBrand brand2 = mHotBrands.get(i);
	                    ImageLoader.load(mHotBrands.get(i).getLogo(), hotImage3, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
	                    hotText3.setText(mHotBrands.get(i).getName());
	                    hot3.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(hotBrandClick!=null)
	                            hotBrandClick.onHotBrandClick(brand2);
	                        }
	                    });
	                    break;
	                case 3:
	                    final HotBrand brand3 = mHotBrands.get(i);
	                    ImageLoader.load(mHotBrands.get(i).getLogo(), hotImage4, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
	                    hotText4.setText(mHotBrands.get(i).getName());
	                    hot4.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(hotBrandClick!=null)
	                            hotBrandClick.onHotBrandClick(brand3);
	                        }
	                    });
	                    break;
	                case 4:
	                    final HotBrand brand4 = mHotBrands.get(i);
	                    ImageLoader.load(mHotBrands.get(i).getLogo(), hotImage5, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
	                    hotText5.setText(mHotBrands.get(i).getName());
	                    hot5.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            if(hotBrandClick!=null)
	                            hotBrandClick.onHotBrandClick(brand4);
	                        }
	                    });
	                    break;
	            }
	        }
	    }
	}
