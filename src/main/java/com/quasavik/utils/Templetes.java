/*
 * Builds whole HTML pages for the article screen as strings. The detail methods wrap a header of
 * title, author and time, an optional image block and the content in the shared head and end. The
 * image helpers produce that block: either a plain picture or a video cover whose tap goes to
 * detailHandler.clickPicture(). Plain text fields are HTML-escaped, while content and image blocks
 * are inserted raw since they carry markup.
 */
package com.quasavik.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 文章详情页的HTML模板。页面以 null 为 base URL 加载, 所以样式和脚本都写在页面里;
 * 页面通过 JS 对象 detailHandler 回调 ArticleDetailActivity: clickPicture()、switchLanguage()、translate(word)、cancelTranslate()。
 */
public class Templetes {

	/**
	 * Defines the classes the helpers emit: .pic wraps an image, .play centres a 56px badge over
	 * it with negative half margins, and .lang floats the language switch to the right.
	 */
	private static final String HEAD = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
			+ "<meta name='viewport' content='width=device-width,initial-scale=1'><style>"
			+ "body{margin:0;padding:12px 14px;font-family:Georgia,serif;color:#222;line-height:1.6;word-wrap:break-word}"
			+ "h1{font-size:1.4em;line-height:1.3;margin:0 0 6px}.meta{color:#888;font-size:.8em;margin-bottom:10px}"
			+ ".meta span{margin-right:12px}img{max-width:100%;height:auto}"
			+ ".pic{position:relative;margin:10px 0}.pic img{width:100%;display:block}"
			+ ".desc{color:#666;font-size:.85em;margin:4px 0 12px}"
			+ ".play{position:absolute;left:50%;top:50%;width:56px;height:56px;margin:-28px 0 0 -28px;border-radius:28px;"
			+ "background:rgba(0,0,0,.6);color:#fff;font-size:26px;line-height:56px;text-align:center}"
			+ ".lang{float:right;margin-left:8px;padding:2px 10px;border:1px solid #b00;border-radius:4px;color:#b00;font-size:.8em}"
			+ "</style></head><body>";

	/** 点击正文中的英文单词时取出该词交给 detailHandler.translate, 撇号编码为 %27; 每次点击随后调 cancelTranslate */
	private static final String TRANSLATE = "<script>document.addEventListener('click',function(e){"
			+ "if(e.target.closest('a,.pic,.lang'))return;"
			+ "var r=document.caretRangeFromPoint(e.clientX,e.clientY);if(!r||r.startContainer.nodeType!=3)return;"
			+ "var t=r.startContainer.data,s=r.startOffset,n=s,c=/[A-Za-z'\\u2019-]/;"
			+ "while(s>0&&c.test(t.charAt(s-1)))s--;while(n<t.length&&c.test(t.charAt(n)))n++;"
			+ "var w=t.substring(s,n).replace(/\\u2019/g,\"'\").replace(/^[-']+|[-']+$/g,'');"
			+ "if(w)detailHandler.translate(w.replace(/'/g,'%27'));});"
			+ "document.addEventListener('click',function(){detailHandler.cancelTranslate();});</script>";

	private static final String END = "</body></html>";

	/** 单张图片和说明 */
	public static String single_img(Context context, String imgSrc, String desc) {
		// The description paragraph is added only when desc is non-empty, so a bare picture leaves
		// no empty gap.
		return single_img_no_desc(context, imgSrc) + desc(desc);
	}

	public static String single_img_no_desc(Context context, String imgSrc) {
		return "<div class='pic'><img src='" + esc(imgSrc) + "'></div>";
	}

	/** 带播放标记的视频封面和说明, 点击由 detailHandler.clickPicture() 打开视频 */
	public static String single_img_media(Context context, String videoPlayUrl, String imgSrc, String desc) {
		return single_img_media_nodesc(context, videoPlayUrl, imgSrc) + desc(desc);
	}

	// clickPicture() builds the same videoPlayUrl natively, so the page only needs the tap.
	public static String single_img_media_nodesc(Context context, String videoPlayUrl, String imgSrc) {
		// The play badge is a sibling of the image inside the positioned .pic div, so it sits
		// centred over the cover.
		return "<div class='pic' onclick='detailHandler.clickPicture()'><img src='" + esc(imgSrc)
				+ "'><div class='play'>&#9654;</div></div>";
	}

	/** 图文分离: 标题、作者和时间、首图、正文 */
	public static String detail_img_separation(Context context, String title, String author, String updateTime,
			String singleImg, String content) {
		// A null title, author, time or content becomes empty text through esc and nz, so a
		// missing field leaves an empty span rather than the word null.
		return HEAD + header(title, author, updateTime) + singleImg + nz(content) + TRANSLATE + END;
	}

	/** 图文混排: 图片已在正文里 */
	public static String detail_img_illustrated(Context context, String title, String author, String updateTime,
			String content) {
		// Passing an empty image block keeps one layout for both modes.
		return detail_img_separation(context, title, author, updateTime, "", content);
	}

	/** 双语: 右上角切换语言, 只有英文时取词 */
	public static String detail_bilingual(Context context, String title, String author, String updateTime,
			String singleImg, String content, boolean isEnglishMode) {
		// The switch label names the other language, and the word-lookup script is added only in
		// English mode, so Chinese mode sends neither translate nor cancelTranslate.
		return HEAD + "<span class='lang' onclick='detailHandler.switchLanguage()'>"
				+ (isEnglishMode ? "中文" : "English") + "</span>" + header(title, author, updateTime) + singleImg
				+ nz(content) + (isEnglishMode ? TRANSLATE : "") + END;
	}

	/** 空白模板: 只有正文, 可取词 */
	public static String clickable(String content) {
		return HEAD + nz(content) + TRANSLATE + END;
	}

	private static String header(String title, String author, String updateTime) {
		return "<h1>" + esc(title) + "</h1><div class='meta'><span>" + esc(author) + "</span><span>" + esc(updateTime)
				+ "</span></div>";
	}

	private static String desc(String desc) {
		return TextUtils.isEmpty(desc) ? "" : "<p class='desc'>" + esc(desc) + "</p>";
	}

	/**
	 * Running nz first lets callers pass null; htmlEncode also escapes quotes, which the
	 * single-quoted src attributes rely on.
	 */
	private static String esc(String s) {
		return TextUtils.htmlEncode(nz(s));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
