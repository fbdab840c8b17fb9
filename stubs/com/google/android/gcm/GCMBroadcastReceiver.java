// Stand-in for the broadcast receiver of Google's GCM client library, which no registry serves:
// it hands each GCM broadcast on to the app's service <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        context.startService(new Intent(intent).setClassName(packageName, packageName + ".GCMIntentService"));
    }
}
