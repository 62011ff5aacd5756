package com.evderex.shellexec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShellExec extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean success = false;
        if ("exec".equals(action)) {
            final String command = args.getString(0);
            // Runs on Cordova's thread pool so the command never blocks the WebView thread.
            // execute returns true at once, and the result arrives later through callbackContext.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    ProcessBuilder processBuilder = new ProcessBuilder();
                    processBuilder.command("sh", "-c", command);

                    // With stderr merged into stdout, one reader drains everything, so the child
                    // cannot stall on a full error pipe that nobody reads.
                    processBuilder.redirectErrorStream(true);

                    StringBuilder output = new StringBuilder();
                    // Stays -1 when starting, reading or waiting throws, so the caller can tell no
                    // exit status was obtained.
                    int exitCode = -1;
                    Process process = null;
                    try {
                        process = processBuilder.start();
                        BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String line;
                        // readLine drops line endings and each line is re-terminated with "\n", so
                        // the output "a\r\nb" becomes "a\nb\n".
                        while ((line = outputReader.readLine()) != null) {
                            output.append(line + "\n");
                        }

                        exitCode = process.waitFor();
                    } catch (IOException e) {
                        output.append("IOException: " + e.getMessage() + "\n");
                    } catch (InterruptedException e) {
                        output.append("InterruptedException: " + e.getMessage() + "\n");
                    }
                    catch (Exception e){
                        output.append("InterruptedException: " + e.getMessage() + "\n");
                    }
                    finally {
                        // destroy also closes the process's streams
                        if (process != null) process.destroy();
                    }

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("exitStatus", exitCode);
                        jsonObject.put("output", output.toString());
                        callbackContext.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Even when the JSON cannot be built, success is still reported, just
                        // without a payload.
                        callbackContext.success();
                    }
                }
            });
            success = true;
        }
        return success;
    }
}
