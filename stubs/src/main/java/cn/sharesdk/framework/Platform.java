// Stand-in for ShareSDK's platform base: only the members this app calls. Nothing reaches a
// network: a share reports completion, or an error before ShareSDK.initSDK.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	protected final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		// Without a listener this stub returns before doing anything, whereas ShareSDK still
		// carries out the share and only skips the callbacks.
		if (listener == null)
			return;
		if (ShareSDK.getContext() == null) {
			listener.onError(this, ACTION_SHARE, new IllegalStateException("ShareSDK.initSDK not called"));
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("text", params.text);
		res.put("url", params.url);
		res.put("imageUrl", params.imageUrl);
		listener.onComplete(this, ACTION_SHARE, res);
	}

	public static class ShareParams {
		String text, url, imageUrl;

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
