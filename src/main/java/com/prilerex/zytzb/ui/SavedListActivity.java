package com.prilerex.zytzb.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasavik.adapters.SavedListAdapter;
import com.quasavik.applications.ChinaDialayApplication;
import com.quasavik.base.BaseNoSlidingActivity;
import com.quasavik.constants.ColumnGroup;
import com.quasavik.entries.Article;
import com.quasavik.entries.Picture;
import com.quasavik.entries.Save;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.ShareUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerex.zytzb.newsdetail.mode.weburl.ui.WebUrlActivity;
import com.prilerex.zytzb.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The saved articles, newest first. A row opens the article; its buttons share it or remove it
 * from the list.
 */
public class SavedListActivity extends BaseNoSlidingActivity implements AdapterView.OnItemClickListener, SavedListAdapter.OnSavedListSelected {
	private View btBack;
	private ListView listView;
	private List<Save> items = new ArrayList<Save>();
	private SavedListAdapter adapter;
	private ShareUtils su;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_saved_list);
		btBack = findViewById(R.id.btBack);
		listView = (ListView) findViewById(R.id.listView);
		listView.setEmptyView(findViewById(R.id.tvEmpty));
	}

	@Override
	public void registeredEvents() {
		btBack.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		su = new ShareUtils(this);
		adapter = new SavedListAdapter(this, items);
		adapter.setOnSavedListSelected(this);
		listView.setAdapter(adapter);
	}

	/** Reloaded on every return, since the article screens save and remove items too. */
	@Override
	protected void onResume() {
		super.onResume();
		items.clear();
		items.addAll(SaveUtils.list());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == btBack) {
			finish();
		}
	}

	/** Opens the screen the news lists open for the same item. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Save save = items.get(position);
		Intent detail = new Intent();
		detail.putExtra("DATA", save);
		if ("PHOTO".equals(ColumnGroup.get(save.columnId)) || save.contentMode == 2) {
			detail.setClass(this, PhotoDetailForSingleActivity.class);
		} else if (save.contentMode == 6) {
			detail.setClass(this, WebUrlActivity.class);
		} else {
			detail.setClass(this, ArticleDetailActivity.class);
		}
		startActivity(detail);
	}

	@Override
	public void onShare(Save save, int position) {
		Article article = save.article;
		if (article == null) {
			// A saved search result has no article of its own; the share needs its title and link.
			article = new Article();
			article.title = save.title;
			article.shareUrl = save.shareUrl;
		}
		article.zhaiYao = save.description;
		su.show(article);
	}

	@Override
	public void onDelete(Save save, int position) {
		SaveUtils.unSaved(save);
		items.remove(save);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The saved list, kept on the device as a JSON array in SharedPreferences. Two items are the
	 * same article when their articleIds match, or, when one has none (an article opened from a
	 * push), when their paths match.
	 */
	public static class SaveUtils {
		private static final String PREFS = "saved_list";
		private static final String KEY = "SAVES";

		/**
		 * The photo lists link each Picture back to its Save (Picture.save), a cycle that Gson would
		 * follow forever, so that back link is not written.
		 */
		private static final Gson GSON = GsonUtils.instance.newBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return f.getDeclaringClass() == Picture.class && f.getName().equals("save");
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		}).create();

		/** The saved items, newest first. */
		public static List<Save> list() {
			String json = ChinaDialayApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
			if (json == null) {
				return new ArrayList<Save>();
			}
			return GSON.fromJson(json, new TypeToken<List<Save>>() {
			}.getType());
		}

		public static boolean contains(Save save) {
			for (Save s : list()) {
				if (same(s, save)) {
					return true;
				}
			}
			return false;
		}

		/** Puts the item first. A topic's article (non-empty specialId) gets the special marker. */
		public static void save(Save save) {
			save.isSpecial = TextUtils.isEmpty(save.specialId) ? 0 : 1;
			List<Save> saves = list();
			remove(saves, save);
			saves.add(0, save);
			store(saves);
		}

		public static void unSaved(Save save) {
			List<Save> saves = list();
			remove(saves, save);
			store(saves);
		}

		private static void remove(List<Save> saves, Save save) {
			Iterator<Save> it = saves.iterator();
			while (it.hasNext()) {
				if (same(it.next(), save)) {
					it.remove();
				}
			}
		}

		private static void store(List<Save> saves) {
			ChinaDialayApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, GSON.toJson(saves)).apply();
		}

		private static boolean same(Save a, Save b) {
			if (a.articleId != null && b.articleId != null) {
				return a.articleId.equals(b.articleId);
			}
			return TextUtils.equals(a.path, b.path);
		}
	}
}
