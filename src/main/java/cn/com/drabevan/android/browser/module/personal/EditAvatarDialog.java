/*
 * A dialog anchored to the bottom offers take photo, choose from photos, or cancel. Every tap
 * dismisses it, then passes the first two choices to the listener set through setIEditAvatar, if
 * there is one.
 */
package cn.com.drabevan.android.browser.module.personal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.com.drabevan.android.browser.R;

/**
 * 更换头像弹窗
 */
public class EditAvatarDialog extends Dialog implements View.OnClickListener {

	public interface IEditAvatar {
		public void takePhoto();

		public void chooseFromPhotos();
	}

	private IEditAvatar callBack;

	public EditAvatarDialog(Context context) {
		super(context);
		// This has to come before setContentView, because Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(R.style.dialog_style);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		setContentView(R.layout.dialog_edit_avatar);
		findViewById(R.id.tv_take_photo).setOnClickListener(this);
		findViewById(R.id.tv_select_photo).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	public void setIEditAvatar(IEditAvatar iEditAvatar) {
		this.callBack = iEditAvatar;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means cancel, which has no callback case, still closes the dialog, and
		// so does any tap made when no listener is set.
		dismiss();
		if (callBack != null) {
			switch (v.getId()) {
			case R.id.tv_take_photo:
				callBack.takePhoto();
				break;
			case R.id.tv_select_photo:
				callBack.chooseFromPhotos();
				break;
			default:
				break;
			}
		}
	}
}
