/*
 * Shows the screen offering log in or sign up, and records in the default shared preferences
 * whether the user is partway through logging in. Creating it sets "WantsToLogIn" to true, and
 * leaving with Back sets it to false. Whenever it resumes while a non-empty "user_email" is
 * stored, it closes itself.
 */
package com.ralbetra.browser.via;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetra.browser.R;

public class LogInSignUpActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read in onBackPressed and onResume, which always run after it.
     */
    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        prefs.edit().putBoolean("WantsToLogIn", false).apply();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loginsignup);
        Button login = findViewById(R.id.Login_main);
        Button signUp = findViewById(R.id.Sign_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("WantsToLogIn", true).apply();

        login.setOnClickListener((View view) -> {
            Intent intent = new Intent(LogInSignUpActivity.this, LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing LoginActivity in the
            // task instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uEmail = prefs.getString("user_email", "");
        // An empty or absent email keeps this screen open, and any non-empty value finishes it.
        if (!TextUtils.isEmpty(uEmail)) {
            finish();
        }
    }
}
