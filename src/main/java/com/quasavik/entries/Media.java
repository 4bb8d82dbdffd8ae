package com.quasavik.entries;

import java.io.Serializable;

/**
 * A media file (video) of an article.
 */
public class Media implements Serializable {

	public String file;

	public Media() {
	}
}
