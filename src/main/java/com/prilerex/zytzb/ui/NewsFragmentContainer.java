/*
 * Hosts the news column pager: it builds one news fragment per column supplied by MainActivity,
 * pages through them in a ViewPager, and keeps the header and the activity's SlidingMenu in step
 * with the current page. The columns and fragments lists are rebuilt together by refreshFragments
 * and stay index-aligned, so the adapter position, the column lookup in onPageSelected and the
 * indexOf in show all refer to the same entry. Page selection, menu closing and show all funnel
 * into onPageSelected, which chooses the menu side from the page position. registerEvents and init
 * use the views that findViews must have found first.
 */
package com.prilerex.zytzb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavik.base.BaseFragment;
import com.quasavik.entries.Column;
import com.quasavik.share.UmengShare;
import com.quasavik.utils.AnalysisUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.prilerex.zytzb.R;
import com.prilerex.zytzb.ui.nfragments.BilingualNewsFragment;
import com.prilerex.zytzb.ui.nfragments.NormalNewsFragment;
import com.prilerex.zytzb.ui.nfragments.PhotoNewsFragment;
import com.prilerex.zytzb.ui.nfragments.RecommendNewsFragment;
import com.prilerex.zytzb.ui.nfragments.SpecialListNewsFragment;
import com.prilerex.zytzb.ui.nfragments.Top10NewsFragment;
import com.prilerex.zytzb.ui.nfragments.VideoNewsFragment;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class NewsFragmentContainer extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, SlidingMenu.OnCloseListener, SlidingMenu.OnClosedListener {
	private TextView tvTitle;
	private View ivTitle;
	private View btHome;
	private View btUser;
	private View btSearch;
	private ViewPager viewPager;
	/**
	 * Column list copied from MainActivity; entry i here belongs to entry i of fragments.
	 */
	private List<Column> columns = new ArrayList<Column>();
	private ArrayList<NewsFragment> fragments = new ArrayList<NewsFragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	@Override
	public void findViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivTitle = findViewById(R.id.ivTitle);
		btHome = findViewById(R.id.btHome);
		btUser = findViewById(R.id.btUser);
		btSearch = findViewById(R.id.btSearch);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Keeps up to three pages on each side of the current one alive, so nearby columns are not
		// rebuilt when swiping back and forth.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void registerEvents() {
		btHome.setOnClickListener(this);
		btUser.setOnClickListener(this);
		btSearch.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		((MainActivity) getActivity()).getSlidingMenu().setOnCloseListener(this);
		((MainActivity) getActivity()).getSlidingMenu().setOnClosedListener(this);
	}

	/** 初始化系统数据 */
	@Override
	public void init() {
		// Starts with the image header; onPageSelected switches to a text title for any column
		// other than Home.
		hideTitle();
		refreshFragments();

		// The adapter reads the fragments list directly, so refreshFragments has to run before the
		// adapter is set.
		viewPager.setAdapter(new Adapter(getChildFragmentManager()));
		viewPager.setOffscreenPageLimit(3);
		// ViewPager does not report its initial page as selected, so page 0 is applied by hand to
		// set the title, analytics and menu mode; this needs at least one column, as
		// columns.get(0) throws on an empty list.
		onPageSelected(0);
	}

	private void refreshFragments() {
		// Both lists are cleared and refilled in one pass so their indexes keep matching; each
		// call discards the old fragment instances and builds new ones.
		columns.clear();
		columns.addAll(((MainActivity) getActivity()).singleColumnList());

		fragments.clear();
		for (Column col : columns) {
			NewsFragment f = createFragment(col);
			fragments.add(f);
		}
	}

	/**
	 * Titles are compared ignoring case. "Main" shows a toast and then gets its page like any
	 * other title. "Home" gets a RecommendNewsFragment with only a title.
	 * "Photo", "Video", "Top10", "Bilingual" and "Special" get their own fragments, every other
	 * title a NormalNewsFragment, each with TITLE and COLUMN_ID arguments.
	 */
	private NewsFragment createFragment(Column col) {
		NewsFragment fragment = null;
		if ("Main".equalsIgnoreCase(col.title)) {
			Toast.makeText(getActivity(), "MAIN", Toast.LENGTH_SHORT).show();
		}
		if ("Home".equalsIgnoreCase(col.title)) {
			fragment = new RecommendNewsFragment();
			fragment.setTitle(col.title);
		} else {
			Bundle args = new Bundle();
			args.putString("TITLE", col.title);
			args.putString("COLUMN_ID", col.columnId);
			if ("Photo".equalsIgnoreCase(col.title))
				fragment = new PhotoNewsFragment();
			else if ("Video".equalsIgnoreCase(col.title))
				fragment = new VideoNewsFragment();
			else if ("Top10".equalsIgnoreCase(col.title))
				fragment = new Top10NewsFragment();
			else if ("Bilingual".equalsIgnoreCase(col.title))
				fragment = new BilingualNewsFragment();
			else if ("Special".equalsIgnoreCase(col.title))
				fragment = new SpecialListNewsFragment();
			else
				fragment = new NormalNewsFragment();
			fragment.setArguments(args);
			fragment.setTitle(col.title);
		}
		return fragment;
	}

	/** 显示指定的newsfragment */
	public void show(Column col) {
		// indexOf relies on Column.equals; a column that is not in the list gives -1.
		int index = columns.indexOf(col);

		// Reselecting the page already shown would not fire onPageSelected, so it is called
		// directly to reapply title and menu mode; otherwise setCurrentItem without animation
		// triggers it, and an index of -1 is ignored.
		if (index == viewPager.getCurrentItem()) {
			onPageSelected(index);
		} else {
			if (index != -1)
				viewPager.setCurrentItem(index, false);
		}
	}

	public void setTitle(String title) {
		// Text title and header image are shown one at a time; hideTitle reverses this.
		ivTitle.setVisibility(View.GONE);
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	public void hideTitle() {
		ivTitle.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btHome: {
			/* 修改SlidingMenu模式 */
			SlidingMenu menu = ((MainActivity) getActivity()).getSlidingMenu();
			// The home button forces the left menu even on middle pages where onPageSelected
			// turned menu swipes off; onClosed restores the page's own mode afterwards.
			menu.setMode(SlidingMenu.LEFT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// commitAllowingStateLoss lets the menu swap go through even after the activity has
			// saved its state, at the cost of the change possibly not being restored.
			getFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commitAllowingStateLoss();
			// 开启菜单
			((MainActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		}
		case R.id.btUser: {
			/* 修改SlidingMenu模式 */
			SlidingMenu menu = ((MainActivity) getActivity()).getSlidingMenu();
			// Mirror of the home button for the right-hand user menu, opened as the secondary
			// menu.
			menu.setMode(SlidingMenu.RIGHT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getFragmentManager().beginTransaction().replace(R.id.menu_frame, new RightFragment()).commitAllowingStateLoss();
			// 开启菜单
			((MainActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
			break;
		}
		case R.id.btSearch:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		default:
			break;
		}
	}

	class Adapter extends FragmentStatePagerAdapter {
		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// which is needed for the rebuilt fragments list to replace the old pages.
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrolled(int position, float percent, int pixel) {
	}

	/** 页码切换 */
	@Override
	public void onPageSelected(int pos) {
		String colTitle = columns.get(pos).title;

		AnalysisUtils au = new AnalysisUtils(getActivity());
		// Each page switch is reported with the column title.
		au.requestColumnSwitch(colTitle);

		if ("Home".equalsIgnoreCase(colTitle)) {
			hideTitle();
		} else {
			setTitle(colTitle);
		}

		SlidingMenu menu = ((MainActivity) getActivity()).getSlidingMenu();
		int pageCount = viewPager.getAdapter().getCount() ;
		
		// Menu side follows the edge: with 5 columns, page 0 gets the left MenuFragment, page 4
		// the right RightFragment, and pages 1 to 3 turn menu swipes off so horizontal drags go to
		// the pager. With one column, page 0 is also the last page, and the left branch wins
		// because it is tested first.
		if (pos == 0) {
			menu.setMode(SlidingMenu.LEFT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commitAllowingStateLoss();
		} else if (pos == pageCount - 1) {
			menu.setMode(SlidingMenu.RIGHT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getFragmentManager().beginTransaction().replace(R.id.menu_frame, new RightFragment()).commitAllowingStateLoss();
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// Closing an open menu after a page change hands the screen back to the content.
		if (menu.isMenuShowing()) {
			menu.showContent();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onClosed() {
		// Reapplies the current page's menu mode, undoing whatever a header button set while the
		// menu was open.
		onPageSelected(viewPager.getCurrentItem());
	}

	public void onColumnsChanged() {
		refreshFragments();
		viewPager.getAdapter().notifyDataSetChanged();
		// Jumps back to the first column after the list is rebuilt; from any page other than 0
		// this triggers onPageSelected.
		viewPager.setCurrentItem(0, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 授权回调 */
		UMSsoHandler ssoHandler = UmengShare.getInstance().getSsoHandler(requestCode);
		// Umeng share authorization results are passed on first, whatever the result code.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		/*菜单编辑换回数据回调*/
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 with RESULT_OK rebuilds the columns and their pages from
			// MainActivity's current list.
			case 1:
				refreshFragments();
				for (NewsFragment f : fragments) {
				}
				viewPager.getAdapter().notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Container onResume", "Container onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Container onPause", "Container onPause");
		((MainActivity) getActivity()).getSlidingMenu();
	}
}
