/*
 * Forwards the launching intent, extras intact: a non-empty ArticlePath extra sends it to
 * ArticleDetailActivity, anything else to MainActivity, and this activity then finishes.
 */
package com.prilerex.zytzb;

import android.text.TextUtils;

import com.quasavik.base.BaseActivity;
import com.prilerex.zytzb.ui.ArticleDetailActivity;
import com.prilerex.zytzb.ui.MainActivity;

public class PushNewsActivity extends BaseActivity{
	@Override
	public void init() {
		String ArticlePath = getIntent().getStringExtra("ArticlePath");
		if(!TextUtils.isEmpty(ArticlePath)){
			getIntent().setClass(this, ArticleDetailActivity.class);
		}else{
			getIntent().setClass(this, MainActivity.class);
		}
		startActivity(getIntent());
		finish();
	}

	@Override
	public void findViews() {
		
	}

	
}
