/*
 * Launcher and home screen of a news reader built on a sliding-menu activity. It shows a splash ad
 * for three seconds, then loads the column list and builds the main content with a left and a
 * right side panel. The column list comes as JSON from the server and is stored under COLUMN_JSON;
 * when the request fails or there is no network, the stored copy is used, or a built-in default
 * when none is stored. fillColumns and fillColumnsWithSubs turn the same JSON into two sets of
 * group keys, group-to-column maps and flat lists held in public fields, and the message handler
 * then starts two background fetchers over them. A FLUSH broadcast repeats the column fetch, and
 * the back key needs two presses within two seconds to quit.
 */
package com.prilerex.zytzb.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasavik.applications.ChinaDialayApplication;
import com.quasavik.base.BaseActivity;
import com.quasavik.constants.ColumnGroup;
import com.quasavik.constants.Urls;
import com.quasavik.entries.Column;
import com.quasavik.entries.MapKey;
import com.quasavik.net.NewsFetcher;
import com.quasavik.net.SpecialArticleListFetcher;
import com.quasavik.ui.setting.adapter.ViewPagerAdapter;
import com.quasavik.utils.ColumnCustomUtils;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpClientUtils;
import com.quasavik.utils.NetworkUtils;
import com.quasavik.utils.ScreenBrightness;
import com.quasavik.utils.ScreenUtils;
import com.quasavik.utils.ShowAdUtils;
import com.galvirio.ad.AdCVImage;
import com.galvirio.ad.AdCVListener;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prilerex.zytzb.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WorldWriteableFiles")
public class MainActivity extends BaseActivity {
	public static final String KEY = "is_first";
	private static final int SUCCESS = 0;
	private static final int FAILURE = -1;
	private static final String TAG = "MainActivity";
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	/**
	 * Created lazily by checkSu the first time the brightness is changed.
	 */
	private ScreenUtils su;
	/**
	 * Broadcast action the receiver listens for; each such broadcast starts a new column fetch.
	 */
	private static final String ACTION="FLUSH";
	/** 展示窗口的时间 */
	private static final long SHOW_TIME = 3000;
	/** 栏目列表的默认数据 */
	private static final String DEFAULT_COLUMN_JSON = "{\n"
			+ "    \"columns\": {\n"
			+ "        \"22\": {\n"
			+ "            \"columnId\": 22,\n"
			+ "            \"type\": 0,\n"
			+ "            \"title\": \"\u7edf\u6218\u65f6\u8baf\",\n"
			+ "            \"sourceId\": 1,\n"
			+ "            \"description\": null,\n"
			+ "            \"titleB\": null,\n"
			+ "            \"descriptionB\": null,\n"
			+ "            \"mapEnabled\": 0,\n"
			+ "            \"subscriptionRequired\": 0,\n"
			+ "            \"articleCount\": 20,\n"
			+ "            \"regions\": 0,\n"
			+ "            \"icons\": 0,\n"
			+ "            \"iconUpdateTime\": 1435652514,\n"
			+ "            \"articleUpdateTime\": 1435659142,\n"
			+ "            \"columnGroup\": null,\n"
			+ "            \"columnStyle\": 0,\n"
			+ "            \"position\": 0\n"
			+ "        },\n"
			+ "        \"23\": {\n"
			+ "            \"columnId\": 23,\n"
			+ "            \"type\": 0,\n"
			+ "            \"title\": \"\u4f17\u8bf4\u7edf\u6218\",\n"
			+ "            \"sourceId\": 1,\n"
			+ "            \"description\": null,\n"
			+ "            \"titleB\": null,\n"
			+ "            \"descriptionB\": null,\n"
			+ "            \"mapEnabled\": 0,\n"
			+ "            \"subscriptionRequired\": 0,\n"
			+ "            \"articleCount\": 20,\n"
			+ "            \"regions\": 0,\n"
			+ "            \"icons\": 0,\n"
			+ "            \"iconUpdateTime\": 1435652522,\n"
			+ "            \"articleUpdateTime\": 1435739628,\n"
			+ "            \"columnGroup\": null,\n"
			+ "            \"columnStyle\": 0,\n"
			+ "            \"position\": 3\n"
			+ "        },\n"
			+ "        \"24\": {\n"
			+ "            \"columnId\": 24,\n"
			+ "            \"type\": 0,\n"
			+ "            \"title\": \"\u5730\u65b9\u52a8\u6001\",\n"
			+ "            \"sourceId\": 1,\n"
			+ "            \"description\": null,\n"
			+ "            \"titleB\": null,\n"
			+ "            \"descriptionB\": null,\n"
			+ "            \"mapEnabled\": 0,\n"
			+ "            \"subscriptionRequired\": 0,\n"
			+ "            \"articleCount\": 20,\n"
			+ "            \"regions\": 0,\n"
			+ "            \"icons\": 0,\n"
			+ "            \"iconUpdateTime\": 1435652531,\n"
			+ "            \"articleUpdateTime\": 1435660575,\n"
			+ "            \"columnGroup\": null,\n"
			+ "            \"columnStyle\": 0,\n"
			+ "            \"position\": 1\n"
			+ "        },\n"
			+ "        \"26\": {\n"
			+ "            \"columnId\": 26,\n"
			+ "            \"type\": 0,\n"
			+ "            \"title\": \"\u7edf\u6218\u5fae\u4fe1\",\n"
			+ "            \"sourceId\": 1,\n"
			+ "            \"description\": null,\n"
			+ "            \"titleB\": null,\n"
			+ "            \"descriptionB\": null,\n"
			+ "            \"mapEnabled\": 0,\n"
			+ "            \"subscriptionRequired\": 0,\n"
			+ "            \"articleCount\": 20,\n"
			+ "            \"regions\": 0,\n"
			+ "            \"icons\": 0,\n"
			+ "            \"iconUpdateTime\": 1435825626,\n"
			+ "            \"articleUpdateTime\": 1435832197,\n"
			+ "            \"columnGroup\": null,\n"
			+ "            \"columnStyle\": 0,\n"
			+ "            \"position\": 2\n"
			+ "        },\n"
			+ "        \"27\": {\n"
			+ "            \"columnId\": 27,\n"
			+ "            \"type\": 0,\n"
			+ "            \"title\": \"\u7edf\u6218\u6587\u6458\",\n"
			+ "            \"sourceId\": 1,\n"
			+ "            \"description\": null,\n"
			+ "            \"titleB\": null,\n"
			+ "            \"descriptionB\": null,\n"
			+ "            \"mapEnabled\": 0,\n"
			+ "            \"subscriptionRequired\": 0,\n"
			+ "            \"articleCount\": 20,\n"
			+ "            \"regions\": 0,\n"
			+ "            \"icons\": 0,\n"
			+ "            \"iconUpdateTime\": 1435889789,\n"
			+ "            \"articleUpdateTime\": 1435831385,\n"
			+ "            \"columnGroup\": null,\n"
			+ "            \"columnStyle\": 0,\n"
			+ "            \"position\": 4\n"
			+ "        }\n"
			+ "    }\n"
			+ "}";
	/**
	 * Splash timeout task that calls the showAd callback; kept in a field so onReceivedAd can
	 * remove it and post it again.
	 */
	private Runnable runnable;
	/**
	 * Main-looper handler for the splash timeout, created in showAd.
	 */
	private Handler handler;
	private ChinaDialayApplication apps;
	private NewsFetcher fetcher;
	/**
	 * Pool for the two fetchers, replaced on each column reply.
	 */
	private ExecutorService executors;
	private SpecialArticleListFetcher specialArticleListFetcher;

