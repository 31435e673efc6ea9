/*
 * Shows the verification screen for the address passed in the launching intent's "email" extra,
 * and lets the user submit a code, request a new one or switch to another address. setupView
 * attaches the presenter, builds the progress dialog and wires three click handlers. Each handler
 * reads the auth key and the general token from Global, fills a header map and calls one presenter
 * method. The presenter then calls back onDialog, onError or one of the three result methods on
 * the main thread. A successful verification closes the screen, and a successful address change
 * updates both the shown address and the intent extra that later requests read.
 */
package com.ixbetro.myanandahospital.ui.activity.register.verification;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.Diagnostic;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class VVerification extends BaseActivity implements IVerification.View {

    /**
     * Created with the activity but only attached to this view in setupView.
     */
    final PVerification mPresenter = new PVerification();

    /**
     * Built in setupView. onDialog assumes it exists, which holds because requests start only from
     * handlers wired after it is created.
     */
    private ProgressDialog dialog;

    /**
     * The address the screen holds. It starts as the intent's "email" extra, then becomes the
     * newly typed address once the change dialog accepts it, even before the server confirms.
     */
    String email = "";

    private final int CODE_SIZE = 4;
    private boolean delete;

    private String text;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register_verification_screen;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getString(R.string.verification));
        // Runs here so the presenter is attached and the dialog is built before any button can be
        // pressed.
        setupView();
    }

    @Override
    protected void onDetachScreen() {
        // Cancels outstanding requests through the presenter when the screen goes away.
        mPresenter.detachView();
    }

    @Override
    public void onDialog(boolean show) {
        if (show) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        // Shows any text as a short custom toast; the success callbacks below also use it to show
        // the server's description.
        CustomToastView.INSTANCE.makeText(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onExpireToken() {

    }

    @Override
    public void onPostChangeEmail(DiagnosticOnly diagnosticOnly) {
        try {
            // On success, shows the server's description, displays the address held in email and
            // overwrites the intent's "email" extra. The verify and resend handlers read the
            // address from that extra, so later requests use the new one.
            Intrinsics.checkParameterIsNotNull(diagnosticOnly, "diagnosticOnly");
            Diagnostic diagnostic = diagnosticOnly.getDiagnostic();
            if (diagnostic != null) {
                String description = diagnostic.getDescription();
                if (description != null) {
                    this.onError(description);
                    ((TextView) this.findViewById(R.id.tv_email)).setText(this.email);
                    getIntent().putExtra("email", this.email);
                    return;
                }
            }

            // Reached only when the diagnostic or its description is null; the exception
            // propagates back into the presenter's subscriber.
            throw new Exception();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onPostVerification(DiagnosticOnly diagnosticOnly) {
        try {
            // After showing the server's description, the activity finishes, which ends the
            // verification flow.
            Intrinsics.checkParameterIsNotNull(diagnosticOnly, "diagnosticOnly");
            Diagnostic diagnostic = diagnosticOnly.getDiagnostic();
            if (diagnostic != null) {
                String description = diagnostic.getDescription();
                if (description != null) {
                    this.onError(description);
                    this.finish();
                    return;
                }
            }

            throw new Exception();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onResendVerification(DiagnosticOnly diagnosticOnly) {
        try {
            // Only shows the server's description; the screen stays open so the new code can be
            // entered.
            Intrinsics.checkParameterIsNotNull(diagnosticOnly, "diagnosticOnly");
            Diagnostic diagnostic = diagnosticOnly.getDiagnostic();
            if (diagnostic != null) {
                String description = diagnostic.getDescription();
                if (description != null) {
                    this.onError(description);
                    return;
                }
            }

            throw new Exception();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void setupView() {
        this.mPresenter.attachView(this);
        this.dialog = new ProgressDialog(this);
        this.dialog.setMessage(this.getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it while a request runs; only onDialog(false)
        // closes it.
        this.dialog.setCancelable(false);

        // The launching intent must carry an "email" string extra; without one this fails at
        // getExtras() or at the null check that follows.
        String string = this.getIntent().getExtras().getString("email");
        Intrinsics.checkExpressionValueIsNotNull(string, "intent.extras.getString(\"email\")");
        this.email = string;
        ((TextView) this.findViewById(R.id.tv_email)).setText(this.email);

        Button verifyButton = (Button) this.findViewById(R.id.btn_verification);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                try {
                    String message;
                    // An empty code is rejected with a toast, and no request is made.
                    if (((EditText) findViewById(R.id.et_confirm_key)).getText().length() > 0) {
                        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                        Global global = Global.INSTANCE;
                        // getAuth() supplies the map key under which the token is sent.
                        String auth = global.getAuth();
                        global = Global.INSTANCE;
                        String tokenGeneral = global.getTokenGeneral();
                        // ConcurrentHashMap rejects null keys and values, so a null token is
                        // reported as a request error instead of reaching put.
                        if (tokenGeneral == null) {
                            onError(getString(R.string.error_request));
                            return;
                        }

                        map.put(auth, tokenGeneral);

                        // Read from the intent rather than the email field, so this address
                        // changes only after a successful change request has rewritten the extra.
                        String value = getIntent().getExtras().getString("email");

                        map.put("email", value);

                        // Whatever the user typed is sent as the code, with no check beyond being
                        // non-empty.
                        value = ((EditText) findViewById(R.id.et_confirm_key)).getText().toString();

                        map.put("code", value);
                        mPresenter.postVerification(map);
                    } else {
                        message = getString(R.string.error_empty);
                        Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.error_empty)");
                        onError(message);
                    }
                } catch (Throwable throwable) {
                    throw rethrow(throwable);
                }

            }
        });

        TextView resendCode = (TextView) this.findViewById(R.id.tv_resend_code);
        resendCode.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                try {
                    // Builds the same map as the verify button, minus the code.
                    ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                    Global global = Global.INSTANCE;
                    String auth = global.getAuth();
                    global = Global.INSTANCE;
                    String tokenGeneral = global.getTokenGeneral();
                    if (tokenGeneral == null) {
                        onError(getString(R.string.error_request));
                        return;
                    }

                    map.put(auth, tokenGeneral);

                    String value = getIntent().getExtras().getString("email");

                    map.put("email", value);
                    mPresenter.getResendVerification(map);
                } catch (Throwable throwable) {
                    throw rethrow(throwable);
                }

            }
        });

        TextView changeEmail = (TextView) this.findViewById(R.id.tv_change_email);
        changeEmail.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VVerification.this);
                builder.setTitle(VVerification.this.getString(R.string.change_email));
                builder.setMessage(VVerification.this.getString(R.string.new_email));
                final EditText newEmail = new EditText(VVerification.this);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the input spans the dialog's
                // width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                newEmail.setLayoutParams(params);
                builder.setView(newEmail);
                builder.setIcon(R.drawable.ic_email);
                builder.setPositiveButton(VVerification.this.getString(R.string.change_email), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface di, int which) {
                        try {
                            String string;
                            // Empty input and an address that fails authEmail each get a toast;
                            // only a valid address starts a request.
                            if (newEmail.getText().length() > 0) {
                                if (authEmail(newEmail.getText().toString())) {
                                    newEmail.setError(null);
                                    // email is updated before the request. If the request fails,
                                    // the field holds the new address while the label and the
                                    // intent extra keep the old one.
                                    email = newEmail.getText().toString();
                                    ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
                                    Global global = Global.INSTANCE;
                                    String auth = global.getAuth();
                                    global = Global.INSTANCE;
                                    String tokenGeneral = global.getTokenGeneral();
                                    if (tokenGeneral == null) {
                                        onError(getString(R.string.error_request));
                                        return;
                                    }

                                    map.put(auth, tokenGeneral);

                                    // The change request identifies the account by the intent's
                                    // "username" extra; a missing extra makes the put below throw,
                                    // because ConcurrentHashMap rejects null values.
                                    String username = getIntent().getExtras().getString("username");

                                    map.put("username", username);
                                    map.put("email", email);
                                    mPresenter.postChangeEmail(map);
                                } else {
                                    newEmail.setError(getString(R.string.error_email_not_valid));
                                    // The dialog closes with this button, so the error is also shown as a toast.
                                    onError(getString(R.string.error_email_not_valid));
                                }
                            } else {
                                string = VVerification.this.getString(R.string.error_empty);
                                Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.error_empty)");
                                onError(string);
                            }

                            // Runs on every path except the null-token return.
                            di.dismiss();
                        } catch (Throwable throwable) {
                            throw rethrow(throwable);
                        }

                    }
                });
                builder.setNegativeButton(VVerification.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    final boolean authEmail(String email) {
        Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
        return pattern.matcher(email).matches();
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
