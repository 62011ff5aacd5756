package org.apache.cordova.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evderex.localnotifications.LocalNotificationsPlugin;

/**
 * Receives the tap on a notification posted by LocalNotificationWorker: the notification's extras
 * go on LocalNotificationsPlugin's stack, and the app is brought to the front.
 */
public class OnNotificationOpenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        LocalNotificationsPlugin.storeNotificationBundle(extras);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A receiver's context is not an activity, so starting one needs a new task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The started activity also gets the notification's extras, such as its identifier.
        launchIntent.putExtras(extras);
        context.startActivity(launchIntent);
    }
}
