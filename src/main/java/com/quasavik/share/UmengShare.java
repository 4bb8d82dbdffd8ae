/*
 * Wraps one lazily created UMSocialService controller for sharing titles, links and images to
 * WeChat, WeChat Moments, Sina Weibo and Twitter. It also offers SMS and email through Android
 * intents and Facebook through ShareSDK. Each controller share registers its platform handler,
 * writes the common text, link and image through setShareContent, and then posts, direct-shares or
 * opens the share panel. The controller is shared by all calls, so content left by one share stays
 * on it until the next share overwrites it.
 */
package com.quasavik.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.PlatformActionListener;

import com.quasavik.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.TwitterShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 友盟分享-多平台分享，分享图文链接到 微信，新浪微博，推特，Facebook，短信，邮箱。
 */
public class UmengShare implements UmengSecret, UmengShareFactory, SocializeListeners.SnsPostListener {

	/**
	 * This single controller holds the share content for every controller-based share method, so
	 * concurrent shares overwrite each other's content.
	 */
	private UMSocialService mController; // 友盟
	public UMSocialService getMController() {
		return mController;
	}

	private UmengShare() {
		mController = UMServiceFactory.getUMSocialService(UmengSecret.SHARE_URL);
		// SDK toasts are turned off for every share made through this controller.
		mController.getConfig().closeToast();
	}

	/** 微信是否安装 */
	public boolean isWeChatInstalled() {
		// Before a WeChat share has registered a handler under this request code the answer is
		// false.
		UMSsoHandler handler = mController.getConfig().getSsoHandler(10086);
		return handler != null && handler.isClientInstalled();
	}

	/** 微信朋友圈是否安装 */
	public boolean isWeChatMomentInstalled() {
		// Works like isWeChatInstalled but checks the handler stored under the Moments request
		// code.
		UMSsoHandler handler = mController.getConfig().getSsoHandler(10085);
		return handler != null && handler.isClientInstalled();
	}

	/**
	 * volatile makes a fully constructed instance visible to other threads under the
	 * double-checked locking in getInstance.
	 */
	private static volatile UmengShare instance;

	/**
	 * The first null check skips locking once the instance exists, and the second check inside the
	 * lock stops two racing threads from both constructing one.
	 */
	public static final UmengShare getInstance() {
		if (instance == null) {
			synchronized (UmengShare.class) {
				if (instance == null) {
					instance = new UmengShare();
				}
			}
		}
		return instance;
	}

	/** 
	 * 如果UMSsoHandler处于等待状态，需要在对应的Activity中onActivityResult成功添加如下：
	 * UMSsoHandler ssoHandler = UmengShare.getInstance().getSsoHandler(requestCode);
	 * if(ssoHandler != null){ 
	 * ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	 * }
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		// Returns null when no handler is registered for requestCode, which is why callers must
		// check it before calling authorizeCallBack.
		return mController.getConfig().getSsoHandler(requestCode);
	}
	
	public interface Callback  extends SocializeListeners.SnsPostListener {
		public void onCancelByUser(SHARE_MEDIA platform);
	}
	
	@Override
	public void shareTwitter(final Context context, final String title, final String url,
			final String imgUrl, final SocializeListeners.SnsPostListener postListener) {
		mController.getConfig().supportAppPlatform(context, SHARE_MEDIA.TWITTER, "", true);
        DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
        		.cacheOnDisc(true).build();
        // Sharing happens only after the image has finished loading, so the call returns at once
        // and nothing is posted if the load fails.
        ImageLoader.getInstance().loadImage(imgUrl, options, new SimpleImageLoadingListener() {
        	@Override
        	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        		super.onLoadingComplete(imageUri, view, loadedImage);
        		// Reads the bitmap's file back from the disk cache, which depends on
        		// cacheOnDisc(true) above having stored it.
        		UMImage umImage = new UMImage(context, ImageUtils.getInstance().getDiskCache().get(imageUri));
				
        		TwitterShareContent twitterContent = new TwitterShareContent();
        		twitterContent.setAppWebSite(url);
        		twitterContent.setShareContent(title);
        		twitterContent.setShareImage(umImage); 
        		twitterContent.setTargetUrl(url);
        		twitterContent.setTitle(title);

        		// Sets the common controller fields as well, so they match the Twitter-specific
        		// content.
        		setShareContent(title, url, umImage);
        		mController.setShareMedia(twitterContent);
        		mController.postShare(context, SHARE_MEDIA.TWITTER, postListener);
        	}
        });
	}

	@Override
	public void shareFacebook(Context context, Facebook.ShareParams params, PlatformActionListener postListener) {
		// Facebook goes through ShareSDK, not the shared controller, so the listener receives
		// ShareSDK results.
		Facebook facebook = new Facebook(context);
		facebook.setPlatformActionListener(postListener);
		facebook.share(params);
	}

	/** 资源共同设置 */
	private void setShareContent(String title, String url, UMImage umImage) {
		// A null or empty title, or the literal text "null", is replaced by a single space, so the
		// controller never gets empty text.
		if (!TextUtils.isEmpty(title) && !"null".equals(title)) {
			mController.setShareContent(title);
		}
		else {
			mController.setShareContent(" ");
		}
		// An empty url leaves the link from an earlier share on the controller.
		if (!TextUtils.isEmpty(url)) {
			mController.setAppWebSite(url);
		}
		// The image is always replaced, even with null.
		mController.setShareImage(umImage);
	}

