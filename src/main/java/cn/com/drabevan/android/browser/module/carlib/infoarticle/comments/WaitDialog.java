/*
 * Wraps a centered, title-less Dialog with a transparent background that shows a title with either
 * a spinner or an image. The Dialog is built lazily on the first show. Every later show call
 * reapplies the title, the spinner-or-image mode and the image, so calling show on a visible
 * dialog updates it in place. The constructor creates the Handler, which ties delayCancel to the
 * constructing thread's Looper, so the object must be made on a thread that has one.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

public class WaitDialog {

	private Dialog dialog;

	private ImageView image;
	private ProgressBar progressBar;
	private TextView titleText;

	private Context context;
	private Handler handler;

	public WaitDialog(Context context) {
		if (context == null) {
			// A null context is rejected up front, so init always has one to build the Dialog
			// with.
			throw new IllegalArgumentException("Creat WaitDialog: params null(context)");
		}
		this.context = context;
		handler = new Handler();
	}

	private void init() {
		if (context != null) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setGravity(Gravity.CENTER);// dialog在屏幕的中间
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.wait_dialog_layout, null);
			image = (ImageView) view.findViewById(R.id.app_toast_dialog_img);
			progressBar = (ProgressBar) view.findViewById(R.id.app_toast_dialog_progressBar);
			titleText = (TextView) view.findViewById(R.id.app_toast_dialog_text);
			dialog.setContentView(view);
		}
	}

	/**
	 *
	 * @param title
	 * @param isProgress 是否显示progressbar
	 * @param imgRes 图片资源(null:不显示)
	 */
	public void show(String title, boolean isProgress, Integer imgRes) {
		if (dialog == null)
			init();
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		// Settings are applied after showing, so they also take effect when the dialog was already
		// visible.
		setDialog(title, isProgress, imgRes);

	}

	private void setDialog(String title, boolean isProgress, Integer imgRes) {
		// title
		if (titleText != null && !TextUtils.isEmpty(title)) {
			// An empty title keeps the previous text rather than clearing it.
			titleText.setText(title);
		}

		// progressbar
		if (progressBar != null && image != null) {
			// Exactly one of the progress bar and the image is visible.
			if (isProgress) {
				progressBar.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
		}

		// 图片资源
		if (imgRes != null && image != null && context != null) {
			// A null imgRes leaves the image's current background as it is.
			image.setBackgroundDrawable(context.getResources().getDrawable(imgRes));
		}
	}

	public void cancel() {
		if (dialog != null)
			dialog.cancel();
	}

	/**
	 * time is in milliseconds; a cancel that runs before the dialog exists does nothing.
	 */
	public void delayCancel(int time) {
		if (handler != null)
			handler.postDelayed(new Runnable() {
				public void run() {
					cancel();
				}
			}, time);
	}

	public void delayCancel(int time, final DelayCancelListener listener) {
		if (handler != null)
			handler.postDelayed(new Runnable() {
				public void run() {
					cancel();
					if (listener != null)
						listener.onDeal();
				}
			}, time);
	}

	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	public interface DelayCancelListener {
		public void onDeal();
	}

	/**
	 * Has no effect before the first show, since the Dialog is not built yet.
	 */
	public void setCancelable(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}
}
