package com.quasavik.entries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One article as the server sends it (Urls.articleDetail). Times are Unix seconds; pictures and
 * medias are objects keyed by id, kept in the order of the document.
 */
public class Article implements Serializable {

	public String articleId;
	/** Folder of the article on the server; never contains "com". */
	public String path;
	public String columnId;
	public String title;
	public String titleB;
	public String content;
	public String contentB;
	public String author;
	public String source;
	public String feature;
	public String description;
	public String shareUrl;
	public String updateTime;
	public int contentMode;
	/** Bit set of the thumbnails that exist, see ThumbnailsUtil. */
	public int thumbnails;
	public String specialId;
	public Map<String, Picture> pictures;
	public Map<String, Media> medias;
	public List<RelatedArticle> relatedArticles;
	/** Share summary, set by the app before sharing. */
	public String zhaiYao;

	public Article() {
	}

	/** The pictures in document order; never null. */
	public List<Picture> pictures() {
		return pictures == null ? new ArrayList<Picture>() : new ArrayList<Picture>(pictures.values());
	}

	public Picture firstPicture() {
		List<Picture> list = pictures();
		return list.isEmpty() ? null : list.get(0);
	}

	public Media firstMedia() {
		return medias == null || medias.isEmpty() ? null : medias.values().iterator().next();
	}

	public String firstPictureFileHD() {
		Picture picture = firstPicture();
		return picture == null ? null : picture.fileHD;
	}
}
