/*
 * Lists promoted apps. It starts with an empty list, requests app.shtml with fixed query
 * parameters through HttpClientUtils, and appends the apps parsed from the response's promotions
 * object. vRefresh is visible from the request start until it finishes. Tapping a row records a
 * READ promotion event for the app title and opens MoreAppsDescActivity with the App as the DATA
 * extra.
 */
package com.prilerex.zytzb.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavik.adapters.AppListAdapter;
import com.quasavik.base.BaseActivity;
import com.quasavik.constants.Urls;
import com.quasavik.entries.App;
import com.quasavik.utils.AnalysisUtils;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpClientUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.prilerex.zytzb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MoreAppsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private View btBack;
	private ListView listView;
	
	/**
	 * Backing list shared with the adapter; rows are added to it in place so notifyDataSetChanged
	 * shows them.
	 */
	private List<App> items = new ArrayList<App>();
	private AppListAdapter adapter;
	private View vRefresh;
	private TextView tvTitle;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_more_apps);
		btBack = findViewById(R.id.btBack);
		listView = (ListView) findViewById(R.id.listView);
		vRefresh = findViewById(R.id.vRefresh);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	public void registeredEvents() {
		btBack.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		adapter = new AppListAdapter(this, items);
		listView.setAdapter(adapter);

		// apps() returns an empty list, so rows come only from the network response.
		items.addAll(apps());
		adapter.notifyDataSetChanged();

		HttpClientUtils.get(Urls.BASE + "app.shtml?bundleId=com.example.newsapp&updateTime=123&target=5&code=4",
				null, new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						vRefresh.setVisibility(View.VISIBLE);
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						try {
							// promotions is a JSON object whose values are Apps keyed by string;
							// only the values are kept, in map iteration order. A missing key or a
							// parse error is caught and printed, and the list stays unchanged.
							Map<String, App> appsMap = GsonUtils.instance
									.fromJson(json.getJSONObject("promotions")
											.toString(),
											new TypeToken<Map<String, App>>() {
											}.getType());
							items.addAll(appsMap.values());
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					};

					// A failed request leaves the list as it was, and onFinish still hides
					// vRefresh.
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
					};

					@Override
					public void onFinish() {
						vRefresh.setVisibility(View.GONE);
					};
				});
	}

	private List<App> apps() {
		List<App> items = new ArrayList<App>();
		return items;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == listView) {
			// position indexes items directly because the adapter was built on this same list.
			App app = items.get(position);
			Intent descIntent = new Intent(this, MoreAppsDescActivity.class);
			descIntent.putExtra("DATA", app);

			new AnalysisUtils(this).requestAppPromotion(app.title,
					AnalysisUtils.AppPromotionType.READ);

			startActivity(descIntent);
		}
	}

}
