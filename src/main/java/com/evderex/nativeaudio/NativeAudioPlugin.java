/*
 * Exposes three actions to the JavaScript side: starting and stopping live updates of the music
 * stream's volume, and setting that volume from a fraction. Starting registers an
 * AudioContentObserver on system settings and takes over the web view's key listener, so each
 * press of a hardware volume key moves the music stream one step. Stopping removes both and
 * reports true. The AudioManager is fetched on the first call and released in onDestroy, which
 * also removes any observer still registered.
 */
package com.evderex.nativeaudio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class NativeAudioPlugin extends CordovaPlugin implements View.OnKeyListener {

	private final String TAG = NativeAudioPlugin.class.getSimpleName();
	private AudioManager _audioManager;
	private AudioContentObserver _volumeObserver;    
    private final int kStreamType = AudioManager.STREAM_MUSIC;
    
    public NativeAudioPlugin() { }

	@Override
	public boolean execute(
			final String action, 
			final JSONArray args, 
			final CallbackContext callbackContext) {

		// Becomes false only when the action matches no branch; a known action that fails still
		// returns true after calling the error callback.
		Boolean nativeActionRecognized = true;
		
		// Queries the current activity
        Activity currentActivity = this.cordova.getActivity();
		Context currentContext = currentActivity.getApplicationContext();
		
		// Runs once per plugin lifetime and also makes the activity's volume keys control the
		// music stream when no key listener intercepts them.
		if (this._audioManager == null) {
            this._audioManager = (AudioManager)currentContext.getSystemService(Context.AUDIO_SERVICE);
            currentActivity.setVolumeControlStream(kStreamType);
        }

		try {

			if ("startListeningToAudioVolumeUpdates".equals(action)) {

				// Forces the hardware volume keys to be sent to the listener
				webView.getView().setOnKeyListener(this);

				// Only one observer may exist at a time; a second start call fails on its own
				// callback while the first callback keeps receiving updates.
				if(this._volumeObserver == null) {
					this._volumeObserver = new AudioContentObserver(this._audioManager, callbackContext, kStreamType);
                    // Any change under the system settings URI or its descendants makes the
                    // observer send the current volume, even when the volume itself is unchanged.
                    currentContext
                        .getApplicationContext()
                        .getContentResolver()
                        .registerContentObserver(Settings.System.CONTENT_URI, true, 
                            this._volumeObserver);
                }
                else {
                	callbackContext.error("NativeAudioPlugin error: pre-existing volume observer!");
                }
			}

			else if ("stopListeningToAudioVolumeUpdates".equals(action)) {

				// Removing the observer first sends its final value with the callback closed,
				// before this call's own true result; with no observer it does nothing.
				this.removeVolumeObserver();
				
				// Unforces the hardware volume keys to be sent to the listener
				webView.getView().setOnKeyListener(null);

				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, true);
				callbackContext.sendPluginResult(pluginResult); 
			}
			
			else if ("setVolume".equals(action)) {
				
                AudioManager audioManager = (AudioManager)currentContext.getSystemService(Context.AUDIO_SERVICE);

                // Expects a fraction of the maximum: with a maximum of 15, 0.5 gives 7.5, which
                // the cast truncates to step 7; values outside 0 to 1 are not clamped here.
                double volume = args.getDouble(0);
                double volumeMaxScale = audioManager.getStreamMaxVolume(kStreamType);
                // Flags of 0 change the volume without showing the system volume UI.
                audioManager.setStreamVolume(kStreamType, (int)(volume*volumeMaxScale), 0);
                
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, true);
                callbackContext.sendPluginResult(pluginResult);
			}
			else {
				nativeActionRecognized = false;
			}

		} catch (JSONException e) {
			// Reached when setVolume has no numeric first argument.
			callbackContext.error("NativeAudioPlugin: invalid inputs: " + e.getMessage());
		} catch (SecurityException e){
			callbackContext.error(e.getMessage());
		} catch (RuntimeException e){
			callbackContext.error(e.getMessage());
		}

		return nativeActionRecognized;
	}

	//This catches hardware volume keys
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Both key-down and key-up events arrive here and both are consumed; only key-down adjusts
		// the volume, so each physical press moves it one step.
		boolean consumed = true;
		boolean pressed = event.getAction() == KeyEvent.ACTION_DOWN;
		
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (pressed) this._audioManager.adjustStreamVolume(kStreamType, AudioManager.ADJUST_RAISE, 0);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (pressed) this._audioManager.adjustStreamVolume(kStreamType, AudioManager.ADJUST_LOWER, 0);
        }
        else {
        	// Keys other than the volume keys are left unconsumed so the web view still handles
        	// them.
        	consumed = false;
        }
			
		return consumed;

	}

	/// Remove the volume observer and nullify it, to avoid event leakage
	private void removeVolumeObserver() {
        Activity currentActivity = this.cordova.getActivity();
		Context currentContext = currentActivity.getApplicationContext();

		if (this._volumeObserver != null) {
			this._volumeObserver.stopSendingUpdates();
			
			currentContext
                .getApplicationContext()
                .getContentResolver()
                .unregisterContentObserver(this._volumeObserver);
			this._volumeObserver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.removeVolumeObserver();
		// Cleared so a later execute would fetch the service again and reapply the volume control
		// stream.
		this._audioManager = null;
	}

	private void init() { }
}
