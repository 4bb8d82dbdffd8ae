// Stand-in for the Umeng social SDK's single-sign-on handler base: only the members this app calls.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	protected final Context mContext;
	private final String clientPackage;

	/** context may be null; then isClientInstalled() cannot ask and answers false. */
	protected UMSsoHandler(Context context, String clientPackage) {
		mContext = context;
		this.clientPackage = clientPackage;
	}

	/** The request code the handler is registered under (SocializeConfig.getSsoHandler). */
	public abstract int getRequestCode();

	/** Whether the platform's own app is installed. */
	public boolean isClientInstalled() {
		if (mContext == null)
			return false;
		try {
			mContext.getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Registers this handler with the social SDK. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** The platform app's sign-in result; the stand-in only logs it. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", clientPackage + " authorize result " + requestCode + "/" + resultCode);
	}
}
