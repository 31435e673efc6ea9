package com.ixbetro.myanandahospital.ui.activity.register;

import a.b.d.e;
import a.b.d.g;
import a.b.h_2;
import a.b.i_2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import b.c.b.d_2;

import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.base.BaseMVP;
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

/**
 * Registration screen. Each input field gets its own check, and the register button is gated on a
 * combined check. The filled form is then posted through the presenter.
 */
public final class VRegister extends BaseActivity implements IRegister.View {
    private ProgressDialog dialog;
    private final PRegister mPresenter;
    private final a.b.b.a_2 composite;
    /**
     * Written only by the checkForm subscriber in formValidation. Until that check first reports
     * true, the register button shows error_empty instead of posting.
     */
    private boolean isValid;
    /**
     * Starts as "L" so jns_kelamin always has a value even if the radio group is never touched.
     * The radio group replaces it with "L" or "P".
     */
    private String jk;

    private final boolean authEmail(String email) {
        Pattern regex;
        regex = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
        return regex.matcher(email).matches();
    }

    /**
     * Accepts letters and whitespace, with at most one dot, and never as the first or last
     * character. At least two characters are needed. For example, "Budi S. Putra" passes, while
     * "A", "J.R.R" (two dots) and anything with digits fail.
     */
    private final boolean authName(String name) {
        Pattern regex;
        regex = Pattern.compile("^[A-Za-z\\s]+[.]?[A-Za-z\\s]+$");
        return regex.matcher(name).matches();
    }

