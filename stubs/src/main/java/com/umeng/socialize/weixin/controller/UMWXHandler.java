// Stand-in for the Umeng social SDK's WeChat handler: only the members this app calls. It is
// registered under 10086 for chats and 10085 for Moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private final String appId, appSecret;
	private boolean toCircle, compressToast = true;
	private String targetUrl, title;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(context, "com.tencent.mm");
		this.appId = appId;
		this.appSecret = appSecret;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? 10085 : 10086;
	}

	public void showCompressToast(boolean show) {
		compressToast = show;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** true sends to Moments instead of a chat. */
	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
