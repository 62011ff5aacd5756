/*
 * Cordova plugin that schedules one-shot local notifications through WorkManager, cancels them by
 * identifier, and reports identifiers stored through storeNotificationBundle. Each notification's
 * work is tagged WORKER_TAG + "_" + identifier, and both scheduling and clearing find the work by
 * that tag. The schedule and clear callbacks are answered from listeners on the Cordova thread
 * pool after execute has returned. A static list, shared by all instances, collects bundles until
 * getNotificationsStack reads them and empties it.
 */
package com.evderex.localnotifications;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class LocalNotificationsPlugin extends CordovaPlugin {
  private final String TAG="LocalNotificationsPlugin";
  private final String WORKER_TAG="CFLocalNotifications";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        
        
        boolean result = true;
        try{
            switch (action) {
                case "clearAllLocalNotificationsWithIds":
                clearAllLocalNotificationsWithIds(args, callbackContext);
                break;
                case "scheduleLocalNotification":
                scheduleLocalNotification(args,callbackContext);
                break;
                case "getNotificationsStack":
                getNotificationsStack(callbackContext);
                break;
                default:
                result=false;
                break;
            }
        }
        catch(IllegalStateException e) {
            // Each helper catches its own exceptions, so this catch covers only an
            // IllegalStateException that escapes a helper.
            callbackContext.error("IllegalStateException: "+e.getMessage());            
        }
        return result;
    }

    private void init(){

    }

    
    private  void clearAllLocalNotificationsWithIds(final JSONArray _identifiers, final CallbackContext callbackContext)
    {
        try{
            // args[0] must itself be an array of identifiers. For example, [["a","b"]] cancels the
            // tags CFLocalNotifications_a and CFLocalNotifications_b.
            JSONArray identifiers = _identifiers.getJSONArray(0);
            if (identifiers.length()==0) {
              // An empty list returns success at once without calling WorkManager.
              callbackContext.success(1);
              return;
            }            
            final WorkManager workManager = WorkManager.getInstance();
            List<ListenableFuture<Operation.State.SUCCESS>> futures = new ArrayList<>();
            for (int i = 0; i < identifiers.length(); i++) {
                String identifier = identifiers.getString(i);
                final String tag = WORKER_TAG+"_"+identifier;
                ListenableFuture<Operation.State.SUCCESS> cancelation = workManager.cancelAllWorkByTag(tag).getResult();
                futures.add(cancelation);
            }
            // allAsList finishes once every cancellation has finished, and addListener runs on any
            // completion, including a failed one. Success is therefore sent either way.
            ListenableFuture<List<Operation.State.SUCCESS>> allCancelations = Futures.allAsList(futures);
            allCancelations.addListener(new Runnable() {
              @Override public void run() {
                // Pruning runs only after the cancellations, so the work records just cancelled
                // are finished and can be removed from WorkManager's store.
                ListenableFuture<Operation.State.SUCCESS> pruning = workManager.pruneWork().getResult();
                pruning.addListener(new Runnable() {
                  @Override public void run() {
                    callbackContext.success(1);
                  }
                },cordova.getThreadPool());                
              }
            }, this.cordova.getThreadPool());           
            
          }catch(Exception e){
            callbackContext.error("clearAllLocalNotifications error: " + e.toString());
          }
        }
        
    
        private void scheduleLocalNotification(final JSONArray _data, final CallbackContext callbackContext) {
          
          try{
            // Create a Constraints object that defines when the task should run
            Constraints constraints = new Constraints.Builder()
            .build();

            Data.Builder dataBuilder = new Data.Builder();

            // The expected argument order is title, body, identifier, then the fire time in epoch
            // milliseconds.
            String title = _data.getString(0);
            String body = _data.getString(1);
            String identifier = _data.getString(2);
            long timeStamp = _data.getLong(3);

            dataBuilder.putString("title", title);
            dataBuilder.putString("body", body);
            dataBuilder.putString("identifier", identifier);
            
            Date date = new Date();
            long timeMS = timeStamp - date.getTime();
            // Integer division drops the fraction. A timestamp 90 500 ms ahead gives a 90 s delay,
            // and anything under 1000 ms ahead gives 0, which the check below rejects.
            final long timeS = timeMS/1000;

            if (timeS <= 0){
              callbackContext.error("scheduleLocalNotification error: invalid timestamp!");              
              return;
            }

            // Define unique work Tag for this request
            final String workerTag = WORKER_TAG+"_"+identifier;

            // The tag added here is what clearAllLocalNotificationsWithIds and the cancellation
            // below search for.
            final OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocalNotificationWorker.class)
                    .setInitialDelay(timeS, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .setInputData(dataBuilder.build())
                    .addTag(workerTag)
                    .build();

            // Check if there is an existing Work task with this request,
            // cancel it and schedule a new one.

            final WorkManager workManager = WorkManager.getInstance();

            // Get the existing work and cancel it asynchronously

            // Get the Future object from the cancellation operation
            ListenableFuture<Operation.State.SUCCESS> cancellation =
            workManager.cancelAllWorkByTag(workerTag).getResult();
            // Register a listener for the cancellation operation
            cancellation.addListener(new Runnable() {
                // Enqueueing waits until the earlier work has been cancelled. Using REPLACE with
                // the tag as unique name also swaps out any pending work of that name, so one
                // identifier has at most one scheduled notification.
                @Override
                public void run() {
                    // Get the Future object from the enqueueUniqueWork operation
                    ListenableFuture<Operation.State.SUCCESS> enqueueUniqueWork =
                    workManager.enqueueUniqueWork(workerTag, ExistingWorkPolicy.REPLACE, request)
                    .getResult();
                    // Register a listener to perform a task after work is enqueued
                    enqueueUniqueWork.addListener(new Runnable() {
                        @Override
                        public void run() {
                          // Success is sent only after WorkManager has finished enqueueing the
                          // request.
                          callbackContext.success( 1 );
                        } // end of run
                      }, cordova.getThreadPool()
                      ); // end of enqueueUniqueWork listener
                } // end of run
              }, cordova.getThreadPool()
              ); // end of cancellation listener
           }catch(Exception e){
            // Missing or mistyped arguments surface here as a JSONException reported through the
            // error callback.
            callbackContext.error("scheduleLocalNotification error: " + e.toString());                  
          }
        }
    
        private Context getApplicationContext()
        {
          return cordova.getActivity().getApplicationContext();
        }
      
      
    /**
     * Static so it is shared across plugin instances in the process. storeNotificationBundle adds
     * to it and getNotificationsStack empties it.
     */
    private static ArrayList<Bundle> notificationStack = new ArrayList<Bundle>();
    
        private void getNotificationsStack(CallbackContext callbackContext){
            if(notificationStack==null)
            {
                callbackContext.success( new JSONArray());
                return;
            }            
            JSONArray array = new JSONArray();
            for (Bundle bundle : LocalNotificationsPlugin.notificationStack) {
                // A bundle with no "identifier" shows up as "__INVALID__" in the result.
                array.put(bundle.getString("identifier","__INVALID__"));
            }
            // The list is cleared after reading, so each stored bundle is reported only once.
            LocalNotificationsPlugin.notificationStack.clear();
            callbackContext.success(array);
        }

        
          /**
           * Static so it can be called from outside any plugin instance. The bundle stays in the
           * list until the next getNotificationsStack call.
           */
          public static void storeNotificationBundle(Bundle bundle){
  		LocalNotificationsPlugin.notificationStack.add(bundle);
          	
          }

    @Override
    public void onDestroy() {
      super.onDestroy();
    }
    
  }
