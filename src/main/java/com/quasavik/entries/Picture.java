package com.quasavik.entries;

import java.io.Serializable;

/**
 * A picture of an article. The article fields and the positions are set by the photo list.
 */
public class Picture implements Serializable {

	/** Matches the attachmentid of an img tag in the article content. */
	public String pictureId;
	public String file;
	public String fileHD;
	public String description;
	public float width;
	public float height;

	public String articlePath;
	public String articleId;
	public Save save;

	private int currentCategoryPageSize;
	private int currentCategoryPosition;
	private int currentPositionInCategory;
	private int currentPositionInTotalCategory;

	public Picture() {
	}

	/** Number of pictures of the owning article. */
	public int getCurrentCategoryPageSize() {
		return currentCategoryPageSize;
	}

	public void setCurrentCategoryPageSize(int size) {
		currentCategoryPageSize = size;
	}

	/** Index of the owning article in the list. */
	public void setCurrentCategoryPosition(int position) {
		currentCategoryPosition = position;
	}

	/** Shown number of the picture inside its article, counted from 1. */
	public int getCurrentPositionInCategory() {
		return currentPositionInCategory + 1;
	}

	/** Sets the index of the picture inside its article, counted from 0. */
	public void setCurrentPositionInCategory(int position) {
		currentPositionInCategory = position;
	}

	/** Index of the picture across all articles of the list. */
	public void setCurrentPositionInTotalCategory(int position) {
		currentPositionInTotalCategory = position;
	}
}
