package com.ralbetra.browser.via;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.List;

/**
 * Watches one field of the six-digit code: once it holds a digit, the focus moves to the next field
 * in the list.
 */
class CodeDigitWatcher implements TextWatcher {

    private final List<Integer> codeFieldIds;
    private final int fieldId;
    private final View layout;

    CodeDigitWatcher(List<Integer> codeFieldIds, int fieldId, View layout) {
        this.codeFieldIds = codeFieldIds;
        this.fieldId = fieldId;
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int next = codeFieldIds.indexOf(fieldId) + 1;
        if (s.length() == 1 && next < codeFieldIds.size()) {
            layout.findViewById(codeFieldIds.get(next)).requestFocus();
        }
    }
}
