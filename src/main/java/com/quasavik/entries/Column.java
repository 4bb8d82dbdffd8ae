package com.quasavik.entries;

import java.io.Serializable;

/**
 * A news column. Columns sort by position (HOME uses -1) and are equal by columnId, or by title
 * when neither has an id.
 */
public class Column implements Serializable, Comparable<Column> {

	public String columnId;
	public String title;
	public int position;
	/** 0 for a normal column; otherwise left out of the menu until the user customises. */
	public Integer subscriptionRequired;
	/** Name of the menu group, null when the column is its own group. */
	public String columnGroup;

	public Column() {
	}

	public Column(String title) {
		this.title = title;
	}

	public Column(String title, int position) {
		this.title = title;
		this.position = position;
	}

	@Override
	public int compareTo(Column another) {
		return position < another.position ? -1 : (position == another.position ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Column)) {
			return false;
		}
		Column c = (Column) o;
		if (columnId != null || c.columnId != null) {
			return columnId != null && columnId.equals(c.columnId);
		}
		return title == null ? c.title == null : title.equals(c.title);
	}

	@Override
	public int hashCode() {
		String key = columnId != null ? columnId : title;
		return key == null ? 0 : key.hashCode();
	}
}