    private final h_2<Boolean> checkAddress() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText addressField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address);
        d_2.a(addressField, "tet_address");
        h_2 observable = rxEditText.getTextWatcherObservable(addressField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) (new e() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // The field must be non-empty and hold more than 5 characters, so at least 6. The
            // length comes from the field itself, not from the emitted text.
            public final boolean apply(String address) {
                d_2.b(address, "address");
                return !TextUtils.isEmpty((CharSequence) address) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address)).length() > 5;
            }
        }));
        d_2.a(observable, "RxEditText.getTextWatche\u2026t_address.length() > 5 })");
        return observable;
    }

    private final h_2<Boolean> checkBirthDate() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText birthDayField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday);
        d_2.a(birthDayField, "tet_birthday");
        h_2 observable = rxEditText.getTextWatcherObservable(birthDayField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) (new e() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // Same six-character minimum as the address. The text normally arrives from the date
            // picker in getOutputType1 format.
            public final boolean apply(String birthDate) {
                d_2.b(birthDate, "birthDate");
                return !TextUtils.isEmpty((CharSequence) birthDate) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).length() > 5;
            }
        }));
        d_2.a(observable, "RxEditText.getTextWatche\u2026_birthday.length() > 5 })");
        return observable;
    }

    private final h_2<Boolean> checkBirthPlace() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText birthPlaceField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthplace);
        d_2.a(birthPlaceField, "tet_birthplace");
        h_2 observable = rxEditText.getTextWatcherObservable(birthPlaceField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) (new e() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // At least four characters, since the test is length() > 3.
            public final boolean apply(String birthPlace) {
                d_2.b(birthPlace, "birthPlace");
                return !TextUtils.isEmpty((CharSequence) birthPlace) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthplace)).length() > 3;
            }
        }));
        d_2.a(observable, "RxEditText.getTextWatche\u2026irthplace.length() > 3 })");
        return observable;
    }

    private final h_2<Boolean> checkEmail() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText emailField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email);
        d_2.a(emailField, "tet_email");
        h_2 observable = rxEditText.getTextWatcherObservable(emailField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) (new e() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // Both tests must hold; authEmail alone decides the format.
            public final boolean apply(String email) {
                d_2.b(email, "email");
                return !TextUtils.isEmpty((CharSequence) email) && VRegister.this.authEmail(email);
            }
        }));
        d_2.a(observable, "RxEditText.getTextWatche\u2026l) && authEmail(email) })");
        return observable;
    }

    /**
     * The arguments are, in order: name, birth date, password, retype password, email, address,
     * birthplace. CheckFormFunction is true only when all seven are true.
     */
    private final h_2<Boolean> checkForm() {
        h_2 observable = h_2.a((i_2) this.checkName(), (i_2) this.checkBirthDate(), (i_2) this.checkPassword(), (i_2) this.checkRetypePassword(), (i_2) this.checkEmail(), (i_2) this.checkAddress(), (i_2) this.checkBirthPlace(), (g) CheckFormFunction.INSTANCE);
        d_2.a(observable, "Observable.combineLatest\u2026& t4 && t5 && t6 && t7 })");
        return observable;
    }

    private final h_2<Boolean> checkName() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText nameField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_full_name);
        d_2.a(nameField, "tet_full_name");
        h_2 observable = rxEditText.getTextWatcherObservable(nameField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) (new e() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // Non-empty, and authName must accept it. An empty value fails before the pattern is
            // tried.
            public final boolean apply(String name) {
                d_2.b(name, "name");
                return !TextUtils.isEmpty((CharSequence) name) && VRegister.this.authName(name);
            }
        }));
        d_2.a(observable, "RxEditText.getTextWatche\u2026ame) && authName(name) })");
        return observable;
    }

    private final h_2<Boolean> checkPassword() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText passwordField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password);
        d_2.a(passwordField, "tet_password");
        h_2 observable = rxEditText.getTextWatcherObservable(passwordField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) (new e() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // At least six characters, since the test is length() > 5. Any characters count.
            public final boolean apply(String password) {
                d_2.b(password, "password");
                return !TextUtils.isEmpty((CharSequence) password) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).length() > 5;
            }
        }));
        d_2.a(observable, "RxEditText.getTextWatche\u2026_password.length() > 5 })");
        return observable;
    }

    private final h_2<Boolean> checkPhone() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText phoneField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone);
        d_2.a(phoneField, "tet_phone");
        h_2 observable = rxEditText.getTextWatcherObservable(phoneField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) (new e() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // Length only, more than 10 characters, so at least 11. No check on which characters
            // are used.
            public final boolean apply(String phone) {
                d_2.b(phone, "phone");
                return !TextUtils.isEmpty((CharSequence) phone) && ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone)).length() > 10;
            }
        }));
        d_2.a(observable, "RxEditText.getTextWatche\u2026et_phone.length() > 10 })");
        return observable;
    }

    private final h_2<Boolean> checkRetypePassword() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText retypePasswordField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_retype_password);
        d_2.a(retypePasswordField, "tet_retype_password");
        h_2 observable = rxEditText.getTextWatcherObservable(retypePasswordField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) (new e() {
            @Override
            public Object apply(Object value) {
                return apply((String) value);
            }

            // The password text is read at the moment the retype value arrives. This check is
            // built on the retype field only, so a later edit of the password field does not
            // re-run it.
            public final boolean apply(String retypePassword) {
                d_2.b(retypePassword, "retypePassword");
                return !TextUtils.isEmpty((CharSequence) retypePassword) && d_2.a((Object) retypePassword, (Object) ((TextInputEditText) VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).getText().toString());
            }
        }));
        d_2.a(observable, "RxEditText.getTextWatche\u2026ssword.text.toString() })");
        return observable;
    }

    private final h_2<Boolean> checkUsername() {
        RxEditText rxEditText = RxEditText.INSTANCE;
        TextInputEditText usernameField = (TextInputEditText) this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username);
        d_2.a(usernameField, "tet_username");
        // Passes any non-empty username; see CheckUsernameFunction.
        h_2 observable = rxEditText.getTextWatcherObservable(usernameField).b(500L, TimeUnit.MILLISECONDS).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a()).b((e) CheckUsernameFunction.INSTANCE);
        d_2.a(observable, "RxEditText.getTextWatche\u2026tils.isEmpty(username) })");
        return observable;
    }

    /**
     * For each field: when its check reports false, the field shows its error and requests focus,
     * so the field that failed most recently holds focus. When it reports true, the error is
     * cleared. Every subscription is handed to composite, which onDetachScreen also calls.
     */
    private final void formValidation() {
        this.composite.a(this.checkName().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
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
        })));
        this.composite.a(this.checkUsername().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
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
        })));
        this.composite.a(this.checkPassword().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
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
        })));
        this.composite.a(this.checkRetypePassword().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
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
        })));
        this.composite.a(this.checkEmail().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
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
        })));
        this.composite.a(this.checkPhone().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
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
        })));
        this.composite.a(this.checkAddress().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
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
        })));
        this.composite.a(this.checkBirthDate().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if(!valid) {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).setError((CharSequence)VRegister.this.getString(com.ixbetro.myanandahospital.R.string.error_birthday_not_valid));
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).requestFocus();
                } else {
                    ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).setError((CharSequence)null);
                }

            }
        })));
        this.composite.a(this.checkBirthPlace().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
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
        })));
        // This is the only place isValid is written.
        this.composite.a(this.checkForm().c((a.b.d.d_2) (new a.b.d.d_2<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                VRegister.this.isValid = valid;
            }
        })));
    }

    /**
     * Opens the picker on the date already in the birthday field, or on a default when the field
     * is empty. Parsing uses getOutputType1, the same format onDoneButton writes, so a picked date
     * reads back. Any parse failure is rethrown unchecked by sneakyThrow.
     */
    private final void showCalendar() {
        DatePickerDailog dailog;
        try {

            if((((CharSequence)((TextInputEditText)this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).getText()).length() > 0)) {
                Global.INSTANCE.getCalendar().setTime(DateFormatter.INSTANCE.getOutputType1().parse(((TextInputEditText)this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).getText()
                        .toString()));
            } else {
                // Field 1 is Calendar.YEAR, so this moves the calendar back twenty years. The
                // calendar comes from Global, so the change stays on that shared instance after
                // this call.
                Global.INSTANCE.getCalendar().add(1, -20);
            }

            dailog = new DatePickerDailog((Context)this, Global.INSTANCE.getCalendar(), (DatePickerDailog.DatePickerListner)(new DatePickerDailog.DatePickerListner() {
                // Writes the chosen date in getOutputType1 format, which showCalendar parses on
                // the next open.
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
            }));
            // The maximum date is the same calendar instance the picker was opened with.
            dailog.setMaxDate(Global.INSTANCE.getCalendar());
            dailog.show();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    protected int getLayoutResource() {
        return com.ixbetro.myanandahospital.R.layout.activity_register_screen;
    }

    /**
     * Sets the title, then wires up the screen.
     */
    protected void myCodeHere() {
        this.setTitle((CharSequence)this.getString(com.ixbetro.myanandahospital.R.string.register_account));
        this.setupView();
    }

    /**
     * Mirrors attachView in setupView.
     */
    protected void onDetachScreen() {
        this.mPresenter.detachView();
        this.composite.a();
    }

    /**
     * dialog is created in setupView, so this must not be reached before setupView has run.
     */
    public void onDialog(boolean isShow) {
        if(isShow) {
            this.dialog.show();
        } else {
            this.dialog.dismiss();
        }

    }

    /**
     * Shows the message as a custom toast with duration 0.
     */
    public void onError(String errorMax) {
        d_2.b(errorMax, "message");
        CustomToastView.INSTANCE.makeText((Activity)this, errorMax, 0);
    }

    /**
     * Intentionally does nothing on this screen.
     */
    public void onExpireToken() {
    }

    /**
     * Email and username are read from the fields when the response arrives and passed on under
     * "email" and "userName". finish() removes this screen, so going back from verification does
     * not return here.
     */
    public void onPostRegister(DataRegister dataRegister) {
        d_2.b(dataRegister, "dataRegister");
        Intent intent = new Intent(this.getApplicationContext(), VVerification.class);
        intent.putExtra("email", ((TextInputEditText)this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email)).getText().toString());
        intent.putExtra("userName", ((TextInputEditText)this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username)).getText().toString());
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Order matters. The presenter is attached first, and the progress dialog exists before any
     * onDialog call can come from the presenter. The validation subscriptions are made last.
     */
    public void setupView() {
        this.mPresenter.attachView((BaseMVP)this);
        this.dialog = new ProgressDialog((Context)this);
        this.dialog.setMessage((CharSequence)this.getString(com.ixbetro.myanandahospital.R.string.please_wait));
        this.dialog.setCancelable(false);
        this.formValidation();
        // The picker opens both on click and on gaining focus, so reaching the field by focus also
        // shows it.
        this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View view) {
                VRegister.this.showCalendar();
            }
        }));
        this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday).setOnFocusChangeListener((View.OnFocusChangeListener)(new View.OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean isFocus) {
                if(isFocus) {
                    VRegister.this.showCalendar();
                }

            }
        }));
        ((RadioGroup)this.findViewById(com.ixbetro.myanandahospital.R.id.rg_sex)).setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener)(new RadioGroup.OnCheckedChangeListener() {
            public final void onCheckedChanged(RadioGroup group, int checkId) {
                // Any other id leaves jk as it was.
                switch(checkId) {
                    case com.ixbetro.myanandahospital.R.id.rb_man:
                        VRegister.this.jk = "L";
                        break;
                    case com.ixbetro.myanandahospital.R.id.rb_woman:
                        VRegister.this.jk = "P";
                }

            }
        }));
        ((Button)this.findViewById(com.ixbetro.myanandahospital.R.id.btn_register)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View view) {
                try {
                    // isValid is true only after all seven combined checks passed. Phone and
                    // username do not feed it.
                    if(VRegister.this.isValid) {
                        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                        String auth = Global.INSTANCE.getAuth();
                        String tokenGeneral = Global.INSTANCE.getTokenGeneral();
                        // ConcurrentHashMap rejects null keys and values. A missing token is
                        // turned into an exception here and rethrown unchecked below.
                        if (tokenGeneral == null) {
                            throw new Exception();
                        }
                        // The token is stored under the key returned by getAuth, not under a fixed
                        // name.
                        params.put(auth, tokenGeneral);
                        params.put("nama_lengkap", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_full_name)).getText().toString());
                        params.put("tgl_lahir", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_birthday)).getText().toString());
                        // jk is never null here: it starts as "L" and is only ever set to "L" or
                        // "P".
                        params.put("jns_kelamin", VRegister.this.jk);
                        params.put("userName", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_username)).getText().toString());
                        params.put("password", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_password)).getText().toString());
                        params.put("password_confirmation", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_retype_password)).getText().toString());
                        params.put("nomor_tlp", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_phone)).getText().toString());
                        params.put("email", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_email)).getText().toString());
                        params.put("alamat", ((TextInputEditText)VRegister.this.findViewById(com.ixbetro.myanandahospital.R.id.tet_address)).getText().toString());
                        VRegister.this.mPresenter.postRegister(params);
                    } else {
                        // Shown when any combined check failed, or when none has reported yet.
                        CustomToastView.INSTANCE.makeText((Activity)VRegister.this, VRegister.this.getString(com.ixbetro.myanandahospital.R.string.error_empty), 0);
                    }

                } catch (Throwable thrown) {
                    // Rethrows any failure, checked ones included, out of the click handler.
                    throw VRegister.sneakyThrow(thrown);
                }
            }
        }));
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public VRegister() {
        this.mPresenter = new PRegister();
        this.composite = new a.b.b.a_2();
        // Default matching the first radio option, used when the user never changes the selection.
        this.jk = "L";
    }
}
