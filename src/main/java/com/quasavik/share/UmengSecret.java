package com.quasavik.share;

/**
 * 友盟分享，第三方平台分配的秘钥
 */
public interface UmengSecret {

	/** 新浪微博 access token 的回调地址 */
	static final String sinaCallbackUrl = "https://api.weibo.com/oauth2/default.html";

	/** 友盟分享服务的描述符 */
	static final String SHARE_URL = "com.umeng.share";

	/** 微信 appid、secret */
	static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	/**
	 * Both WeChat values are passed to every UMWXHandler built in UmengShare's two WeChat share
	 * methods.
	 */
	static final String WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";

	/** 新浪 appid */
	static final String SINA_APPID = "YOUR_SINA_APPID";

	/** Facebook appid、secret */
	static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APPID";
	static final String FACEBOOK_SECRET = "YOUR_FACEBOOK_SECRET";

	/** 推特的appId */
	static final String TWITTER_APPID = "";

}
