package br.com.draririx.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.draririx.R;
import br.com.draririx.UISplash;
import br.com.draririx.helper.Enum.PushType;

/*
* Recebe os pushes do GCM (extras "type": um PushType, e "message": o texto) e os mostra como notificação que abre o app.
* */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PushType pushType;
        try {
            pushType = PushType.valueOf(intent.getStringExtra("type"));
        } catch (Exception e) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, UISplash.class), PendingIntent.FLAG_IMMUTABLE));

        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("onplaces", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("onplaces");
        }

        /* Uma notificação por tipo: o push novo substitui o anterior do mesmo tipo. */
        notificationManager.notify(pushType.ordinal(), builder.build());
    }

}
