package com.quasavik.net;

import com.quasavik.constants.Urls;
import com.quasavik.entries.Column;
import com.quasavik.utils.GsonUtils;
import com.quasavik.utils.HttpUtils2;
import com.quasavik.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the article list of each column into the cache the list screens read (the list URL
 * without its query). HOME, which has no columnId, is skipped.
 */
public class NewsFetcher implements Runnable {

	private final List<Column> columns;

	public NewsFetcher(List<Column> columns) {
		this.columns = new ArrayList<Column>(columns);
	}

	@Override
	public void run() {
		for (Column column : columns) {
			if (column.columnId == null) {
				continue;
			}
			try {
				String url = Urls.newsByColumnId(column.columnId);
				String json = HttpUtils2.doGet(url);
				// Like the screens, only a list that parses is stored.
				GsonUtils.parse(json);
				SharedUtil.putString(url.split("\\?")[0], json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
