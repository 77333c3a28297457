/*
 * Shows a small popup with two text buttons and forwards their taps to one listener. The
 * constructor sizes it to 130 by 50 dp, inflates the layout and wires both buttons to this object;
 * show then places it, and onClick compares the tapped view's id with each button's id to call
 * clickWrite or clickDing.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.fentara.android.browser.utils.DisplayUtils;

public class CommentsItemDialogWindow extends PopupWindow implements View.OnClickListener {

	private OnLayoutClickListener onLayoutClickListener;
	private TextView writeBtn;
	private TextView dingBtn;

	public CommentsItemDialogWindow(Context context) {
		super(context, null, R.style.comments_item_window);
		setWidth(DisplayUtils.convertDIP2PX(context, 130));
		setHeight(DisplayUtils.convertDIP2PX(context, 50));
		// Not focusable, so the window beneath keeps input focus while the popup is up.
		setFocusable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.comments_item_dialog_layout, null);
		writeBtn = (TextView) view.findViewById(R.id.comments_item_dialog_btn_write);
		dingBtn = (TextView) view.findViewById(R.id.comments_item_dialog_btn_ding);

		writeBtn.setOnClickListener(this);
		dingBtn.setOnClickListener(this);

		setContentView(view);
	}

	public void setOnLayoutClickListener(OnLayoutClickListener onLayoutClickListener) {
		this.onLayoutClickListener = onLayoutClickListener;
	}

	public void show(View parent, int offX, int offY) {
		// Because of the LEFT|TOP gravity, offX and offY are measured from the top-left corner.
		showAtLocation(parent, Gravity.LEFT | Gravity.TOP, offX, offY);
	}

	@Override
	public void onClick(View v) {
		if (writeBtn.getId() == v.getId()) {
			// Taps that arrive before a listener is set are dropped.
			if (onLayoutClickListener != null)
				onLayoutClickListener.clickWrite();
		} else if (dingBtn.getId() == v.getId()) {
			if (onLayoutClickListener != null)
				onLayoutClickListener.clickDing();
		}
	}

	public static interface OnLayoutClickListener {

		public void clickWrite();

		public void clickDing();

	}

}
