package com.galvirio.ad;

/**
 * 广告事件监听。onFailedAd 的错误码: 1 无法连接, 2 没有广告/没有本地计划, 3 计划非法, 4 没有视频计划。
 * onFailedAd 可能在工作线程回调。
 */
public interface AdCVListener {

	/** 广告已显示 */
	void onShowAd();

	/** 收到广告计划 */
	void onReceivedAd();

	/** 获取广告失败 */
	void onFailedAd(int errorCode);

	/** 广告被点击 */
	void onClickAd();

	/** 视频广告播放完毕 */
	void onPlayAdFinished();
}
