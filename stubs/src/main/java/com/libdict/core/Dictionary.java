// Stand-in for the libdict dictionary library: looks words up (case-insensitively) in a small
// built-in English-Chinese word list; no network or data files.
package com.libdict.core;

import android.content.Context;
import android.os.Handler;

import com.libdict.entities.Word;
import com.libdict.listener.WordGettingListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Dictionary {
	private static final String[][] WORDS = {
			{ "about", "prep. 关于；大约" }, { "action", "n. 行动" }, { "agreement", "n. 协议；同意" },
			{ "between", "prep. 在……之间" }, { "build", "v. 建设；建造" }, { "central", "adj. 中央的；中心的" },
			{ "china", "n. 中国" }, { "city", "n. 城市" }, { "committee", "n. 委员会" },
			{ "community", "n. 社区；团体" }, { "conference", "n. 会议" }, { "congress", "n. 代表大会；国会" },
			{ "cooperation", "n. 合作" }, { "country", "n. 国家；乡村" }, { "culture", "n. 文化" },
			{ "democracy", "n. 民主" }, { "development", "n. 发展" }, { "economy", "n. 经济" },
			{ "education", "n. 教育" }, { "friend", "n. 朋友" }, { "government", "n. 政府" },
			{ "history", "n. 历史" }, { "important", "adj. 重要的" }, { "international", "adj. 国际的" },
			{ "leader", "n. 领导人" }, { "meeting", "n. 会议；会面" }, { "minister", "n. 部长" },
			{ "national", "adj. 国家的；民族的" }, { "news", "n. 新闻" }, { "party", "n. 党；聚会" },
			{ "peace", "n. 和平" }, { "people", "n. 人民；人们" }, { "policy", "n. 政策" },
			{ "president", "n. 主席；总统" }, { "province", "n. 省" }, { "reform", "n./v. 改革" },
			{ "report", "n. 报告；报道" }, { "said", "v. 说（say 的过去式）" }, { "science", "n. 科学" },
			{ "society", "n. 社会" }, { "support", "v./n. 支持" }, { "technology", "n. 技术" },
			{ "trade", "n. 贸易" }, { "united", "adj. 联合的；团结的" }, { "unity", "n. 团结；统一" },
			{ "work", "n./v. 工作" }, { "world", "n. 世界" }, { "year", "n. 年" } };

	private static final Dictionary INSTANCE = new Dictionary();

	private final Map<String, String> means = new HashMap<String, String>();

	private Dictionary() {
		for (String[] w : WORDS)
			means.put(w[0], w[1]);
	}

	public static Dictionary getInstance() {
		return INSTANCE;
	}

	/** Answers on the main thread: onStart, then onSuccess with the entry or onFailure if it is unknown. */
	public void findWord(Context context, final String word, final WordGettingListener listener) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				String name = word.trim().toLowerCase(Locale.ENGLISH);
				String mean = means.get(name);
				if (mean == null)
					listener.onFailure(new Exception("word not found: " + word));
				else
					listener.onSuccess(new Word(name, mean));
			}
		});
	}
}
