/*
 * Sets up process-wide services at app start and turns Umeng push messages into notifications and
 * article screens. onCreate may send the user to the overlay permission screen, registers for
 * push, and initialises the crash handler and ShareSDK. It then wires two push callbacks. One
 * builds a custom-layout status-bar notification and, when the heads-up setting is on, also hands
 * the message to mApplicationHandler to show a floating heads-up view. The other opens
 * ArticleDetailActivity for messages that carry an ArticlePath, going through MainActivity when
 * another app is in front. It also configures the shared image loader and keeps the static
 * instance plus in-memory groups and column lists for other screens.
 */
package com.quasavik.applications;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.quasavik.constants.Paths;
import com.quasavik.entries.Column;
import com.quasavik.entries.MapKey;
import com.quasavik.ui.setting.SettingUtils;
import com.quasavik.utils.ImageUtils;
import com.mingle.headsUp.HeadsUp;
import com.mingle.headsUp.HeadsUpManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilerex.zytzb.R;
import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.prilerex.zytzb.ui.MainActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChinaDialayApplication extends Application {
	public static final String NOTIFY_ACTION = "com.android.notification";
	public static final int NOTIFY_ID = 1;
	private PushAgent mPushAgent;
	private List<MapKey> groups;
	/**
	 * Set in onCreate and cleared by exitApp. getInstance and getAPP both return it, so both give
	 * null before onCreate has run.
	 */
	private static ChinaDialayApplication instance;
	private Map<String, List<Column>> columnLists;
	/**
	 * Reread from SettingUtils for every push notification, so a changed setting applies to the
	 * next message.
	 */
	private boolean headsUp;
	/**
	 * Holds the icon view of the most recently built heads-up view; each new heads-up replaces it.
	 */
	private ImageView imgView;

	@Override
	public void onCreate() {
		super.onCreate();
		// On API 23 and above this opens the overlay permission screen on each start until the
		// permission is granted.
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an Application context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			Intent myIntent = new Intent(
					Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
		}
		mPushAgent = PushAgent.getInstance(this);
		// The registration result is ignored, because both callbacks are empty.
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
			}
		});
		CrashHandler.getInstance().init();
		instance = this;
		ShareSDK.initSDK(this);
		mPushAgent.setDebugMode(true);
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 */
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// Posting to the main looper runs the click tracking and the log on the main
				// thread, whatever thread delivers the callback.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 自定义消息的点击统计
						UTrack.getInstance(getApplicationContext())
								.trackMsgClick(msg);
						Log.d("content", msg.extra.toString());
					}
				});
			}

			/**
			 * 自定义通知栏样式的回调方法
			 */
			@Override
			public Notification getNotification(final Context context,
					UMessage msg) {
				Log.i("-----builder_id-----", msg.builder_id + "");
				Log.i("-----content-----", msg.extra.toString());
				String title = msg.title;
				String text = msg.text;
				String time = getTime();
				Bitmap icon = createIcon();
				String ColumnId = msg.extra.get("ColumnId");
				String ArticlePath = msg.extra.get("ArticlePath");
				// When the setting is on, the same message is also sent to mApplicationHandler as
				// what 1, so the floating view is built on that handler's thread.
				headsUp = SettingUtils.getHeadsUp();
				if (headsUp)
					mApplicationHandler.obtainMessage(1, msg).sendToTarget();
				Log.d("-----content----false-", msg.extra.toString());
				// The status-bar notification is returned whatever the heads-up setting is, so
				// with it on the user gets both.
				return create16plusNotification(title, text, time, icon);
			}

			private Notification create16plusNotification(String title,
					String text, String time, Bitmap icon) {
				RemoteViews remoteView = new RemoteViews(getPackageName(),
						R.layout.notification_view_16plus);
				remoteView.setTextViewText(R.id.title, title);
				remoteView.setTextViewText(R.id.text, text);
				remoteView.setTextViewText(R.id.time, time);
				remoteView.setImageViewBitmap(R.id.icon, icon);
				// Auto-cancel dismisses the notification once tapped. setOnlyAlertOnce(false) lets
				// each update alert again. The RemoteViews layout supplies the title, text, time
				// and 48 dp icon.
				Notification mNotification = new NotificationCompat.Builder(
						getApplicationContext()).setAutoCancel(true)
						.setSmallIcon(R.drawable.appicon).setContentTitle(title).setContentText(text)
						.setOnlyAlertOnce(false).setContent(remoteView).build();
				Log.d("-----content----false-", "create16plusNotification");
				return mNotification;
			}

		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			/**
			 * 推送带有文章路径时打开文章详情，返回是否已处理
			 */
			private boolean dealDetail(final Context context, final UMessage msg) {
				// Returns true only when the extras hold a non-empty ArticlePath. In that case the
				// detail screen is opened and the caller skips Umeng's default action; otherwise
				// the superclass behaviour runs. ColumnId is passed on as found, possibly null.
				if (msg != null && msg.extra != null) {
					Log.d("push", "msg.extra:" + msg.extra);
					final String ColumnId = msg.extra.get("ColumnId");
					final String ArticlePath = msg.extra.get("ArticlePath");
					if (!TextUtils.isEmpty(ArticlePath)) {
						Runnable task = new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(
										getApplicationContext(),
										ArticleDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("ColumnId", ColumnId);
								intent.putExtra("ArticlePath", ArticlePath);
								startActivity(intent);
							}
						};
						// When another package's activity is on top, the task is added to
						// MainActivity.tasks and MainActivity is started instead of opening the
						// detail directly.
						if (isApplicationBroughtToBackground(ChinaDialayApplication.this)) {
							MainActivity.tasks.add(task);
							Intent intent = new Intent(getApplicationContext(),
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							task.run();
							Log.d("push--else", "msg.extra:" + msg.extra);
						}
						return true;
					}
				}
				return false;
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Each of the four click actions tries dealDetail first, so an ArticlePath takes
				// precedence over the action the message asked for.
				if (!dealDetail(context, msg))
					super.dealWithCustomAction(context, msg);
			}

			@Override
			public void launchApp(Context context, UMessage msg) {
				if (!dealDetail(context, msg))
					super.launchApp(context, msg);
			}

			@Override
			public void openUrl(Context context, UMessage msg) {
				if (!dealDetail(context, msg))
					super.openUrl(context, msg);
			}

			@Override
			public void openActivity(Context context, UMessage msg) {
				if (!dealDetail(context, msg))
					super.openActivity(context, msg);
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

		// 设置默认图片
		ImageUtils.getInstance()
				.init(new ImageLoaderConfiguration.Builder(this)
						.defaultDisplayImageOptions(
								new DisplayImageOptions.Builder()
										.showImageOnLoading(
												R.drawable.img_default_new)
										.showImageForEmptyUri(
												R.drawable.img_default_new)
										.cacheInMemory(true).cacheOnDisc(true)
										.considerExifParams(true)
										.resetViewBeforeLoading(true)
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build()).writeDebugLogs()
						.discCache(
								new UnlimitedDiscCache(new File(
										Paths.SDCARD_CACHES_IMAGES))).build());
	}

	private String getTime() {
		// Gives the current local time as 24-hour hours and minutes, for example 14:05, for the
		// notification's time field.
		return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
	}

	private float dp2px(int dp) {
		android.util.DisplayMetrics metrics = getResources()
				.getDisplayMetrics();
		// Multiplies dp by the display density: 48 dp on a density-2.0 screen gives 96.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				metrics);
	}

	/**
	 * Decodes the app icon and draws it scaled into a new 48 dp square bitmap, so the result has a
	 * fixed size whatever the resource's own size. On a density-3.0 screen that is 144 x 144 px,
	 * with the decoded icon's bitmap config.
	 */
	private Bitmap createIcon() {
		Bitmap appIcon = BitmapFactory
				.decodeResource(getResources(), R.drawable.appicon);
		int width, height;
		width = (int) dp2px(48);
		height = (int) dp2px(48);
		Bitmap appIconResize = Bitmap.createBitmap(width, height,
				appIcon.getConfig());
		Canvas canvas = new Canvas(appIconResize);
		canvas.drawBitmap(appIcon, null,
				new Rect(0, 0, appIconResize.getWidth(), appIconResize
						.getHeight()), null);
		return appIconResize;
	}

	/**
	 * Reports background only when the top activity of the one task asked for belongs to another
	 * package. An empty task list, or this app on top, gives false.
	 */
	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * groups and columnLists are plain in-memory holders: null until a setter is called and lost
	 * when the process ends.
	 */
	public List<MapKey> getGroups() {
		return groups;
	}

	public void setGroups(List<MapKey> list) {
		groups = list;
	}

	public Map<String, List<Column>> getColumnLists() {
		return columnLists;
	}

	public void setColumnLists(Map<String, List<Column>> map) {

		columnLists = map;
	}

	public static ChinaDialayApplication getInstance() {

		return instance;
	}

	/**
	 * Clears the static instance before killing this process. System.exit comes after killProcess.
	 */
	public void exitApp() {
		instance = null;
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * The no-argument Handler takes the looper of the thread that constructs the application.
	 * getNotification posts what 1 to it; other values are ignored.
	 */
	private Handler mApplicationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds the heads-up only when the message and its extras are present. A null obj or
			// null extras shows nothing.
			case 1:
				UMessage uMessage = (UMessage) msg.obj;
				if (uMessage != null && uMessage.extra != null) {
					String title = uMessage.title;
					String text = uMessage.text;
					String time = getTime();
					Bitmap icon = createIcon();
					String ColumnId = uMessage.extra.get("ColumnId");
					String ArticlePath = uMessage.extra.get("ArticlePath");
					Intent detailIntent = new Intent(
							getApplicationContext(),
							ArticleDetailActivity.class);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					detailIntent.putExtra("ColumnId", ColumnId);
					detailIntent.putExtra("ArticlePath", ArticlePath);
					Intent intentIndex = new Intent(getApplicationContext(),
							MainActivity.class);
					// With getActivities, the detail screen opens on top of MainActivity, so Back
					// from it lands on the main screen. Request code 11 with FLAG_UPDATE_CURRENT
					// reuses one PendingIntent and replaces its extras, so tapping an older
					// heads-up opens the newest message's article.
					Intent[] intents = { intentIndex, detailIntent };
					PendingIntent pendingIntent = PendingIntent
							.getActivities(getApplicationContext(), 11,
									intents, PendingIntent.FLAG_UPDATE_CURRENT);
					HeadsUpManager headsUpManager = HeadsUpManager
							.getInstant(getApplicationContext());
					// The status-bar notification's layout is inflated here as a real View and
					// filled field by field, then set as the heads-up's custom view.
					View view = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.notification_view_16plus, null);
					((TextView) view.findViewById(R.id.title)).setText(title);
					((TextView) view.findViewById(R.id.text)).setText(text);
					((TextView) view.findViewById(R.id.time)).setText(time);
					imgView = (ImageView) view.findViewById(R.id.icon);
					imgView.setImageBitmap(icon);
					HeadsUp headsUp = new HeadsUp.Builder(
							getApplicationContext()).setContentTitle(title)
							.setContentIntent(pendingIntent)
							.setContentText(text).buildHeadUp();
					headsUp.setCustomView(view);
					// Every heads-up uses the same fixed id 11.
					headsUpManager.notify(11, headsUp);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the same static instance as getInstance.
	 */
	public static ChinaDialayApplication getAPP() {
		return instance;
	}
}
