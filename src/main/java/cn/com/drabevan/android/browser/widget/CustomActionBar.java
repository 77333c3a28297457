/*
 * Builds a title bar by inflating R.layout.header into this LinearLayout and caching its left and
 * right buttons, title, switch, action text view and header container. It recolors those views
 * according to a chosen COLORMODE. Each constructor inflates before calling initialize(), because
 * findViewById can only find the inflated children, and initialize then applies RED. The getters
 * hand out the cached child views so callers set text and listeners on them directly. The context
 * must be an Activity, or the cast in each constructor throws ClassCastException.
 */
package cn.com.drabevan.android.browser.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.widget.switchbutton.Switch;

/**
 * 自定义   actionBar组件
 */
public class CustomActionBar extends LinearLayout {

	private Button actionLeftIV;
	private Button actionRightIV;
	private Switch mSwitch = null;
	private TextView titleTV;
	private RelativeLayout customHeader;
	private Context mContext;
	private TextView tvBtn;

	/**
	 * Names the three color schemes that setColorMode applies to the buttons, title and header
	 * background.
	 */
	public static enum COLORMODE {
		RED, WHITE, BLACK
	}

	public CustomActionBar(Context context) {
		super(context);
		((Activity) context).getLayoutInflater().inflate(R.layout.header, this);
		mContext = context;
		initialize();
	}

	public CustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity) context).getLayoutInflater().inflate(R.layout.header, this);
		mContext = context;
		initialize();
	}

	public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((Activity) context).getLayoutInflater().inflate(R.layout.header, this);
		mContext = context;
		initialize();
	}

	public RelativeLayout getCustomHeader() {
		return customHeader;
	}

	/**
	 * Replaces only the cached reference, not the inflated header in the layout, so later
	 * setColorMode calls style whatever view was passed here.
	 */
	public void setCustomHeader(RelativeLayout customHeader) {
		this.customHeader = customHeader;
	}

	public Switch getActionRightSwitch() {
		return mSwitch;
	}

	public Button getActionLeftIV() {
		return actionLeftIV;
	}

	public Button getActionRightIV() {
		return actionRightIV;
	}

	public TextView getTitleTV() {
		return titleTV;
	}

	public TextView getTvBtn() {
		return tvBtn;
	}

	/**
	 * A null mode throws NullPointerException at the switch. Every enum constant has its own case,
	 * so the default branch is never taken.
	 */
	public void setColorMode(COLORMODE mode) {
		switch (mode) {
		case WHITE:
			setWhiteColorMode();
			break;
		case RED:
			setRedColorMode();
			break;
		case BLACK:
			setBlackMode();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the button backgrounds instead of swapping selectors, leaving white text on the black
	 * header color.
	 */
	private void setBlackMode() {
		actionLeftIV.setTextColor(Color.WHITE);
		actionLeftIV.setBackgroundDrawable(null);
		actionRightIV.setTextColor(Color.WHITE);
		actionRightIV.setBackgroundDrawable(null);
		titleTV.setTextColor(Color.WHITE);
		customHeader.setBackgroundColor(getResources().getColor(R.color.black));
	}

	private void setRedColorMode() {
		actionLeftIV.setTextColor(Color.WHITE);
		actionLeftIV.setBackgroundResource(R.drawable.app_header_button_bg_orange_selector);
		actionRightIV.setTextColor(Color.WHITE);
		titleTV.setTextColor(Color.WHITE);
		actionRightIV.setBackgroundResource(R.drawable.app_header_button_bg_orange_selector);
		customHeader.setBackgroundResource(R.drawable.app_main_top_banner);
	}

	private void setWhiteColorMode() {
		actionLeftIV.setTextColor(getResources().getColor(R.color.text_black_main));
		actionLeftIV.setBackgroundResource(R.drawable.app_header_button_bg_white_selector);
		actionRightIV.setTextColor(getResources().getColor(R.color.text_black_main));
		actionRightIV.setBackgroundResource(R.drawable.app_header_button_bg_white_selector);
		titleTV.setTextColor(getResources().getColor(R.color.text_black_main));
		customHeader.setBackgroundResource(R.drawable.app_top_banner);
	}

	/**
	 * Looks up children by id in the inflated header, and the casts assume the layout's view types
	 * match. RED is applied so the bar starts with a defined color scheme.
	 */
	private void initialize() {
		actionLeftIV = (Button) findViewById(R.id.actionLeftIV);
		actionRightIV = (Button) findViewById(R.id.actionRightIV);
		titleTV = (TextView) findViewById(R.id.titleTV);
		mSwitch = (Switch) findViewById(R.id.actionRightSwitch);
		customHeader = (RelativeLayout) findViewById(R.id.customHeader);
		tvBtn = (TextView) findViewById(R.id.actionBtn);
		setColorMode(COLORMODE.RED);
	}
}
