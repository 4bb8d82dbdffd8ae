// Stand-in for the Umeng push SDK's registration callback (only the members this app calls).
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String errorCode, String errorMessage);
}
