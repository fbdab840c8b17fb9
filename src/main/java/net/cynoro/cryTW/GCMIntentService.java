/*
 * Receives push-messaging callbacks from the GCM base service. Registration results go to
 * AndroidPlugin through A2U_registerGCM and its static fields. Incoming messages become system
 * notifications only while the "PushEnable" preference is nonzero. Notification ids cycle from 1
 * to 5 and are kept in the "NOTIFY_ID" preference, so at most five stay visible and the sixth
 * replaces the one with id 1.
 */
package net.cynoro.cryTW;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.onevcat.uniwebview.AndroidPlugin;

public class GCMIntentService extends GCMBaseIntentService{
    @Override
    protected void onError(Context context, String errdata)
    {
        // The "error|" prefix matches the "success|" prefix in onRegistered, so the plugin can
        // split the outcome from the payload on the bar.
        AndroidPlugin.A2U_registerGCM("error|"+ errdata);
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
        SharedPreferences prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as 1, so notifications are on until something stores 0.
        boolean IsUseNotif = prefs.getInt("PushEnable", 1) != 0;
        if (IsUseNotif)
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                //from notifi
                String title = extras.getString("title");
                String ticker = extras.getString("ticker");
                String msg = extras.getString("message");

                // notification ids cycle through 1..5
                int idx = prefs.getInt("NOTIFY_ID", 0);
                idx++;
                // Example: a stored 5 becomes 6 and wraps to 1, while a first run reads 0 and uses
                // 1.
                if (idx > 5)
                    idx = 1;

                Context appContext = getApplicationContext();

                Intent pluginIntent = new Intent(appContext, AndroidPlugin.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, pluginIntent, 0);

                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(appContext);
                notiBuilder.setAutoCancel(true);
                notiBuilder.setContentTitle(title);
                notiBuilder.setContentText(msg);
                notiBuilder.setContentIntent(pendingIntent);
                notiBuilder.setSmallIcon(getNotificationIcon());
                Notification notif = notiBuilder.build();

                // This assignment replaces every flag the builder set, leaving only auto-cancel.
                notif.flags = Notification.FLAG_AUTO_CANCEL;
                // Keeps the default lights and vibration but clears the sound bit, so
                // notifications arrive silently.
                notif.defaults = Notification.DEFAULT_ALL & (~Notification.DEFAULT_SOUND);
                notif.tickerText = ticker;

                NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null)
                {
                    nm.notify(idx, notif);
                }

                // The counter is saved even when no NotificationManager was found, and commit
                // writes it synchronously.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("NOTIFY_ID", idx);
                ed.commit();
            }
        }
    }

    public int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // getIdentifier returns 0 when the named drawable is absent from this package.
        String iconname = (useWhiteIcon ? "smallicon" : "largeicon");
        return getResources().getIdentifier(iconname, "drawable", getPackageName());
    }

    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        AndroidPlugin.A2U_registerGCM("success|" + registrationId);
        AndroidPlugin.IsUseNotif = true;
        AndroidPlugin.gcmToken = registrationId;
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        // Only the flag is cleared; gcmToken keeps the last registration id.
        AndroidPlugin.IsUseNotif = false;
    }
}
