package com.prilerex.zytzb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quasavik.adapters.ColumnsLvAdapter;
import com.quasavik.applications.ChinaDialayApplication;
import com.quasavik.base.BaseFragment;
import com.quasavik.entries.Column;
import com.quasavik.entries.MapKey;
import com.quasavik.utils.ColumnCustomUtils;
import com.quasavik.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.prilerex.zytzb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MenuFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
		View.OnClickListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Static reference assigned in init; init's hiding loop reads groupKeys and columnMap through
	 * it.
	 */
	public static MenuFragment instance;

	private ExpandableListView expandableListView;
	private View btHome;
	private View btColumnCustomize;

	private ColumnsLvAdapter adapter;
	private List<Column> specialList = new ArrayList<Column>();

	private ChinaDialayApplication apps;

	/**
	 * Group order for the list; each MapKey name is a key into columnMap. Both collections go to
	 * the adapter and are edited in place rather than replaced, so notifyDataSetChanged sees the
	 * edits.
	 */
	List<MapKey> groupKeys = new ArrayList<MapKey>();
	Map<String, List<Column>> columnMap = new HashMap<String, List<Column>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}

	@Override
	public void findViews() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		btHome = findViewById(R.id.btHome);
		btColumnCustomize = findViewById(R.id.btColumnCustomize);
		// 获得应用程序对象
		apps = (ChinaDialayApplication) getActivity()
				.getApplicationContext();
	}

	@Override
	public void registerEvents() {
		expandableListView.setOnChildClickListener(this);
		btHome.setOnClickListener(this);
		btColumnCustomize.setOnClickListener(this);
		expandableListView.setOnGroupClickListener(this);
	}

	@Override
	public void init() {
		instance = this;
		//对用户是否进行过栏目订制进行判断做出数据处理
		if (!ColumnCustomUtils.getBoolean("NOT_FIRST_HIDE_SUBS")) {
			getMainActivity().fillColumns(groupKeys, columnMap, specialList);
		} else {
			getMainActivity().fillColumnsWithSubs(groupKeys, columnMap,
					specialList);
		}
		//加载用户的配置
		String checkJson = ColumnCustomUtils.getString("CHECK_MAP");
		HashMap<String, Boolean> checkMap = new HashMap<String, Boolean>();
		// With nothing stored, checkMap stays empty and every column is kept.
		if (checkJson != null) {
			checkMap = GsonUtils.instance.fromJson(checkJson,
					new TypeToken<HashMap<String, Boolean>>() {
					}.getType());
			// 配置隐藏的栏目
			List<MapKey> groupKeys = instance.groupKeys;
			Iterator<MapKey> keyIterator = groupKeys.iterator();
			while (keyIterator.hasNext()) {
				MapKey mapKey = keyIterator.next();
				List<Column> columnList = instance.columnMap.get(mapKey.name);
				//隐藏栏目
				Iterator<Column> listIterator = columnList.iterator();
				while (listIterator.hasNext()) {
					Column column = listIterator.next();
					// Only an explicit true hides a column; a title that is absent or mapped to
					// false stays. Example: map {"A":true,"B":false} over group [A,B] leaves [B].
					// If both were true the group would be removed too.
					Boolean isCheck = checkMap.get(column.title);
					if (isCheck != null && isCheck) {
						listIterator.remove();
						// 如果分类栏目被全部删除，连同分类一同删除
						if (columnList.size() < 1) {
							// Once a group's list is empty the inner loop ends, so the outer
							// iterator removes each group at most once.
							keyIterator.remove();
						}
					}
				}
			}
		}
		adapter = new ColumnsLvAdapter(getActivity(), groupKeys, columnMap);
		expandableListView.setAdapter(adapter);

		expandListView();
	}

	public void expandListView() {
		// 展开ExpandackeList
		expandableListView.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < groupKeys.size(); i++) {
					expandableListView.expandGroup(i);
				}
			}
		});
	}

	public NewsFragmentContainer getNewsFragmentContainer() {
		return ((MainActivity) getActivity()).getNewsFragmentContainer();
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// After a saved customization, later init calls take the fillColumnsWithSubs branch.
			ColumnCustomUtils.putBoolean("NOT_FIRST_HIDE_SUBS", true);
			switch (requestCode) {
			// 2 is the request code passed when onClick starts ColumnCustomizeActivity.
			case 2:
				// 隐藏
				getMainActivity().fillColumnsWithSubs(groupKeys, columnMap,
						specialList);

				Iterator<MapKey> keyIterator = groupKeys.iterator();
				while (keyIterator.hasNext()) {
					MapKey mapKey = keyIterator.next();
					List<Column> columnList = columnMap.get(mapKey.name);
					Iterator<Column> listIterator = columnList.iterator();
					while (listIterator.hasNext()) {
						Column column = listIterator.next();
						// Here the hidden set comes from ColumnCustomizeActivity.isCheck rather
						// than from the stored CHECK_MAP JSON.
						if (ColumnCustomizeActivity.isCheck(column.title)) {
							listIterator.remove();
							// 如果分类栏目被全部删除，连同分类一同删除
							if (columnList.size() < 1) {
								keyIterator.remove();
							}
						}
					}
				}

				adapter.notifyDataSetChanged();
				expandListView();

				// The news container is told after the menu data is rebuilt, so both see the same
				// column set.
				getMainActivity().getNewsFragmentContainer().onColumnsChanged();
				break;
			}
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Positions are mapped through groupKeys to that group's list in columnMap, the same
		// structures the adapter displays.
		Column column = columnMap.get(groupKeys.get(groupPosition).name).get(
				childPosition);
		getNewsFragmentContainer().show(column);
		// These two titles also open their own web page activity after the column is shown.
		if (column.title.equals("本部介绍")) {
			startActivity(new Intent(getActivity(),
					MainIntroduceActivity.class));
		} else if (column.title.equals("主要职责")) {
			startActivity(new Intent(getActivity(),
					MainResponsibilityActivity.class));
		}
		
		
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btHome:
			// The home button sends a Column titled "HOME" through the same container call that a
			// child click uses.
			Column column = new Column("HOME");
			getNewsFragmentContainer().show(column);
			break;
		case R.id.btColumnCustomize:
			startActivityForResult(new Intent(getActivity(),
					ColumnCustomizeActivity.class), 2);
			break;
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes group clicks, so the groups opened by expandListView cannot be
		// collapsed.
		return true;
	}

}
