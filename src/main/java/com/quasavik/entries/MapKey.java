package com.quasavik.entries;

/**
 * Key of a menu group or of a special's category group; groups sort by position.
 */
public class MapKey implements Comparable<MapKey> {

	public String name;
	public int position;

	public MapKey(String name) {
		this.name = name;
	}

	public MapKey(String name, int position) {
		this.name = name;
		this.position = position;
	}

	@Override
	public int compareTo(MapKey another) {
		return position < another.position ? -1 : (position == another.position ? 0 : 1);
	}
}
