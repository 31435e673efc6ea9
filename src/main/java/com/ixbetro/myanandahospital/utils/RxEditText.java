package com.ixbetro.myanandahospital.utils;

import a.b.h_2;
import a.b.i.a_2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class RxEditText {
    public static final RxEditText INSTANCE = new RxEditText();

    private RxEditText() {
    }

    /**
     * Each emission is the whole text after an edit, not just the changed part.
     */
    public final h_2<String> getTextWatcherObservable(EditText editText) {
        final a_2 subject = a_2.h();
        // Every call adds another watcher to the same EditText, and it is never removed.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {
                subject.a_(editable.toString());
            }
        });
        return (h_2) subject;
    }
}
