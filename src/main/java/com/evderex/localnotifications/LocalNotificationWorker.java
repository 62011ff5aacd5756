/*
 * WorkManager worker run once the delay set by LocalNotificationsPlugin has passed. It reads
 * title, body and identifier from its input data and posts a notification. Tapping the
 * notification broadcasts those same three values to OnNotificationOpenReceiver. It returns
 * success even when posting throws, so WorkManager never retries it.
 */
package com.evderex.localnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.random.Random;

import org.apache.cordova.firebase.OnNotificationOpenReceiver;

public class LocalNotificationWorker extends Worker {

  private Context _context = null;
  /**
   * The builder and the channel created below must use the same id, or the notification has no
   * channel to go to.
   */
  private final String channelId="com.salesforce.marketingcloud.DEFAULT_CHANNEL";

  public LocalNotificationWorker(
      @NonNull Context context,
      @NonNull WorkerParameters params) {
    super(context, params);
    this._context=context;
  }

  @Override
  public Result doWork() {
        // Get the input data
    Data inputData = getInputData();
    String title = inputData.getString("title");
    String body = inputData.getString("body");
    String identifier = inputData.getString("identifier");

    // The icon is looked up by name when the work runs, so the app must ship a drawable called
    // ic_notification; getIdentifier returns 0 when there is none.
    int iconId = this._context.getResources().getIdentifier("ic_notification", "drawable", this._context.getPackageName());

    Bundle bundle=new Bundle();
    bundle.putString("title",title);
    bundle.putString("body",body);
    bundle.putString("identifier",identifier);

    Intent resultIntent = new Intent(_context, OnNotificationOpenReceiver.class);
    resultIntent.putExtras(bundle);

    // The request code comes from the identifier's hash, so different identifiers usually get
    // separate PendingIntents. With FLAG_UPDATE_CURRENT, a second notification with the same
    // identifier reuses one PendingIntent and overwrites its extras with the newest values.
    PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
      _context, 
      identifier.hashCode(),
      resultIntent, 
      PendingIntent.FLAG_UPDATE_CURRENT
      );


    try {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(
        this._context,
        channelId
        );
      

      // setAutoCancel(false) keeps the notification in the shade after it is tapped.
      builder
      .setContentTitle(title)
      .setContentText(body)
      .setSmallIcon(iconId)
      .setChannelId(channelId)
      .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
      .setContentIntent(resultPendingIntent)
      .setAutoCancel(false);

      Notification noti = builder.build();
      NotificationManager mNotifyMgr = (NotificationManager) this._context.getSystemService(Context.NOTIFICATION_SERVICE);
      // From Android 8 on, a notification sent to a channel that does not exist is dropped.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Creating a channel whose id already exists does not add a second one, so running this on
        // every work run is harmless.
        mNotifyMgr.createNotificationChannel(new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
      }
            // A random notification id makes each run add a new notification rather than replace
            // an earlier one, and no id is kept for later removal.
            mNotifyMgr.notify(Random.Default.nextInt(),noti);
            
          } catch (Exception e) {
            
          }

          return Result.success();
        }
  }
