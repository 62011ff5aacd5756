/*
 * Drives SignInProvidersPlugin's Facebook and Google flows: each call starts a sign-in screen for
 * a result, the test answers it through the activity, and the call's result is checked. Facebook
 * answers with an array of a success flag, id, names and email, where the email is null if its
 * permission is declined. Google answers with the email and a token whose payload carries the same
 * email. Cancelling gives _USER_CANCELLED_, and failures give the provider's message or status.
 */
package com.evderex.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.evderex.app.AppTest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The test plays the user at the sign-in screen that the plugin started. */
public class SignInProvidersPluginTest extends AppTest {
    private static final String PLUGIN = "SignInProvidersPlugin";

    /**
     * Takes the next activity started for a result and checks its class against the screen that
     * the provider names.
     */
    private IntentForResult screen(String expectedScreen) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expectedScreen, started.intent.getComponent().getClassName());
        return started;
    }

    private void answer(IntentForResult screen, int resultCode, Intent answer) {
        // receiveResult hands the answer to the activity's onActivityResult, with the request code
        // the screen was started with.
        shadowOf(activity).receiveResult(screen.intent, resultCode, answer);
    }

    private static Intent facebookUser() {
        // The extras stand for the user that the login screen answers with: id, first and last
        // name, and email.
        return new Intent().putExtra("id", "1001").putExtra("first_name", "Ada")
                .putExtra("last_name", "Lovelace").putExtra("email", "ada@example.org");
    }

    private static String base64Url(String text) {
        // JWT segments use URL-safe Base64 without padding or line breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static JSONObject payload(String jwt) throws Exception {
        // Decodes the middle segment of a JWT, its payload, as JSON.
        return new JSONObject(new String(Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    @Test
    public void signsInWithFacebook() throws Exception {
        String signIn = exec(PLUGIN, "signInWithFacebook");
        IntentForResult login = screen(LoginManager.LOGIN_SCREEN);
        // The permissions are sorted before comparing, so their order in the request does not
        // matter.
        assertEquals(Arrays.asList("email", "public_profile"), login.intent.getStringArrayListExtra("permissions").stream().sorted().toList());

        answer(login, Activity.RESULT_OK, facebookUser());
        // The answer is an array: true, then id, first name, last name and email.
        assertEquals("[true,\"1001\",\"Ada\",\"Lovelace\",\"ada@example.org\"]", await(signIn).value.toString());
    }

    @Test
    public void answersFacebookCancelErrorAndDeclinedEmail() throws Exception {
        String cancelled = exec(PLUGIN, "signInWithFacebook");
        // RESULT_CANCELED with no data counts as the user backing out.
        answer(screen(LoginManager.LOGIN_SCREEN), Activity.RESULT_CANCELED, null);
        assertEquals("_USER_CANCELLED_", await(cancelled).value);

        String failed = exec(PLUGIN, "signInWithFacebook");
        answer(screen(LoginManager.LOGIN_SCREEN), Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        Result error = await(failed);
        assertFalse(error.ok);
        // The error extra becomes a failed call, with the message after a fixed prefix.
        assertEquals("SignInProvidersPlugin: signInWithFacebook failed: no network", error.value);

        String declined = exec(PLUGIN, "signInWithFacebook");
        answer(screen(LoginManager.LOGIN_SCREEN), Activity.RESULT_OK,
                facebookUser().putStringArrayListExtra("declined_permissions", new ArrayList<>(Arrays.asList("email"))));
        // With email declined, the email slot is null while the other fields stay.
        assertEquals("[true,\"1001\",\"Ada\",\"Lovelace\",null]", await(declined).value.toString());
    }

    @Test
    public void signsInWithGoogleThenFirebase() throws Exception {
        String signIn = exec(PLUGIN, "signInWithGoogle");
        IntentForResult account = screen(GoogleSignInClient.SIGN_IN_SCREEN);
        // The Google screen is started with request code 9000, the code its answer comes back
        // with.
        assertEquals(9000, account.requestCode);
        // The screen must carry this server client id.
        assertEquals("evderex-web-client", account.intent.getStringExtra("server_client_id"));

        // A token in JWT form: a header, a payload holding only the email, and a literal third
        // segment.
        String googleIdToken = base64Url("{\"alg\":\"RS256\"}") + "." + base64Url("{\"email\":\"grace@example.org\"}") + ".sig";
        answer(account, Activity.RESULT_OK, new Intent().putExtra("id_token", googleIdToken));
        JSONArray user = (JSONArray) await(signIn).value;
        assertEquals("grace@example.org", user.getString(0));
        // The second element is another token in JWT form whose payload carries the same email.
        assertEquals("grace@example.org", payload(user.getString(1)).getString("email"));
    }

    @Test
    public void answersGoogleCancelFailureAndFirebaseRejection() throws Exception {
        String cancelled = exec(PLUGIN, "signInWithGoogle");
        answer(screen(GoogleSignInClient.SIGN_IN_SCREEN), Activity.RESULT_CANCELED, null);
        assertEquals("_USER_CANCELLED_", await(cancelled).value);

        String failed = exec(PLUGIN, "signInWithGoogle");
        answer(screen(GoogleSignInClient.SIGN_IN_SCREEN), Activity.RESULT_CANCELED,
                new Intent().putExtra("status_code", 7).putExtra("status_message", "network error"));
        JSONObject error = (JSONObject) await(failed).value;
        assertEquals("network error", error.getString("message"));
        assertEquals(7, error.getInt("code"));

        String rejected = exec(PLUGIN, "signInWithGoogle");
        answer(screen(GoogleSignInClient.SIGN_IN_SCREEN), Activity.RESULT_OK,
                new Intent().putExtra("id_token", base64Url("{}") + "." + base64Url("{}") + ".sig"));
        Result firebaseError = await(rejected);
        assertFalse(firebaseError.ok);
        assertTrue((String) firebaseError.value, ((String) firebaseError.value).startsWith("SignInProvidersPlugin: signInWithGoogle failed: "));
    }
}
