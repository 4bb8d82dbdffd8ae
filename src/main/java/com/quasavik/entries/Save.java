package com.quasavik.entries;

/**
 * The article item passed between screens as "DATA" and kept as a favourite; also a search result.
 */
public class Save extends Normal {

	/** Above 0 when the article belongs to a special. */
	public int isSpecial;

	public Save() {
	}
}
