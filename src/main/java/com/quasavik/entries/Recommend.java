/*
 * One item of the recommend list, parsed by Gson; items order by ascending position so
 * GsonUtils.parseRecommendNews can sort them.
 */
package com.quasavik.entries;

import java.util.List;

/**
 * One item of the recommend (home) list; article is always sent.
 */
public class Recommend implements Comparable<Recommend> {

	public String title;
	public String titleB;
	public String description;
	public String source;
	public String specialId;
	public int recommendTemplate;
	public int contentMode;
	public List<RelatedArticle> relatedArticles;
	public Article article;
	public int position;

	public Recommend() {
	}

	@Override
	public int compareTo(Recommend another) {
		// An explicit three-way compare avoids the overflow that subtracting two ints could cause.
		return position < another.position ? -1 : (position == another.position ? 0 : 1);
	}
}
