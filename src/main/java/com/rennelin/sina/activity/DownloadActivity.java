/*
 * Passes its intent's download_url extra to DownloadService with the target file name update.apk,
 * starts that service and finishes at once, so no screen stays up.
 */
package com.rennelin.sina.activity;

import android.content.Intent;
import android.os.Bundle;

import com.rennelin.sina.base.BaseActivity;
import com.rennelin.sina.update.DownloadService;

/**
 * 启动更新包下载后立即关闭
 */
public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_url", getIntent().getStringExtra("download_url"));
        intent.putExtra("filename", "update.apk");
        startService(intent);
        finish();
    }
}
