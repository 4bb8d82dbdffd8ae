// Stand-in for the Umeng push SDK's notification click handler: the members this app overrides,
// plus handleMessage, the entry point for whoever delivers a click.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import java.util.Map;

public class UmengNotificationClickHandler {

	/** Counts the click, then runs the message's after_open action. */
	public void handleMessage(Context context, UMessage msg) {
		UTrack.getInstance(context).trackMsgClick(msg);
		if (UMessage.GO_URL.equals(msg.after_open))
			openUrl(context, msg);
		else if (UMessage.GO_ACTIVITY.equals(msg.after_open))
			openActivity(context, msg);
		else if (UMessage.GO_CUSTOM.equals(msg.after_open))
			dealWithCustomAction(context, msg);
		else
			launchApp(context, msg);
	}

	/** The app decides what a custom action means; by default the app is opened. */
	public void dealWithCustomAction(Context context, UMessage msg) {
		launchApp(context, msg);
	}

	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null)
			start(context, intent, msg);
	}

	public void openUrl(Context context, UMessage msg) {
		if (!TextUtils.isEmpty(msg.url))
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url)), msg);
	}

	public void openActivity(Context context, UMessage msg) {
		if (!TextUtils.isEmpty(msg.activity))
			start(context, new Intent().setClassName(context, msg.activity), msg);
	}

	/** Starts the intent in a new task with the message's extras. */
	private void start(Context context, Intent intent, UMessage msg) {
		for (Map.Entry<String, String> e : msg.extra.entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
