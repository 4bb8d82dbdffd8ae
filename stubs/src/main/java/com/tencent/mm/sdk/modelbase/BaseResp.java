// Stand-in for the WeChat SDK's response base class: only what the WeChat callback activity uses.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;
}
