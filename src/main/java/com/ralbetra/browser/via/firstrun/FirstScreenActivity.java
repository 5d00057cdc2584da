/*
 * Shows the first-run consent screen. The screen holds two accept buttons, and ticking the mango
 * checkbox decides which one is shown. The live button starts one of two explanation activities,
 * chosen by Android version, and finishes this one. The disabled button only shows a message. The
 * checkbox label carries two links that open WebviewActivity with a terms address or a privacy
 * address.
 */
package com.ralbetra.browser.via.firstrun;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralbetra.browser.R;
import com.ralbetra.browser.via.WebviewActivity;
import com.ralbetra.browser.via.utils.MessageUtils;
import com.ralbetra.browser.via.text.LinkClickListener;
import com.ralbetra.browser.via.text.LinkTextBuilder;

public class FirstScreenActivity extends Activity {
    private View titleView;
    private Button acceptButton;
    private Button acceptDisabledButton;
    private CheckBox sendReportCheckBox;
    private CheckBox mangoCheckBox;
    private TextView tosAndPrivacyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen);

        titleView = findViewById(R.id.mango_title);
        final TextView titleText = (TextView)titleView;
        titleText.setText(getResources().getText(R.string.fre_welcome));
        acceptButton = findViewById(R.id.terms_accept);
        acceptDisabledButton = findViewById(R.id.terms_accept_disabled);
        sendReportCheckBox = findViewById(R.id.send_report_checkbox);
        mangoCheckBox = findViewById(R.id.fre_mango_checkbox);
        // Both checkboxes start unchecked every time the activity is created, so consent is not
        // carried over from an earlier instance.
        mangoCheckBox.setChecked(false);
        sendReportCheckBox.setChecked(false);
        tosAndPrivacyText = findViewById(R.id.tos_and_privacy);

        acceptButton.setOnClickListener(v -> {
            // When the checkbox is unchecked the click does nothing, so acceptButton alone never
            // moves past this screen.
            if (mangoCheckBox.isChecked()) {
                final Intent intent;
                // Devices on Android 7.0 (API 24) or later get the Over-N screen, older ones the
                // Under-N screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(FirstScreenActivity.this, MangoFirstRunExplanationOverNActivity.class);
                } else {
                    intent = new Intent(FirstScreenActivity.this, MangoFirstRunExplanationUnderNActivity.class);
                }
                // The task flags plus finish() keep Back from returning to this screen after
                // accepting.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

        });

        // Stands in for the real button while consent is missing, so a tap gives a reason instead
        // of nothing.
        acceptDisabledButton.setOnClickListener(v -> {
            MessageUtils.showMessage(FirstScreenActivity.this, FirstScreenActivity.this.getString(R.string.fre_tos_not_accepted));
        });

        tosAndPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());

        final LinkClickListener termsLinkListener = new LinkClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(FirstScreenActivity.this, WebviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url","https://company.example/legal/terms");
                startActivity(intent);
                if (mangoCheckBox.isChecked()) {
                    mangoCheckBox.setChecked(true);
                }
            }
        };

        final LinkClickListener privacyLinkListener = new LinkClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(FirstScreenActivity.this, WebviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url","https://company.example/legal/privacy");
                startActivity(intent);
                if (mangoCheckBox.isChecked()) {
                    mangoCheckBox.setChecked(true);
                }
            }
        };

        tosAndPrivacyText.setText(getText(R.string.fre_mango_description));

        // The fre_tos_and_privacy string must contain the <LINK1>…</LINK1> and <LINK2>…</LINK2>
        // markers, which turn into clickable spans for the terms and privacy listeners.
        final SpannableString linkText = LinkTextBuilder.build(this.getString(R.string.fre_tos_and_privacy),
                new LinkTextBuilder.LinkTarget("<LINK1>", "</LINK1>", termsLinkListener),
                new LinkTextBuilder.LinkTarget("<LINK2>", "</LINK2>", privacyLinkListener));

        mangoCheckBox.setText(linkText);
        // Without LinkMovementMethod, taps on the spans would not reach the link listeners and
        // would only toggle the checkbox.
        mangoCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // Keeps exactly one of the two accept buttons visible, matching the checkbox state after
        // each tap.
        mangoCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mangoCheckBox.isChecked()) {
                    acceptButton.setVisibility(View.VISIBLE);
                    acceptDisabledButton.setVisibility(View.GONE);
                } else {
                    acceptButton.setVisibility(View.GONE);
                    acceptDisabledButton.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the visible accept button when the screen comes back, for example after a link
        // opened WebviewActivity; it only shows the live button and never hides it.
        if (mangoCheckBox.isChecked()) {
            acceptButton.setVisibility(View.VISIBLE);
            acceptDisabledButton.setVisibility(View.GONE);
        }
    }

}
