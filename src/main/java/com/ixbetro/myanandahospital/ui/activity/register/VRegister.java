/*
 * Drives the registration screen. Each of nine check methods turns one field's text into a Boolean
 * stream that waits for a 500 ms pause in typing. formValidation subscribes to each stream to set
 * or clear that field's error, and checkForm joins all nine into isValid. The register button
 * reads isValid; when it is true, the button builds a parameter map from the fields and the sex
 * choice in jk and hands it to PRegister, and onPostRegister then opens VVerification. setupView
 * must attach the presenter and create the progress dialog before formValidation and the listeners
 * run, and onDetachScreen detaches the presenter and clears every field subscription held in
 * composite.
 */
package com.ixbetro.myanandahospital.ui.activity.register;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function9;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataRegister;
import com.ixbetro.myanandahospital.support.datepicker.DatePickerDailog;
import com.ixbetro.myanandahospital.ui.activity.register.verification.VVerification;
import com.ixbetro.myanandahospital.utils.DateFormatter;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.RxEditText;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class VRegister extends BaseActivity implements IRegister.View {
    /**
     * Progress dialog made in setupView and not cancelable; it stays null until then.
     */
    private ProgressDialog dialog;
    private final PRegister mPresenter;
    /**
     * Holds every subscription made in formValidation so that onDetachScreen can end them
     * together.
     */
    private final CompositeDisposable composite;
    /**
     * Starts false and is written only by the checkForm subscription. The register button reads it
     * to choose between sending and showing the empty-field message.
     */
    private boolean isValid;
    /**
     * Sex code sent as jns_kelamin. It is set only to "L" (the constructor default, and rb_man) or
     * "P" (rb_woman), so it is never null when put into the map.
     */
    private String jk;

    private final boolean authEmail(String email) {
        Pattern regex;
        regex = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
        return regex.matcher(email).matches();
    }

    /**
     * Accepts letters and whitespace with at most one dot, which can be neither first nor last,
     * and needs at least two characters. "Jo" and "Dr. Ann" pass; "J", "A.B.C" and "Ann-Marie"
     * fail, as does any text with a digit.
     */
    private final boolean authName(String name) {
        Pattern regex;
        regex = Pattern.compile("^[A-Za-z\\s]+[.]?[A-Za-z\\s]+$");
        return regex.matcher(name).matches();
    }

    /**
     * Emits one Boolean per settled address text. debounce lets a text through only after 500 ms
     * with no newer one, subscribeOn puts the subscription on the single scheduler, and observeOn
     * moves results to the main thread, where the map may touch the view. A true result needs at
     * least six characters, with the length read from the field itself: "abcde" gives false and
     * "abcdef" gives true.
     */
    private final Observable<Boolean> checkAddress() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText addressField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address);
        // Throws at once if the layout has no such field, before any stream is built; the other
        // check methods do the same for their fields.
        Intrinsics.checkExpressionValueIsNotNull(addressField, "tet_address");
        Observable observable = rxEditText.getTextWatcherObservable(addressField).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map(new Function() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            public final boolean apply(String address) {
                Intrinsics.checkParameterIsNotNull(address, "address");
                return !TextUtils.isEmpty((CharSequence) address) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address)).length() > 5;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026t_address.length() > 5 })");
        return observable;
    }

    /**
     * Built like checkAddress, and at least six characters pass. The birthday text is normally
     * written by the date picker in showCalendar.
     */
    private final Observable<Boolean> checkBirthDate() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText birthDayField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday);
        Intrinsics.checkExpressionValueIsNotNull(birthDayField, "tet_birthday");
        Observable observable = rxEditText.getTextWatcherObservable(birthDayField).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map(new Function() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            public final boolean apply(String birthDate) {
                Intrinsics.checkParameterIsNotNull(birthDate, "birthDate");
                return !TextUtils.isEmpty((CharSequence) birthDate) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).length() > 5;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026_birthday.length() > 5 })");
        return observable;
    }

    /**
     * Built like checkAddress, but four characters are enough: "abc" gives false and "abcd" gives
     * true.
     */
    private final Observable<Boolean> checkBirthPlace() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText birthPlaceField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthplace);
        Intrinsics.checkExpressionValueIsNotNull(birthPlaceField, "tet_birthplace");
        Observable observable = rxEditText.getTextWatcherObservable(birthPlaceField).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map(new Function() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            public final boolean apply(String birthPlace) {
                Intrinsics.checkParameterIsNotNull(birthPlace, "birthPlace");
                return !TextUtils.isEmpty((CharSequence) birthPlace) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthplace)).length() > 3;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026irthplace.length() > 3 })");
        return observable;
    }

    /**
     * Built like checkAddress; a true result needs non-empty text that authEmail accepts in full.
     */
    private final Observable<Boolean> checkEmail() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText emailField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email);
        Intrinsics.checkExpressionValueIsNotNull(emailField, "tet_email");
        Observable observable = rxEditText.getTextWatcherObservable(emailField).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map(new Function() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            public final boolean apply(String email) {
                Intrinsics.checkParameterIsNotNull(email, "email");
                return !TextUtils.isEmpty((CharSequence) email) && VRegister.this.authEmail(email);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026l) && authEmail(email) })");
        return observable;
    }

    /**
     * The arguments are, in order: name, birth date, password, retype password, email, address,
     * birthplace, username, phone. CheckFormFunction is true only when all nine are true.
     */
    private final Observable<Boolean> checkForm() {
        // Each check method is called again here, so every field gets a second watcher beside the
        // one formValidation subscribes to. combineLatest emits nothing until each of the nine
        // sources has emitted at least once, and after that it emits on every new value from any
        // of them, so isValid stays false until then.
        Observable observable = Observable.combineLatest((ObservableSource) this.checkName(), (ObservableSource) this.checkBirthDate(), (ObservableSource) this.checkPassword(), (ObservableSource) this.checkRetypePassword(), (ObservableSource) this.checkEmail(), (ObservableSource) this.checkAddress(), (ObservableSource) this.checkBirthPlace(), (ObservableSource) this.checkUsername(), (ObservableSource) this.checkPhone(), (Function9) CheckFormFunction.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.combineLatest\u2026& t4 && t5 && t6 && t7 })");
        return observable;
    }

    /**
     * Built like checkAddress with authName as the test, so an empty name or one containing a
     * digit gives false.
     */
    private final Observable<Boolean> checkName() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText nameField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_full_name);
        Intrinsics.checkExpressionValueIsNotNull(nameField, "tet_full_name");
        Observable observable = rxEditText.getTextWatcherObservable(nameField).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map(new Function() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            public final boolean apply(String name) {
                Intrinsics.checkParameterIsNotNull(name, "name");
                return !TextUtils.isEmpty((CharSequence) name) && VRegister.this.authName(name);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026ame) && authName(name) })");
        return observable;
    }

    /**
     * Built like checkAddress. At least six characters of any kind pass: "abc12" gives false and
     * "abc123" gives true.
     */
    private final Observable<Boolean> checkPassword() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText passwordField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password);
        Intrinsics.checkExpressionValueIsNotNull(passwordField, "tet_password");
        Observable observable = rxEditText.getTextWatcherObservable(passwordField).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map(new Function() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            public final boolean apply(String password) {
                Intrinsics.checkParameterIsNotNull(password, "password");
                return !TextUtils.isEmpty((CharSequence) password) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).length() > 5;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026_password.length() > 5 })");
        return observable;
    }

    /**
     * Built like checkAddress, but needs at least eleven characters: ten give false and eleven
     * give true. Which characters they are is not checked.
     */
    private final Observable<Boolean> checkPhone() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText phoneField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone);
        Intrinsics.checkExpressionValueIsNotNull(phoneField, "tet_phone");
        Observable observable = rxEditText.getTextWatcherObservable(phoneField).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map(new Function() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            public final boolean apply(String phone) {
                Intrinsics.checkParameterIsNotNull(phone, "phone");
                return !TextUtils.isEmpty((CharSequence) phone) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone)).length() > 10;
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026et_phone.length() > 10 })");
        return observable;
    }

    /**
     * Emits whether the retype field is non-empty and equal to the password field.
     */
    private final Observable<Boolean> checkRetypePassword() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        final TextInputEditText retypePasswordField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_retype_password);
        Intrinsics.checkExpressionValueIsNotNull(retypePasswordField, "tet_retype_password");
        // An edit of the password field runs the check again once a retype has been entered,
        // so an earlier match does not stay true.
        Observable passwordEdits = rxEditText.getTextWatcherObservable((TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).filter(new Predicate<String>() {
            @Override
            public boolean test(String password) {
                return retypePasswordField.getText().length() > 0;
            }
        });
        // The debounce covers the merged stream, so a password edit and a retype edit less than
        // 500 ms apart yield a single check.
        Observable observable = Observable.merge(rxEditText.getTextWatcherObservable(retypePasswordField), passwordEdits).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map(new Function() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // Both texts are read from their fields when the check runs.
            public final boolean apply(String text) {
                String retypePassword = retypePasswordField.getText().toString();
                // Compares the full strings: "abc123" against "abc123" gives true and "abc123"
                // against "abc124" gives false. An empty retype gives false even when the password
                // is empty too.
                return !TextUtils.isEmpty((CharSequence) retypePassword) && Intrinsics.areEqual((Object) retypePassword, (Object) ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).getText().toString());
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026ssword.text.toString() })");
        return observable;
    }

    /**
     * Built like checkAddress; CheckUsernameFunction passes any non-empty text.
     */
    private final Observable<Boolean> checkUsername() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText usernameField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username);
        Intrinsics.checkExpressionValueIsNotNull(usernameField, "tet_username");
        Observable observable = rxEditText.getTextWatcherObservable(usernameField).debounce(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).map((Function) CheckUsernameFunction.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "RxEditText.getTextWatche\u2026tils.isEmpty(username) })");
        return observable;
    }

    /**
     * Subscribes the nine field checks, then the combined check that feeds isValid, and adds every
     * subscription to composite. On a false result each field check sets its field's error text
     * and moves focus there; on true it clears the error. Since each false result calls
     * requestFocus, the field whose false result came last ends up focused.
     */
    private final void formValidation() {
        this.composite.add(this.checkName().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_full_name)).setError((CharSequence)VRegister.this.getString(com.ixbetro
                            .myanandahospital.R.string.error_name_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_full_name)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_full_name)).setError((CharSequence)null);
                }

            }
        }));
        this.composite.add(this.checkUsername().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username)).setError((CharSequence)VRegister.this.getString(com.ixbetro
                            .myanandahospital.R.string.error_user_name_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username)).setError((CharSequence)null);
                }

            }
        }));
        this.composite.add(this.checkPassword().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).setError((CharSequence)VRegister.this.getString(com.ixbetro
                            .myanandahospital.R.string.error_password_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).setError((CharSequence)null);
                }

            }
        }));
        this.composite.add(this.checkRetypePassword().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_retype_password)).setError((CharSequence)VRegister.this.getString(com.ixbetro
                            .myanandahospital.R.string.error_password_not_match));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_retype_password)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_retype_password)).setError((CharSequence)null);
                }

            }
        }));
        this.composite.add(this.checkEmail().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email)).setError((CharSequence)VRegister.this.getString(com.ixbetro
                            .myanandahospital.R.string.error_email_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email)).setError((CharSequence)null);
                }

            }
        }));
        this.composite.add(this.checkPhone().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone)).setError((CharSequence)VRegister.this.getString(com.ixbetro
                            .myanandahospital.R.string.error_phone_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone)).setError((CharSequence)null);
                }

            }
        }));
        this.composite.add(this.checkAddress().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address)).setError((CharSequence)VRegister.this.getString(com.ixbetro
                            .myanandahospital.R.string.error_address_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address)).setError((CharSequence)null);
                }

            }
        }));
        this.composite.add(this.checkBirthDate().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                // requestFocus on the birthday field can fire the focus listener set in setupView,
                // which opens the date picker.
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).setError((CharSequence)VRegister.this.getString(com.ixbetro.myanandahospital.R.string.error_birthday_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).setError((CharSequence)null);
                }

            }
        }));
        this.composite.add(this.checkBirthPlace().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthplace)).setError((CharSequence)VRegister.this.getString(com.ixbetro
                            .myanandahospital.R.string.error_birthplace_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthplace)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthplace)).setError((CharSequence)null);
                }

            }
        }));
        // Only this subscription writes isValid; the field subscriptions above only show errors.
        this.composite.add(this.checkForm().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                VRegister.this.isValid = valid;
            }
        }));
    }

    /**
     * Seeds the shared Global calendar and opens the date picker on it. If the birthday field
     * already has text, the calendar is set to that date parsed with DateFormatter's output type
     * 1, so reopening starts at the last pick; otherwise it starts twenty years before now.
     */
    private final void showCalendar() {
        DatePickerDailog dailog;
        try {

            if((((CharSequence)((TextInputEditText)this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).getText()).length() > 0)) {
                Global.INSTANCE.getCalendar().setTime(DateFormatter.INSTANCE.getOutputType1().parse(((TextInputEditText)this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).getText()
                        .toString()));
            } else {
                // Field 1 is Calendar.YEAR, so this moves the calendar back twenty years from
                // today on the shared instance from Global.
                Global.INSTANCE.getCalendar().setTimeInMillis(System.currentTimeMillis());
                Global.INSTANCE.getCalendar().add(1, -20);
            }

            // On Done, the chosen date is formatted with the same output type 1 and written into
            // the field, which changes the text that checkBirthDate watches, and then the dialog
            // is dismissed. Cancel only dismisses.
            dailog = new DatePickerDailog((Context)this, Global.INSTANCE.getCalendar(), new DatePickerDailog.DatePickerListner() {
                public void onDoneButton(Dialog datePickerDailog, Calendar c) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).setText((CharSequence)DateFormatter.INSTANCE.getOutputType1().format(c !=
                            null?c.getTime():null));
                    if(datePickerDailog != null) {
                        datePickerDailog.dismiss();
                    }

                }

                public void onCancelButton(Dialog dialog) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }

                }
            });
            // Any birth date up to today can be picked.
            dailog.setMaxDate(Calendar.getInstance());
            dailog.show();
        } catch (Throwable thrown) {
            // Whatever the try throws, a failed parse included, leaves here unchanged. The throw
            // keyword is needed only because the compiler cannot see that sneakyThrow never
            // returns.
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Layout that every findViewById in this class reads from.
     */
    protected int getLayoutResource() {
        return com.ixbetro.myanandahospital.R.layout.activity_register_screen;
    }

    /**
     * Sets the title before setupView wires up the fields and buttons.
     */
    protected void myCodeHere() {
        this.setTitle(this.getString(com.ixbetro.myanandahospital.R.string.register_account));
        this.setupView();
    }

    /**
     * clear disposes every field subscription but, unlike dispose, leaves composite usable.
     */
    protected void onDetachScreen() {
        this.mPresenter.detachView();
        this.composite.clear();
    }

    /**
     * dialog is created in setupView, so this needs setupView to have run first.
     */
    public void onDialog(boolean isShow) {
        if(isShow) {
            this.dialog.show();
        } else {
            this.dialog.dismiss();
        }

    }

    /**
     * errorMax is null-checked under the name "message" and shown as a short custom toast.
     */
    public void onError(String errorMax) {
        Intrinsics.checkParameterIsNotNull(errorMax, "message");
        CustomToastView.INSTANCE.makeText(this, errorMax, Toast.LENGTH_SHORT);
    }

    /**
     * Left empty, so an expired token causes no action on this screen.
     */
    public void onExpireToken() {
    }

    /**
     * Email and username are read from the fields when the response arrives and passed on under
     * "email" and "username". finish() removes this screen, so going back from verification does
     * not return here.
     */
    public void onPostRegister(DataRegister dataRegister) {
        // Only this null check touches dataRegister; nothing from it is passed on.
        Intrinsics.checkParameterIsNotNull(dataRegister, "dataRegister");
        Intent intent = new Intent(this.getApplicationContext(), VVerification.class);
        intent.putExtra("email", ((TextInputEditText)this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email)).getText().toString());
        intent.putExtra("username", ((TextInputEditText)this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username)).getText().toString());
        this.startActivity(intent);
        this.finish();
    }

    /**
     * The presenter is attached first and the dialog is made before formValidation and the button
     * listener, so a callback such as onDialog finds both ready. isValid can only become true once
     * formValidation has run.
     */
    public void setupView() {
        this.mPresenter.attachView(this);
        this.dialog = new ProgressDialog(this);
        this.dialog.setMessage(this.getString(com.ixbetro.myanandahospital.R.string.please_wait));
        this.dialog.setCancelable(false);
        this.formValidation();
        // A tap that gives the field focus fires the focus listener below, and later taps while it
        // has focus fire this click listener, so both paths open the picker.
        this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                VRegister.this.showCalendar();
            }
        });
        this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean isFocus) {
                if(isFocus) {
                    VRegister.this.showCalendar();
                }

            }
        });
        ((RadioGroup)this.findViewById(com.ixbetro.myanandahospital.R.id.rg_sex)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public final void onCheckedChanged(RadioGroup group, int checkId) {
                // Any id other than the two buttons leaves jk as it was.
                switch(checkId) {
                    case com.ixbetro.myanandahospital.R.id.rb_man:
                        VRegister.this.jk = "L";
                        break;
                    case com.ixbetro.myanandahospital.R.id.rb_woman:
                        VRegister.this.jk = "P";
                }

            }
        });
        ((Button)this.findViewById(com.ixbetro.myanandahospital.R.id.btn_register)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The try around the whole handler passes anything thrown to sneakyThrow
                // unchanged.
                try {
                    // isValid is true only after all nine combined checks passed.
                    if(VRegister.this.isValid) {
                        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                        // The value of Global.getAuth becomes the map key for the general token,
                        // so the token is sent as one more entry beside the form fields.
                        String auth = Global.INSTANCE.getAuth();
                        String tokenGeneral = Global.INSTANCE.getTokenGeneral();
                        // ConcurrentHashMap rejects null keys and values. Until the general token has
                        // arrived, the request fails here and says so.
                        if (tokenGeneral == null) {
                            VRegister.this.onError(VRegister.this.getString(com.ixbetro.myanandahospital.R.string.error_request));
                            return;
                        }
                        params.put(auth, tokenGeneral);
                        // Each value is the field's text at the moment of the tap, which can be
                        // newer than the text the last debounced check saw.
                        params.put("nama_lengkap", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_full_name)).getText().toString());
                        params.put("tgl_lahir", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).getText().toString());
                        // Sends "L", the constructor default, when no radio button was ever
                        // checked.
                        params.put("jns_kelamin", VRegister.this.jk);
                        params.put("userName", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username)).getText().toString());
                        params.put("password", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).getText().toString());
                        params.put("password_confirmation", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_retype_password)).getText().toString());
                        params.put("nomor_tlp", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone)).getText().toString());
                        params.put("email", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email)).getText().toString());
                        params.put("alamat", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address)).getText().toString());
                        // Reached only when isValid is true and the general token is present.
                        VRegister.this.mPresenter.postRegister(params);
                    } else {
                        // Shown whenever isValid is false, including the time before all nine
                        // fields have emitted once.
                        CustomToastView.INSTANCE.makeText(VRegister.this, VRegister.this.getString(com.ixbetro.myanandahospital.R.string.error_empty), Toast.LENGTH_SHORT);
                    }

                } catch (Throwable thrown) {
                    throw VRegister.sneakyThrow(thrown);
                }
            }
        });
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, and the erased cast does nothing at
        // run time, so the original throwable leaves unchanged. The declared RuntimeException
        // return is never produced.
        throw (T) thrown;
    }

    /**
     * The presenter and composite live as long as this activity. jk starts as "L", so a form sent
     * without touching the radio group still carries a sex code.
     */
    public VRegister() {
        this.mPresenter = new PRegister();
        this.composite = new CompositeDisposable();
        this.jk = "L";
    }
}
