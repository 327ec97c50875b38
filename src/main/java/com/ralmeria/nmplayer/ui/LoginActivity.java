/*
 * Signs the user in, then moves to MainActivity. On start, a stored session whose user has no
 * access problem is first checked against the server while the form is disabled. Otherwise focus
 * moves to the login button. submit() sends the host, identity and password. On success the app
 * moves on and this screen finishes. On failure the form is re-enabled and the message is shown.
 */
package com.ralmeria.nmplayer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.AuthSession;
import com.ralmeria.nmplayer.repo.AuthRepository;
import com.google.android.material.button.MaterialButton;

public final class LoginActivity extends AppCompatActivity {
    private AuthRepository auth;
    private EditText hostInput, identityInput, passwordInput;
    private TextView errorText;
    private MaterialButton loginButton;
    private ProgressBar progress;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state); setContentView(R.layout.activity_login); auth = new AuthRepository(this);
        hostInput = findViewById(R.id.hostInput); identityInput = findViewById(R.id.identityInput);
        passwordInput = findViewById(R.id.passwordInput); errorText = findViewById(R.id.errorText);
        loginButton = findViewById(R.id.loginButton); View loginCard = findViewById(R.id.loginCard);
        // Limit the card to 480dp, keeping a 48dp margin on narrow screens
        loginCard.post(() -> {
            int maxWidth = (int) (480 * getResources().getDisplayMetrics().density);
            int screenWidth = getResources().getDisplayMetrics().widthPixels
                    - (int) (48 * getResources().getDisplayMetrics().density);
            ViewGroup.LayoutParams params = loginCard.getLayoutParams();
            params.width = Math.min(maxWidth, screenWidth);
            loginCard.setLayoutParams(params);
        });
        progress = findViewById(R.id.loginProgress);
        loginButton.setOnClickListener(v -> submit());
        passwordInput.setOnEditorActionListener((v, action, event) -> {
            // Either the IME Done action or an Enter key event submits. Returning true consumes
            // the event.
            if (action == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submit(); return true;
            }
            return false;
        });
        AuthSession session = auth.currentSession();
        // An empty accessProblem means the user may proceed. Sessions with a problem skip
        // validation and leave the form in place.
        if (session != null && session.user != null && session.user.accessProblem().isEmpty()) {
            setLoading(true); auth.validateCurrentSession(new AuthRepository.SessionCallback() {
                @Override public void onSuccess(AuthSession value) { openMain(); }
                // The unauthorized flag is not used here. Any failure re-enables the form and
                // shows the message.
                @Override public void onError(String message, boolean unauthorized) {
                    setLoading(false); errorText.setText(message);
                }
            });
        } else {
            loginButton.requestFocus();
        }
    }

    private void submit() {
        errorText.setText("");
        setLoading(true);
        // The field text is passed exactly as typed, without trimming here.
        auth.login(hostInput.getText().toString(), identityInput.getText().toString(),
                passwordInput.getText().toString(), new AuthRepository.SessionCallback() {
                    @Override public void onSuccess(AuthSession session) { openMain(); }
                    @Override public void onError(String message, boolean unauthorized) { setLoading(false); errorText.setText(message); loginButton.requestFocus(); }
                });
    }

    private void setLoading(boolean loading) {
        // Disables every input and the button while a request is pending, so the form cannot be
        // edited or sent again from the button.
        progress.setVisibility(loading ? View.VISIBLE : View.GONE); loginButton.setEnabled(!loading);
        hostInput.setEnabled(!loading); identityInput.setEnabled(!loading); passwordInput.setEnabled(!loading);
        loginButton.setText(loading ? "Signing in…" : "Login");
    }

    private void openMain() {
        // Finishing removes this screen, so Back from the main screen does not return to it.
        startActivity(new Intent(this, MainActivity.class)); finish();
    }
}
