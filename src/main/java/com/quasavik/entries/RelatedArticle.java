package com.quasavik.entries;

import java.io.Serializable;

/**
 * An article named under another one (element of the relatedArticles array).
 */
public class RelatedArticle implements Serializable {

	public String title;

	public RelatedArticle() {
	}
}
