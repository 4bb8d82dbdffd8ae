/*
 * Shows video ads in a full-size layout, using an ad plan fetched from an HTTP portal and cached
 * in one file per position. getAd builds the portal URL, and a GettingAd thread either reuses the
 * cached plan file or downloads, checks and saves a new one; either way it reports onReceivedAd
 * through handler message 2. showAd and showAds load the plan, and a ShowingAd thread moves to the
 * next publish, posts message 1 to start the VideoView on the handler's thread, then requests a
 * view-log URL. Log requests that fail are appended to cache.log and resent later by
 * dealwithLogCached. A transparent button covers the video, and tapping it opens a click-log URL
 * in AdCVWeb. Call init (or use the interval constructor), then setMediaPosition and setDivide,
 * before getAd or showAd, because these fill adFilePath and ppi.
 */
package com.galvirio.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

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

public class AdCVVideo extends FrameLayout implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener{
	
	private Activity context;
	private String domain  = "10.0.2.2:8080";
	private int media;
	private int position;
	private int divideWidth;
	private int divideHeight;
	private int orientation = 1;   //1 stands for portrait, 0 for landscape
	private String app = "WaiterDistributer";
	private AdCVListener listener;
	private VideoView vv;
	private int vvPostion;            //hold video position when pause
	private boolean isPaused = false; //true from playPause until playResume
	private boolean adClickable = true;
	private String urlPortal;
	private String mac;               //holds the wifi MAC address
	private String ppi;               //for pixel per inch 0 - lower, 1 - higher
	private String brand;
	private String model;
	private String os_version;
	private Button adButton;
	private String adPath;
	private String adFilePath;
	private int intervalAdPlan;
	private Display display;
	private final String adPlanName = "publish";
	private int errorCode = 0;   //when failed to get ad, code cause
						//errorCode=	0 for no error
						//          1 for can't connect, 
						//          2 for no ad,
						//          3 for Malformed 
						//          4 for no ad plan
	
	private Handler handler;
	
	/**
	 * Plan shared by the download thread, the show thread and the media callbacks; downloadPublish
	 * clears and refills its list.
	 */
	private AdCVShowPlan showPlan;
	
	private boolean playAll = true; //true for play all playlist, false for play only one 
	/**
	 * Videos finished or failed in play-all mode, compared with the list size in onCompletion.
	 */
	private int playCount = 0;
	
	private boolean isPreLoadMode = false;
	
	/**
	 * Local file of the current creative, set by ShowingAd and read by the handler and by
	 * playResume.
	 */
	private String creativePath;
	
