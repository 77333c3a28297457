/*
 * Shows one dealer's position on a Baidu map. Coordinates, name and address come from the
 * launching Intent's extras, with fixed defaults when they are missing, and become a single
 * GeoPoint. onCreate reads the extras, starts the BMapManager, inflates the layout, centres the
 * map on that point with one marker, and then builds a popup bubble holding the name and address.
 * Tapping the marker toggles the bubble and tapping the map hides it, while popVisible tracks the
 * bubble so onResume can show it again. Pause, resume and destroy are passed on to both the
 * MapView and the manager.
 */
package cn.com.drabevan.android.browser.module.locationcity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CarModelDealerMapActivity extends CustomActionBarActivity {
	private final double defaultLat = 39.90403; // 默认latitude
	private final double defaultLng = 116.407525; // 默认longitude
	private final String defaultMsg = "北京市";
	private BMapManager mapManger;
	private MapView mapView;
	private PopupOverlay pop;// 弹出泡泡图层，浏览节点时使用
	/**
	 * Map centre and marker position in micro-degrees; getTransferData leaves it non-null.
	 */
	private GeoPoint point;
	private int popOffSet;
	/**
	 * Set only by showPoP and cleared only by hidePop.
	 */
	private boolean popVisible;// 角标view当前状态，是否已弹出
	private String address;// 经销商地址
	private String name;// 经销商名字

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first because initMap and initInfoView read point, name and address.
		getTransferData();
		// The manager is created and initialised before setContentView inflates the layout that
		// holds the MapView.
		mapManger = new BMapManager(getApplication());
		mapManger.init("YOUR_BAIDU_MAP_KEY", null);
		setContentView(R.layout.car_model_dealer_map_activity);
		initMap();
		initInfoView();
	}

	/**
	 * 
	 * @Title: getTransferData
	 * @Description: 获取车型详细页传递过来的坐标，经销商名字及地址，并将其组合成一个点对象
	 */
	private void getTransferData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			double lat;
			double lng;
			if (null != bundle) {
				// Invalid or missing strings are replaced by defaultLat or defaultLng, so a bundle
				// always yields a point.
				lat = getLatLng(bundle.getString("wei"), true);
				lng = getLatLng(bundle.getString("jing"), false);
				name = bundle.getString("name");
				address = bundle.getString("address");
				// Degrees are scaled to integer micro-degrees, for example 39.90403 becomes
				// 39904030.
				point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			}
		}
		// Reached only when there is no Intent or no extras bundle.
		if (null == point) {
			point = new GeoPoint(39904030, 116407525);
			address = "北京市";
			name = "北京市";
		}
	}

	private String getString(String key, String defaultString) {
		try {
			String ret = URLDecoder.decode("获取经销商名失败", "UTF-8");
			return ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return defaultString;
		}
	}

	private double getLatLng(String infoString, boolean isLat) {
		// The pattern accepts forms such as "116.4", "-39.9" or ".5", but rejects "39." and "1e5",
		// so Double.valueOf sees only plain decimals.
		if (null != infoString
				&& infoString.matches("(-|[0-9])?[0-9]*(\\.?)[0-9]+")) {
			return Double.valueOf(infoString);
		} else {
			if (isLat) {
				return defaultLat;
			} else {
				return defaultLng;
			}
		}
	}

	/**
	 * 
	 * @Title: initMap
	 * @Description: 地图基本设置，包含地图点击事件等
	 */
	private void initMap() {
		actionBar.getTitleTV().setText("地图");
		actionBar.getActionLeftIV().setText("返回");
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
		actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout mapBar = (RelativeLayout) findViewById(R.id.car_model_dealer_map_add_top);

		mapView = (MapView) findViewById(R.id.car_model_dealer_map_mapview);

		// 显示内置缩放控件
		mapView.setBuiltInZoomControls(true);

		// 获取地图控制器
		MapController mMapController = mapView.getController();

		// 设置地图中心点
		mMapController.setCenter(point);
		// 参数(缩放级别)
		mMapController.setZoom(15.0f);
		// Runs after the centre is set, so the marker and the view share the same point.
		addOverlay();
	}

	/**
	 * 
	 * @Title: addOverlay
	 * @Description:添加覆盖物
	 */
	private void addOverlay() {
		Drawable marker = getResources().getDrawable(R.drawable.da_marker_red);
		popOffSet = marker.getIntrinsicHeight();
		// Only one item is added, and its title and snippet stay empty because the bubble shows
		// the text.
		OverlayItem item = new OverlayItem(point, "", "");
		item.setMarker(marker);

		// 创建IteminizedOverlay
		MapOverlay itemOverlay = new MapOverlay(marker, mapView);
		// 清空mapView图层
		mapView.getOverlays().clear();
		// 添加到mapView对象中
		mapView.getOverlays().add(itemOverlay);

		// 在IteminizedOverlay层中添加显示信息
		itemOverlay.addItem(item);

		// 刷新mapView
		mapView.refresh();

	}

	/**
	 * 
	 * @Description: 覆盖物类
	 */
	private class MapOverlay extends ItemizedOverlay<OverlayItem> {
		public MapOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override // 选中item后的操作
		protected boolean onTap(int i) {
			// A tap on the marker toggles the bubble: a second tap hides it.
			if (popVisible) {
				hidePop();
			} else {
				showPoP();
			}
			return true;
		}

		// 地图结点操作
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			super.onTap(p, mapView);
			// Any tap on the map closes an open bubble, and hidePop ignores the tap when the
			// bubble is already hidden.
			hidePop();
			return false;
		}
	}

	private View infoView;// 气泡view

	/**
	 * 
	 * @Title: initInfoView
	 * @Description: 加载气泡
	 */
	private void initInfoView() {
		// Inflated without a parent, because the bubble is later given to the PopupOverlay.
		infoView = getLayoutInflater().inflate(
				R.layout.car_model_map_info_window, null);
		// 泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				hidePop();
			}
		};
		// 创建一个popupOverlay, mapView
		pop = new PopupOverlay(mapView, popListener);
		TextView title = (TextView) infoView
				.findViewById(R.id.car_model_map_info_content_title);
		TextView snippet = (TextView) infoView
				.findViewById(R.id.car_model_map_info_content_snippet);
		// Shows fallback text when the bundle lacked name or address.
		title.setText(name != null ? name : "经销商名获取失败");
		snippet.setText(address != null ? address : "经销商地址获取失败");
		// getMaxWidth also narrows any text view wider than 460 px to 430 px. For example, title
		// 500 and snippet 300 give a max of 500, so the title becomes 430 and the bubble 450.
		int max = getMaxWidth(title, snippet);
		if (max > 460) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					450, LinearLayout.LayoutParams.WRAP_CONTENT);
			infoView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 
	 * @Title: showPoP
	 * @Description:弹出气泡显示
	 */
	private void showPoP() {
		if (null != pop && null != infoView && null != point) {
			// The bubble is anchored at point, with 60 as its offset.
			pop.showPopup(infoView, point, 60);
			popVisible = true;
		}
	}

	/**
	 * 
	 * @Title: hidePop
	 * @Description: 隐藏泡泡
	 */
	private void hidePop() {
		// The popVisible check keeps hidePop from calling the overlay when nothing is shown.
		if (null != pop && null != infoView && null != point && popVisible) {
			pop.hidePop();
			popVisible = false;
		}
	}

	@Override
	public void onDestroy() {
		// The MapView is destroyed before the manager it depends on.
		mapView.destroy();
		if (mapManger != null) {
			mapManger.destroy();
			mapManger = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		if (mapManger != null) {
			mapManger.stop();
		}
		Mofang.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		if (mapManger != null) {
			mapManger.start();
		}
		Mofang.onResume(this, "地图页");
		super.onResume();
		// Brings back a bubble that was open when the activity paused.
		if (popVisible) {
			showPoP();
		}
	}

	private int getMaxWidth(View v1, View v2) {
		// Each width is measured before any layout params change, so the returned maximum is the
		// natural width.
		int v1Width = getViewWidth(v1);
		int v2Width = getViewWidth(v2);
		setLayoutParams(v1, v1Width);
		setLayoutParams(v2, v2Width);
		return v1Width > v2Width ? v1Width : v2Width;
	}

	public int getViewWidth(View v) {
		// UNSPECIFIED specs let the view report its full unconstrained size.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredWidth();
	}

	public int getViewHeight(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredHeight();
	}

	private void setLayoutParams(View v, int width) {
		// Views at or below 460 px keep their layout params.
		if (width > 460) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					430, LinearLayout.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(layoutParams);
		}
	}
}
