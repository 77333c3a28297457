/*
 * Shows one chat image full screen and lets the user save it to the shared image directory.
 * onCreate reads the "url" Uri extra and loads it into a zoomable PhotoView through ImageLoader. A
 * progress bar is hidden when loading ends, and tapping the image closes the screen. The download
 * button chooses a save path from the Uri's text: addresses starting with "http" are fetched as a
 * bitmap, and anything else is decoded from a local file. Both paths name the file with
 * getImageNameFromUrl and skip writing if that file already exists. After a write they send a
 * media-scanner broadcast so gallery apps pick the file up.
 */
package cn.com.drabevan.android.browser.rongim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.widget.photoview.PhotoView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.pc.framwork.module.imageloader.BitmapLoadingListener;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.module.imageloader.ImageLoadingListener;
import cn.com.pc.framwork.utils.ImageUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import java.io.File;

public class ConversationImageActivity extends Activity {

    /**
     * Image location taken from the "url" extra; both the initial load and the download button
     * read it.
     */
    private Uri url;
    private ImageLoaderConfig imageLoaderConfig;
    private ImageLoadingListener imageLoadingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_image);
        if (getIntent() != null) {
            url = getIntent().getParcelableExtra("url");
        }
        PhotoView photoView = (PhotoView) findViewById(R.id.pv_big_img);
        photoView.setEnabled(true);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_img_show);
        // The config and the listener are built once and passed together to ImageLoader.load
        // below; the spinner is captured by the listener, so it must be looked up first.
        imageLoaderConfig = new ImageLoaderConfig.Builder().setAsBitmap(true).build();
        imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // The spinner is hidden on any failure, but the toast appears only when the device
                // reports no network, so other load errors leave the view empty without a message.
                progressBar.setVisibility(View.GONE);
                if (!NetworkUtils.isNetworkAvailable(ConversationImageActivity.this)) {
                    ToastUtils.show(ConversationImageActivity.this, "网络异常");
                }
            }
        };
        ImageLoader.load(url, photoView, imageLoaderConfig, imageLoadingListener);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_big_img_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url.toString().startsWith("http")) {
                    downloadImage(url.toString());
                } else {
                    saveLocalImage(url.toString());
                }

            }
        });
    }

    private void saveLocalImage(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath.replace("file://", ""));
        String fileName = getImageNameFromUrl(imagePath);
        if (fileName != null && bitmap != null) {
            final File file = new File(Env.imageDir, fileName);
            // An existing file with the same derived name counts as already saved, so nothing is
            // overwritten.
            if (file.exists()) {
                Toast.makeText(ConversationImageActivity.this, "图片已保存！", Toast.LENGTH_SHORT).show();
            } else {
                ImageUtils.writeToFile(bitmap, file.getAbsolutePath(), 100);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSystemImageDataBase(file);
                        Toast.makeText(ConversationImageActivity.this,
                                "图片已保存于" + Env.imageDir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
        // The bitmap is released in every branch once it is no longer needed, including when the
        // file already existed and nothing was written.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Unlike the local path, the name is checked before any work, and an existing file
     * short-circuits without touching the network. Otherwise ImageLoader.getBitmap fetches the
     * image and reports back through the listener.
     */
    private void downloadImage(String imagePath) {
        final String fileName = getImageNameFromUrl(imagePath);
        if (fileName == null) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        } else {
            final File file = new File(Env.imageDir, fileName);
            if (!file.exists()) {
                ImageLoader.getBitmap(this, imagePath, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // Written at quality 100. runOnUiThread keeps the broadcast and toast on
                        // the main thread whichever thread this callback arrives on.
                        ImageUtils.writeToFile(bitmap, file.getAbsolutePath(), 100);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateSystemImageDataBase(file);
                                Toast.makeText(ConversationImageActivity.this,
                                        "图片已保存于" + Env.imageDir.getAbsolutePath(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateSystemImageDataBase(file);
                                Toast.makeText(ConversationImageActivity.this, "图片保存失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } else {
                Toast.makeText(this, "图片已保存！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getImageNameFromUrl(String url) {
        String name = null;
        int lastSlashIndex = url.lastIndexOf('/');
        if (lastSlashIndex >= 0) {
            name = url.substring(lastSlashIndex + 1);
            if (!name.endsWith(".jpg") && !name.endsWith(".png")) {
                name = name + ".jpg";
            }
        }
        return name;
    }

    private void updateSystemImageDataBase(final File file) {
        // The media-scanner broadcast with a file Uri asks the system to index the saved image so
        // it shows up in gallery apps.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }
}
