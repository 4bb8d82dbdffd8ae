// Stand-in for the Umeng social SDK's Twitter share content: only the setters this app calls.
package com.umeng.socialize.media;

public class TwitterShareContent {
	private String appWebSite, shareContent, targetUrl, title;
	private UMImage shareImage;

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "TwitterShareContent[" + title + ", " + shareContent + ", " + targetUrl + ", " + appWebSite + ", "
				+ shareImage + "]";
	}
}