	/** 
	 * 新浪分享，打开分享面板
	 */
	@Override
	public void shareWeibo_new(final Context context, final String title, final String url,
			final UMImage umImage,
			final SocializeListeners.SnsPostListener postListener) {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
		setShareContent(title, url, umImage);
		// context must be a ContextWrapper whose base context is an Activity, or these casts throw
		// ClassCastException.
		mController.openShare((Activity)((ContextWrapper)context).getBaseContext(), postListener);
	}

	/** 
	 * 新浪分享，直接分享
	 */
	@Override
	public void shareWeibo(Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener postListener) {
		
		// Shares at once without a panel, after registering the Sina handler, app id and callback
		// address.
		new SinaSsoHandler().addToSocialSDK();
		
		mController.getConfig().supportAppPlatform(context, SHARE_MEDIA.SINA, UmengSecret.SINA_APPID, true);
		mController.getConfig().setSinaCallbackUrl(sinaCallbackUrl);
		setShareContent(title, url, umImage);
		mController.directShare(context, SHARE_MEDIA.SINA, postListener);
	}

	/** 
	 *  微信分享。分享内容特殊!
	 *  比如：一篇文章
	 *  分享内容以fengexian分割为标题和摘要，否则整段作为摘要
	 */
	@Override
	public void shareWeiXin(Context context, String weixinTitle, String url, UMImage umImage,
			SocializeListeners.SnsPostListener postListener) {
		
		// weixinTitle must be non-null, since it is both logged and split below.
		Log.d("webview", weixinTitle);
		UMWXHandler weiXinHandler = new UMWXHandler(context, WEIXIN_APPID, WEIXIN_SECRET);
		weiXinHandler.showCompressToast(false);
		weiXinHandler.setTargetUrl(url);
		
		String title;
		String des;
		// For example "AfengexianB" gives title "A" and summary "B". "AfengexianBfengexianC" has
		// three parts, and "Afengexian" has one because split drops trailing empty parts, so both
		// fall back to the whole string as summary.
		String[] strs = weixinTitle.split("fengexian");
		if (strs.length == 2) {
			title = strs[0];
			des = strs[1];
		} else {
			title = "WeChat";
			des = weixinTitle;
		}
		weiXinHandler.setTitle(title);
		// The handler must be configured and registered before postShare, which reads it when
		// posting to WEIXIN.
		weiXinHandler.addToSocialSDK();

		setShareContent(des, url, umImage);
		mController.postShare(context, SHARE_MEDIA.WEIXIN, postListener);
	}

	/** 微信朋友圈分享。分享内容特殊!请注意！！！！！！  */
	@Override
	public void shareWeiXinFriend(Context context, String weixinTitle, String url, UMImage umImage,
			SocializeListeners.SnsPostListener postListener) {
		
		Log.d("webview", weixinTitle);
		UMWXHandler weiXinFriendHandler = new UMWXHandler(context, WEIXIN_APPID, WEIXIN_SECRET);
		// Marks this handler for Moments rather than a chat, matching the WEIXIN_CIRCLE post
		// below.
		weiXinFriendHandler.setToCircle(true);
		weiXinFriendHandler.setTargetUrl(url);
		weiXinFriendHandler.showCompressToast(false);

		String title;
		String des;
		String[] strs = weixinTitle.split("fengexian");
		if (strs.length == 2) {
			title = strs[0];
			des = strs[1];
		} else {
			title = "WeChatMoment";
			des = weixinTitle;
		}
		weiXinFriendHandler.setTitle(title);
		weiXinFriendHandler.addToSocialSDK();

		setShareContent(des, url, umImage);
		mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, postListener);
	}

	/** 短信分享 */
	@Override
	public void shareMessage(final Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener postListener) {
		// smsto with no number lets the user choose a recipient, and the body is only the title.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", title);
		
		// When no app can handle the intent nothing happens and no error is reported. The cast
		// needs an Activity context.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			((Activity) context).startActivityForResult(intent, 1);
		}
	}

	/** 邮箱分享 */
	@Override
	public void shareEmail(Context context, String title, String url, UMImage umImage,
			SocializeListeners.SnsPostListener postListener) {
		// Uses the title as both subject and body, with an empty recipient list.
		shareEmail(context, title, title, new String[]{}, url, umImage, postListener);
	}

	/** 邮箱分享 */
	@SuppressLint("InlinedApi") 
	@Override
	public void shareEmail(Context context, String subject,
			String text, String[] mailTo, String url, UMImage umImage,
			SocializeListeners.SnsPostListener postListener) {
		
		// 使用mailto前缀，只交给邮件应用处理
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		// 设置多人
		intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
		// 主题
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// 正文
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

		// Attaches the image only when its cached file is available.
		if (umImage != null && umImage.getCacheFileObj() != null) {
			// 附件 
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(umImage.getCacheFileObj()));
		}
		
		// Request code 2 separates email results from SMS results, which use 1.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			((Activity) context).startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
		// Writes each completed share's platform, status code and entity to standard output.
		System.out.println(platform);
		System.out.println(stCode);
		System.out.println(entity);
	}

	/****** 分享的短信 */
	public static final String SMS_SUB = "我在中国统战部新闻客户端看到一条新闻\n ";
	public static final String SMS_APP_DOWNLOAD = ". \n下载地址：http://www.zytzb.gov.cn/tzb2010/index.shtml";
	public static final String AT = "\n@中国日报双语新闻";
	public static final String EMAIL_CONTENT_SUB = "I thought you might be interested in this article ";
	
	/**
	 * App 下载地址
	 */
	public static final Pair<String, String> APP_DOWNLOAD = new Pair<String, String>("DOWNLOAD_QUASAVIK",
			"http://a.app.qq.com/o/simple.jsp?pkgname=com.prilerex.quasavik");

}
