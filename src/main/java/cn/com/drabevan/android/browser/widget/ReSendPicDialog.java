/*
 * Dialog pinned to the bottom of the screen with send, delete and cancel actions. Every tap first
 * dismisses it, then send or delete is forwarded to the callBack interface; cancel only closes the
 * dialog.
 */
package cn.com.drabevan.android.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import cn.com.drabevan.android.browser.R;

public class ReSendPicDialog extends Dialog implements View.OnClickListener {
    private callBack callBack;

    public ReSendPicDialog(Context context) {
        super(context);
        // Must be called before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.dialog_style);
        }
        getWindow().setGravity(Gravity.BOTTOM);
        // Colour 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_message_pic_falid);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setCallBack(ReSendPicDialog.callBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View view) {
        // Dismisses before the switch, so the dialog also closes for cancel and when no callback
        // is set.
        dismiss();
        if (callBack != null)
            switch (view.getId()) {
                case R.id.tv_send:
                    callBack.reSend();
                    break;
                case R.id.tv_delete:
                    callBack.delete();
                    break;
            }
    }

    /**
     * reSend and delete each correspond to one button; no method is called for cancel.
     */
    public interface callBack {
        void reSend();

        void delete();
    }
}
