// Stand-in for the Umeng push SDK's message entity: only the members this app (and the stand-in handlers) read.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A push message, parsed from the push JSON:
 * {"msg_id", "display_type", "body": {"title", "text", "builder_id", "after_open", "url", "activity", "custom"}, "extra": {...}}.
 */
public class UMessage {
	public static final String DISPLAY_TYPE_CUSTOM = "custom";
	public static final String GO_URL = "go_url";
	public static final String GO_ACTIVITY = "go_activity";
	public static final String GO_CUSTOM = "go_custom";

	public String msg_id;
	public String display_type;
	public String title;
	public String text;
	public int builder_id;
	public String after_open;
	public String url;
	public String activity;
	public String custom;
	/** Never null: empty when the message has no extras. */
	public Map<String, String> extra = new LinkedHashMap<String, String>();

	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.optString("msg_id");
		display_type = json.optString("display_type");
		JSONObject body = json.getJSONObject("body");
		title = body.optString("title");
		text = body.optString("text");
		builder_id = body.optInt("builder_id");
		after_open = body.optString("after_open");
		url = body.optString("url");
		activity = body.optString("activity");
		custom = body.optString("custom");
		JSONObject ext = json.optJSONObject("extra");
		if (ext != null) {
			for (Iterator<String> keys = ext.keys(); keys.hasNext();) {
				String key = keys.next();
				extra.put(key, ext.getString(key));
			}
		}
	}
}
