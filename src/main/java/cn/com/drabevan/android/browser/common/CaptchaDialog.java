/*
 * Shows a captcha dialog with an image, an input field and cancel and commit buttons, and displays
 * itself as soon as it is constructed. The views can be found only after setContentView, so the
 * constructor's order matters. Clicks on the image and on commit go to an OnClickEvent set later
 * through setEvent, while cancel only dismisses. The caller reads the input with getCaptcha and
 * swaps the image with setCaptcha.
 */
package cn.com.drabevan.android.browser.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

/**
 * <p>
 * 验证码输入对话框
 */
public class CaptchaDialog extends Dialog implements View.OnClickListener {

    private ImageView ivCaptcha;

    private TextView tvCancel;

    private TextView tvCommit;

    private EditText etCaptcha;

    private OnClickEvent event;

    public CaptchaDialog(Context context) {
        super(context, R.style.custome_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.captcha_dialog_layout);
        initView();
        setListener();
        // Because show runs here, setEvent can only be called once the dialog is already visible;
        // clicks that come before it are dropped by the null checks in onClick.
        show();
    }

    private void initView() {
        etCaptcha = (EditText) findViewById(R.id.et_dialog_captcha);
        ivCaptcha = (ImageView) findViewById(R.id.iv_dialog_captcha);
        tvCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        tvCommit = (TextView) findViewById(R.id.tv_dialog_commit);
    }

    private void setListener() {
        ivCaptcha.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    public void clearCaptchaEdit() {
        etCaptcha.setText("");
    }

    public void setEvent(OnClickEvent onClickEvent) {
        this.event = onClickEvent;
    }

    public void setCaptcha(Bitmap bitmap) {
        ivCaptcha.setImageBitmap(bitmap);
    }

    public void setCaptcha(int resId) {
        ivCaptcha.setImageResource(resId);
    }

    public String getCaptcha() {
        return etCaptcha.getText().toString();
    }

    public EditText getEtCaptcha() {
        return etCaptcha;
    }

    @Override
    public void onClick(View v) {
        // Commit does not dismiss the dialog, so closing it after a submit is up to the
        // OnClickEvent.
        switch (v.getId()) {
            case R.id.iv_dialog_captcha:
                if (event != null) {
                    event.onCaptchaClick();
                }
                break;
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_commit:
                if (event != null) {
                    event.onSubmitClick();
                }
                break;
        }
    }

    public interface OnClickEvent {
        void onCaptchaClick();

        void onSubmitClick();
    }
}
