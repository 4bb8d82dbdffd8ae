package com.quasavik.entries;

import java.util.Map;

/**
 * A special's article list: the column list document with optional categories keyed by
 * categoryId.
 */
public class SpecialArticleListResult {

	public Map<String, Normal> articles;
	public Map<String, Category> categories;

	public SpecialArticleListResult() {
	}
}
