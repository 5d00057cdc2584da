/*
 * Shows a first-run explanation screen that makes no default-browser check. The next button always
 * moves to LastScreenActivity, clearing activities above it and finishing this screen. A link text
 * opens a fixed study web page.
 */
package com.ralbetra.browser.via.firstrun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.ralbetra.browser.R;

public class MangoFirstRunExplanationUnderNActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mango_first_run_explanation_under_n_fragment);

        findViewById(R.id.next_button).setOnClickListener(view -> {
            Intent intent = new Intent(MangoFirstRunExplanationUnderNActivity.this, LastScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        TextView textView = findViewById(R.id.mango_open_link);
        textView.setOnClickListener(view -> {
            // This is an implicit VIEW intent with no chooser forced, so the user's default
            // handler for the address opens it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.browser-study.example"));
            startActivity(intent);
        });
    }

}
