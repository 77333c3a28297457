/*
 * Builds the app's dialogs on a shared untitled base: showCustomDialogNoTitle wraps a view in a
 * Dialog with the custome_dialog style. The other builders inflate a layout, bind text and button
 * listeners, and then either return the dialog for the caller to show or show it themselves.
 * Listeners capture the dialog as final so each button can dismiss it. The phone dialog shows ','
 * as '转' and converts it back before dialing. The result dialogs can finish the activity or save a
 * subscription through InfoSubsDBManager.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.common.CaptchaDialog;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;

/**
 * 常用弹窗
 */
public class DialogUtils {

	/** showSimpleDialog 样式：只有一个确定按钮的提示 */
	private static final int STYLE_NOTICE = 0;

	/**
	 * 包住 view 的无标题弹窗，由调用方 show()
	 */
	public static Dialog showCustomDialogNoTitle(Context context, View view) {
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content is set.
		Dialog dialog = new Dialog(context, R.style.custome_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * 简单提示弹窗，由调用方 show()。
	 * style 0：只有确定按钮；style 1：确定、取消两个按钮，取消时关闭弹窗。确定按钮执行 listener
	 */
	public static Dialog showSimpleDialog(Context context, int style, String message, View.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.helpcar_customdialog, null);
		final Dialog dialog = showCustomDialogNoTitle(context, view);
		TextView messageTV = (TextView) view.findViewById(R.id.message);
		TextView confirmBtn = (TextView) view.findViewById(R.id.positiveBtn);
		TextView cancelBtn = (TextView) view.findViewById(R.id.negativeBtn);
		messageTV.setText(message);
		// The confirm listener belongs to the caller; nothing here dismisses the dialog on
		// confirm, so the listener must do that if it is needed.
		confirmBtn.setOnClickListener(listener);
		// Any style other than 0 shows the cancel button, and that button only dismisses the
		// dialog.
		if (style == STYLE_NOTICE) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}

	/**
	 * 图形验证码弹窗（创建即显示）
	 */
	public static CaptchaDialog showCaptchaDialog(Context context, CaptchaDialog.OnClickEvent event) {
		CaptchaDialog dialog = new CaptchaDialog(context);
		dialog.setEvent(event);
		return dialog;
	}

	/**
	 * 拨打电话确认弹窗；号码中的 "转" 拨号时换成分机分隔符 ","
	 */
	public static void showTelDialog(final Context context, String title, final String phoneNum) {
		// A null or empty number shows no dialog.
		if (phoneNum == null || phoneNum.length() == 0) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_carsersum_tel_layout, null);
		final Dialog dialog = showCustomDialogNoTitle(context, view);
		TextView titleTV = (TextView) view.findViewById(R.id.textview_phone_title);
		TextView phoneTV = (TextView) view.findViewById(R.id.textview_phone_num);
		View confirmBtn = view.findViewById(R.id.button_comfirm);
		View cancelBtn = view.findViewById(R.id.button_cancel);
		if (title != null && title.length() > 0) {
			titleTV.setVisibility(View.VISIBLE);
			titleTV.setText(title);
		} else {
			titleTV.setVisibility(View.GONE);
		}
		// Example: "12345,678" is displayed as "12345转678" and dialed as "tel:12345,678".
		phoneTV.setText(phoneNum.replace(",", "转"));
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials immediately and needs the CALL_PHONE permission. IntentUtils
				// adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.replace("转", ",")));
				IntentUtils.startActivity(context, intent);
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Unlike showSimpleDialog, this builder shows its dialog itself.
		dialog.show();
	}

	/**
	 * 显示 layout（含 bargain_dialog_message、bargain_dialog_Btn）提示；hasOut 为 true（页面已离开）时不显示。
	 * finish 为 true 时点确定后关闭页面
	 */
	public static void shoCustomDialog(final Activity activity, boolean hasOut, int layout, String message,
			final boolean finish) {
		// hasOut lets callers skip the dialog once the page has gone, because showing a dialog for
		// an activity that no longer exists can throw.
		if (hasOut) {
			return;
		}
		View view = LayoutInflater.from(activity).inflate(layout, null);
		final Dialog dialog = showCustomDialogNoTitle(activity, view);
		// The layout must contain both ids; otherwise findViewById returns null and the calls
		// below throw.
		TextView confirmBtn = (TextView) view.findViewById(R.id.bargain_dialog_Btn);
		TextView msgTx = (TextView) view.findViewById(R.id.bargain_dialog_message);
		msgTx.setText(message);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finishing, so its window is removed while the
				// activity still exists.
				dialog.dismiss();
				if (finish) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 提交成功提示；needSubscribe 为 true 时显示"收藏"按钮，点击后收藏 bean 对应车型。
	 * finish 为 true 时点确定后关闭页面。type 为来源页面类型
	 */
	public static void showCustomDialog15(final Activity activity, int layout, String message, final boolean finish,
			boolean needSubscribe, final SubscribeCarModel bean, int type) {
		View view = LayoutInflater.from(activity).inflate(layout, null);
		final Dialog dialog = showCustomDialogNoTitle(activity, view);
		Window dialogWindow = dialog.getWindow();
		// The width is fixed at 300 dp converted to pixels (for example, 900 px at density 3.0)
		// and the dialog is centered. Height keeps the layout's attributes.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = DisplayUtils.convertDIP2PX(activity, 300.0F);
		dialogWindow.setAttributes(lp);
		// The layout must provide the confirm, message and subscribe ids.
		TextView confirmBtn = (TextView) view.findViewById(R.id.bargain_dialog_Btn);
		TextView msgTx = (TextView) view.findViewById(R.id.bargain_dialog_message);
		TextView subBtn = (TextView) view.findViewById(R.id.bargain_dialog_subbtn);
		msgTx.setText(message);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (finish) {
					activity.finish();
				}
			}
		});
		// The subscribe button appears only when needSubscribe is true and bean is non-null.
		if (needSubscribe && bean != null) {
			subBtn.setVisibility(View.VISIBLE);
			subBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the model through InfoSubsDBManager with the arguments 0 and true,
					// then dismisses without finishing the page.
					InfoSubsDBManager.getInstance(activity).updateSubsCarModel(bean, 0, true);
					dialog.dismiss();
				}
			});
		} else {
			subBtn.setVisibility(View.GONE);
		}
		dialog.show();
	}
}
