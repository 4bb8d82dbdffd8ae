// Stand-in for the Umeng social SDK's Weibo sign-on handler: only the members this app calls.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(null, "com.sina.weibo");
	}

	@Override
	public int getRequestCode() {
		return 5668;
	}
}
