package com.quasavik.entries;

/**
 * One row of a column's article list: the article's fields plus list data. Rows sort by position;
 * equal positions keep the order of the document.
 */
public class Normal extends Article implements Comparable<Normal> {

	public String publishTime;
	/** Row template 0..4. */
	public int recommendTemplate;
	/** Key into SpecialArticleListResult.categories. */
	public String categoryId;
	public int position;
	public Article article;

	public Normal() {
	}

	@Override
	public int compareTo(Normal another) {
		return position < another.position ? -1 : (position == another.position ? 0 : 1);
	}
}
