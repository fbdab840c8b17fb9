/*
 * Checks the app's GCM service end to end through GCMExample.deliver. A push must become a
 * notification whose id cycles and is stored in shared preferences, and a PushEnable of 0 or a
 * push without extras must show nothing. Registration results must reach AndroidPlugin's static
 * fields and its log, and the notification icon must depend on the SDK level. Robolectric gives
 * each test a fresh application, preferences, notifications and log, but the static AndroidPlugin
 * fields keep their values between tests, so the tests that assert them set them first.
 */
package net.cynoro.cryTW;

import static net.cynoro.cryTW.GCMExample.deliver;
import static net.cynoro.cryTW.GCMExample.gcmIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.onevcat.uniwebview.AndroidPlugin;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The NOTIFY_ID counter and the PushEnable switch are read from this preferences file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("net.cynoro.cryTW", Context.MODE_PRIVATE);
    /**
     * The shadow lets the tests count posted notifications and look them up by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Message and ticker are fixed, so each test varies only the title.
     */
    private static void push(String title) throws Exception {
        deliver(gcmIntent("RECEIVE").putExtra("title", title).putExtra("message", "Welcome").putExtra("ticker", "News"));
    }

    /**
     * Returns the newest message AndroidPlugin.A2U_registerGCM logged; with an empty log, get(-1)
     * throws IndexOutOfBoundsException.
     */
    private static String lastToUnity() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AndroidPlugin");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void aPushBecomesANotification() throws Exception {
        push("Hello");

        // After the first push the stored counter is 1, and the notification is posted under that
        // same id.
        assertEquals(1, prefs.getInt("NOTIFY_ID", 0));
        Notification n = notifications.getNotification(1);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Welcome", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("News", n.tickerText);
        // Comparing all of flags means auto-cancel is the only flag set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
        // Sound must be off while vibrate and lights are both on.
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS,
                n.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS));
        assertEquals(R.drawable.smallicon, n.getSmallIcon().getResId());
        // A tap must open the AndroidPlugin activity, read from the intent saved in the
        // PendingIntent.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(AndroidPlugin.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void notificationIdsGoOneToFiveThenWrap() throws Exception {
        // Pushes 1 to 5 take ids 1 to 5; push 6 wraps to id 1 and replaces "push 1", so five
        // notifications remain and id 5 still holds "push 5".
        for (int i = 1; i <= 6; i++) {
            push("push " + i);
        }

        assertEquals(1, prefs.getInt("NOTIFY_ID", 0));
        assertEquals(5, notifications.size());
        assertEquals("push 6", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("push 5", notifications.getNotification(5).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void pushesSwitchedOffOrWithoutExtrasShowNothing() throws Exception {
        // A RECEIVE intent without extras posts nothing.
        deliver(gcmIntent("RECEIVE"));
        assertEquals(0, notifications.size());

        // commit writes synchronously, so the service sees PushEnable 0; the counter must then
        // stay unwritten.
        prefs.edit().putInt("PushEnable", 0).commit();
        push("Hello");
        assertEquals(0, notifications.size());
        assertFalse(prefs.contains("NOTIFY_ID"));

        // Setting PushEnable back to 1 turns notifications on again.
        prefs.edit().putInt("PushEnable", 1).commit();
        push("Hello");
        assertEquals(1, notifications.size());
    }

    @Test
    public void registrationIsReportedToTheGame() throws Exception {
        AndroidPlugin.IsUseNotif = false;
        // With no error or unregistered extra, the base service calls onRegistered with
        // registration_id, and the result "success|token-1" is expected in the log.
        deliver(gcmIntent("REGISTRATION").putExtra("registration_id", "token-1"));

        assertEquals("A2U_registerGCM success|token-1", lastToUnity());
        assertTrue(AndroidPlugin.IsUseNotif);
        assertEquals("token-1", AndroidPlugin.gcmToken);
    }

    @Test
    public void registrationErrorIsReportedToTheGame() throws Exception {
        AndroidPlugin.gcmToken = null;
        // An error extra makes the base service call onError, and gcmToken must stay unset.
        deliver(gcmIntent("REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));

        assertEquals("A2U_registerGCM error|SERVICE_NOT_AVAILABLE", lastToUnity());
        assertNull(AndroidPlugin.gcmToken);
    }

    @Test
    public void unregistrationSwitchesNotificationsOff() throws Exception {
        AndroidPlugin.IsUseNotif = true;
        // An unregistered extra routes to onUnregistered, which must log nothing to the game.
        deliver(gcmIntent("REGISTRATION").putExtra("unregistered", "net.cynoro.cryTW"));

        assertFalse(AndroidPlugin.IsUseNotif);
        assertTrue(ShadowLog.getLogsForTag("AndroidPlugin").isEmpty());
    }

    @Test
    public void notificationIconIsSmalliconFromLollipopAndLargeiconBefore() {
        // The service is created without handling any intent, so only getNotificationIcon is
        // exercised.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        assertEquals(R.drawable.smallicon, service.getNotificationIcon());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to KITKAT by reflection and restored in finally, so later tests see
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            assertEquals(R.drawable.largeicon, service.getNotificationIcon());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
