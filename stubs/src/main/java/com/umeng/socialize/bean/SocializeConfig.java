// Stand-in for the Umeng social SDK's configuration: only the members this app calls. One
// configuration is shared by all services, so SSO handlers added with addToSocialSDK() land here.
package com.umeng.socialize.bean;

import android.content.Context;
import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private static final SocializeConfig CONFIG = new SocializeConfig();

	private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private boolean toast = true;
	private String sinaCallbackUrl;

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	/** No toast is shown after a share. */
	public void closeToast() {
		toast = false;
	}

	public boolean isShowToast() {
		return toast;
	}

	/** The handler registered for this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	/** Adds the platform to those the share panel offers. */
	public void supportAppPlatform(Context context, SHARE_MEDIA platform, String appId, boolean sso) {
		if (!platforms.contains(platform))
			platforms.add(platform);
	}

	/** The platforms the share panel offers, in this order. */
	public void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		platforms.addAll(Arrays.asList(media));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public void setSinaCallbackUrl(String url) {
		sinaCallbackUrl = url;
	}
}
