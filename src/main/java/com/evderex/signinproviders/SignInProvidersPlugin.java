package com.evderex.signinproviders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.HashSet;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInProvidersPlugin extends CordovaPlugin implements FirebaseAuth.AuthStateListener {
    private final String TAG = "SignInProvidersPlugin";

    private int kFACEBOOK_SIGN_IN_REQUEST_CODE;

    // any requestCode can be used, as long as it's unique for each sign-in provider
    private static final int kGOOGLE_SIGN_IN_REQUEST_CODE = 9000;

    private CallbackManager _facebookCallbackManager;

    private GoogleSignInClient _googleSignInClient;

    // callback of the latest remote call; all results are sent through it
    private CallbackContext callbackContext;

    // PLUGIN INIT ---------------------------------------------------------------------------------
    private FirebaseAuth _firebaseAuth = null;

    public SignInProvidersPlugin() {
        _googleSignInClient = null;
    }

    // returns false for unknown actions; results of known actions arrive asynchronously through callbackContext
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Boolean nativeActionRecognized = true;

        // Overwritten on every call, so a sign-in that is still pending answers through the newest
        // caller's context, not its own.
        this.callbackContext = callbackContext;

        try {
            if ("signInWithFacebook".equals(action)) {

                launchFacebookSignIn();
            } else if ("signInWithGoogle".equals(action)) {

                launchGoogleSignIn();
            } else if ("signInWithTwitter".equals(action)) {

                // accepted, but nothing is launched
            } else {

                nativeActionRecognized = false;
            }
        }catch(IllegalStateException e)
        {
            // A launch that throws here is reported as an error, but the action still counts as
            // recognized and true is returned.
            callbackContext.error("IllegalStateException: " + e.getMessage());
        }

        return nativeActionRecognized;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        _firebaseAuth = FirebaseAuth.getInstance();

        // Firebase also calls the listener right after registration. callbackContext is still null
        // then, so the signal helpers drop that first report.
        _firebaseAuth.addAuthStateListener(this);

        configureFacebookSignIn();

        configureGoogleSignIn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initialize, so a destroyed plugin receives no more auth
        // events.
        _firebaseAuth.removeAuthStateListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stays 0 until configureFacebookSignIn has run in initialize. It must match the code the
        // Facebook SDK uses for its login activity.
        if (requestCode == kFACEBOOK_SIGN_IN_REQUEST_CODE) {

            _facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == kGOOGLE_SIGN_IN_REQUEST_CODE) {

            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (signInResult.isSuccess()) {

                // success: --------
                GoogleSignInAccount account = signInResult.getSignInAccount();

                // a signed-in user is reported through onAuthStateChanged(), a rejection here
                AuthCredential firebaseCredential =
                        GoogleAuthProvider.getCredential(account.getIdToken() /*google ID token*/, null /*google access token*/);

                _firebaseAuth.signInWithCredential(firebaseCredential).addOnCompleteListener(
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                // Only failures are reported here. A successful Firebase sign-in
                                // reaches JavaScript through onAuthStateChanged.
                                if (!task.isSuccessful())
                                    signalPluginError("SignInProvidersPlugin: signInWithGoogle failed: " + task.getException().getMessage());
                            }
                        });
            } else // failure: --------
            {
                int errorCode = signInResult.getStatus().getStatusCode();

                if (errorCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {

                    // A cancel is sent as this fixed marker string rather than as a JSON object,
                    // so the caller can tell it apart from real errors.
                    signalPluginError("_USER_CANCELLED_");
                } else {
                    JSONObject errorEntry;

                    errorEntry = new JSONObject();
                    // If a put fails, whatever was added so far is still sent as the error.
                    try {
                        errorEntry.put("message", signInResult.getStatus().getStatusMessage());
                        errorEntry.put("code", errorCode);
                    } catch (JSONException e1) {
                    }

                    signalPluginError(errorEntry);
                }
            }
        }
    }

    // FACEBOOK SCRIPTS AND ASSOCIATED FUNCTIONS ---------------------------------------------------
    private void configureFacebookSignIn() {
        // The Facebook SDK returns its login result under this request code. onActivityResult
        // compares against it to route the result to the callback manager.
        kFACEBOOK_SIGN_IN_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

        _facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(_facebookCallbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                        // fetch the user's profile data from the Graph API
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                        JSONObject existingUser,
                                        GraphResponse response) {
                                        // On failure, success is still signalled, with [false, "", 0].
                                        // Otherwise [true, id, first name, last name, email]; missing names become "", a missing email null.
                                        JSONArray entry = new JSONArray();
                                        if (response.getError() != null) {

                                            entry.put(false);
                                            entry.put("");
                                            entry.put(0);

                                            signalPluginSuccess(entry);
                                        } else {
                                            try {
                                                String id;
                                                String firstName;
                                                String lastName;
                                                String email;

                                                // "id" is required: if it is missing, getString
                                                // throws and the catch sends the same [false, "", 0]
                                                // entry used for Graph errors.
                                                id = existingUser.getString("id");
                                                firstName = existingUser.has("first_name") ? existingUser.getString("first_name") : "";
                                                lastName = existingUser.has("last_name") ? existingUser.getString("last_name") : "";
                                                email = existingUser.has("email") ? existingUser.getString("email") : null;

                                                entry.put(true);
                                                entry.put(id);
                                                entry.put(firstName);
                                                entry.put(lastName);
                                                entry.put(email);

                                                signalPluginSuccess(entry);
                                            } catch (JSONException e) {
                                                entry.put(false);
                                                entry.put("");
                                                entry.put(0);

                                                signalPluginSuccess(entry);
                                            }
                                        }
                                    }
                                });

                            // the email is only requested when its permission wasn't just declined
                            boolean isEmailDeclined = loginResult.getRecentlyDeniedPermissions()
                                    .contains("email");
                            Bundle parameters = new Bundle();
                            // If email was just declined this is "id,first_name,last_name";
                            // otherwise it is "id,first_name,last_name,email".
                            parameters.putString("fields", "id,first_name,last_name" +
                                    (isEmailDeclined ? "" : ",email"));
                            request.setParameters(parameters);

                            request.executeAsync();
                }

                    @Override
                    public void onCancel() {
                        signalPluginError("_USER_CANCELLED_");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        signalPluginError("SignInProvidersPlugin: signInWithFacebook failed: " + exception.getMessage());
                    }
            });
    }

    private void launchFacebookSignIn() {
        // Cordova delivers activity results only to the plugin registered last, so the plugin
        // registers itself again before every launch.
        cordova.setActivityResultCallback(this);

        // ask for the user's email address and basic profile
        Set<String> permissions = new HashSet<>(2);
        permissions.add("email");
        permissions.add("public_profile");

        // force removing any existing access token and logged account
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().logOut();

        LoginManager.getInstance().logIn(cordova.getActivity(), permissions);
    }

    // GOOGLE SCRIPTS AND ASSOCIATED FUNCTIONS -----------------------------------------------------
    private void configureGoogleSignIn() {
        Activity activity = cordova.getActivity();

        // the web client ID is read from the app's "default_web_client_id" string resource
        Context applicationContext = activity.getApplicationContext();
        String packageName = applicationContext.getPackageName();
        // If the app has no such resource, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException, which makes initialize fail.
        String googleWebClientId = applicationContext.getString(applicationContext.getResources()
                .getIdentifier("default_web_client_id", "string", packageName));

        // requestIdToken is what lets account.getIdToken() return a token in onActivityResult, and
        // that token is needed to build the Firebase credential.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestIdToken(googleWebClientId)
                .build();

        _googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
    }

    private void launchGoogleSignIn() {
        cordova.setActivityResultCallback(this);

        final Activity activity = cordova.getActivity();
        // The intent is created before sign-out and captured, so the completion listener only has
        // to start it.
        final Intent signInIntent = _googleSignInClient.getSignInIntent();

        // Signing out of Firebase first means the coming sign-in is a state change, so
        // onAuthStateChanged fires for the new user.
        _firebaseAuth.signOut();

        // sign out of Google first, then start the sign-in activity
        _googleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Starts the sign-in whether or not the Google sign-out succeeded.
                        activity.startActivityForResult(signInIntent, kGOOGLE_SIGN_IN_REQUEST_CODE);
                    }
                });
    }

    // on sign-in, sends the user's email and Firebase ID token
    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        FirebaseUser user = _firebaseAuth.getCurrentUser();

        // The listener also fires on sign-out with no current user, and in that case nothing is
        // sent.
        if (user != null) {

            // With false, Firebase reuses a cached ID token unless it has expired, rather than
            // forcing a refresh.
            user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {

                        JSONArray entry = new JSONArray();

                        entry.put(user.getEmail());
                        entry.put(task.getResult().getToken());

                        signalPluginSuccess(entry);
                    } else {

                        JSONObject errorEntry;

                        errorEntry = new JSONObject();
                        try {
                            errorEntry.put("message", "_COULD_NOT_FETCH_USER_TOKEN_");
                            // The fixed marker and code -1 identify a failed token fetch, as
                            // opposed to the Google status codes sent from onActivityResult.
                            errorEntry.put("code", -1);
                        } catch (JSONException e1) {
                        }

                        signalPluginError(errorEntry);
                    }
                }
            });
        }
    }

    // PRIVATE FUNCTIONS ---------------------------------------------------------------------------
    // each one does nothing when there's no callback context yet
    private void signalPluginSuccess(String signalMessage) {
        if (callbackContext == null)
            return;
        callbackContext.success(signalMessage);
    }

    private void signalPluginSuccess(int signalCode) {
        if (callbackContext == null)
            return;
        callbackContext.success(signalCode);
    }

    private void signalPluginSuccess(JSONObject object) {
        if (callbackContext == null)
            return;
        callbackContext.success(object);
    }

    private void signalPluginSuccess(JSONArray object) {
        if (callbackContext == null)
            return;
        callbackContext.success(object);
    }

    private void signalPluginError(String signalMessage) {
        if (callbackContext == null)
            return;
        callbackContext.error(signalMessage);
    }

    private void signalPluginError(int signalCode) {
        if (callbackContext == null)
            return;
        callbackContext.error(signalCode);
    }

    private void signalPluginError(JSONObject object) {
        if (callbackContext == null)
            return;
        callbackContext.error(object);
    }
}
