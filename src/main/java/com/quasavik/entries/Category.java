package com.quasavik.entries;

/**
 * A heading of a special's article list.
 */
public class Category {

	public String title;
	public int position;

	public Category() {
	}
}
