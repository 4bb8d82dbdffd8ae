package com.quasavik.constants;

/**
 * Addresses of the news server. The host (host:port) comes from the system property
 * "zytzb.server", read once.
 */
public final class Urls {

	public static final String HOST = System.getProperty("zytzb.server", "news.example");
	public static final String BASE = "http://" + HOST + "/newsdata/";

	/** Column list: {"columns": {id: Column}}. */
	public static String source() {
		return BASE + "source.shtml";
	}

	/** Home list: {"recommends": {id: Recommend}}. */
	public static String recommendNews() {
		return BASE + "recommend.shtml";
	}

	/** First page of a column's articles; the id is in the path, as lists are cached without the query. */
	public static String newsByColumnId(String columnId) {
		return BASE + "column/" + columnId + ".shtml";
	}

	/** Pages "1" and "2" after the first screen. */
	public static String LoadMoreData(String columnId, String page) {
		return BASE + "column/" + columnId + "/" + page + ".shtml";
	}

	/** Pages from "3" on; an empty articles object ends the list. */
	public static String LoadMoreDataOther(String columnId, String page) {
		return BASE + "archive/" + columnId + "/" + page + ".shtml";
	}

	public static String articleDetail(String path, String articleId) {
		return BASE + "articles/" + path + "/" + articleId + ".shtml";
	}

	/** Search; the keyword comes URL-encoded. Answer: {id: Save}. */
	public static String searchNews(String keyword) {
		return BASE + "search.shtml?keyword=" + keyword;
	}

	/** Like: POST act=up, articleId. */
	public static String getGreat() {
		return BASE + "great.shtml";
	}

	/** Like counts: {articleId: count}. */
	public static String getGreatCount(String articleIds) {
		return BASE + "greatcount.shtml?articleIds=" + articleIds;
	}

	/** An image file (picture, HD picture or thumbnail) of an article. */
	public static String image(String path, String articleId, String file) {
		return BASE + "media/" + path + "/" + articleId + "/" + file;
	}

	/** A media (video) file of an article. */
	public static String video(String path, String articleId, String file) {
		return BASE + "media/" + path + "/" + articleId + "/" + file;
	}

	/** Banner of a special, 570:326. */
	public static String specialImgHD(String columnId) {
		return BASE + "special/" + columnId + "_hd.jpg";
	}
}
