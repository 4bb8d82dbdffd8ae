/*
 * Lets the user pick which columns are enabled, storing a title-to-boolean map as JSON under one
 * key through ColumnCustomUtils. getButtons gathers the columns from the application's groups in
 * order and pairs column j with the j-th view tagged "button" under the container, labelling and
 * showing it. init then loads the stored map, marks each button selected from it, and flips an
 * entry on each tap. Done saves the map and reports RESULT_OK when a choice differs from what was
 * stored; Cancel writes nothing, so taps made here are dropped. The static isCheck reads the
 * stored map without an instance.
 */
package com.prilerex.zytzb.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasavik.applications.ChinaDialayApplication;
import com.quasavik.base.BaseNoSlidingActivity;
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

public class ColumnCustomizeActivity extends BaseNoSlidingActivity {

	private TextView btCancel;
	private TextView btDone;
	private ChinaDialayApplication apps;

	/**
	 * checkMap and checkMapTemp always hold the same map, so a tap changes both.
	 */
	private Map<String, Boolean> checkMap;
	private Map<String, Boolean> checkMapTemp;
	private static final String JSON_KEY = "CHECK_MAP";
	private ViewGroup container;
	List<MapKey> groupKeys = new ArrayList<MapKey>();
	Map<String, List<Column>> columnMap = new HashMap<String, List<Column>>();
	private List<Column> columns;
	private List<TextView> buttons = new ArrayList<TextView>();
	private List<Column> specialList = new ArrayList<Column>();

	@Override
	public void findViews() {
		setContentView(R.layout.activity_column_customize);
		btCancel = (TextView) findViewById(R.id.btCancel);
		btDone = (TextView) findViewById(R.id.btDone);
		container = (ViewGroup) findViewById(R.id.container);
		apps=(ChinaDialayApplication)getApplicationContext();
	}

	@Override
	public void registeredEvents() {
		btCancel.setOnClickListener(this);
		btDone.setOnClickListener(this);
	}

	@Override
	public void init() {
		getButtons(buttons);
		// 从本地获取设置选中的状态记录
		String checkJson = ColumnCustomUtils.getString(JSON_KEY);
		if (checkJson != null) {
			checkMap = checkMapTemp = GsonUtils.instance.fromJson(checkJson, new TypeToken<HashMap<String, Boolean>>() {
			}.getType());
		} else {
			checkMap = checkMapTemp = new HashMap<String, Boolean>();
		}
		// 按钮选中设置
		for (final TextView button : buttons) {
			// The map is keyed by the button's visible label, which for a shown button is its
			// column title.
			final String tagName = button.getText().toString();
			if (tagName != null) {
				Boolean isChecked = checkMap.get(tagName);
				if (isChecked != null) {
					button.setSelected(isChecked);
				} else {
					// Gives every labelled button an entry, which the tap handler below needs
					// because it unboxes the stored value.
					checkMap.put(tagName, false);
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Boolean isChecked = !checkMapTemp.get(tagName);
						button.setSelected(isChecked);
						checkMapTemp.put(tagName, isChecked);
					}
				});
			}
		}
	}

	/**
	 * 方便其他地方静态方法调用
	 */
	public static boolean isCheck(String tag) {
		// Parses the stored JSON on every call; false when nothing is stored, the JSON gives no
		// map, or the tag is absent.
		boolean back = false;
		String checkJson = ColumnCustomUtils.getString(JSON_KEY, null);
		if (checkJson != null) {
			Map<String, Boolean> checkMap = GsonUtils.instance.fromJson(checkJson, new TypeToken<HashMap<String, Boolean>>() {
			}.getType());
			if (checkMap != null) {
				Boolean isCheck = checkMap.get(tag);
				if (isCheck != null) {
					back = isCheck;
				}
			}
		}

		return back;
	}

	private void getButtons(List<TextView> buttons) {
		buttons.clear();
		List<MapKey> buttonsName = apps.getGroups();
		Map<String, List<Column>> itemsLists = apps.getColumnLists();
		// columns is appended to, not reset, so it holds each column once only while getButtons
		// runs once per instance, as init does.
		if(columns==null){
			columns = new ArrayList<Column>();
		}
		Iterator<MapKey> keyIterator = buttonsName.iterator();
		while (keyIterator.hasNext()) {
			MapKey mapKey = keyIterator.next();
			// apps.getColumnLists() must hold a list for each group name; columns end up in group
			// order, then list order.
			List<Column> columnList = itemsLists.get(mapKey.name);
			Iterator<Column> listIterator = columnList.iterator();
			while (listIterator.hasNext()) {
				Column column = listIterator.next();
				columns.add(column);
			}
		}

		// Views come in depth-first order, parent before children, which fixes which button pairs
		// with which column index.
		List<View> childs = getAllChildViews(container);
		for (int i = 0; i < childs.size(); i++) {
			View child = childs.get(i);
			if (child instanceof TextView) {
				TextView tvChild = (TextView) child;
				String buttonTag = (String) child.getTag();
				if ("button".equals(buttonTag)) {
					buttons.add(tvChild);
				}
			}
		}
			for (int j = 0; j < columns.size(); j++) {
				if(!columns.get(j).title.equals("本部介绍")&&!columns.get(j).title.equals("主要职责")){
					// Only columns whose subscriptionRequired is 0 get a labelled, visible button;
					// the others leave their button as the layout defines it.
					if (columns.get(j).subscriptionRequired != null && columns.get(j).subscriptionRequired==0) {
						String name = columns.get(j).title;
						// Needs at least as many tagged buttons as columns, otherwise
						// buttons.get(j) throws.
						buttons.get(j).setText(name);
						buttons.get(j).setVisibility(View.VISIBLE);
					}
				}else if(!columns.get(j).title.equals("本部介绍")&&!columns.get(j).title.equals("主要职责")){
						String name = columns.get(j).title;
						buttons.get(j).setText(name);
						buttons.get(j).setVisibility(View.VISIBLE);
						buttons.get(j).setSelected(true);
						String checkJson = ColumnCustomUtils.getString(JSON_KEY);
						if (checkJson != null) {
							checkMap = checkMapTemp = GsonUtils.instance.fromJson(checkJson, new TypeToken<HashMap<String, Boolean>>() {
							}.getType());
						} else {
							checkMap = checkMapTemp = new HashMap<String, Boolean>();
						}
						Boolean isChecked = checkMap.get(name);
						if (isChecked != null) {
							buttons.get(j).setSelected(isChecked);
						} else {
							checkMap.put(name, true);
						}
						ColumnCustomUtils.putString(JSON_KEY, GsonUtils.instance.toJson(checkMap));
				}
			}
	}

	/**
	 * Pre-order walk: a container [A, G[B, C]] gives A, G, B, C, so nested buttons sit right after
	 * their parent.
	 */
	private List<View> getAllChildViews(View view) {
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				// 再次调用本身（递归）
				allchildren.addAll(getAllChildViews(viewchild));
			}
		}
		return allchildren;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCancel:
			finish();
			break;
		case R.id.btDone:
			// Both fields are one map, so the toggles are compared with the stored state; a tag
			// stored nowhere counts as unchecked, as isCheck reads it.
			boolean changed = false;
			for (Map.Entry<String, Boolean> entry : checkMapTemp.entrySet())
				changed |= entry.getValue() != isCheck(entry.getKey());
			checkMap.putAll(checkMapTemp);
			ColumnCustomUtils.putString(JSON_KEY, GsonUtils.instance.toJson(checkMap));
			// Without a change the result stays at the default RESULT_CANCELED.
			if (changed) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		}
	}
}
