/*
 * Shows a first-run screen that asks the user to make this app the default browser, and moves on
 * once it is. onCreate wires three click targets: the next button, a change button and an image.
 * The change button and the image open the system default-apps settings while the app is not yet
 * the default. onResume re-checks the default status each time the screen comes back to the front,
 * such as on return from settings, and swaps the prompt text, the visibility and the layout weight
 * to match. The next button either goes straight to LastScreenActivity or shows a dialog whose
 * buttons are handled by the two listener classes, each constructed with this activity.
 */
package com.ralbetra.browser.via.firstrun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.browser.R;

public class MangoFirstRunExplanationOverNActivity extends Activity {

    /**
     * These views are looked up in onCreate and changed in onResume. Android calls onCreate before
     * onResume, so they are set before they are used.
     */
    private LinearLayout freContentWrapper;
    private TextView changeButton;
    private TextView changeDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mango_first_run_explanation_over_n_fragment);

        // Default status is checked at click time rather than cached, so a change made in settings
        // after the last onResume is still seen.
        findViewById(R.id.next_button).setOnClickListener(view -> {
            if (isDefaultBrowser()) {
                Intent intent = new Intent(this, LastScreenActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                // LastScreenActivity in the task. finish() then drops this screen, so Back does
                // not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // A null root is passed because the dialog supplies its own container for the
                // custom view.
                View dialogView = getLayoutInflater().inflate(R.layout.default_dialogue_layout, null);
                TextView titleTextView = dialogView.findViewById(R.id.defaultTitleTextView);
                titleTextView.setText(getResources().getString(R.string.app_name));
                TextView messageTextView = dialogView.findViewById(R.id.defaultMessageTextView);
                // The message resource is parsed as HTML, so markup in the string shows up as
                // styling.
                messageTextView.setText(Html.fromHtml(getResources().getString(R.string.dialog_default_content)));

                builder.setView(dialogView);
                // Being cancelable lets the Back key dismiss the dialog without calling either
                // button listener.
                builder.setCancelable(true)
                        .setPositiveButton(R.string.yes, new MangoPositiveClickListener(this))
                        .setNegativeButton(R.string.later, new MangoNegativeClickListener(this));
                AlertDialog alert = builder.create();
                alert.show();

                // getButton only returns the buttons after show(), which is why the styling comes
                // after alert.show(). The null checks skip styling when a button is absent.
                Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (buttonPositive != null) {
                    buttonPositive.setTextColor(getResources().getColor(R.color.green));
                    buttonPositive.setTypeface(null, Typeface.BOLD);
                }
                if (buttonNegative != null) {
                    buttonNegative.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });

        freContentWrapper = findViewById(R.id.fre_content_wrapper);

        changeDescription = findViewById(R.id.change_description);

        changeButton = findViewById(R.id.change_button);
        // The change button and the image act the same way. Once the app is default, tapping them
        // does nothing, and onResume has already hidden the change button.
        changeButton.setOnClickListener(view -> {
            if (!isDefaultBrowser()) {
                openDefaultAppsSettings();
            }
        });

        ImageView imageView = findViewById(R.id.image);
        imageView.setOnClickListener(view -> {
            if (!isDefaultBrowser()) {
                openDefaultAppsSettings();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero width lets the LinearLayout weight set below decide the description's width.
        // Fresh params are built on every resume, so a weight from an earlier state never carries
        // over.
        LinearLayout.LayoutParams changeDescriptionParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isDefaultBrowser()) {
            changeButton.setVisibility(View.GONE);
            freContentWrapper.setVisibility(View.GONE);
            changeDescription.setText(Html.fromHtml(getString(R.string.fre_mango_over_n_checkbox_prompt_on)));
            // Weight 1 when the change button is gone, so the text can take the room the button
            // would use. Weight 0.75 when the button is visible, leaving space beside it.
            changeDescriptionParam.weight = 1f;
        } else {
            changeDescription.setText(Html.fromHtml(getString(R.string.fre_mango_over_n_checkbox_prompt_off)));
            changeButton.setVisibility(View.VISIBLE);
            freContentWrapper.setVisibility(View.VISIBLE);
            changeDescriptionParam.weight = .75f;
        }
        changeDescription.setLayoutParams(changeDescriptionParam);
    }

    final void openDefaultAppsSettings() {
        // ACTION_MANAGE_DEFAULT_APPS_SETTINGS exists from API level 24. startActivity throws
        // ActivityNotFoundException when no activity handles the intent.
        startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
    }

    private boolean isDefaultBrowser() {
        // Resolving ACTION_VIEW for a bare http URI with MATCH_DEFAULT_ONLY yields the handler the
        // system would launch. If several browsers are installed and none is the default, that
        // handler is the system chooser, whose package does not match, so the result is false.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo != null) {
            String currentBrowser = resolveInfo.activityInfo.packageName;
            // This is a substring match, so any package whose name contains "ralbetra" counts as
            // this browser.
            return currentBrowser.contains("ralbetra");
        }

        // No handler at all for http counts as not default.
        return false;
    }

    /**
     * Static, so it can be called with only a reference to the activity. It uses the same flags
     * and finish() as the default path of the next button.
     */
    static void goToLastScreen(MangoFirstRunExplanationOverNActivity activity) {
        Intent intent = new Intent(activity, LastScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

}
