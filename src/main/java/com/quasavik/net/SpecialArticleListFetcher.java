package com.quasavik.net;

import com.quasavik.constants.Urls;
import com.quasavik.entries.Column;
import com.quasavik.entries.SpecialArticleListResult;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpUtils2;
import com.quasavik.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the article list of each special into the cache keyed by its bare columnId, which the
 * special screen and the same-special box of an article read. A list is cached only once it parses.
 */
public class SpecialArticleListFetcher implements Runnable {

	private final List<Column> columns;

	public SpecialArticleListFetcher(List<Column> columns) {
		this.columns = new ArrayList<Column>(columns);
	}

	@Override
	public void run() {
		for (Column column : columns) {
			if (column.columnId == null) {
				continue;
			}
			try {
				String json = HttpUtils2.doGet(Urls.newsByColumnId(column.columnId));
				GsonUtils.instance.fromJson(json, SpecialArticleListResult.class);
				SharedUtil.putString(column.columnId, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
