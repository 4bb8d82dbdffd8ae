/*
 * Gathers the three setters an ad view needs before use, so every ad slot is configured the same
 * way.
 */
package com.quasavik.utils;

import com.galvirio.ad.AdCVImage;
import com.galvirio.ad.AdCVListener;
import com.quasavik.constants.Urls;

/**
 * 广告位设置
 */
public class ShowAdUtils {

	/**
	 * 设置媒体号、广告位和监听, 广告服务器与新闻服务器相同(Urls.HOST)。调用后再 getAd。
	 */
	public static void setAd(AdCVImage ad, int media, int position, AdCVListener listener) {
		ad.setMediaPosition(media, position);
		ad.setAdListener(listener);
		ad.setDomain(Urls.HOST);
	}
}
