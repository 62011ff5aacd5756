/*
 * Cordova plugin that lets JavaScript turn the Android keep-screen-on window flag on or off.
 * execute maps the action name through the nested Action enum, then sets or clears
 * FLAG_KEEP_SCREEN_ON in a task posted to the UI thread. It reports success at once, possibly
 * before that task runs; unknown names report an error and return false.
 */
package com.evderex.utilities;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class EvdeRexUtilities extends CordovaPlugin {

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean succeeded = false;

		// Names match ignoring case, so "keepscreenon" selects KeepScreenOn; any other name
		// reaches the default branch.
		switch (Action.actionFromString(action)) {
		case KeepScreenOn:	
			this.addFlagsToCordovaWindow(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			callbackContext.success();
			succeeded = true;
			break;
		case CancelKeepScreenOn:
			this.clearFlagsFromCordovaWindow(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			callbackContext.success();
			succeeded = true;
			break;
		default:
			callbackContext.error("evderexUtilities: unknown action " + action);	
		}

		return succeeded;
	}	
	
	private void addFlagsToCordovaWindow(final int flags){
		final Activity cordovaActivity = this.cordova.getActivity();
		final Window cordovaWindow = cordovaActivity.getWindow();
		
		// Window flag changes are posted to the UI thread.
		cordovaActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	cordovaWindow.addFlags(flags);
		    }
		});
	}
	
	private void clearFlagsFromCordovaWindow(final int flags){
		final Activity cordovaActivity = this.cordova.getActivity();
		final Window cordovaWindow = cordovaActivity.getWindow();
		
		// Clearing follows the same UI-thread posting as addFlagsToCordovaWindow.
		cordovaActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	cordovaWindow.clearFlags(flags);
		    }
		});
	}
	
	private enum Action {
		Undefined,
		KeepScreenOn,
		CancelKeepScreenOn;

		private static Action actionFromString(String string) {
			// Undefined is the fallback, so the switch always gets a non-null value.
			Action action = Undefined;

			if (string.equalsIgnoreCase("KeepScreenOn")) {
				action = KeepScreenOn;
			} else if (string.equalsIgnoreCase("CancelKeepScreenOn")) {
				action = CancelKeepScreenOn;
			}
			
			return action;
		}
	}
}
