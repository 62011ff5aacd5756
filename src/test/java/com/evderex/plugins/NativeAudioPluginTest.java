/*
 * Checks NativeAudioPlugin against Robolectric's AudioManager. Volumes are reported as a fraction
 * of the music stream's maximum. A listening call keeps its callback and gets a result for each
 * change. Volume keys on the web view step the volume by one. Stopping sends a final result and
 * removes the key listener. setVolume maps a fraction back onto the stream's scale.
 */
package com.evderex.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.evderex.app.AppTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class NativeAudioPluginTest extends AppTest {
    private static final int MUSIC = AudioManager.STREAM_MUSIC;

    private AudioManager audio() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private double fraction(int volume) {
        // The float cast keeps the quotient in single precision, which the 1e-6 tolerance absorbs;
        // with a maximum of 15, volume 6 gives 0.4.
        return (float) volume / audio().getStreamMaxVolume(MUSIC);
    }

    @Test
    public void followsTheVolumeWhileListening() throws Exception {
        audio().setStreamVolume(MUSIC, 6, 0);
        String listen = exec("NativeAudioPlugin", "startListeningToAudioVolumeUpdates");
        Result now = await(listen);
        assertEquals(fraction(6), ((Number) now.value).doubleValue(), 1e-6);
        assertTrue(now.keepCallback);

        audio().setStreamVolume(MUSIC, 9, 0);
        // The change is announced by hand on the music volume setting's URI, so that an observer
        // registered on it picks it up.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        assertEquals(fraction(9), ((Number) await(listen).value).doubleValue(), 1e-6);

        // Robolectric's WebView has no engine to hand keys on to the view's OnKeyListener: hand them on here
        View.OnKeyListener keys = keyListener();
        press(keys, KeyEvent.KEYCODE_VOLUME_UP);
        // One press from 9 gives 10, so a key-down and key-up pair moves the volume by exactly one
        // step.
        assertEquals(10, audio().getStreamVolume(MUSIC));
        press(keys, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(9, audio().getStreamVolume(MUSIC));

        // A second start while the first call still listens fails with this message, and the first
        // listener keeps working.
        Result again = await(exec("NativeAudioPlugin", "startListeningToAudioVolumeUpdates"));
        assertEquals("NativeAudioPlugin error: pre-existing volume observer!", again.value);

        String stop = exec("NativeAudioPlugin", "stopListeningToAudioVolumeUpdates");
        // Stopping sends the first call one last result with keepCallback false, which ends that
        // callback.
        Result last = await(listen);
        assertEquals(fraction(9), ((Number) last.value).doubleValue(), 1e-6);
        assertFalse(last.keepCallback);
        assertEquals(true, await(stop).value);
        // Stopping also clears the web view's OnKeyListener.
        assertNull(keyListener());
    }

    /** One press of a key: key-down, then key-up. */
    private void press(View.OnKeyListener keys, int keyCode) {
        keys.onKey(webView, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        keys.onKey(webView, keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private View.OnKeyListener keyListener() {
        // View has no getter for its key listener, so it is read through View's private fields.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
    }

    @Test
    public void setsTheMusicVolumeToAFractionOfItsMaximum() throws Exception {
        assertEquals(true, await(exec("NativeAudioPlugin", "setVolume", 0.5)).value);
        // The expected volume truncates 0.5 times the maximum, so a maximum of 15 gives 7.
        assertEquals((int) (0.5 * audio().getStreamMaxVolume(MUSIC)), audio().getStreamVolume(MUSIC));

        Result noVolume = await(exec("NativeAudioPlugin", "setVolume"));
        assertFalse(noVolume.ok);
        // Without its argument the call fails; only the message's prefix is fixed.
        assertTrue((String) noVolume.value, ((String) noVolume.value).startsWith("NativeAudioPlugin: invalid inputs: "));
    }
}
