/*
 * Declares every sharing operation that UmengShare implements. Most methods take a context, a
 * title, a link, an image and a listener. Twitter takes an image URL instead of an image. Facebook
 * takes ShareSDK parameters and listener types. Email has two forms, one with only a title and a
 * full one with its own subject, body text and recipients.
 */
package com.quasavik.share;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.PlatformActionListener;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 多平台分享，分享图文链接到 微信，新浪微博，推特，Facebook，短信，邮箱。
 */
public interface UmengShareFactory {

	void shareWeibo(Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener postListener);

	void shareWeibo_new(Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener callback);

	void shareWeiXin(Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener callback);

	void shareWeiXinFriend(Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener callback);

	void shareMessage(Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener callback);
	
	void shareEmail(Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener callback);
	
	void shareEmail(Context context, String subject,
			String text, String[] mailTo, String url, UMImage umImage,
			SocializeListeners.SnsPostListener callback);

	/**
	 * imgUrl is loaded first, and the share runs only after the image is ready.
	 */
	void shareTwitter(Context context, String title, String url, String imgUrl,
			SocializeListeners.SnsPostListener callback);

	/**
	 * Unlike the other methods, this one reports through PlatformActionListener.
	 */
	void shareFacebook(Context context, Facebook.ShareParams params, PlatformActionListener platformActionListener);

}
