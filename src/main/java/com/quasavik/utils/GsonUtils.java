package com.quasavik.utils;

import com.google.gson.Gson;
import com.quasavik.entries.Column;
import com.quasavik.entries.Normal;
import com.quasavik.entries.NormalResult;
import com.quasavik.entries.Recommend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The shared Gson and the parsers of the list documents. Bad JSON throws an unchecked
 * JsonSyntaxException.
 */
public class GsonUtils {

	public static final Gson instance = new Gson();

	/** Source document: {"columns": {id: Column}}. */
	private static class Source {
		Map<String, Column> columns;
	}

	/** Recommend document: {"recommends": {id: Recommend}}. */
	private static class Recommends {
		Map<String, Recommend> recommends;
	}

	/** The articles of a list document, sorted; empty when there are none. */
	public static List<Normal> parse(String json) {
		NormalResult result = instance.fromJson(json, NormalResult.class);
		return sorted(result == null ? null : result.articles);
	}

	/** The columns of the source document, sorted by position. */
	public static List<Column> parseBilingualNews(String json) {
		Source source = instance.fromJson(json, Source.class);
		return sorted(source == null ? null : source.columns);
	}

	/** The recommend items, sorted by position. */
	public static List<Recommend> parseRecommendNews(String json) {
		Recommends result = instance.fromJson(json, Recommends.class);
		return sorted(result == null ? null : result.recommends);
	}

	private static <T extends Comparable<? super T>> List<T> sorted(Map<String, T> map) {
		List<T> list = new ArrayList<T>();
		if (map != null) {
			list.addAll(map.values());
		}
		Collections.sort(list);
		return list;
	}
}
