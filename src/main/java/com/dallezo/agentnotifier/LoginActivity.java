/*
 * Checks the email and password fields, sends a CreateUserRequest through the API manager and
 * handles the reply in mLoginListener. A successful response with a user saves the auth cookie and
 * the user, sets the analytics profile, logs a sign-in event and replaces this screen with
 * HomeActivity. Any failure, whether from the network or a response without success or without a
 * user, shows its error text in mErrorView. The subscription is unsubscribed in onStop, so the
 * listener is not called for a stopped screen.
 */
package com.dallezo.agentnotifier;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.Utils.TrackableHashMap;
import com.dallezo.agentnotifier.analytics.AUtils;
import com.dallezo.agentnotifier.api.AgentCookieManager;
import com.dallezo.agentnotifier.api.generated.CreateUserRequest;
import com.dallezo.agentnotifier.api.response.LoginResponse;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.LoginInfo;

import rx.Subscription;

/**
 * The sign-in screen: the agent's email and password, posted to APIConstants.LOGIN_URL.
 */
public class LoginActivity extends BaseActivity {

    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView mErrorView;
    private Subscription subscription;

    private APISubscriber<LoginResponse> mLoginListener = new APISubscriber<LoginResponse>() {
        @Override
        public void onRequestFailure(RetrofitException error) {
            showError(NetworkUtils.getRetrofitErrorResponse(getApplicationContext(), error, false).error);
        }

        @Override
        public void onRequestSuccess(LoginResponse response) {
            // A response can arrive without a request failure and still be a rejection. A missing
            // user is treated the same way.
            if (!response.success || response.user == null) {
                showError(response.error);
                return;
            }
            // The cookie saved is the one AgentCookieManager holds after this request.
            // saveAuthCookie also hands it back to the manager.
            PreferenceUtils.saveAuthCookie(LoginActivity.this, AgentCookieManager.getInstance().getLoginCookie());
            PreferenceUtils.saveUser(LoginActivity.this, response.user);
            mAnalyticsManager.setProfile(response.user);
            TrackableHashMap builder = TrackableHashMap.buildUpon()
                    .eventOriginUri(AUtils.buildEventOriginUri("Login Screen", "Login Section", null, "Sign In"));
            sendSegEvent("organism_clicked", builder);
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            // Finishing keeps back from returning to the sign-in form.
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mErrorView = (TextView) findViewById(R.id.txtError);
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // The email is trimmed, but the password is taken exactly as typed.
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            return;
        }
        // Checked after the email, so only one field error shows per attempt.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            return;
        }
        // Any earlier server error is hidden while the new request runs.
        mErrorView.setVisibility(View.GONE);
        subscription = getApiManager().execute(new CreateUserRequest(email + "post", new LoginInfo(email, password)),
                mLoginListener);
    }

    private void showError(String error) {
        mErrorView.setText(error);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
