package com.galvirio.ad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一条广告投放: 计划中的一行 "素材URL|publishID|zone|logEnter|urlClick"。
 * 素材第一次使用时下载到广告目录, 之后读本地文件。
 */
public class AdCVPublish {

	String creativeUrl;
	String publishID;
	String zone;
	String logEnter;
	String urlClick;
	int showCount;

	/** 解析计划中的一行, 格式不对返回 null */
	static AdCVPublish parse(String line) {
		String[] f = line.trim().split("\\|", 5);
		if (f.length < 5 || !f[0].startsWith("http://"))
			return null;
		AdCVPublish p = new AdCVPublish();
		p.creativeUrl = f[0];
		p.publishID = f[1];
		p.zone = f[2];
		p.logEnter = f[3];
		p.urlClick = f[4];
		return p;
	}

	/** 写回计划中的一行 */
	String toLine() {
		return creativeUrl + "|" + publishID + "|" + zone + "|" + logEnter + "|" + urlClick;
	}

	// The server already picked the creative for the screen (ppi), so width and height only name
	// the orientation here: both give the same file.
	public InputStream getCreativeIsP(String adPath, int width) {
		return open(adPath);
	}

	public InputStream getCreativeIsL(String adPath, int height) {
		return open(adPath);
	}

	public String getCreativePathP(String adPath, int width) {
		File f = creative(adPath);
		return f == null ? null : f.getAbsolutePath();
	}

	public String getCreativePathL(String adPath, int height) {
		return getCreativePathP(adPath, height);
	}

	private InputStream open(String adPath) {
		File f = creative(adPath);
		try {
			return f == null ? null : new FileInputStream(f);
		} catch (IOException e) {
			return null;
		}
	}

	/** 本地素材文件, 没有时下载; 下载失败返回 null */
	private synchronized File creative(String adPath) {
		File f = new File(adPath, "creative" + Integer.toHexString(creativeUrl.hashCode()));
		if (f.exists())
			return f;
		File tmp = new File(adPath, f.getName() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(creativeUrl).openConnection();
			conn.setConnectTimeout(5000);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			}
			// Renamed only when complete, so a broken download is never shown.
			return tmp.renameTo(f) ? f : null;
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return null;
		}
	}
}
