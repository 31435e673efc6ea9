/*
 * Turns edits to an EditText into an Observable that emits the field's full text after every
 * change.
 */
package com.ixbetro.myanandahospital.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class RxEditText {
    public static final RxEditText INSTANCE = new RxEditText();

    private RxEditText() {
    }

    public final Observable<String> getTextWatcherObservable(EditText editText) {
        // The subject emits only edits made after subscribing, never the starting text, and never
        // completes. Each call attaches one more watcher to the same field.
        final PublishSubject subject = PublishSubject.create();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {
                subject.onNext(editable.toString());
            }
        });
        return (Observable) subject;
    }
}
