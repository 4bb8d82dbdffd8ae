// Stand-in for the Umeng social SDK's status codes: only the success code, which every post reports.
package com.umeng.socialize.bean;

public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
}
