/*
 * Login screen: checks the username and password fields, builds the header map the login call
 * needs and hands it to PLogin, then routes the result. An account whose verification is "0" goes
 * to the verification screen; otherwise the tokens are saved to shared preferences and the main
 * screen replaces this one. setupView attaches the presenter and creates the progress dialog the
 * presenter toggles through onDialog, and onDetachScreen detaches it again.
 */
package com.ixbetro.myanandahospital.ui.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataLogin;
import com.ixbetro.myanandahospital.ui.activity.forgotpass.VForgotPass;
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen;
import com.ixbetro.myanandahospital.ui.activity.register.VRegister;
import com.ixbetro.myanandahospital.ui.activity.register.verification.VVerification;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomToastView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.ConcurrentHashMap;

public final class VLogin extends BaseActivity implements ILogin.View {
    /**
     * Created with the activity but attached only in setupView, so presenter callbacks reach this
     * view only after myCodeHere has run.
     */
    private final PLogin mPresenter = new PLogin();
    /**
     * Assigned only in setupView, so onDialog relies on setupView having run first.
     */
    private ProgressDialog dialog;

    @Override
    protected void myCodeHere() {
        setupView();
    }

    @Override
    protected void onDetachScreen() {
        mPresenter.detachView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_login_screen;
    }

    @Override
    public void onDialog(boolean show) {
        if (show) dialog.show();
        else dialog.dismiss();
    }

    @Override
    public void onError(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        // Both the empty-field check and failed requests report through here.
        CustomToastView.INSTANCE.makeText(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onExpireToken() {

    }

    @Override
    public void onGetLogin(DataLogin dataLogin) {
        Intrinsics.checkParameterIsNotNull(dataLogin, "dataLogin");
        DataLogin.Response response = dataLogin.getResponse();
        DataLogin.User user = response != null ? response.getUser() : null;
        // Only a verification value of exactly "0" goes to verification; any other value, or a
        // null response or user, falls to the token-saving branch.
        if (Intrinsics.areEqual(user != null ? user.getVerification() : null, "0")) {
            // This screen is not finished here, so returning from verification lands back on
            // login.
            Intent i = new Intent(getApplicationContext(), VVerification.class);
            String email = user.getEmail();
            // Email and username are required extras; a null one throws before the verification
            // screen starts.
            if (email == null) throw sneakyThrow(new Exception());
            i.putExtra("email", email);
            String username = user.getUsername();
            if (username == null) throw sneakyThrow(new Exception());
            i.putExtra("username", username);
            startActivity(i);
        } else {
            SharedPref.INSTANCE.saveBol(SharedKey.INSTANCE.is_login(), true);
            // The stored login token joins token type and access token with a space, for example
            // type "Bearer" and token "abc" give "Bearer abc".
            SharedPref.INSTANCE.saveString(SharedKey.INSTANCE.getTokenLogin(),
                    (response != null ? response.getToken_type() : null) + " " +
                            (response != null ? response.getAccess_token() : null));
            String refreshToken = response != null ? response.getRefresh_token() : null;
            if (refreshToken == null) throw sneakyThrow(new Exception());
            SharedPref.INSTANCE.saveString(SharedKey.INSTANCE.getTokenRefresh(), refreshToken);
            // finish() removes login from the back stack, so Back from the main screen does not
            // return here.
            finish();
            startActivity(new Intent(getApplicationContext(), VMainScreen.class));
        }
    }

    @Override
    public void setupView() {
        // Attaching before the listeners are set means any request started by the buttons finds
        // this view.
        mPresenter.attachView(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it mid-request; only onDialog(false) hides
        // it.
        dialog.setCancelable(false);
        ((Button) findViewById(R.id.btn_login)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btn_register)).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_forgot_pass)).setOnClickListener(clickListener);
    }

    /**
     * One listener serves all three clickable views, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    // Only empty fields are rejected; a field holding just spaces passes and is
                    // sent as typed.
                    if (((EditText) findViewById(R.id.et_username)).getText().length() == 0
                            || ((EditText) findViewById(R.id.et_password)).getText().length() == 0)
                        onError(getString(R.string.error_empty));
                    else {
                        // ConcurrentHashMap throws NullPointerException on a null value, which is
                        // why each token is checked before it is put.
                        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
                        String getAuth = Global.INSTANCE.getAuth();
                        String tokenGeneral = Global.INSTANCE.getTokenGeneral();
                        // The header name comes from Global.getAuth(). Until the general token has
                        // arrived, nothing is sent and the request is shown as failed.
                        if (tokenGeneral == null) {
                            onError(getString(R.string.error_request));
                            // This break leaves the switch, so no request is made.
                            break;
                        }
                        headers.put(getAuth, tokenGeneral);
                        // Credentials travel as headers, alongside the fixed GrantType value
                        // "password".
                        headers.put("GrantType", "password");
                        headers.put("username", ((EditText) findViewById(R.id.et_username)).getText().toString());
                        headers.put("password", ((EditText) findViewById(R.id.et_password)).getText().toString());

                        // Login is never sent without the tokendevice header: until the device token
                        // exists, the request is shown as failed.
                        String token = FirebaseInstanceId.getInstance().getToken();
                        if (token == null) {
                            onError(getString(R.string.error_request));
                            break;
                        }
                        headers.put("tokendevice", token);
                        // The presenter shows the progress dialog and answers through onGetLogin
                        // or onError.
                        mPresenter.getLogin(headers);
                    }
                    break;
                case R.id.btn_register:
                    startActivity(new Intent(getApplicationContext(), VRegister.class));
                    break;
                case R.id.tv_forgot_pass:
                    startActivity(new Intent(getApplicationContext(), VForgotPass.class));
                    break;
            }
        }
    };

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Used like PLogin's copy: null extras or tokens throw from inside onGetLogin.
        throw (T) thrown;
    }
}
