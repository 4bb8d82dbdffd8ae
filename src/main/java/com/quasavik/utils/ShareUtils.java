/*
 * Builds a share dialog with one button per target and sends the chosen article through UmengShare
 * or, for Facebook, a ShareSDK params object. show computes the image URL once from the article
 * path, id and first HD picture, and drops the Twitter button when there is none. Each button
 * closes the dialog before calling share with its index. share turns the article into the text
 * each target takes, with empty strings for a missing title or URL.
 */
package com.quasavik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.facebook.Facebook;

import com.quasavik.constants.Urls;
import com.quasavik.entries.Article;
import com.quasavik.share.UmengShare;
import com.umeng.socialize.media.UMImage;

/**
 * 分享面板: 微信、朋友圈、新浪微博、推特、Facebook、短信、邮件, 具体分享交给 UmengShare。
 */
public class ShareUtils {

	/**
	 * The order matters: share switches on the index into this array, so 3 is Twitter and any
	 * index past 5 is e-mail.
	 */
	private static final String[] TARGETS = { "WeChat", "Moments", "Weibo", "Twitter", "Facebook", "SMS", "E-mail" };

	private final Activity activity;

	public ShareUtils(Activity activity) {
		this.activity = activity;
	}

	/** 打开分享面板, 读 title、zhaiYao、shareUrl 和首图; 没有 path 的文章不带图片 */
	public void show(final Article article) {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Share");
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Example: with a path and a first picture the URL is Urls.image(path, articleId, fileHD);
		// if either is missing it is null, which drops Twitter and sends every other target
		// without an image.
		final String img = article.path == null || article.firstPictureFileHD() == null ? null
				: Urls.image(article.path, article.articleId, article.firstPictureFileHD());
		for (int i = 0; i < TARGETS.length; i++) {
			// Twitter posts only after its image has loaded, so it needs a picture.
			if (i == 3 && img == null)
				continue;
			// Copied into a final local so the anonymous listener captures the index of this
			// iteration.
			final int target = i;
			Button button = new Button(activity);
			button.setText(TARGETS[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog's own context is passed for Weibo only; the other targets use the
					// activity.
					share(target, dialog.getContext(), article, img);
				}
			});
			panel.addView(button);
		}
		dialog.setContentView(panel);
		dialog.show();
	}

	/**
	 * wrapper 是对话框的 Context, 它的 base context 是 activity: shareWeibo_new 要从中取出 Activity。
	 */
	private void share(int target, Context wrapper, Article article, String img) {
		UmengShare us = UmengShare.getInstance();
		String title = article.title == null ? "" : article.title;
		String url = article.shareUrl == null ? "" : article.shareUrl;
		// An empty or missing summary falls back to the title, so the second part of the text is
		// never empty.
		String summary = article.zhaiYao == null || article.zhaiYao.length() == 0 ? title : article.zhaiYao;
		UMImage image = img == null ? null : new UMImage(activity, img);
		switch (target) {
		case 0:
			us.shareWeiXin(activity, title + "fengexian" + summary, url, image, us);
			break;
		case 1:
			us.shareWeiXinFriend(activity, title + "fengexian" + summary, url, image, us);
			break;
		case 2:
			us.shareWeibo_new(wrapper, title + " " + url + UmengShare.AT, url, image, us);
			break;
		case 3:
			us.shareTwitter(activity, title, url, img, us);
			break;
		case 4:
			Facebook.ShareParams params = new Facebook.ShareParams();
			params.setText(title);
			params.setUrl(url);
			params.setImageUrl(img);
			us.shareFacebook(activity, params, null);
			break;
		case 5:
			us.shareMessage(activity, UmengShare.SMS_SUB + title + " " + url + UmengShare.SMS_APP_DOWNLOAD, url, image, us);
			break;
		default:
			// Title, summary and link are HTML-encoded because the e-mail body is built as HTML.
			String link = TextUtils.htmlEncode(url);
			us.shareEmail(activity, title, "<p>" + UmengShare.EMAIL_CONTENT_SUB + TextUtils.htmlEncode(title) + "</p><p>"
					+ TextUtils.htmlEncode(summary) + "</p><p><a href='" + link + "'>" + link + "</a></p><p><a href='"
					+ UmengShare.APP_DOWNLOAD.second + "'>" + UmengShare.APP_DOWNLOAD.first + "</a></p>",
					new String[] {}, url, image, us);
			break;
		}
	}

	/** 分享内容: 标题、HTML正文和文章 */
	public static class ShareEntity {
		private String title;
		private String content;
		private Article article;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setArticle(Article article) {
			this.article = article;
		}
	}
}
