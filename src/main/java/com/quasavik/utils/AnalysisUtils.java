package com.quasavik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quasavik.entries.Article;

/**
 * Usage statistics: counts article reads, saves and media plays, app promotion views and
 * column switches in SharedPreferences ("analysis"), one counter per kind and item.
 */
public class AnalysisUtils {
	private static final String TAG = "AnalysisUtils";

	/** What was done with a promoted app. */
	public enum AppPromotionType {
		READ
	}

	/** What was done with an article. */
	public enum ArticleAnalysisType {
		READ, SAVE, MEDIA
	}

	private final SharedPreferences prefs;

	public AnalysisUtils(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("analysis",
				Context.MODE_PRIVATE);
	}

	/** Counts the article by its id, or by its title when it has no id (media plays). */
	public void requestArticleAnalysis(Article article, ArticleAnalysisType type) {
		count("article." + type.name() + ":"
				+ (article.articleId != null ? article.articleId : article.title));
	}

	public void requestAppPromotion(String appTitle, AppPromotionType type) {
		count("app." + type.name() + ":" + appTitle);
	}

	public void requestColumnSwitch(String columnTitle) {
		count("column:" + columnTitle);
	}

	private synchronized void count(String key) {
		int n = prefs.getInt(key, 0) + 1;
		prefs.edit().putInt(key, n).apply();
		Log.d(TAG, key + " = " + n);
	}
}
