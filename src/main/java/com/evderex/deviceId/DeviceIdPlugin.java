/*
 * Cordova plugin that gives the web layer one identifier per install. The first "getDeviceId" call
 * builds a random UUID, adds brand, product and an OS label, saves it in the activity's private
 * preferences and returns it. Later calls return the saved string. Any other action name makes
 * execute return false.
 */
package com.evderex.deviceId;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class DeviceIdPlugin extends CordovaPlugin {
    private final String TAG="DeviceIdPlugin";
    private final String DEVICE_ID_KEY="com.evderex.deviceId.key";
    
    CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        
        
        this.callbackContext = callbackContext;        
        boolean result = true;
        try{
            if("getDeviceId".equals(action)){
                String deviceId = "";
                // Activity.getPreferences uses a file named after the activity class. The id lasts
                // across restarts but is tied to this activity, and clearing app data removes it,
                // so the next call creates a new one.
                SharedPreferences preferences = cordova.getActivity().getPreferences(Context.MODE_PRIVATE);
                if(preferences.contains(DEVICE_ID_KEY)){
                    deviceId = preferences.getString(DEVICE_ID_KEY,"");
                }
                else{
                    deviceId = this.createDeviceId();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(DEVICE_ID_KEY, deviceId);
                    // commit writes to disk before success is sent, so a call right after this one
                    // finds the key and returns the same id.
                    editor.commit();
                }
                callbackContext.success(deviceId);                    
            } 
            else{
                result = false;
            }
        }
        catch(IllegalStateException e) {
            // Only IllegalStateException becomes an error callback, and result stays true, so the
            // action still counts as handled.
            callbackContext.error("IllegalStateException: "+e.getMessage());            
        }
        return result;
    }

    private void init(){

    }
        
    private String createDeviceId(){
        int SDK_INT = Build.VERSION.SDK_INT;
        String OSVersion = "Android ";
        String releaseVersion = Build.VERSION.RELEASE;
        // Known API levels get a named label, such as SDK 28 giving "Android Pie (9.x)". Unlisted
        // levels fall to the last branch: SDK 30 with release "11" gives "Android 11.x (SDK 30)".
        // A dotted release such as "4.4.2" becomes "4.4.2.x".
        if(SDK_INT==Build.VERSION_CODES.Q) OSVersion+="Q (10.x)";        
        else if(SDK_INT==Build.VERSION_CODES.P) OSVersion+="Pie (9.x)";
        else if(SDK_INT>=Build.VERSION_CODES.O && SDK_INT<=Build.VERSION_CODES.O_MR1) OSVersion+="Oreo (8.x)";
        else if(SDK_INT>=Build.VERSION_CODES.N && SDK_INT<=Build.VERSION_CODES.N_MR1) OSVersion+="Nougat (7.x)";
        else if(SDK_INT==Build.VERSION_CODES.M) OSVersion+="Marshmallow (6.x)";
        else if(SDK_INT>=Build.VERSION_CODES.LOLLIPOP && SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1) OSVersion+="Lollipop (5.x)";
        else OSVersion+=releaseVersion+".x"+" (SDK "+SDK_INT+")";                
        String deviceId = UUID.randomUUID().toString();
        // The result looks like "<uuid> - brand.product @ Android Pie (9.x)". Only the UUID makes
        // it unique; the rest just describes the device.
        deviceId+=" - "+Build.BRAND+"."+Build.PRODUCT+" @ "+OSVersion;         
        return deviceId;
    }

    

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
