package com.ralbetra.browser.via.firstrun;

import android.content.DialogInterface;

/**
 * "Later" in the default-browser dialog: goes on to the last first-run screen.
 */
class MangoNegativeClickListener implements DialogInterface.OnClickListener {
    private final MangoFirstRunExplanationOverNActivity activity;

    MangoNegativeClickListener(MangoFirstRunExplanationOverNActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MangoFirstRunExplanationOverNActivity.goToLastScreen(activity);
    }
}
