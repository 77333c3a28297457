/*
 * Shows an untitled dialog anchored to the bottom of the screen with take-photo, select-photo and
 * cancel entries. It forwards the first two taps to an IEditPic callback registered through
 * setPic. Cancel only closes the dialog, and with no callback set, every entry only closes it.
 */
package cn.com.drabevan.android.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.com.drabevan.android.browser.R;

/**
 * 编辑图像对话框
 */
public class ChoosePicDialog extends Dialog implements android.view.View.OnClickListener {
	private IEditPic callBack;
	
	public ChoosePicDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getWindow() != null) {
			getWindow().setWindowAnimations(R.style.dialog_style);
		}
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_edit_pic);
		findViewById(R.id.tv_take_photo).setOnClickListener(this);
		findViewById(R.id.tv_select_photo).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}
	
	public void setPic(IEditPic callBack) {
		this.callBack = callBack;
	}
	
	@Override
	public void onClick(View v) {
		// Dismisses on every click, including tv_cancel, which has no case in the switch below and
		// so triggers no callback.
		dismiss();
		if (callBack != null) {
			switch (v.getId()) {
				case R.id.tv_take_photo:
					callBack.takePhoto();
					break;
				case R.id.tv_select_photo:
					callBack.chooseFromPhotos();
					break;
			}
		}
	}
	
	public interface IEditPic {
		void takePhoto();
		
		void chooseFromPhotos();
	}
}
