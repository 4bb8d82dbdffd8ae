/*
 * Runs a three-page intro pager, each page inflated from its own layout whose root LinearLayout
 * holds an ImageView as its first child, filled with one of the intro drawables. The third page
 * also carries a go button that opens MainActivity with a slide transition and closes this screen.
 */
package com.prilerex.zytzb.ui;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasavik.base.BaseActivity;
import com.quasavik.ui.setting.adapter.ViewPagerAdapter;
import com.quasavik.utils.ImageUtils;
import com.prilerex.zytzb.R;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends BaseActivity {
	private ViewPager viewpager;
	private List<View> views = new ArrayList<View>();
	private ImageView btGo;

	private static final int gotoRes = R.drawable.intro_4;
	/**
	 * Entry i fills page i + 1, so the array needs one drawable per page.
	 */
	private static final int[] resIds = { R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3 };

	@Override
	public void findViews() {
		this.setContentView(R.layout.activity_help_view);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

	}

	@Override
	public void init() {
		View one = LayoutInflater.from(this).inflate(R.layout.help_one_item, viewpager, false);
		ImageUtils.getInstance().displayImage("drawable://" + resIds[0], (ImageView) ((LinearLayout) one).getChildAt(0));
		views.add(one);

		View two = LayoutInflater.from(this).inflate(R.layout.help_two_item, viewpager, false);
		ImageUtils.getInstance().displayImage("drawable://" + resIds[1], (ImageView) ((LinearLayout) two).getChildAt(0));
		views.add(two);

		View three = LayoutInflater.from(this).inflate(R.layout.help_three_item, viewpager, false);
		views.add(three);
		ImageUtils.getInstance().displayImage("drawable://" + resIds[2], (ImageView) ((LinearLayout) three).getChildAt(0));
		btGo = (ImageView) three.findViewById(R.id.btGo);
		ImageUtils.getInstance().displayImage("drawable://" + gotoRes, btGo);
		btGo.setOnClickListener(this);

		// The order in which views are added is the page order, so the adapter is set only after
		// all three exist.
		viewpager.setAdapter(new ViewPagerAdapter(views));
	}

    /**
     * 方法说明：点击事件
     */
	@Override
	public void onClick(View v) {
		if (v == btGo) {
			startActivity(MainActivity.class);
			finish();
			// Called right after startActivity and finish so the slide replaces the default
			// transition.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
}
