/*
 * Builds and shows two picture dialogs, one for choosing a picture and one for resending. Both
 * methods take the same steps: create the dialog on the given context, attach the caller's
 * callback, set its window width to Env.screenWidth, then show it.
 */
package cn.com.drabevan.android.browser.module.utils;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import cn.com.drabevan.android.browser.widget.ChoosePicDialog;
import cn.com.drabevan.android.browser.widget.ReSendPicDialog;
import cn.com.drabevan.android.common.config.Env;

/**
 * 对话框工具类,负责加载和控制对话框
 */
public class DialogUtils {
	
	/**
     * 显示论坛图片选择对话框
     * 
     * @param context 上下文
     */
    public static void showEditPicDialog(Context context,
                                         ChoosePicDialog.IEditPic callBack) {
    
    	ChoosePicDialog choosePicDialog = new ChoosePicDialog(context);
    	choosePicDialog.setPic(callBack);
    	Window window = choosePicDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The width is written into the window's attributes and applied before show(), so the
		// dialog opens at that width. Height and the other attributes keep the values read from
		// the window.
		params.width = Env.screenWidth;
		window.setAttributes(params);
    	choosePicDialog.show();
    }
    
    /**
     * 显示重新上传图片等对话框
     * 
     * @param context 上下文
     */
    public static void showReSendPicDialog(Context context,
                                           ReSendPicDialog.callBack callBack) {
    
    	ReSendPicDialog reSendPicDialog = new ReSendPicDialog(context);
    	reSendPicDialog.setCallBack(callBack);
    	Window window = reSendPicDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = Env.screenWidth;
		window.setAttributes(params);
    	reSendPicDialog.show();
    }
    
}
