/*
 * Shows a splash ad described by intent extras, counts down its duration once a second, then
 * finishes with RESULT_OK. onCreate reads the extras, loads the image with Glide and posts the
 * first tick on handler. Each tick lowers ads_time, updates the skip label and ends the screen at
 * zero. Tapping the skip label or the title bar ends it at once, while tapping the image acts on
 * ads_type and then ends it. getHttpBitmap fetches a bitmap on a worker thread and hands it to
 * handler_bitmap, which shows it and starts the same countdown. savePicture and big save and scale
 * bitmaps, and onDestroy clears both handlers' queues.
 */
package com.rennelin.sina.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rennelin.sina.R;
import com.rennelin.sina.base.BaseActivity;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.rennelin.sina.update.DownloadService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * app跳转页面
 */
public class HomeAdsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HomeAdsActivity";
    private ImageView ads_iv;
    private TextView ads_tv;
    private RelativeLayout tl_title;
    private String ads_img;//广告的图片
    private String ads_url;//广告的跳转地址
    private String ads_title;//广告的跳转标题
    private int ads_time;//广告显示的时长
    private String ads_type;//0.是直接下载, 1.跳转浏览器, 2.外部打开链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeads);
        initView();
        addListener();
        Intent intent = getIntent();
        if (intent != null) {
            ads_img = intent.getStringExtra("ads_img");
            ads_url = intent.getStringExtra("ads_url");
            // ads_time must be a decimal string of whole seconds. If it is missing or not numeric,
            // parseInt throws.
            ads_time = Integer.parseInt(intent.getStringExtra("ads_time"));
            ads_type = intent.getStringExtra("ads_type");
            ads_title = intent.getStringExtra("ads_title");
            Log.e(TAG, "ads img:" + ads_img);
            Glide.with(mContext).load(XUtil.parseWWW(ads_img)).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_launcher).into(ads_iv);
            // The first tick runs after one second and counts down before it displays. With
            // ads_time "5" the label reads 4, 3, 2, 1, 0, and the screen finishes on the fifth
            // tick.
            handler.postDelayed(runnable,1000);
        }

    }


    private void initView() {
        ads_tv = findViewById(R.id.ads_tv);
        ads_iv = findViewById(R.id.ads_iv);
        tl_title = findViewById(R.id.tl_title);
    }

    private void addListener() {
        ads_tv.setOnClickListener(this);
        ads_iv.setOnClickListener(this);
        tl_title.setOnClickListener(this);
    }

    /**
     * Created while the activity is constructed, so its messages run on that thread's looper,
     * where the image view can be changed. It starts the countdown only once a fetched bitmap
     * arrives.
     */
    private Handler handler_bitmap = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bitmap mBitmap = (Bitmap) msg.obj;
            ads_iv.setImageBitmap(mBitmap);
            handler.postDelayed(runnable,1000);
        }
    };

    /**
     * 图像位图中保存到SD卡中
     * @param mBitmap
     * @return
     */
    @Override
    public File savePicture( Bitmap mBitmap) {
        // Writes ads_zz.png at the external storage root and replaces any earlier file. The file
        // is returned even when writing failed, because the exceptions are only printed.
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdCardPath);
        File jpegFile = new File(file, "ads_zz.png");
        if (!file.exists()) {
            file.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(jpegFile)) {
            // For PNG the quality value is ignored, because Android stores PNG without loss.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jpegFile;
    }

    /**
     * 获取网络Bitmap
     */
    private void getHttpBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap cachebm;
                    // The image address comes from the "ads_img_url" preference rather than the
                    // ads_img extra. If decoding returns null, no message is sent, so this path
                    // never starts the countdown.
                    URL url = new URL(SharePreferenceUtil.getString(HomeAdsActivity.this, "ads_img_url"));
                    InputStream is = url.openStream();
                    cachebm = BitmapFactory.decodeStream(is);
                    is.close();
                    if (cachebm != null) {
                        Message msg = new Message();
                        msg.obj = cachebm;
                        handler_bitmap.sendMessage(msg);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }


        }).start();
    }

    /**
     * 放大缩小图片
     *
     * @param bitmap
     * @return
     */
    public  Bitmap big(Bitmap bitmap) {
        // Scales the bitmap to fit the screen by the smaller of the two ratios, keeping its
        // aspect. On a 1080x1920 screen, a 540x1280 bitmap gives ratios 2.0 and 1.5, so 1.5 is
        // used and the result is 810x1920.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int initialWidth = dm.widthPixels;
        int initialHeight = dm.heightPixels;
        float widthScale = (float) initialWidth / bitmap.getWidth();
        float heightScale = (float) initialHeight / bitmap.getHeight();
        if (!(widthScale >= heightScale)) {
            heightScale = widthScale;//取小一点的比例进行缩放
        }
        Matrix matrix = new Matrix();
        matrix.postScale(heightScale, heightScale);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return dstbmp;
    }
    Handler handler = new Handler();
    /**
     * The next tick is queued before the zero check, so one more post is pending when finish is
     * called. onDestroy's removeCallbacksAndMessages drops it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ads_time--;
            // On the first tick the title bar becomes visible if it is GONE. Later ticks leave it
            // as it is.
            if(tl_title.getVisibility() == View.GONE){
                tl_title.setVisibility(View.VISIBLE);
            }
            ads_tv.setText("跳过: " + ads_time);
            Log.e(TAG, "run: 跳过: " + ads_time);
            handler.postDelayed(this, 1000);
            if (ads_time <= 0) {
                Log.e(TAG, "finish: time: " + ads_time);
                MobclickAgent.onEvent(HomeAdsActivity.this,"138");
                setResult(RESULT_OK);
                finish();
            }
        }
    };



    /**
     * Each handler's queue is cleared before the handler is set to null. Otherwise a pending tick
     * or bitmap message could still run after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handler_bitmap != null) {
            handler_bitmap.removeCallbacksAndMessages(null);
            handler_bitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ads_iv://广告图
                loadAdsUrl();
                break;
            // The title bar and the skip label share one path: finish with RESULT_OK without
            // waiting for the countdown.
            case R.id.tl_title:
            case R.id.ads_tv://跳过
                MobclickAgent.onEvent(HomeAdsActivity.this,"139");
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Type "0" starts DownloadService with the ad address. Type "1" opens it in BrowserActivity,
     * and type "2" hands it to an outside browser in a new task. Any other value, including null,
     * does nothing. In every case the screen then finishes with RESULT_OK.
     */
    private void loadAdsUrl() {
        if ("0".equals(ads_type)) {//直接下载
            MobclickAgent.onEvent(HomeAdsActivity.this,"135");
            Intent intent = new Intent(HomeAdsActivity.this, DownloadService.class);
            intent.putExtra("download_url", ads_url);
            intent.putExtra("filename", "download_file");
            startService(intent);

        } else if ("1".equals(ads_type)) {//浏览器
            MobclickAgent.onEvent(HomeAdsActivity.this,"136");
            Intent intent = new Intent(HomeAdsActivity.this, BrowserActivity.class);
            intent.putExtra("url", ads_url);
            intent.putExtra("title", ads_title);
            intent.putExtra("tab_index","1");
            startActivity(intent);

        } else if ("2".equals(ads_type)) {//外部打开链接
            MobclickAgent.onEvent(HomeAdsActivity.this,"137");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(ads_url), "text/html");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The analytics library's onResume and onPause calls are paired per screen so it can time the
     * session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(HomeAdsActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(HomeAdsActivity.this);
    }
}
