// Stand-in for the game's Unity activity from the UniWebView plugin, which no registry serves.
// Unity is not rebuilt: what the app hands to the Unity side is written to the Android log
// under the tag AndroidPlugin.
package com.onevcat.uniwebview;

import android.app.Activity;
import android.util.Log;

public class AndroidPlugin extends Activity {
    public static boolean IsUseNotif;
    public static String gcmToken;

    public static void A2U_registerGCM(String result) {
        Log.i("AndroidPlugin", "A2U_registerGCM " + result);
    }
}
