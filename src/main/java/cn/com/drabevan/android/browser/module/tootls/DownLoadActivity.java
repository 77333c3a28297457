/*
 * Shows a prompt to download an app whose URL, name and size arrive as intent extras. Confirming
 * starts a download service through an implicit intent action, passing the URL and the name as the
 * file name, and then closes the screen. The close icon only finishes it.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

public class DownLoadActivity extends Activity {
	private TextView appNameEt, appSizeTv;
	private ImageView closeBtn;
	private Button downloadBtn;
	private String appUrl, appName, appPackage, appSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog_layout);
		initIntent();
		initView();

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownLoadActivity.this.finish();
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setAction("cn.com.fentara.magazine.downloadservice");  
                intent.putExtra("url", appUrl);  
                intent.putExtra("fileName", appName);  
                // The service is reached by its action string alone and receives the "url" and
                // "fileName" extras.
                startService(intent);
                DownLoadActivity.this.finish();
			}
		});
	}

	private void initView() {
		closeBtn=(ImageView)this.findViewById(R.id.closeBtn);
		appNameEt=(TextView)this.findViewById(R.id.appNameEt);
		appSizeTv=(TextView)this.findViewById(R.id.appSizeTv);
		downloadBtn=(Button)this.findViewById(R.id.downloadBtn);

        // Relies on initIntent having run first, which onCreate does before calling initView.
        appNameEt.setText(appName);
        appSizeTv.setText(appSize);
	}

	private void initIntent() {
		// Expects the launching intent to carry extras; a key that is absent leaves its field
		// null.
		appUrl = getIntent().getExtras().getString("appUrl");
		appName = getIntent().getExtras().getString("appName");
		appPackage = getIntent().getExtras().getString("apkPackage");
		appSize = getIntent().getExtras().getString("appSize");
	}
}
