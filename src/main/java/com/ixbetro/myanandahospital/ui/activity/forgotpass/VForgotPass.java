/*
 * Password-reset screen: it checks the typed email while the user types, enables the send button
 * only for a valid address, then hands the email and the general token to the presenter as
 * headers. Presenter callbacks drive a blocking progress dialog and toast messages, and an expired
 * token logs the user out. setupView() must run before any callback, because it attaches the
 * presenter and creates the dialog.
 */
package com.ixbetro.myanandahospital.ui.activity.forgotpass;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.RxEditText;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class VForgotPass extends BaseActivity implements IForgotPass.View {
    // region Variable
    private ProgressDialog dialog;
    /**
     * Holds the email-validation subscription, kept apart from the presenter's own request holder.
     */
    private final CompositeDisposable composite = new CompositeDisposable();
    private final PForgotPass mPresenter = new PForgotPass();
    // endregion

    // region Functions
    private Observable<Boolean> checkEmail() {
        // debounce waits until typing pauses for 500 ms, so a burst of keystrokes yields one check
        // of the last text, and map then runs on the main thread.
        return RxEditText.INSTANCE.getTextWatcherObservable((EditText) findViewById(R.id.et_email))
                .debounce(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, Boolean>() {
                    public final Boolean apply(String email) {
                        // Empty text is invalid without reaching the regex.
                        return !TextUtils.isEmpty(email) && authEmail(email);
                    }
                });
    }

    private boolean authEmail(String email) {
        // matches() needs the whole input to fit: a local part, one @, a domain, then a dot and 2
        // to 6 letters, so a 7-letter ending or a trailing space fails; the pattern is compiled
        // anew on every check.
        Pattern EMAIL_ADDRESS = Pattern.compile(
                "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}"
        );
        return EMAIL_ADDRESS.matcher(email).matches();
    }
    // endregion

    // region Lifecycle
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_forgot_pass;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getString(R.string.reset_password));
        setupView();
    }

    @Override
    protected void onDetachScreen() {
        // Detaches the presenter, cancelling its pending request, then drops the email-validation
        // subscription.
        mPresenter.detachView();
        composite.clear();
    }
    // endregion

    // region Listener
    @Override
    public void onDialog(boolean isShow) {
        if (isShow) dialog.show();
        else dialog.dismiss();
    }

    @Override
    public void onError(String message) {
        CustomToastView.INSTANCE.makeText(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onExpireToken() {
        Global.INSTANCE.logout(this);
    }
    // endregion

    @Override
    public void setupView() {
        mPresenter.attachView(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        // Each validation result toggles the send button; an invalid result also marks the field
        // with an error and moves focus to it, while a valid one clears the error.
        composite.add(checkEmail().subscribe(new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean b) {
                Button btnsend = (Button) findViewById(R.id.btn_send);
                btnsend.setEnabled(b);
                if (!b) {
                    ((EditText) findViewById(R.id.et_email)).setError(getString(R.string.error_email_not_valid));
                    ((EditText) findViewById(R.id.et_email)).requestFocus();
                } else {
                    ((EditText) findViewById(R.id.et_email)).setError(null);
                }
            }
        }));
        ((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
                // Until the general token has arrived, the request is shown as failed.
                if (Global.INSTANCE.getTokenGeneral() == null) {
                    onError(getString(R.string.error_request));
                    return;
                }
                // The header name comes from Global's auth key and its value is the general token;
                // the email also goes in as a header, read at click time rather than from the last
                // validated value.
                headers.put(Global.INSTANCE.getAuth(), Global.INSTANCE.getTokenGeneral());
                headers.put("email", ((EditText) findViewById(R.id.et_email)).getText().toString());
                mPresenter.postForgetPassword(headers);
            }
        });
    }
}
