/*
 * Activity where the user edits name, birth date, gender and address and sends them to
 * PEditProfile. setupView attaches the presenter, builds the progress dialog, starts the reactive
 * validators, then fills the form from the DataProfile.Response passed in the intent under
 * "dataProfile". Each text field is watched through RxEditText, debounced and checked; the
 * per-field results mark errors, and their combineLatest sets isValid, which the update button
 * reads before building the header map for the presenter. The gender spinner turns its label back
 * into a one-letter code kept in gender. Leaving by back or the up button reopens VProfile and
 * finishes this screen.
 */
package com.ixbetro.myanandahospital.ui.activity.profile.editprofile;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataProfile;
import com.ixbetro.myanandahospital.support.datepicker.DatePickerDailog;
import com.ixbetro.myanandahospital.ui.activity.profile.VProfile;
import com.ixbetro.myanandahospital.utils.DateFormatter;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.RxEditText;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomSpinner;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class VEditProfile extends BaseActivity implements IEditProfile.View {
    /**
     * Created in setupView; onDialog throws the uninitialized-property error if it is used before
     * then.
     */
    private ProgressDialog dialog;
    private final PEditProfile mPresenter = new PEditProfile();
    private final CompositeDisposable composite = new CompositeDisposable();
    /**
     * Written only by the combined form check, so it stays false until each of the three field
     * checks has emitted at least once.
     */
    private boolean isValid;
    /**
     * One-letter code sent as jns_kelamin; it stays empty until onItemSelected maps a spinner
     * label to a code.
     */
    private String gender = "";

    protected void myCodeHere() {
        setTitle(getString(R.string.update_profile));
        setupView();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // VProfile is started explicitly and this screen finished, so leaving always lands on a
        // new profile screen.
        final Intent intent = new Intent(getApplicationContext(), (Class) VProfile.class);
        startActivity(intent);
        finish();
    }

    protected void onDetachScreen() {
        // Both sets are cleared: the presenter's pending request and this screen's field
        // validators.
        mPresenter.detachView();
        composite.clear();
    }

    /**
     * True shows the non-cancelable progress dialog and false dismisses it; the presenter calls it
     * around each request.
     */
    public void onDialog(boolean b) {
        if (b) {
            ProgressDialog dialog = this.dialog;
            if (dialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
            }
            dialog.show();
        } else {
            ProgressDialog dialog2 = this.dialog;
            if (dialog2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
            }
            dialog2.dismiss();
        }
    }

    public void onError(final String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        CustomToastView.INSTANCE.makeText(this, message, Toast.LENGTH_SHORT);
    }

    public void onExpireToken() {
        // Called by the presenter for 401 or 499 responses; the logout itself is done by Global.
        Global.INSTANCE.logout(this);
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The toolbar's up button is handled like back.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            // Same path as onBackPressed, without calling super.onBackPressed first.
            final Intent intent = new Intent(getApplicationContext(), (Class) VProfile.class);
            startActivity(intent);
            finish();
        }
        // super still runs for every item, including home after finish().
        return super.onOptionsItemSelected(menuItem);
    }

    public void setupView() {
        // The presenter must be attached before any request so its mView() callbacks reach this
        // activity.
        this.mPresenter.attachView(this);
        this.dialog = new ProgressDialog(this);
        ProgressDialog dialog = this.dialog;
        if (dialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
        }
        dialog.setMessage(this.getString(R.string.please_wait));
        ProgressDialog dialog2 = this.dialog;
        if (dialog2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
        }
        // Not cancelable, so the user cannot dismiss it while the request runs; only
        // onDialog(false) closes it.
        dialog2.setCancelable(false);
        // The validators subscribe before the fields are filled below, so the setText calls happen
        // with the watchers already attached.
        this.formValidator();
        // The intent must carry extras with a "dataProfile" entry; the null check throws if the
        // caller did not pass it.
        final Parcelable parcelable = this.getIntent().getExtras().getParcelable("dataProfile");
        Intrinsics.checkExpressionValueIsNotNull(parcelable, "intent.extras.getParcelable(\"dataProfile\")");
        final DataProfile.Response response = (DataProfile.Response)parcelable;
        // profile may be null, in which case each field below gets null text and the gender label
        // becomes empty.
        final DataProfile.Profile profile = response.getProfile();
        ((TextInputEditText)this.findViewById(R.id.tet_full_name)).setText((CharSequence)(profile != null ? profile.getNama_lengkap() : null));
        ((TextInputEditText)this.findViewById(R.id.tet_birthday)).setText((CharSequence)(profile != null ? profile.getTgl_lahir() : null));
        ((TextInputEditText)this.findViewById(R.id.tet_address)).setText((CharSequence)(profile != null ? profile.getAlamat() : null));
        ((TextInputEditText)this.findViewById(R.id.tet_birthday)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                showCalendar();
            }
        });
        ((TextInputEditText)this.findViewById(R.id.tet_birthday)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(final View view, final boolean b) {
                if (b) {
                    showCalendar();
                }
            }
        });
        // Index 0 holds the men label and index 1 the women label; the mapping below compares
        // labels, not indices.
        final List sexOptions = new ArrayList();
        sexOptions.add(this.getString(R.string.men));
        sexOptions.add(this.getString(R.string.women));
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sexOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((AppCompatSpinner)((CustomSpinner)this.findViewById(R.id.cs_sex)).findViewById(R.id.sp_content)).setAdapter((SpinnerAdapter)adapter);
        // Maps the stored code to a spinner label: "L" gives the men label, "P" the women label,
        // and null or any other code an empty label.
        final String genderCode = profile != null ? profile.getJns_kelamin() : null;
        String genderLabel = null;
        resolveGender: {
            if (genderCode != null) {
                // The case labels are the hash codes of the one-letter strings they compare;
                // equals confirms the match, and a mismatch falls out of the switch to the empty
                // label.
                switch (genderCode.hashCode()) {
                    default: {
                        break;
                    }
                    case 80: {
                        if (genderCode.equals("P")) {
                            genderLabel = this.getString(R.string.women);
                            Intrinsics.checkExpressionValueIsNotNull(genderLabel, "getString(R.string.women)");
                            break resolveGender;
                        }
                        break;
                    }
                    case 76: {
                        if (genderCode.equals("L")) {
                            genderLabel = this.getString(R.string.men);
                            Intrinsics.checkExpressionValueIsNotNull(genderLabel, "getString(R.string.men)");
                            break resolveGender;
                        }
                        break;
                    }
                }
            }
            // Reached only when no code matched, since a match leaves the block through the
            // labeled break.
            genderLabel = "";
        }

        // Indices of the options that match the stored gender.
        Iterable<Integer> iterable = (Iterable<Integer>) kotlin.collections.CollectionsKt.getIndices((Collection)sexOptions);
        Collection collection = (Collection)new ArrayList();
        final Iterator<Integer> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object index;
            // Each index whose label equals genderLabel is collected. An index that does not match ends
            // the inner loop, and the outer loop resumes with the next index.
            for (index = iterator.next(); Intrinsics.areEqual(sexOptions.get((int)index), genderLabel); index = iterator.next()) {
                collection.add(index);

                if (!iterator.hasNext()) {
                    break;
                }
            }
        }

        iterable = (Iterable<Integer>)collection;
        // Turns each matching index into the adapter position of its label, found with
        // adapter.getPosition.
        collection = (Collection)new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
        final Iterator<Integer> iterator2 = iterable.iterator();
        while (iterator2.hasNext()) {
            final Integer index = iterator2.next();
            collection.add(adapter.getPosition((String)sexOptions.get(index)));
        }
        // Example: code "P" gives the women label, index 1, so the spinner is set to position 1;
        // an empty label matches nothing and the spinner keeps its default selection.
        for (final Number position : (List<Number>)collection) {
            final int intValue = position.intValue();
            ((AppCompatSpinner)((CustomSpinner)this.findViewById(R.id.cs_sex)).findViewById(R.id.sp_content)).setSelection(intValue);
        }
        ((AppCompatSpinner)((CustomSpinner)this.findViewById(R.id.cs_sex)).findViewById(R.id.sp_content)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps the chosen label back to the code sent to the server; a label matching neither
            // option leaves gender unchanged.
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                final String label = (String) sexOptions.get(position);
                if (Intrinsics.areEqual(label, getString(R.string.men))) {
                    gender = "L";
                } else if (Intrinsics.areEqual(label, getString(R.string.women))) {
                    gender = "P";
                }
            }

            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        ((Button)this.findViewById(R.id.btn_update)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                // isValid holds the last combined check, which is debounced, so an edit made
                // within 500 ms of the tap may not be counted yet.
                if (isValid) {
                    final ConcurrentHashMap headers = new ConcurrentHashMap<String,String>();
                    // The auth key comes from Global and its value is the stored login token; the
                    // presenter sets this whole map on the HTTP client as headers, form fields
                    // included.
                    headers.put((String)Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
                    headers.put((String)"nama_lengkap", ((TextInputEditText)findViewById(R.id.tet_full_name)).getText().toString());
                    headers.put((String)"tgl_lahir", ((TextInputEditText)findViewById(R.id.tet_birthday)).getText().toString());
                    headers.put((String)"jns_kelamin",gender);
                    headers.put((String)"alamat", ((TextInputEditText)findViewById(R.id.tet_address)).getText().toString());
                    mPresenter.postUpdateProfile((ConcurrentHashMap<String,String>)headers);
                }
                else {
                    onError(getString(R.string.error_empty));
                }
            }
        });
    }

    private final void showCalendar() {
        // Global's calendar is shared, so it is reset to now and then moved back 20 years (field 1
        // is Calendar.YEAR) to serve as the picker's initial date.
        Global.INSTANCE.getCalendar().setTimeInMillis(System.currentTimeMillis());
        Global.INSTANCE.getCalendar().add(1, -20);
        DatePickerDailog datePickerDailog = new DatePickerDailog((Context) this,
                Global.INSTANCE.getCalendar(), (DatePickerDailog.DatePickerListner)
                new DatePickerDailog.DatePickerListner() {
                    public void onCancelButton(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    public void onDoneButton(Dialog dialog, Calendar calendar) {
                        ((TextInputEditText) findViewById(R.id.tet_birthday)).setText((CharSequence)
                                DateFormatter.INSTANCE.getOutputType1().format(calendar != null ? calendar.getTime() : null));

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
        });


        // The latest selectable date is today.
        datePickerDailog.setMaxDate(Calendar.getInstance());
        datePickerDailog.show();
    }

    private final boolean authName(final String s) {
        // Example: "Ana Lee" and "Dr. Ann" match, while "A" fails because both character groups
        // need at least one letter or space, and "Ann2" or a name with two dots fails.
        return Pattern.compile("^[A-Za-z\\s]+[.]?[A-Za-z\\s]+$").matcher((CharSequence)s).matches();
    }

    private final Observable<Boolean> checkName() {
        final RxEditText instance = RxEditText.INSTANCE;
        final TextInputEditText textInputEditText = (TextInputEditText)this.findViewById(R.id.tet_full_name);
        Intrinsics.checkExpressionValueIsNotNull(textInputEditText, "tet_full_name");
        Observable observable = instance.getTextWatcherObservable((EditText)textInputEditText);
        // debounce emits a value only after 500 ms without further edits, and results are
        // delivered on the main thread so subscribers can set field errors.
        observable = observable.debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());

        observable = observable.map(new Function() {
            public Object apply(Object o) {
                return apply((String) o);
            }

            public final boolean apply(final String s) {
                Intrinsics.checkParameterIsNotNull(s, "name");
                // Empty text is rejected first; otherwise the regex decides.
                return !TextUtils.isEmpty((CharSequence)s) && authName(s);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026ame) && authName(name) })");
        return (Observable<Boolean>)observable;
    }

    private final Observable<Boolean> checkBirthDate() {
        final RxEditText instance = RxEditText.INSTANCE;
        final TextInputEditText textInputEditText = (TextInputEditText)this.findViewById(R.id.tet_birthday);
        Intrinsics.checkExpressionValueIsNotNull(textInputEditText, "tet_birthday");
        Observable observable = instance.getTextWatcherObservable((EditText)textInputEditText);
        observable = observable.debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());

        observable = observable.map(new Function() {
            public Object apply(Object o) {
                return apply((String) o);
            }

            public final boolean apply(final String s) {
                Intrinsics.checkParameterIsNotNull(s, "birthDate");
                // The length is read from the field itself; example: "abcde" (5 characters) fails,
                // "abcdef" passes.
                return !TextUtils.isEmpty((CharSequence)s) && ((TextInputEditText)findViewById(R.id.tet_birthday)).length() > 5;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026_birthday.length() > 5 })");
        return (Observable<Boolean>)observable;
    }

    private final Observable<Boolean> checkAddress() {
        final RxEditText instance = RxEditText.INSTANCE;
        final TextInputEditText textInputEditText = (TextInputEditText)this.findViewById(R.id.tet_address);
        Intrinsics.checkExpressionValueIsNotNull(textInputEditText, "tet_address");
        Observable observable = instance.getTextWatcherObservable((EditText)textInputEditText);
        observable = observable.debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());

        observable = observable.map(new Function() {
            public Object apply(Object o) {
                return apply((String) o);
            }

            public final boolean apply(final String s) {
                Intrinsics.checkParameterIsNotNull(s, "address");
                // Same rule as the birth date: at least six characters are needed, so "Main"
                // fails.
                return !TextUtils.isEmpty((CharSequence)s) && ((TextInputEditText)findViewById(R.id.tet_address)).length() > 5;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026t_address.length() > 5 })");
        return (Observable<Boolean>)observable;
    }

    private final Observable<Boolean> checkForm() {
        // Each check is called anew here, so these watchers are separate from the ones
        // formValidator subscribes for field errors; combineLatest emits only once all three have
        // emitted, then on every later change of any of them.
        final Observable combineLatest = Observable.combineLatest((ObservableSource) this.checkName(), (ObservableSource) this.checkBirthDate(), (ObservableSource) this.checkAddress(), new Function3() {
            public Object apply(Object o, Object o1, Object o2) {
                return apply((Boolean) o, (Boolean) o1, (Boolean) o2);
            }

            public final boolean apply(Boolean t1, Boolean t2, Boolean t3) {
                Intrinsics.checkParameterIsNotNull(t1, "t1");
                Intrinsics.checkParameterIsNotNull(t2, "t2");
                Intrinsics.checkParameterIsNotNull(t3, "t3");
                // One invalid field makes the whole form invalid.
                return t1 && t2 && t3;
            }
        });

        Intrinsics.checkExpressionValueIsNotNull(combineLatest, "Observable.combineLatest\u2026, t3 -> t1 && t2 && t3 })");
        return (Observable<Boolean>)combineLatest;
    }

    /**
     * Four subscriptions go into composite: three mark their own field's error and the fourth
     * stores the combined result in isValid; onDetachScreen clears them all.
     */
    private final void formValidator() {
        this.composite.add(this.checkName().subscribe(new Consumer<Boolean>() {
            public final void accept(final Boolean b) {
                // An invalid value sets the error text and moves focus to that field, and a valid
                // one clears the error; the birth date and address handlers below follow the same
                // pattern.
                if (!b) {
                    ((TextInputEditText)findViewById(R.id.tet_full_name)).setError((CharSequence)getString(R.string.error_name_not_valid));
                    ((TextInputEditText)findViewById(R.id.tet_full_name)).requestFocus();
                }
                else {
                    ((TextInputEditText)findViewById(R.id.tet_full_name)).setError((CharSequence)null);
                }
            }
        }));
        this.composite.add(this.checkBirthDate().subscribe(new Consumer<Boolean>() {
            public final void accept(final Boolean b) {
                if (!b) {
                    ((TextInputEditText)findViewById(R.id.tet_birthday)).setError((CharSequence)getString(R.string.error_birthday_not_valid));
                    ((TextInputEditText)findViewById(R.id.tet_birthday)).requestFocus();
                }
                else {
                    ((TextInputEditText)findViewById(R.id.tet_birthday)).setError((CharSequence)null);
                }
            }
        }));
        this.composite.add(this.checkAddress().subscribe(new Consumer<Boolean>() {
            public final void accept(final Boolean b) {
                if (!b) {
                    ((TextInputEditText)findViewById(R.id.tet_address)).setError((CharSequence)getString(R.string.error_address_not_valid));
                    ((TextInputEditText)findViewById(R.id.tet_address)).requestFocus();
                }
                else {
                    ((TextInputEditText)findViewById(R.id.tet_address)).setError((CharSequence)null);
                }
            }
        }));
        this.composite.add(this.checkForm().subscribe(new Consumer<Boolean>() {
            public final void accept(final Boolean b) {
                // The only write to isValid; the update button reads it before sending.
                VEditProfile.this.isValid = b;
            }
        }));
    }

    protected int getLayoutResource() {
        return R.layout.activity_profile_edit_screen;
    }

}
