// Stand-in for the Umeng social SDK's share service: only the members this app calls. Nothing
// reaches a network: a post reports its start and its success (StatusCode.ST_CODE_SUCCESSED) to the listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.TwitterShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class UMSocialService {
	private final SocializeEntity entity;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		entity.shareContent = content;
	}

	public void setAppWebSite(String url) {
		entity.appWebSite = url;
	}

	public void setShareImage(UMImage image) {
		entity.shareImage = image;
	}

	public void setShareMedia(TwitterShareContent media) {
		entity.shareMedia = media;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		if (listener != null)
			listener.onStart();
		if (getConfig().isShowToast())
			Toast.makeText(context, platform + ": " + entity.shareContent, Toast.LENGTH_SHORT).show();
		if (listener != null)
			listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, entity);
	}

	/** Shares without an editing step; here the same as postShare. */
	public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		postShare(context, platform, listener);
	}

	/** Opens a panel of the configured platforms; the one picked is posted to. */
	public void openShare(final Activity activity, final SnsPostListener listener) {
		final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = platforms.get(i).name();
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postShare(activity, platforms.get(which), listener);
			}
		}).show();
	}
}
