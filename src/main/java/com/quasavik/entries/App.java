package com.quasavik.entries;

import java.io.Serializable;

/**
 * A promoted app (values of "promotions"): icon is an image URL, url the download link.
 */
public class App implements Serializable {

	public String title;
	public String description;
	public String icon;
	public String url;

	public App() {
	}
}
