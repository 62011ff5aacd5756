/*
 * Reports the volume of one audio stream to a Cordova callback as a fraction of the stream's
 * maximum. It sends one value on construction and another on each content change it is told about,
 * keeping the callback open each time. stopSendingUpdates sends a last value with the callback
 * closed.
 */
package com.evderex.nativeaudio;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

class AudioContentObserver extends ContentObserver {
    
    private AudioManager _audioManager;
    private CallbackContext _callbackContext;
    private int _streamType;
    
    public AudioContentObserver(AudioManager audioManager, CallbackContext callbackContext, int streamType) {
        super(new Handler());
        
        this._audioManager = audioManager;
        this._callbackContext = callbackContext;
        this._streamType = streamType;
        
        this.sendVolumeKeepingCallback(true);
    }
        
    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.sendVolumeKeepingCallback(true);
    }
    
    void stopSendingUpdates() {
        this.sendVolumeKeepingCallback(false);
    }
    
    private float getVolume() {
        // The float cast keeps the fraction from being truncated: a volume of 7 on a 15-step
        // stream gives 7/15, about 0.467, instead of 0.
        return (float)this._audioManager.getStreamVolume(this._streamType) / this._audioManager.getStreamMaxVolume(this._streamType);
    }
    
    private void sendVolumeKeepingCallback(boolean keepCallback) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, this.getVolume());
        pluginResult.setKeepCallback(keepCallback);
        this._callbackContext.sendPluginResult(pluginResult);
    }
        
 };
