/*
 * Shows the App passed in the "DATA" extra. BaseActivity's onCreate runs findViews,
 * registeredEvents and init in turn, so the views exist before init fills them from the App.
 * Download hands app.url to whichever activity handles ACTION_VIEW for it.
 */
package com.prilerex.zytzb.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasavik.base.BaseActivity;
import com.quasavik.entries.App;
import com.quasavik.utils.ImageUtils;
import com.prilerex.zytzb.R;

/**
 * One promoted app ("DATA"): its icon, name and description, and a button that opens its download
 * link.
 */
public class MoreAppsDescActivity extends BaseActivity {
	private View btBack;
	private View btDownload;
	private TextView tvName;
	private TextView tvDesc;
	private ImageView ivIcon;
	private App app;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_more_apps_desc);
		btBack = findViewById(R.id.btBack);
		btDownload = findViewById(R.id.btDownload);
		tvName = (TextView) findViewById(R.id.tvName);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
	}

	@Override
	public void registeredEvents() {
		btBack.setOnClickListener(this);
		btDownload.setOnClickListener(this);
	}

	@Override
	public void init() {
		// The starting intent has to carry an App under "DATA".
		app = (App) getIntent().getSerializableExtra("DATA");
		tvName.setText(app.title);
		tvDesc.setText(app.description);
		ImageUtils.getInstance().displayImage(app.icon, ivIcon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBack:
			finish();
			break;
		case R.id.btDownload:
			// app is set in init, which runs in onCreate before any click can arrive.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.url)));
			break;
		default:
			break;
		}
	}
}
