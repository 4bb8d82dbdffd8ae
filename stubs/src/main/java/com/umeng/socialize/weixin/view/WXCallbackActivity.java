// Stand-in for the Umeng social SDK's WeChat callback activity: WeChat starts it with its result,
// which is handed to onResp, then it closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseResp resp = new BaseResp();
		resp.errCode = getIntent().getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
		resp.errStr = getIntent().getStringExtra("_wxapi_baseresp_errstr");
		onResp(resp);
		finish();
	}

	public void onResp(BaseResp resp) {
		Log.d("WXCallbackActivity", "WeChat result " + resp.errCode + " " + resp.errStr);
	}
}
