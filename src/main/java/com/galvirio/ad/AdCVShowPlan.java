/*
 * Keeps an ad plan as AdCVPublish entries, parsed line by line from server text or a saved file
 * (lines that do not parse are dropped) and written back in the same line format. next() moves a
 * looping cursor and getCurrentPublish() reads it; every public method is synchronized on the
 * plan, so loads and cursor moves never interleave.
 */
package com.galvirio.ad;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告投放计划: 服务器返回的文本, 每行一条 AdCVPublish, 可存到本地文件再读回, 并带一个循环游标。
 */
public class AdCVShowPlan {

	List<AdCVPublish> publishList = new ArrayList<AdCVPublish>();
	/**
	 * -1 means nothing is chosen yet, and the first next() makes it 0. Loading a plan does not
	 * reset it.
	 */
	private int current = -1;

	/** adPath 是广告目录; 素材文件由 AdCVPublish 按调用方给的目录存取 */
	public AdCVShowPlan(String adPath) {
	}

	/** 解析服务器返回的计划; 素材已由服务器按屏幕选好, 所以不用 screenSize */
	public synchronized void loadFromString(String adStr, int screenSize) {
		publishList.clear();
		// A trailing carriage return from CRLF text is trimmed off by parse.
		for (String line : adStr.split("\n"))
			add(line);
	}

	/** 读取本地保存的计划, 文件不可读时计划为空 */
	public synchronized void loadFromLocal(String planFile) {
		publishList.clear();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(planFile), StandardCharsets.UTF_8));
			for (String line = br.readLine(); line != null; line = br.readLine())
				add(line);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void add(String line) {
		AdCVPublish p = AdCVPublish.parse(line);
		if (p != null)
			publishList.add(p);
	}

	public synchronized void saveToLocal(String planFile) {
		StringBuilder sb = new StringBuilder();
		for (AdCVPublish p : publishList)
			sb.append(p.toLine()).append('\n');
		try {
			OutputStream out = new FileOutputStream(planFile);
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 游标循环移到下一条 */
	public synchronized void next() {
		if (publishList.size() > 0)
			current = (current + 1) % publishList.size();
	}

	/** 当前广告, 还没调用过 next 或计划为空时返回 null */
	public synchronized AdCVPublish getCurrentPublish() {
		// The bounds check covers a plan that was reloaded shorter than the cursor.
		return current >= 0 && current < publishList.size() ? publishList.get(current) : null;
	}
}
