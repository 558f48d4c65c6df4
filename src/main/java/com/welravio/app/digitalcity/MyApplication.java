/*
 * Sets up process-wide services once, in onCreate, and exposes the instance through a static
 * getter. It initializes ShareSDK, creates a main-looper Handler and the GPS helper, and builds
 * two Volley request queues. Each queue has its own ImageLoader, and both loaders share one
 * LruImageCache. It also stores the screen metrics in static fields, copies the launcher icon to
 * external storage, and registers a receiver for Wi-Fi and connectivity broadcasts.
 */
package com.welravio.app.digitalcity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.WifiControlNetWork;
import com.welravio.app.digitalcity.api.GetGPS;
import com.welravio.app.digitalcity.api.LruImageCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyApplication extends Application {
	
	/**
	 * This field is set only partway through onCreate, after the queues and loaders are built.
	 */
	private static MyApplication appInstance;
	private RequestQueue mQueue;
	// 自带图片缓存
	private LruImageCache mLruImageCache;

	private ImageLoader mImageLoader;
	private ImageLoader mImageLoader2;
	private RequestQueue mQueue2;
	/**
	 * These screen metrics stay 0 until onCreate has run.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float SCREEN_DENSITY;

	/*启动时复制启动图片到SD卡上，这里保存其路径*/
	public String mLanuchImagePath = null;

	// 定位相关
	public GetGPS mGetGps;
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		ShareSDK.initSDK(this);

		mHandler = new Handler(getMainLooper());
		mGetGps = GetGPS.getInstance(MyApplication.this);// 获取用户位置信息
		Network network = new WifiControlNetWork(Volley.getDefalutStack(this));
		mQueue = Volley.newRequestQueue(this, network);//网络请求队列
		mLruImageCache = LruImageCache.instance();//缓存机制
		mImageLoader = new ImageLoader(mQueue, mLruImageCache);//图片加载

		mQueue2 = Volley.newRequestQueueJson(this);
		// Both loaders receive the same cache object, so an entry stored through one loader can be
		// hit by the other.
		mImageLoader2 = new ImageLoader(mQueue2, mLruImageCache);

		// A getInstance call made by any setup step above this assignment would still throw.
		appInstance = this;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;//屏幕像素宽度
		SCREEN_HEIGHT = dm.heightPixels;//像素
		SCREEN_DENSITY = dm.density;//屏幕密度

		// The copy runs on the main thread during startup, and the path stays null when it fails.
		mLanuchImagePath = copyLaunchImage2SD();

		// 网络开关的 广播 接收
		BroadcastReceiver mReciver = new NetBroadCastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReciver, filter);

	}

	/**
	 * 获取application实例
	 */
	public static MyApplication getInstance() {
		// This throws until onCreate has reached the assignment of appInstance.
		if (appInstance == null) {
			throw new RuntimeException(
					"foApplication has not initialed but how could you call me!!");
		}
		return appInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	public ImageLoader getImageLoaderJson() {
		return mImageLoader2;
	}
	public void cleanCaech(){
		// Clearing the shared cache affects both image loaders at once.
		mLruImageCache.cleanChche();
	}

	/**
	 * 将启动图片复制到SD卡中，返回其路径
	 */

	private String copyLaunchImage2SD() {
		String launchImageSDPath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File filePath = new File(Environment.getExternalStorageDirectory(),
					"/Android/cache"); /* 创建路径 */
			if (!filePath.exists()) { /* 检测路径是否存在 */
				// The result of mkdirs is ignored; if the directory is still missing, the stream
				// constructor below throws FileNotFoundException and the method returns null.
				filePath.mkdirs(); /* 不存则创建路径 */
			}
			// The file name is fixed, so every start overwrites the previous copy.
			File file = new File(filePath, "digitalcity.png"); /* 创建存储文件 */
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher); /* 创建图片 */
			FileOutputStream fop = null;
			try {
				fop = new FileOutputStream(file);
				// PNG is lossless, so Android ignores the quality value of 90 for this format.
				bm.compress(Bitmap.CompressFormat.PNG, 90, fop);
				launchImageSDPath = file.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the stream whether or not the write succeeded.
				if (fop != null) {
					try {
						fop.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return launchImageSDPath;
	}
}
