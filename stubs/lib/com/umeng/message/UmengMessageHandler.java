// Stand-in for the Umeng push message handler: PushAgent.deliver hands each received message to
// dealWithNotificationMessage, whose default shows the notification built by getNotification
// through the NotificationManager, as the push service would.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    private static int nextNotificationId = 1;

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification == null) {
            notification = new Notification.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setAutoCancel(true)
                    .build();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(nextNotificationId++, notification);
    }

    /** Returns the notification to show for a message; null lets the default one be built. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