	/** 资源ID */
	private static final int[] resIds = { R.drawable.intro_1,
			R.drawable.intro_2, R.drawable.intro_3 };
	private static final int gotoRes = R.drawable.intro_4;
	private ViewPager viewpager;
	private ImageView btGo;
	/**
	 * Set in onCreate; onDestroy does not clear it.
	 */
	public static MainActivity instance;
	/**
	 * Queue of work run one entry at a time: showMain and each onNewIntent remove and run at most
	 * the first entry, in insertion order.
	 */
	public static LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	/**
	 * These three are filled by fillColumns, which keeps columns that require a subscription out
	 * of the groups but still puts them in specialList; specialList is the list
	 * SpecialArticleListFetcher receives.
	 */
	public List<Column> specialList = new ArrayList<Column>();
	public List<MapKey> groupKeys = new ArrayList<MapKey>();
	public Map<String, List<Column>> columnMap = new HashMap<String, List<Column>>();
	/** 填充侧边栏的数据（订阅来源） */
	public List<Column> specialList1 = new ArrayList<Column>();
	/**
	 * With columnMap1 and specialList1, filled by fillColumnsWithSubs, which groups every column,
	 * subscription or not; singleColumnList walks these groups.
	 */
	public List<MapKey> groupKeys1 = new ArrayList<MapKey>();
	public Map<String, List<Column>> columnMap1 = new HashMap<String, List<Column>>();

