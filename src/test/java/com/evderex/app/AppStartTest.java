package com.evderex.app;

import static org.junit.Assert.assertEquals;

import com.evderex.decode.DecodePlugin;
import com.evderex.deviceId.DeviceIdPlugin;
import com.evderex.localnotifications.LocalNotificationsPlugin;
import com.evderex.nativeaudio.NativeAudioPlugin;
import com.evderex.nativehttprequest.NativeHttpRequestPlugin;
import com.evderex.shellexec.ShellExec;
import com.evderex.signinproviders.SignInProvidersPlugin;
import com.evderex.utilities.EvdeRexUtilities;

import org.junit.Test;

public class AppStartTest extends AppTest {
    @Test
    public void startsTheWebViewAndLoadsEveryPluginOfConfigXml() {
        assertEquals("https://localhost/index.html", webView.getUrl());
        Class<?>[] plugins = {DecodePlugin.class, DeviceIdPlugin.class, EvdeRexUtilities.class,
                LocalNotificationsPlugin.class, NativeAudioPlugin.class, NativeHttpRequestPlugin.class,
                ShellExec.class, SignInProvidersPlugin.class};
        for (Class<?> plugin : plugins) {
            // The plugin is looked up by its simple class name as the service name, and its class
            // is compared rather than its name, so a service mapped to some other class fails
            // here.
            assertEquals(plugin, pluginManager.getPlugin(plugin.getSimpleName()).getClass());
        }
    }
}
