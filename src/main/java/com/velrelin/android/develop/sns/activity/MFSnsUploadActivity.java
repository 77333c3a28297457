package com.velrelin.android.develop.sns.activity;

/**
 * 编辑并发布到微博类平台的页面（extra "content"、"platform"），与 MFSnsUploadNewActivity 相同
 */
public class MFSnsUploadActivity extends MFSnsUploadNewActivity {
}