	// Bitmap
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Pages of the help pager, added by showHelp.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * True until fillColumnsWithSubs first hands its groups to the application object; onDestroy
	 * sets it back.
	 */
	private Boolean firstStart = true;
	/** Set in onDestroy: a column reply that comes later builds no panels. */
	private boolean destroyed = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * messages sent from the HTTP callback are handled there. SUCCESS and FAILURE both rebuild
	 * columns and panels from columnJson(), which after a failure returns the stored or default
	 * JSON.
	 */
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed)
				return;
			switch (msg.what) {
			case FAILURE:
				fillColumns(groupKeys, columnMap, specialList);
				fillColumnsWithSubs(groupKeys1, columnMap1, specialList1);
				initPanels();
				break;
			case SUCCESS:
				System.out.println("SUCCESS");
				fillColumns(groupKeys, columnMap, specialList);
				fillColumnsWithSubs(groupKeys1, columnMap1, specialList1);
				initPanels();
				break;
			}
			// The fetchers start once the columns are filled, from the reply or, on failure, from
			// the stored or default JSON. Two threads, one for each fetcher, so both run at the
			// same time; the pool of the previous fetch is shut down.
			if (executors != null)
				executors.shutdown();
			executors = Executors.newFixedThreadPool(2);
			fetcher = new NewsFetcher(singleColumnList());
			specialArticleListFetcher = new SpecialArticleListFetcher(
					specialList);
			executors.execute(fetcher);
			executors.execute(specialArticleListFetcher);
		}
	};


	private static SlidingMenu sm;
	
	/**
	 * setBehindContentView supplies the primary (left) menu layout, which initPanels later pairs
	 * with a secondary right menu. The receiver registered here is unregistered in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apps = ((ChinaDialayApplication) getApplicationContext());
		setBehindContentView(R.layout.frame_menu);
		try {
			// A failure while clearing the stored column JSON is only logged; startup continues.
			ColumnCustomUtils.clearColumnJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
		instance = this;
		registerBroadCast();
		// The main screen appears only through this callback, once the splash timer in showAd
		// fires.
		showAd(new Callback() {

			@Override
			public void doCallback() {
				showMain();
			}
		});
	}
	private void getColumnJson(){
		ColumnCustomUtils.readJsonFromLocal(this, "COLUMN_JSON");
	}
	/**
	 * Each new intent delivered to this activity runs the next queued task, if there is one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (tasks.size() > 0) {
			tasks.removeFirst().run();
		}
	}

	interface Callback {
		void doCallback();
	}

	/**
	 * Without network the panels are built at once from the stored or default JSON. The fetch is
	 * still scheduled three seconds later, and its reply, success or failure, rebuilds the columns
	 * and panels again.
	 */
	private void showMain() {
		//如果没有网络则加载本地栏目
		if (!NetworkUtils.isNetworkAvailable(this)) {
			fillColumns(groupKeys, columnMap, specialList);
			fillColumnsWithSubs(groupKeys1, columnMap1, specialList1);
			initPanels();
		}
		if (tasks.size() > 0) {
			tasks.removeFirst().run();
		}
		// Posted on taskHandler so that onDestroy can cancel it before it starts the fetch.
		taskHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchDatas();
			}
		}, SHOW_TIME);
	}

	/**
	 * Builds a three-page help pager; only the button on the third page invokes the callback.
	 */
	private void showHelp(final Callback callback) {
		setContentView(R.layout.activity_help_view);

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		View one = LayoutInflater.from(this).inflate(R.layout.help_one_item,
				viewpager, false);
		views.add(one);
		View two = LayoutInflater.from(this).inflate(R.layout.help_two_item,
				viewpager, false);
		views.add(two);
		View three = LayoutInflater.from(this).inflate(R.layout.help_three_item,
				viewpager, false);
		views.add(three);
		btGo = (ImageView) three.findViewById(R.id.btGo);
		btGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.doCallback();
			}
		});
		viewpager.setAdapter(new ViewPagerAdapter(views));
		
	}

	/**
	 * Requests the column list from Urls.source() and reports the outcome to taskHandler as
	 * SUCCESS or FAILURE.
	 */
	private void fetchDatas() {

		new Thread() {

			@Override
			public void run() {
				HttpClientUtils.get(Urls.source(),
						null,new AsyncHttpResponseHandler(){
							@Override
							public void onStart() {
								System.out.println("获取栏目列表");
							}

							@Override
							public void onSuccess(int statusCode, String json4Next) {
								// Stored before the message is sent, because the handler reads the
								// list back through columnJson() and not from the message.
								ColumnCustomUtils.putString("COLUMN_JSON", json4Next);
								System.out.println("--------"+json4Next);
								Message message = taskHandler.obtainMessage();
								message.what = SUCCESS;
								taskHandler.sendMessage(message);
							}

							@Override
							public void onFailure(Throwable error, String content) {
								// A failure still triggers a rebuild, from whatever columnJson()
								// returns.
								Message message = taskHandler.obtainMessage();
								message.what = FAILURE;
								taskHandler.sendMessage(message);
								error.printStackTrace();
							}
						});
			}
		}.start();
	}

	/**
	 * Shows the launcher layout with an ad banner kept invisible until an ad arrives. The callback
	 * runs SHOW_TIME (3000 ms) after this call or, if an ad is received, 3000 ms after it arrives.
	 */
	private void showAd(final Callback callback) {
		setContentView(R.layout.view_launcher);
		handler = new Handler(getMainLooper());
		FrameLayout fl_view = (FrameLayout) findViewById(R.id.fl_view);
		final AdCVImage vBanner = new AdCVImage(this, 10, 3);
		vBanner.setBackgroundColor(0);
		// The factor is 35/27, so the ad is 35/27 times the screen width tall; a 1080 px wide
		// screen gives 1400 px. Gravity.BOTTOM puts the ad at the bottom of fl_view.
		int height = (int) (1.2962962962962963 * getResources().getDisplayMetrics().widthPixels);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
        // INVISIBLE rather than GONE, so the banner keeps its place in the layout until
        // onReceivedAd shows it.
        vBanner.setVisibility(View.INVISIBLE);
        fl_view.addView(vBanner, params);
        runnable = new Runnable() {
			@Override
			public void run() {
				callback.doCallback();
			}
		};
		// Timeout path: with no ad reply at all, the main screen still opens after 3000 ms.
		handler.postDelayed(runnable, SHOW_TIME);
		ShowAdUtils.setAd(vBanner, 0, 0, new AdCVListener() {

            @Override
            public void onFailedAd(int errorCode) {

            }

            @Override
            public void onReceivedAd() {
                vBanner.setVisibility(View.VISIBLE);
                Log.v("test", "receivedAd=>" + System.currentTimeMillis());
                // Removing before posting again restarts the delay: an ad received 2000 ms in
                // keeps the splash until 5000 ms, not 3000.
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, SHOW_TIME);
                }
            }

            @Override
            public void onShowAd() {
                Log.v("test", "showAd=>" + System.currentTimeMillis());
            }

            @Override
            public void onClickAd() {
                // A click on the ad starts a new instance of this activity and finishes the
                // current one, whose onDestroy cancels its pending splash timer.
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onPlayAdFinished() {

            }
        });
        vBanner.getAd(1);
	}

	/**
	 * Registers for the FLUSH action with the highest int priority value.
	 */
	public void registerBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
	}
	/**
	 * Each FLUSH broadcast starts a fresh fetch; its reply rebuilds the columns and panels and
	 * replaces the fetcher pool.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			fetchDatas();
		}
	};
	/**
	 * 初始化侧边栏
	 */
	private void initPanels() {
		// Runs after every column reply, so the menu is configured again and both fragments are
		// replaced each time.
		sm = getSlidingMenu();
		sm.setShadowDrawable(null);
		// The offset is width × 0.382 × 0.618, about 0.236 of the width; a 1080 px screen leaves
		// 254 px of the content visible while a menu is open.
		sm.setBehindOffset((int) (getResources().getDisplayMetrics().widthPixels * 0.382f * 0.618f));
		sm.setFadeDegree(0.35f);
		sm.setBackgroundResource(R.drawable.side_background);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		// Set before the first transaction, which puts its fragment into content_frame from this
		// layout.
		setContentView(R.layout.frame_content);

		// 左边
		FragmentTransaction fragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment leftFragment = new NewsFragmentContainer();
		fragementTransaction.replace(R.id.content_frame, leftFragment);
		// commitAllowingStateLoss lets this run even when the message arrives after the activity
		// has saved its state, at the cost of the transaction being missing from that saved state.
		fragementTransaction.commitAllowingStateLoss();

		// 右边
		sm.setSecondaryMenu(R.layout.frame_right);
		FragmentTransaction rightFragement = getSupportFragmentManager()
				.beginTransaction();
		Fragment rightFrag = new RightFragment();
		rightFragement.replace(R.id.right_frame, rightFrag);
		rightFragement.commitAllowingStateLoss();
	}

	/**
	 * Flattens groupKeys1 in its sorted order and gives every column a running position across
	 * groups, written into the shared Column objects: groups [A, B] and [C] give A=0, B=1, C=2.
	 * Columns for which ColumnCustomizeActivity.isCheck returns true and the two placeholder
	 * columns are left out, and a HOME column with position -1 is added before the final sort.
	 */
	public List<Column> singleColumnList() {
		List<Column> singleColumnList = new ArrayList<Column>();
		int i = 0;
		for (MapKey key : groupKeys1) {
			// Never null: every key in groupKeys1 was added together with its list.
			List<Column> columnList = columnMap1.get(key.name);
			for (Column column : columnList) {
				column.position = i++;
				if(!ColumnCustomizeActivity.isCheck(column.title)
						&&!column.title.equals("本部介绍")&&!column.title.equals("主要职责"))
					singleColumnList.add(column);
			}
		}
		singleColumnList.add(new Column("HOME", -1));
		Collections.sort(singleColumnList);
		return singleColumnList;
	}
	/**
	 * Returns the stored reply, or DEFAULT_COLUMN_JSON when none is stored. The default holds five
	 * columns keyed by id, each with no columnGroup and no subscription, so each becomes a group
	 * of its own under its title.
	 */
	private String columnJson(){
		String json=ColumnCustomUtils.getString("COLUMN_JSON", DEFAULT_COLUMN_JSON);

		return json;
	}
	/**
	 * Null until the transaction committed in initPanels has run.
	 */
	public NewsFragmentContainer getNewsFragmentContainer() {
		return (NewsFragmentContainer) getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
	}

	/**
	 * Rebuilds the three collections passed in from columnJson(). They are cleared first, so a
	 * JSONException, for example from a missing "columns" key, leaves them empty. Columns without
	 * a columnGroup are grouped under their title and the rest under their columnGroup, but a
	 * column that requires a subscription joins neither.
	 */
	public void fillColumns(List<MapKey> groupKeys, Map<String, List<Column>> columnMap, List<Column> specialList){
        try {
            columnMap.clear();
            groupKeys.clear();
            specialList.clear();
            JSONObject json = new JSONObject(columnJson());
            String cj = json.get("columns").toString();
            Type type = new TypeToken<Map<String, Column>>() {
            }.getType();
            Map<String, Column> temp = GsonUtils.instance.fromJson(cj, type);
            Collection<Column> columns = temp.values();
            for (Column column : columns) {
                Log.i(TAG, "---111111--");
                // Titles are upper-cased in place before grouping, so group keys, the id-to-title
                // entry in ColumnGroup.sourceMap and the Photo/Video tests all see the upper-case
                // form.
                column.title=column.title.toUpperCase(Locale.getDefault());
                ColumnGroup.sourceMap.put(column.columnId, column.title);
                Log.i(TAG, "---22222--");
                // Reached for columns with no group or with a subscription; the inner test keeps
                // only unsubscribed columns that have no group.
                if (column.columnGroup == null || column.subscriptionRequired != 0) {
                    if (column.columnGroup == null && column.subscriptionRequired == 0) {
                        List<Column> columnList1 = columnMap.get(column.title);
                        Log.i(TAG, "---33333--");
                        if (columnList1 == null) {
                            columnList1 = new ArrayList<Column>();
                            columnMap.put(column.title, columnList1);
                            MapKey g = new MapKey(column.title, column.position);
                            groupKeys.add(g);

                        }
                        columnList1.add(column);
                        Collections.sort(columnList1);
                    }
                } else {
                    Log.i(TAG, "---22222--");
                    // Only unsubscribed columns that have a group reach here; the first column
                    // seen for a group sets its key's position.
                    List<Column> columnList = columnMap.get(column.columnGroup);
                    if (columnList == null) {
                        columnList = new ArrayList<Column>();
                        columnMap.put(column.columnGroup, columnList);
                        MapKey g = new MapKey(column.columnGroup, column.position);
                        groupKeys.add(g);

                    }
                    columnList.add(column);
                    Collections.sort(columnList);
                }
                // Each pass makes sure the "关于我们" group exists with position 300, so it is created
                // on the first column.
                String keyMore = "关于我们";
                List<Column> temps = columnMap.get(keyMore);
                if (temps == null) {
                    temps = new ArrayList<Column>();
                    columnMap.put(keyMore, temps);
                    MapKey g = new MapKey(keyMore, 300);
                    groupKeys.add(g);
                }
                // Titles are already upper case, so these tests match PHOTO and VIDEO; such
                // columns get positions 1 and 2 and go into the "关于我们" list instead of
                // specialList.
                boolean isPhoto = "Photo".equalsIgnoreCase(column.title);
                boolean isVideo= "Video".equalsIgnoreCase(column.title);
                if (isPhoto||isVideo) {
                    if (isPhoto)
                        column.position = 1;
                    if (isVideo)
                        column.position = 2;
                    temps.add(column);

                } else {
                    specialList.add(column);
                    String titleAbout = "本部介绍";
                    String titleResponsibility = "主要职责";
                    // The two placeholder columns are added on the first other column only,
                    // because later passes find them already in temps.
                    boolean hasDefault = false;
                    for (Column c : temps) {
                        if (c.title.equalsIgnoreCase(titleAbout) || c.title.equalsIgnoreCase(titleResponsibility)) {
                            hasDefault = true;
                        }
                    }
                    if (!hasDefault) {
                        temps.add(new Column(titleAbout));
                        temps.add(new Column(titleResponsibility));
                    }
                }
                if (temps != null)
                    Collections.sort(temps);
            }
            // With the default JSON this gives five title groups plus "关于我们", which holds only the
            // two placeholders, and all five columns in specialList.
            Collections.sort(groupKeys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	/**
	 * Runs the same passes as fillColumns, except that every column joins a group, under its
	 * columnGroup or else its title, whether it requires a subscription or not.
	 */
	public void fillColumnsWithSubs(List<MapKey> groupKeys, Map<String, List<Column>> columnMap, List<Column> specialList) {

		try {
			columnMap.clear();
			groupKeys.clear();
			specialList.clear();
			JSONObject json = new JSONObject(columnJson());
			String cj = json.get("columns").toString();
			Type type = new TypeToken<Map<String, Column>>() {
			}.getType();
			Map<String, Column> temp = GsonUtils.instance.fromJson(cj, type);
			Collection<Column> columns = temp.values();
			for (Column column : columns) {
				Log.i(TAG, "---111111--");
				column.title=column.title.toUpperCase(Locale.getDefault());
				ColumnGroup.sourceMap.put(column.columnId, column.title);
				Log.i(TAG, "---22222--");
				List<Column> columnList;
				if (column.columnGroup != null) {
					Log.i(TAG, "---22222--");
					columnList = columnMap.get(column.columnGroup);
					if (columnList == null) {
						columnList = new ArrayList<Column>();
						columnMap.put(column.columnGroup, columnList);
						MapKey g = new MapKey(column.columnGroup, column.position);
						groupKeys.add(g);

					}
					columnList.add(column);
					Collections.sort(columnList);
				} else if (column.columnGroup == null) {
					columnList = columnMap.get(column.title);
					Log.i(TAG, "---33333--");
					if (columnList == null) {
						columnList = new ArrayList<Column>();
						columnMap.put(column.title, columnList);
						MapKey g = new MapKey(column.title, column.position);
						groupKeys.add(g);
					}
					columnList.add(column);
					Collections.sort(columnList);
				}
				String keyMore = "关于我们";
				List<Column> temps = columnMap.get(keyMore);
				if (temps == null) {
					temps = new ArrayList<Column>();
					columnMap.put(keyMore, temps);
					MapKey g = new MapKey(keyMore, 300);
					groupKeys.add(g);
				}
				boolean isPhoto = "Photo".equalsIgnoreCase(column.title);
				boolean isVideo = "Video".equalsIgnoreCase(column.title);
				if (isPhoto || isVideo) {
					if (isPhoto)
						column.position = 1;
					if (isVideo)
						column.position = 2;
					temps.add(column);

				} else {
					specialList.add(column);
					String titleAbout = "本部介绍";
					String titleResponsibility = "主要职责";
					boolean hasDefault = false;
					for (Column c : temps) {
						if (c.title.equalsIgnoreCase(titleAbout) || c.title.equalsIgnoreCase(titleResponsibility)) {
							hasDefault = true;
						}
					}
					if (!hasDefault) {
						temps.add(new Column(titleAbout));
						temps.add(new Column(titleResponsibility));
					}
				}
				if (temps != null)
					Collections.sort(temps);
			}
			Collections.sort(groupKeys);
			// Only the first call after firstStart is set passes the groups and map to the
			// application object; later calls refill the collections without calling these
			// setters.
			if (firstStart) {
				apps.setGroups(groupKeys);
				apps.setColumnLists(columnMap);
				firstStart = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Main onResume", "Main onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(myReceiver);
		firstStart = true;
		// shutdown() lets fetchers already running finish but accepts no new tasks; executors
		// stays null until the columns first arrive.
		if (executors != null)
			executors.shutdown();
		// Drops the splash runnable and the delayed fetch still queued, so a finished screen
		// neither shows the main screen nor builds its panels; an ad that arrives later finds no
		// runnable to post again.
		handler.removeCallbacksAndMessages(null);
		taskHandler.removeCallbacksAndMessages(null);
		runnable = null;
		destroyed = true;
	}

	/**
	 * Only the first ACTION_DOWN of a back press (repeat count 0) is taken over and reported as
	 * handled; held-key repeats and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			doQuitHandling();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 处理退出应用
	 */
	private void doQuitHandling() {
		// A press at t=0 shows the toast; a second press at 1500 ms finishes and exits the app,
		// while one at 2500 ms shows the toast again and restarts the 2000 ms window.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(MainActivity.this, R.string.exit_sys,
					Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			this.finish();
			ChinaDialayApplication.getAPP().exitApp();
		}
	}

	@Override
	public void findViews() {

	}
	/**
	 * Sets the device-wide brightness mode to manual, a change to Settings.System that outlasts
	 * this activity; writing it requires the app to be allowed to modify system settings.
	 */
	public void checkSu() {
		if (su == null)
			su = new ScreenUtils(this);
		android.provider.Settings.System.putInt(
				MainActivity.this.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
				android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
	/**
	 * darkMode and lightMode set only this window's brightness, through ScreenUtils with the
	 * matching ScreenBrightness level.
	 */
	public void darkMode() {
		checkSu();
		su.setScreenBrightness(getWindow(), ScreenBrightness.DARK);
	}

	public void lightMode() {
		checkSu();
		su.setScreenBrightness(getWindow(), ScreenBrightness.LIGHT);
	}
}
