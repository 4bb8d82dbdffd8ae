/*
 * A FrameLayout ad view that downloads an ad plan over HTTP, caches it as a file under the app's
 * files directory, and shows each creative in a WebView covered by a transparent Button that takes
 * clicks and keys. Callers set up the view with init (or the three-argument constructor) and
 * setMediaPosition before getAd, showAds or showAd. getAd starts GettingAd, which uses a fresh
 * cached plan or calls downloadPublish; showingAds then runs ShowingAd once or on the timer.
 * ShowingAd picks the creative on a worker thread, sets creativeIs and creativeFile, and posts
 * message 1 so the handler animates and loads it; view and click logs that fail are appended to
 * cache.log for dealwithLogCached to resend.
 */
package com.galvirio.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AdCVImage extends FrameLayout{
	private final String version = "3.1.3";
	private String domain = "10.0.2.2:8080";
	private String app = "WaiterDistributer";
	/**
	 * 1 selects display width for ppi and creative choice; any other value selects display height.
	 */
	private int orientation;
	private String brand;
	private String model;
	private String os_version;
	private String mac;
	private boolean adClickable = true;
	//广告位标识
	private int position;
	private Display display;
	/**
	 * Thresholds for ppi; left at 0, any positive screen size gives ppi "1".
	 */
	private int divideWidth;
	private int divideHeight;
	private WebView gif;
	private Bitmap bmImg;
	private Button adView;
	private int media;
	
	private Activity context;
	//广告数据存储路径
	private String adPath;
	private String urlPortal;
	private int intervalAdPlan;
	/**
	 * Set true by showAds and showAd and never reset here; once true, GettingAd and
	 * downloadPublish store plans without starting the display.
	 */
	private boolean isPreLoadMode = false;
	/**
	 * Set to this in init; the handler animates the view through it.
	 */
	private AdCVImage me;
	private final String adPlanName = "publish"; 
	private AdCVShowPlan showPlan;
	private Timer timer = new Timer();
	/**
	 * Read on every timer tick; openUrl sets it false, so rotation pauses after a click until
	 * setPolling(true).
	 */
	private boolean isPolling = true;
	
	/**
	 * Milliseconds between rotations, set in init.
	 */
	private int interval;
	private String adFilePath;
	/**
	 * Never scheduled itself; showingAds wraps its run in a new TimerTask for each timer, and each
	 * tick starts a new ShowingAd thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (isPolling) {
				ShowingAd showingAd = new ShowingAd();
				showingAd.start();
			}
		}
	};
	/**
	 * Built without a Looper, so messages run on the thread that created this view. Message 1
	 * shows the creative chosen by ShowingAd, message 2 reports the received plan.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// ShowingAd sets creativeIs before posting message 1 and has already closed it, so
				// only its non-null value matters here.
				if (creativeIs != null) {
					// effects cycles 1 to 4: after 4 it becomes 5 and wraps to 1. Cases 1 to 3
					// attach the animation with setAnimation; case 4 starts the rotation at once.
					switch (effects) {
					//淡入动画
					case 1:							
						me.setAnimation(aniAlpha);
						break;
					case 2:
						me.setAnimation(aniScale);
						break;
					case 3:
						me.setAnimation(aniTranslate);
						break;
					case 4:
						me.startAnimation(aniRotate);
						break;
						
					}
					//动画标记	
					effects += 1;
					//循序播放
					if (effects > 4)
						effects = 1; 
					// The path is HTML-encoded so quotes or ampersands in it cannot break the src
					// attribute; the image is stretched to fill the view.
					String data = "<body leftmargin='0' rightmargin='0' topmargin='0'><img src='file://" + TextUtils.htmlEncode(creativeFile) +"' height='100%' width='100%'></body>";
					gif.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
					adView.setBackgroundColor(Color.TRANSPARENT);
					gif.setVisibility(VISIBLE);
					
					// The listener must be set before ads are requested; it is called here without
					// a null check.
					listener.onShowAd();
				}				
				break;
			case 2:
				listener.onReceivedAd();
				break;
			}
		}
	};
	private AdCVListener listener;
	/**
	 * 1 means no response, 2 no matching ad (also used when no cached plan exists), 3 malformed
	 * plan.
	 */
	private int errorCode = 0;
	/**
	 * "1" when the chosen screen dimension exceeds its threshold, else "0".
	 */
	private String ppi;
	private InputStream creativeIs;
	private String creativeFile;
	//精彩一屏添加效果
	int effects;
	ScaleAnimation aniScale;
	TranslateAnimation aniTranslate;
	Animation aniAlpha = null;
	RotateAnimation aniRotate;
	
	public AdCVImage(Activity context, int IntervalPooling, int IntervalAdPlan) {
		super(context);
		this.context = context;
		init(IntervalPooling, IntervalAdPlan);
	}
	
	/**
	 * Does not call init; the context must be an Activity, and init must run before any ad method.
	 */
	public AdCVImage(Context context) {
		super(context);
		this.context = (Activity) context;
	}
	
	public AdCVImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity) context;
	}
	
	public void init(int IntervalPooling, int IntervalAdPlan) {
		me = this;
		// Polling is floored at 10 seconds: 5 becomes 10000 ms, 30 becomes 30000 ms.
		// intervalAdPlan is in hours.
		interval = (IntervalPooling <10 ? 10:IntervalPooling) * 1000;
		intervalAdPlan = IntervalAdPlan;
		brand = Build.BRAND;
		model = Build.MODEL;
		os_version = Build.VERSION.RELEASE;
		mac = getLocalMacAddress();
		
		display = context.getWindowManager().getDefaultDisplay();
		
		gif = new WebView(context);
		gif.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams gifParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(gif, gifParams);
		
		//透明按钮覆盖在WebView之上,用于接收点击
		adView = new Button(context);
		FrameLayout.LayoutParams adViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(adView, adViewParams);
		adView.setBackgroundColor(Color.TRANSPARENT);
		adView.setOnClickListener(mIVOnClickListener);
		adView.setOnKeyListener(mIVOnKeyListener);
		
		adPath = context.getFilesDir().getAbsolutePath() + "/adcv";
		File fAd = new File(adPath);
		// A failed mkdir is ignored; later file writes then fail in their own handlers.
		try {
			if (!fAd.exists()) {
				fAd.mkdir();
			}
		} catch (Exception e) {
		}
		
		showPlan = new AdCVShowPlan(adPath);
		
		//精彩一屏广告滚动效果动画初始化
		effects = 1;
		aniAlpha =  new AlphaAnimation(0.1f,1.0f);
		aniAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
		aniAlpha.setDuration(1000);
		
		// Grows from nothing to 1.4 times size about the center; the translation slides in from
		// one own-width to the left; the rotation turns 350 degrees about the center.
		aniScale = new ScaleAnimation(0f,1.4f,0f,1.4f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		aniScale.setDuration(500);
		
        aniTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        aniTranslate.setFillAfter(true);
        aniTranslate.setFillBefore(false);
        aniTranslate.setDuration(500);
        
        aniRotate = new RotateAnimation(0f, 350f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        aniRotate.setDuration(500);       
	}
	
	//程序结束时调用
	public void release() {
		if (bmImg != null) {
			bmImg.recycle();
		}
	}

	//设置广告监听接口
	public void setAdListener(AdCVListener adListener) {
		this.listener = adListener;
	}		
	
	//设置服务器
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	//设置App名称
	public void setApp(String app) {
		this.app = app;
	}
	
	/**
	 * 设置媒体号,广告位标识
	 * @param media 媒体号
	 * @param position 广告位标识
	 */
	public void setMediaPosition(int media, int position) {
		this.media = media;
		this.position = position;
		// For position 3 the plan file is adPath + "/publish3"; this must run before the ad
		// methods, which all build a File from adFilePath.
		adFilePath = adPath + "/" + adPlanName + position;
	}
	
	/**
	 * 设置画面分界点,小于该分界点被认为是低分辨率
	 * @param width 分界点宽度
	 * @param height 分界点高度
	 */
	public void setDivide(int width, int height) {
		divideWidth = width;
		divideHeight = height;
	}
	
	/**
	 * 是否允许广告被点击
	 * @param isAble 是否允许点击
	 */
	public void setAdClickable(boolean isAble) {
		adClickable = isAble;
	}
	
	/**
	 * 获取广告计划,非预加载模式下开始显示广告
	 * @param orientation 广告方向
	 */
	public void getAd(int orientation) {
		// Example: orientation 1, width 720, divideWidth 480 gives ppi "1"; width 320 gives "0".
		this.orientation = orientation;
		if (orientation == 1) {
			if (display.getWidth() > divideWidth)
				ppi = "1";
			else
				ppi = "0";
		} else {
			if (display.getHeight() > divideHeight)
				ppi = "1";
			else
				ppi = "0";
		}
		urlPortal = "http://" + domain + "/" + app + "/adwaiter1?media=" + this.media + "&position=" + this.position 
				+ "&orientation=" + orientation + "&mac=" + mac + "&platform=4" + "&ppi=" + ppi;
		// Work runs on a new thread, so getAd returns at once and results arrive through the
		// listener.
		GettingAd gettingAd = new GettingAd();	
		gettingAd.start();
	}
	
	/**
	 * 本地计划是否缺省或可用
	 * @return 缺省或者不可用返回false,否则返回true
	 */
	public boolean isLoacalAdAvailable() {
		// Ages are whole hours by integer division, so a plan 2.9 hours old counts as 2; with
		// intervalAdPlan 0 nothing is ever available. A fresh plan is also loaded into showPlan as
		// a side effect.
		boolean available = false;
		File f = new File(adFilePath);
		if (f.exists()) {
			long l = f.lastModified();
			Date d = new Date();
			//广告计划间隔单位:小时
			long hoursPast = (d.getTime() - l) / (3600 * 1000);
			if (hoursPast < intervalAdPlan) {
				showPlan.loadFromLocal(adFilePath);
				if (showPlan.publishList.size() > 0)
					available = true;
			}		
		}
		return available;
	}	
	
	/**
	 * 从本地加载广告计划并开始显示广告
	 * @param orientation 广告方向
	 */
	public void showAds(int orientation) {
		// Unlike getAd, the plan's age is ignored; a missing file or empty plan reports error 2.
		this.orientation = orientation;
		isPreLoadMode = true;
		File f = new File(adFilePath);
		if (f.exists()) {
			showPlan.loadFromLocal(adFilePath);
			//不管过期时间
			if (showPlan.publishList.size() > 0) {
				showingAds(showPlan.publishList.size());
				return;
			}
		}

		listener.onFailedAd(2);
	}
	
	/**
	 * 显示下一条广告,调用一次显示一次广告
	 * @param orientation 广告方向
	 */
	public void showAd(int orientation) {
		this.orientation = orientation;
		isPreLoadMode = true;
		// Each call advances the plan by one ad, reloading from the file only when the in-memory
		// list is empty.
		if (showPlan.publishList.size() != 0) {
			ShowingAd showingAd = new ShowingAd();
			showingAd.start();
		} else {
			File f = new File(adFilePath);
			if (f.exists()) {
				showPlan.loadFromLocal(adFilePath);
				if (showPlan.publishList.size() > 0) {
					ShowingAd showingAd = new ShowingAd();
					showingAd.start();
					return;
				}
			}
			listener.onFailedAd(2);
		}
	}
	
	//暂停或继续轮询
	public void setPolling(boolean isPolling) {
		this.isPolling = isPolling;
	}
	
	//停止计时器
	public void stopTimer() {
		// A cancelled timer takes no more tasks, but showingAds replaces it, so a later plan can
		// restart rotation.
		if (timer != null) 
			timer.cancel();
	}
	
	//下载广告素材
	private void downloadPublish() {
		// Runs on the GettingAd thread, so these onFailedAd calls come from that thread, not the
		// handler's.
		String adStr = getAdString(urlPortal,false);
		//没有收到广告,一般原因是网络断开
		if (adStr == null) {	
			errorCode = 1;			
			listener.onFailedAd(errorCode);	
			return;		
		}	

		// "NULL" anywhere in the body means no ad; the cached plan is deleted so a stale one is
		// not reused.
		int index = adStr.indexOf("NULL");
		//没有匹配广告
		if (index >= 0) {
			File fAd = new File(adFilePath);
			fAd.delete();
			
			errorCode = 2;
			listener.onFailedAd(errorCode);					
			return;
		}
		
		index = adStr.indexOf('\n');
		//广告非法
		if (index < 6) {		
			errorCode = 3;
			listener.onFailedAd(errorCode);
			return;
		}
		if (!adStr.substring(0, index).startsWith("http://")) {
			errorCode = 3;
			listener.onFailedAd(errorCode);
			return;
		}	
		
		// The list is cleared before parsing so old entries do not mix with the new plan; parsing
		// gets the dimension that matches orientation.
		showPlan.publishList.clear();
		if (orientation == 1)
			showPlan.loadFromString(adStr, display.getWidth());
		else
			showPlan.loadFromString(adStr, display.getHeight());
		if (showPlan.publishList.size() > 0) {
			// In preload mode the plan is only saved, to be shown later by showAds or showAd.
			if (!isPreLoadMode)
				showingAds(showPlan.publishList.size());			
			showPlan.saveToLocal(adFilePath);
		} else {
			errorCode = 3;
			listener.onFailedAd(errorCode);
		}
	}
	
	protected void showingAds(int publishCount) {
		Message msg = new Message();
		// Message 2 is queued before ShowingAd can post message 1, so onReceivedAd reaches the
		// listener first.
		msg.what = 2;
		handler.sendMessage(msg);
		// A single ad is shown once. Several ads rotate on the timer, starting now and repeating
		// every interval. A timer takes no task once cancelled and a task is scheduled only once,
		// so each rotation gets a new timer and task running task's tick, and the old one stops.
		if (interval == 0 || publishCount <= 1) {
			ShowingAd showingAd = new ShowingAd();
			showingAd.start();
		}
		else {
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					task.run();
				}
			}, 0, interval);
		}
	}
	
	//删除缓存
	public void deleteCache(int daysAgo) {
		DeletingCache deletingCache = new DeletingCache(daysAgo);	
		deletingCache.start();
	}
	
	//获取广告素材
	private String getAdString(String urlStr, boolean isLog) {
		URL myFileUrl = null; 
		String ad = null;
		try {
			myFileUrl = new URL(urlStr);  
		} catch (MalformedURLException e) {		
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			//设置5秒超时
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream stream = conn.getInputStream();
			byte[] data = new byte[2048];
			// The whole body, read 2048 bytes at a time, becomes the result, decoded with the default
			// charset. Returns null on an I/O error or an empty body.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int length;
			while ((length = stream.read(data)) != -1)
				body.write(data, 0, length);
			stream.close();
			if (body.size() > 0)
				ad =body.toString();
		} catch (IOException e) { 
			//请求失败时缓存统计日志,稍后重发
			if (isLog)
				cacheLog2Local(urlStr);
			e.printStackTrace();
		}
		return ad;
	}
	
	//广告统计缓存存入本地文件
	private void cacheLog2Local(String logString) {
		File f = new File(adPath + "/cache.log");	
		// Locking the adPath string serializes appends against the read-and-delete in
		// dealwithLogCached on the same view.
		synchronized (adPath) {
			try {
				FileWriter fw = new FileWriter(f, true);
				fw.write(logString + "\n");
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}	
	
	//处理之前缓存
	public void dealwithLogCached() {
		File f = new File(adPath + "/cache.log");
		if (f.exists()) {
			synchronized (adPath) {
				try {
					InputStream instream = new FileInputStream(f);
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader br = new BufferedReader(inputreader);
					ArrayList<String> urlStrings = new ArrayList<String>();
					String urlStr = br.readLine();
					while (urlStr != null) {
						if (urlStr.length() > 10) {
							if (urlStr.startsWith("http://"))
								urlStrings.add(urlStr);
						}
						urlStr = br.readLine();
					}
					br.close();
					// The file is deleted before resending, so requests that fail again are
					// appended to a new cache.log by their threads.
					f.delete();
					// One thread per cached URL, each making a single attempt.
					for (int i=0; i<urlStrings.size(); i++) {
						dealingwithLogCached dealThread = new dealingwithLogCached(urlStrings.get(i));
						dealThread.start();
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	OnClickListener mIVOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
				openUrl();	
		}
	};
	
	OnKeyListener mIVOnKeyListener =  new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only key-down events act, so one press of center or Enter opens the ad once;
			// returning true consumes it, other keys pass through.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					openUrl();
					return true;					
				}
			}
			return false;
		}
	};
	
	protected void openUrl() {
		// The click log URL carries the ad's urlClick unencoded as its last parameter; AdCVWeb
		// receives the whole URL as the "url" extra.
		if (adClickable) {
			AdCVPublish ap = showPlan.getCurrentPublish();
			if (ap != null) {
				StringBuffer logClick = new StringBuffer();
				logClick.append("http://");
				logClick.append(domain);
				logClick.append("/");
				logClick.append(app);
				logClick.append("/");
				logClick.append(ap.logEnter);
				logClick.append("?action=2&media=");
				logClick.append(this.media);			
				logClick.append("&position=");
				logClick.append(this.position);
				logClick.append("&publish=");
				logClick.append(ap.publishID);
				logClick.append("&province=");
				logClick.append(ap.zone);
				logClick.append("&mac=");
				logClick.append(mac);
				logClick.append("&platform=4");				
				logClick.append("&click=");
				logClick.append(ap.urlClick);
				
				try {
					//暂停轮询
					isPolling = false;
					Intent intent = new Intent();
					intent.putExtra("url", logClick.toString());
					intent.setClass(context, AdCVWeb.class);
					context.startActivityForResult(intent, 0);
					listener.onClickAd();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	//获取Mac地址
	private String getLocalMacAddress() {
		String s;
		try {
			// Falls back to "000000" when the MAC is null or any step throws.
			WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info.getMacAddress() != null)
				s =info.getMacAddress();
			else
				s = "000000";
		} catch (Exception e) {
			s = "000000";
			e.printStackTrace();
		}
		return s;
	}	
	
	//广告对象异步删除缓存
	class DeletingCache extends Thread {
		int days;
		public DeletingCache(int days) {
			this.days = days;
		}
		
		public void run() {
			// Deletes plain files in adPath that are at least days whole days old; 0 deletes every
			// file, including plans and cache.log, while subdirectories are kept.
			File fAd = new File(adPath);
			File[] files = fAd.listFiles();
			for (int i=0; i<files.length; i++) {
				File f = files[i];
				//是文件才删除
				if (f.isFile()) {
					long l = f.lastModified();
					Date d = new Date();
					//单位为天
					long daysPast = (d.getTime() - l) / (24 * 3600 * 1000);
					if (daysPast >= days) 
						f.delete();
				}
			}
		}
	}		
	
	//广告计划对象异步请求广告素材
	class GettingAd extends Thread {	
		public void run() {
			// A plan younger than intervalAdPlan hours is shown straight from disk; in preload
			// mode, or when the plan is stale, missing or empty, a fresh one is downloaded.
			File f = new File(adFilePath);
			if (f.exists()) {
				long l = f.lastModified();
				Date d = new Date();
				//单位为小时
				long hoursPast = (d.getTime() - l) / (3600 * 1000);
				if (hoursPast < intervalAdPlan) {
					showPlan.loadFromLocal(adFilePath);
					if (showPlan.publishList.size() > 0 && !isPreLoadMode) {
						showingAds(showPlan.publishList.size());
						return;
					}
				}
			}
			
			downloadPublish();
		}
	}
	
	//展示广告对象异步
	class ShowingAd extends Thread {
		public void run() {
			// Advances to the next ad, then opens the creative that fits the orientation and
			// screen dimension.
			showPlan.next();
			AdCVPublish ap = showPlan.getCurrentPublish();
			if (ap != null) {
				//先给creativeIs赋值,以便主线程的判断
				if (orientation == 1)
					creativeIs = ap.getCreativeIsP(adPath, display.getWidth());
				else
					creativeIs = ap.getCreativeIsL(adPath, display.getHeight());
				if (creativeIs != null) {
					// Only whether the creative opened is needed, so the stream is closed at once.
					try {
						creativeIs.close();
					} catch (IOException e) {
					}
					// showCount grows only when the creative opens.
					ap.showCount += 1;
					
					Message msg = new Message();
					msg.what = 1;
					
					// creativeFile is set before the message is sent so the handler loads this
					// ad's path.
					if (orientation == 1)
						creativeFile = ap.getCreativePathP(adPath, display.getWidth());
					else
						creativeFile = ap.getCreativePathL(adPath, display.getHeight());
					
					handler.sendMessage(msg);
	
					StringBuffer logView = new StringBuffer();
					logView.append("http://");
					logView.append(domain);
					logView.append("/");
					logView.append(app);
					logView.append("/");
					logView.append(ap.logEnter);
					logView.append("?action=1&media=");
					logView.append(media);			
					logView.append("&position=");
					logView.append(position);
					logView.append("&publish=");
					logView.append(ap.publishID);
					logView.append("&province=");
					logView.append(ap.zone);
					logView.append("&mac=");
					logView.append(mac);
					logView.append("&platform=4");
					// Sent with isLog true, so a failed view log is cached for dealwithLogCached.
					getAdString(logView.toString(),true);
				}
			}
		}
	}	
	
	//处理缓存对象异步
	class dealingwithLogCached extends Thread {
		private URL url=null;
		private String urlLog;
		
		public dealingwithLogCached(String urlLog) {
			this.urlLog = new String(urlLog);
			try {
				url = new URL(urlLog);
			} catch (MalformedURLException e) {		
				e.printStackTrace();
			}
		}
		
		public void run() {
			submitLog();
		}
		
		/**
		 * Reads at most the first 512 bytes of the response; on an I/O failure the URL goes back
		 * into cache.log.
		 */
		private String submitLog() {
			String ad = null;	
			try {
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(5000);
				conn.connect();
				InputStream stream = conn.getInputStream();
				byte[] data = new byte[512];
				int length = stream.read(data);
				stream.close();
				if (length > 0)
					ad =new String(data, 0, length);
			} catch (IOException e) { 
				//请求失败时重新缓存统计日志
				cacheLog2Local(urlLog);
				e.printStackTrace();
			}
			return ad;
		}
	}
}
