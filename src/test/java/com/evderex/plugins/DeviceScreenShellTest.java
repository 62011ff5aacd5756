/*
 * Checks three plugins through the bridge. DeviceIdPlugin's id stays the same across calls and
 * across a new MainActivity. EvdeRexUtilities sets and clears the window's keep-screen-on flag and
 * rejects unknown actions. ShellExec reports a command's exit status together with its stdout and
 * stderr in one string.
 */
package com.evderex.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.evderex.app.AppTest;

import org.json.JSONObject;
import org.junit.Test;

public class DeviceScreenShellTest extends AppTest {
    @Test
    public void givesOneDeviceIdThatLaterCallsAndActivitiesKeep() throws Exception {
        String deviceId = (String) await(exec("DeviceIdPlugin", "getDeviceId")).value;
        // The id is a 36-character UUID form, then " - ", some text containing a dot, " @ Android
        // " and more text; the id is the assertion message when it fails.
        assertTrue(deviceId, deviceId.matches("[0-9a-f-]{36} - .+\\..+ @ Android .+"));
        assertEquals(deviceId, await(exec("DeviceIdPlugin", "getDeviceId")).value);

        // startApp runs a second time within the same test, building a fresh activity, so the id
        // must outlive the first activity.
        startApp(); // a new MainActivity
        assertEquals(deviceId, await(exec("DeviceIdPlugin", "getDeviceId")).value);
    }

    @Test
    public void keepsTheScreenOnAndCancelsIt() throws Exception {
        int keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue(await(exec("EvdeRexUtilities", "KeepScreenOn")).ok);
        assertEquals(keepScreenOn, activity.getWindow().getAttributes().flags & keepScreenOn);

        assertTrue(await(exec("EvdeRexUtilities", "CancelKeepScreenOn")).ok);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepScreenOn);

        Result unknown = await(exec("EvdeRexUtilities", "Dim"));
        assertFalse(unknown.ok);
        assertEquals("evderexUtilities: unknown action Dim", unknown.value);
    }

    @Test
    public void runsAShellCommandWithItsExitStatusAndMergedOutput() throws Exception {
        // The command writes one line to each stream and exits with 3; the expected output has
        // stdout's line before stderr's.
        JSONObject result = (JSONObject) await(exec("ShellExec", "exec", "echo hi; echo oops >&2; exit 3")).value;
        assertEquals(3, result.getInt("exitStatus"));
        assertEquals("hi\noops\n", result.getString("output"));
    }
}
