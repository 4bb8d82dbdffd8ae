/*
 * findViews sets the layout and finds the pager. init then inflates the pages, wires the last
 * page's button to this activity and installs the adapter, so init depends on findViews having run
 * first.
 */
package com.quasavik.ui.setting;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.quasavik.base.BaseNoSlidingActivity;
import com.quasavik.ui.setting.adapter.ViewPagerAdapter;
import com.prilerex.zytzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The three help pages shown on the first launch; the button on the last page closes them.
 */
public class HelpActivity extends BaseNoSlidingActivity {

	private ViewPager viewpager;
	private View btGo;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_help_view);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();
		// Inflated with the pager as parent to get its layout params, but not attached; the
		// adapter adds each page when the pager instantiates it.
		views.add(inflater.inflate(R.layout.help_one_item, viewpager, false));
		views.add(inflater.inflate(R.layout.help_two_item, viewpager, false));
		View three = inflater.inflate(R.layout.help_three_item, viewpager, false);
		views.add(three);
		btGo = three.findViewById(R.id.btGo);
		btGo.setOnClickListener(this);
		viewpager.setAdapter(new ViewPagerAdapter(views));
	}

	@Override
	public void onClick(View v) {
		if (v == btGo) {
			finish();
		}
	}
}
