/*
 * Handles the default-browser dialog's positive button: it calls the activity's
 * openDefaultAppsSettings and ignores which dialog or button fired it.
 */
package com.ralbetra.browser.via.firstrun;

import android.content.DialogInterface;

/**
 * "Yes" in the default-browser dialog: opens the default apps settings.
 */
class MangoPositiveClickListener implements DialogInterface.OnClickListener {
    private final MangoFirstRunExplanationOverNActivity activity;

    MangoPositiveClickListener(MangoFirstRunExplanationOverNActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openDefaultAppsSettings();
    }
}
