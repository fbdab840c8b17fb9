/*
 * Drives the app's push handling by hand under Robolectric. The run test builds one GCM intent
 * from system properties, and deliver broadcasts it. It then lets the main looper dispatch the
 * broadcast to the receiver and runs the intent service that the receiver asked to start. Finally
 * it prints the AndroidPlugin log lines, both static AndroidPlugin fields and every active
 * notification. GCMIntentServiceTest reuses deliver and gcmIntent.
 */
package net.cynoro.cryTW;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.onevcat.uniwebview.AndroidPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: broadcasts one intent to the app as GCM would and prints what came back.
 * mvn -q test -Dtest=GCMExample [-Daction=REGISTRATION] -Dextra.NAME=VALUE ...
 */
@RunWith(RobolectricTestRunner.class)
public class GCMExample {
    /** Sends a GCM broadcast to the app and runs the service that its receiver started. */
    static void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app's package name as its category, as a GCM broadcast does.
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        // sendBroadcast only queues the broadcast; idling the main looper runs the receiver's
        // onReceive, which calls startService.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them; if no receiver matched,
        // this is null and the next line throws NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        // Loads the class the receiver named, such as <package>.GCMIntentService, and throws
        // ClassCastException if it is not an IntentService.
        Class<? extends IntentService> service =
                Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
        // Runs the service's whole lifecycle synchronously on the test thread, passing the started
        // intent to onHandleIntent.
        Robolectric.buildIntentService(service, started).create().handleIntent().destroy();
    }

    static Intent gcmIntent(String action) {
        // For example, "REGISTRATION" gives com.google.android.c2dm.intent.REGISTRATION.
        return new Intent("com.google.android.c2dm.intent." + action);
    }

    @Test
    public void run() throws Exception {
        // With no -Daction given, a RECEIVE message is sent.
        Intent intent = gcmIntent(System.getProperty("action", "RECEIVE"));
        for (String name : System.getProperties().stringPropertyNames()) {
            // A property such as -Dextra.title=Hi becomes the string extra title=Hi.
            if (name.startsWith("extra.")) {
                intent.putExtra(name.substring("extra.".length()), System.getProperty(name));
            }
        }
        deliver(intent);

        // These are the messages AndroidPlugin.A2U_registerGCM logged during delivery.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidPlugin")) {
            System.out.println(item.msg);
        }
        System.out.println("IsUseNotif " + AndroidPlugin.IsUseNotif + ", gcmToken " + AndroidPlugin.gcmToken);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("notification " + posted.getId() + ": title " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", text " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", ticker " + n.tickerText);
        }
    }
}
