// Stand-in for the Umeng social SDK's platform enum: only the constants this app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	TWITTER, SINA, WEIXIN, WEIXIN_CIRCLE
}
