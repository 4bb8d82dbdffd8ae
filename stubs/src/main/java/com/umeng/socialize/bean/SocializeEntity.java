// Stand-in for the Umeng social SDK's share entity: the content a service holds, handed to listeners.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.TwitterShareContent;
import com.umeng.socialize.media.UMImage;

public class SocializeEntity {
	public final String descriptor;
	public String shareContent;
	public String appWebSite;
	public UMImage shareImage;
	public TwitterShareContent shareMedia;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		return "SocializeEntity[" + descriptor + ", content=" + shareContent + ", site=" + appWebSite
				+ ", image=" + shareImage + ", media=" + shareMedia + "]";
	}
}
