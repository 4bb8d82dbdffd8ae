/*
 * Activity receiving WeChat SDK responses, passing each unchanged to the inherited Umeng callback
 * handling.
 */
package com.prilerex.zytzb.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
    }
}
