// Stand-in for the Umeng push SDK's message handler: the members this app overrides, plus
// handleMessage, the entry point for whoever delivers a message.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** A custom message goes to dealWithCustomMessage; any other is shown as a notification. */
	public void handleMessage(Context context, UMessage msg) {
		if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
			dealWithCustomMessage(context, msg);
			return;
		}
		Notification notification = getNotification(context, msg);
		// Like the SDK, a null notification means "use the default one".
		if (notification == null)
			notification = defaultNotification(context, msg);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(msg.msg_id.hashCode(), notification);
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		return defaultNotification(context, msg);
	}

	private Notification defaultNotification(Context context, UMessage msg) {
		return new Notification.Builder(context).setContentTitle(msg.title).setContentText(msg.text)
				.setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true).build();
	}
}