	/**
	 * Only this constructor calls init; the other two leave init to the caller. The Handler is
	 * created without a Looper argument, so it binds to the constructing thread's looper and its
	 * messages run on that thread.
	 */
	public AdCVVideo(Activity context, int intervalPlan){
		super(context);
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					if (creativePath !=null){
						listener.onShowAd();
						vv.setVideoPath(creativePath);
						vv.start();
						break;
					}
					//nothing to play: falls through
				case 2:
					listener.onReceivedAd();
					
					break;
				}
			}
		};
		
		this.context = context;
		init(intervalPlan);
		
	}
	public AdCVVideo(Context context){
	    super(context);
	    handler = new Handler(){
	        public void handleMessage(Message msg){
	                switch(msg.what){
	                case 1:
	                        if (creativePath !=null){
	                                listener.onShowAd();
	                                vv.setVideoPath(creativePath);
	                                vv.start();
	                                break;
	                        }
	                        //nothing to play: falls through
	                case 2:
	                        listener.onReceivedAd();
	                        
	                        break;
	                }
	        }
	    };
	    
	    // The cast throws ClassCastException unless the context is an Activity.
	    this.context = (Activity)context;
	}
	public AdCVVideo(Context context, AttributeSet attrs){
	    super(context, attrs);
	    handler = new Handler(){
	        public void handleMessage(Message msg){
	                switch(msg.what){
	                case 1:
	                        if (creativePath !=null){
	                                listener.onShowAd();
	                                vv.setVideoPath(creativePath);
	                                vv.start();
	                                break;
	                        }
	                        //nothing to play: falls through
	                case 2:
	                        listener.onReceivedAd();
	                        
	                        break;
	                }
	        }
	    };
	    
	    this.context = (Activity)context;
	}
    /**
     * intervalPlan is in hours, because GettingAd compares it with the plan file's age in hours.
     */
    public void init(int intervalPlan){
	    
	    
	    intervalAdPlan = intervalPlan;
	    
		brand = android.os.Build.BRAND;
		model = android.os.Build.MODEL;
		os_version = android.os.Build.VERSION.RELEASE;
		mac = getLocalMacAddress();
		
		display = context.getWindowManager().getDefaultDisplay();

		vv = new VideoView(context);  //fullscreen
		
		vv.setOnCompletionListener(this);
		vv.setOnErrorListener(this);
		// The video is added first so the button added next lies above it and receives taps and
		// keys.
		addView(vv, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		adButton = new Button(context);
		addView(adButton, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		adButton.setBackgroundColor(Color.TRANSPARENT);
		adButton.setOnClickListener(mIVOnClickListener);
		adButton.setOnKeyListener(mIVOnKeyListener);
		
		
		adPath = context.getFilesDir().getAbsolutePath() + "/adcv";
		File fAd = new File(adPath);
		try {
			// Errors while creating the folder are ignored.
			if(!fAd.exists()) fAd.mkdir();		
		}catch (Exception e){}
		
		showPlan = new AdCVShowPlan(adPath);
		// The plan starts empty, so the first showAd loads it from the file.
		showPlan.publishList = new ArrayList<AdCVPublish>();
		
		
		
	}

	public void setAdListener(AdCVListener adListener){
		listener = adListener;
	}
	
	public void setDomain(String domain){
		this.domain = domain;
	}
	
	public void setApp(String app){
		this.app = app;		
	}
	
	/**
	 * Example: position 3 gives adPath + "/publish3".
	 */
	public void setMediaPosition(int media, int position){
		this.media = media;
		this.position = position;
		adFilePath = adPath + "/" +adPlanName + position;        //each position has a file to save ads
	}
	
	/**
	 * Needs display, which init sets. Example: with width 480, a 720-wide display gives ppi "1"
	 * and a 480-wide display gives "0", because the test is strictly greater.
	 */
	public void setDivide(int width, int height){
		divideWidth = width;
		divideHeight = height;
		
		if (display.getWidth() > divideWidth)
			ppi = "1";
		else
			ppi = "0";
	}
	
	public void setAdClickable(boolean isAble){
		adClickable = isAble;
	}
	
	
	public void getAd(){
		// Uses the current field values; if setDivide was not called, ppi is null and the query
		// carries "ppi=null".
		urlPortal = "http://" + domain + "/" + app + "/adwaiter1?&media=" + media + "&position=" + position + "&orientation=" + orientation 
						+ "&mac=" + mac + "&platform=4&ppi=" + ppi;
		GettingAd gettingAd = new GettingAd();
		gettingAd.start();
	}
	
		
	/**
	 * Always reloads the plan from the file and resets playCount, so each completion starts the
	 * next publish until playCount reaches the list size; error 4 when the file is missing or
	 * holds no publish.
	 */
	public void showAds(){
		playAll = true;       //play all playlist
		playCount = 0;
		isPreLoadMode = true;
		File f = new File(adFilePath);
		if (f.exists()){
			showPlan.loadFromLocal(adFilePath);
			if (showPlan.publishList.size() > 0){
				shoAdWithThread(showPlan.publishList.size());
				return;
			}
		}
		listener.onFailedAd(4);
	}
	
	/**
	 * Reuses the plan in memory when it is not empty; otherwise it loads the file, failing with 4
	 * like showAds.
	 */
	public void showAd(){
		playAll = false;   //only play single
		isPreLoadMode = true;
		if (showPlan.publishList.size() == 0){
			File f = new File(adFilePath);
			if (f.exists()){
				showPlan.loadFromLocal(adFilePath);
				if (showPlan.publishList.size() > 0){
					shoAdWithThread(showPlan.publishList.size());
					return;
				}
			}
			listener.onFailedAd(4);
		}else{
			shoAdWithThread(showPlan.publishList.size());
		}
	}
	

	
	/**
	 * stopPlayback releases the player, so the position is saved first and playResume reopens the
	 * file and seeks back.
	 */
	public void playPause(){
		if (vv.isPlaying()){
			vvPostion = vv.getCurrentPosition();
			vv.stopPlayback();
			isPaused = true;
		}
	}
	
	public void playResume(){
		if (isPaused){              //a stopped player plays again only when the video is set anew
			isPaused = false;
			vv.setVideoPath(creativePath);
			vv.seekTo(vvPostion);
			vv.start();
		}
	}
	
	public void playStop(){
		vv.stopPlayback();
	}
	/**
	 * Example: with 3 publishes in play-all mode, the first two completions start the next ad and
	 * the third calls onPlayAdFinished.
	 */
	public void onCompletion(MediaPlayer mp) { // video play complete, go next
		if (playAll) {
			playCount++;
			if (playCount == showPlan.publishList.size())
				listener.onPlayAdFinished();
			else
				shoAdWithThread(showPlan.publishList.size());
		} else
			listener.onPlayAdFinished();
	}

	/**
	 * Returning true marks the error handled, so the player does not call onCompletion as well,
	 * and each failed video advances the list once.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {   //can't paly video, not stop
		onCompletion(mp);   //go next as after a played video
		return true;
	}
	
	
	/**
	 * Decides between the cached plan and a fresh download by the age of the plan file.
	 */
	class GettingAd extends Thread{
		
		public void run(){
			File f = new File(adFilePath);
			if (f.exists()){
				long l = f.lastModified();
				Date d = new Date();
				// Integer division truncates: with interval 24, a file 24 h 59 min old counts 24
				// and is reused, one 25 h old is downloaded again.
				long hoursPast = (d.getTime()-l)/3600000;         //connverse to hours
				if(hoursPast > intervalAdPlan){
					downloadPublish();
				}else{
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			} else {
				downloadPublish();	
			}
		}
	}
	
	private void downloadPublish() {
		String adStr = getAdString(urlPortal, false);
		if (adStr == null) {
			errorCode = 1;
			listener.onFailedAd(errorCode);
		} else {
			int index = adStr.indexOf("NULL"); // portal has no ad for this position
			if (index >= 0) {
				File fAd = new File(adFilePath);
				fAd.delete();
				errorCode = 2;
				listener.onFailedAd(errorCode);
			} else {
				index = adStr.indexOf('\n');
				// indexOf returns -1 when there is no newline, so a single-line body is rejected
				// here too.
				if (index < 6) {
					errorCode = 3;
					listener.onFailedAd(errorCode);
				} else if (!adStr.substring(0, index).startsWith("http://")){
				    errorCode = 3;
				    listener.onFailedAd(errorCode);
				} else {
					showPlan.publishList.clear();
					// The file is saved only for a non-empty plan, so a plan that parses to
					// nothing leaves the old file in place.
					showPlan.loadFromString(adStr, display.getWidth());
					if (showPlan.publishList.size() > 0) {
						showPlan.saveToLocal(adFilePath);
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						errorCode = 3;
						listener.onFailedAd(errorCode);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Each call starts a new thread that advances the plan by one publish.
	 */
	protected void shoAdWithThread(int publishCount){
		ShowingAd showingAd = new ShowingAd();
		showingAd.start();

	}
	
	/**
	 * creativePath is set before message 1 is sent, so the handler plays the new file; the view
	 * log is then requested on this thread, and cached locally if the request fails.
	 */
	class ShowingAd extends Thread{
		
		public void run(){
			
			showPlan.next();

			AdCVPublish ap = showPlan.getCurrentPublish();

			// When there is no publish or no creative path, no message is sent and the listener
			// gets no callback.
			if (ap != null) {
				creativePath = ap.getCreativePathP(adPath, display.getWidth());
				if (creativePath != null) {
					ap.showCount++; // show count plus one
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					
//					log viewed ad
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
					
					getAdString(logView.toString(), true);  //fetch log url
				}
			}
		}

	}
	
	/**
	 * Deletes plain files in the adcv folder whose age in whole days is at least daysAgo; 0
	 * deletes every file there, plan files and cache.log included.
	 */
	public void deleteCache(int daysAgo){
		DeletingCache deletingCache = new DeletingCache(daysAgo);
		deletingCache.start();
	}
	
	class DeletingCache extends Thread{
		int days;
		public DeletingCache(int days){
			this.days = days;	
		}

		public void run(){
			File fAd = new File(adPath);
			File[] files = fAd.listFiles();
			if (files == null)
				return;
			for (int i =0; i < files.length; i++){
				File f = files[i];
				if (f.isFile()){
					long l = f.lastModified();
					Date d = new Date();
					// Example: a file 47 hours old gives daysPast 1.
					long daysPast = (d.getTime()-l)/86400000;
					if(daysPast >= days)
						f.delete();
				}
			}
		}
	}
	
	/**
	 * Reads the whole body 512 bytes at a time and decodes it with the platform default charset;
	 * returns null for an empty body or an IOException, and for log requests also appends the URL
	 * to cache.log.
	 */
	private String getAdString(String urlStr, boolean isLog){
		URL myFileUrl = null;
		String ad = null;

		try {
			myFileUrl = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			
			InputStream stream = conn.getInputStream();

			byte[] data = new byte[512];
			ByteArrayOutputStream body = new ByteArrayOutputStream();   //the whole body, 512 bytes a read
			int length;
			while ((length = stream.read(data)) != -1) {
				body.write(data, 0, length);
			}
			stream.close();
			if (body.size() > 0) {
				ad = body.toString();
			}
			
		} catch (IOException e) {
		    if (isLog){
		        cacheLog2Local(urlStr);
		    }
	        e.printStackTrace();
		}
		
		return ad;
	}
	
    private void cacheLog2Local(String urlStr){
        File f = new File(adPath +"/cache.log");
        // Locks the adPath object, the same lock dealwithLogCached holds while it reads and
        // deletes the file, so appends don't interleave with that.
        synchronized(adPath){
            try{
                FileWriter fw = new FileWriter(f, true);
                fw.write(urlStr + "\n");
                fw.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        } 
    }
	
    public void dealwithLogCached(){
        File f = new File(adPath +"/cache.log");
        if (f.exists()){
            synchronized(adPath){
                try {
                    InputStream instream = new FileInputStream(f);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader br = new BufferedReader(inputreader);
                    String urlStr = br.readLine();
                    while(urlStr != null){
                        if (urlStr.length() > 10 && urlStr.startsWith("http://")){
                            dealingwithLogCached dealThread = new dealingwithLogCached(urlStr);
                            dealThread.start();
                        }
                        urlStr = br.readLine();
                    }
                    br.close();
                    f.delete();
                    
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	/**
	 * Resends one cached log URL on its own thread.
	 */
	class dealingwithLogCached extends Thread{
		private URL url = null;
		private String urlLog;

		public dealingwithLogCached(String urlLog) {
			this.urlLog = new String(urlLog);
			try {
				url = new URL(urlLog);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		public void run(){
		    submitLog();
		}
		
		private String submitLog(){
			String ad = null;

			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				// Sets only the connect timeout; the read uses the default.
				conn.setConnectTimeout(5000);
				conn.connect();
				
				InputStream stream = conn.getInputStream();

				byte[] data = new byte[512];
				// Reads at most one 512-byte chunk of the reply.
				int length = stream.read(data);
				stream.close();
				if (length > 0) {
					ad = new String(data, 0, length);
				}
			} catch (IOException e) {
			    cacheLog2Local(urlLog);
	            e.printStackTrace();
			}
			
			return ad;
		}
	}
	

	View.OnClickListener mIVOnClickListener = new View.OnClickListener(){
		
		public void onClick(View v) {
			openUrl();
		}
		
	};

	/**
	 * Does nothing when clicks are off or no publish is current. Pauses the video and passes a
	 * click-log URL (action=2, with urlClick as its last parameter) to AdCVWeb as the "url" extra;
	 * if starting the activity throws, onClickAd is skipped.
	 */
	protected void openUrl(){
		if (adClickable){
			AdCVPublish ap = showPlan.getCurrentPublish();
			if (ap == null)         //no ad shown yet
				return;
			
			//log in url that will be invoked
			StringBuffer logClick = new StringBuffer();
			logClick.append("http://");
			logClick.append(domain);
			logClick.append("/");
			logClick.append(app);
			logClick.append("/");
			logClick.append(ap.logEnter);
			logClick.append("?action=2&media=");
			logClick.append(media);
			logClick.append("&position=");
			logClick.append(position);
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
			    vv.pause();
			    Intent intent = new Intent();
			    intent.putExtra("url", logClick.toString());
	            intent.setClass(context, AdCVWeb.class);
	            context.startActivity(intent); 
	            
	            
				listener.onClickAd();
			} catch (Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	View.OnKeyListener mIVOnKeyListener = new View.OnKeyListener(){

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only ACTION_DOWN of centre or enter opens the ad; other keys return false and pass
			// on.
			if (event.getAction() != KeyEvent.ACTION_DOWN) 
				return false; 
				
			switch ( keyCode )
	        { 
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
	                    openUrl();
	                    return true;
		    }
			return false;
		}
		
	};
	
	private String getLocalMacAddress() {  //need <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"></uses-permission>
		String s;
		try {
			WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE); 
			WifiInfo info = wifi.getConnectionInfo(); 	
			// Falls back to "000000" when there is no MAC or the lookup throws.
			if (info.getMacAddress() !=null)
				s = info.getMacAddress();
			else
				s = "000000";
		}catch (Exception e) {
			e.printStackTrace();
			s = "000000";
		}	
		
		return s;
	}	

}
