/*
 * Shows the user's medical records in a list. setupView attaches the presenter, prepares the
 * progress dialog and asks for the records with the stored login token. The presenter answers on
 * the main thread through onDialog, onGetMedicRecord, onError or onExpireToken, and onDetachScreen
 * detaches it, cancelling a pending request.
 */
package com.ixbetro.myanandahospital.ui.activity.medicrecord;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.adapter.AdapterMedicRecord;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataMedicRecord;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's medical records. Choosing one starts the booking (VChooseDate) for that patient.
 */
public final class VMedicRecord extends BaseActivity implements IMedicRecord.View {
    /**
     * One presenter per activity, attached in setupView and detached in onDetachScreen.
     */
    private final PMedicRecord mPresenter = new PMedicRecord();
    private ProgressDialog dialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_medic_record_screen;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getString(R.string.record_medic));
        setupView();
    }

    @Override
    protected void onDetachScreen() {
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
        CustomToastView.INSTANCE.makeText(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onExpireToken() {
        Global.INSTANCE.logout(this);
    }

    @Override
    public void onGetMedicRecord(DataMedicRecord dataMedicRecord) {
        // A null list is an error. An empty list shows the no-data text.
        List<DataMedicRecord.Response> response = dataMedicRecord.getResponse();
        if (response == null) {
            // The exception escapes into PMedicRecord's consumer, which called this method, and
            // ends up in its onFailure() handler.
            throw sneakyThrow(new Exception());
        }
        ((TextView) findViewById(R.id.tv_no_data)).setVisibility(response.isEmpty() ? View.VISIBLE : View.GONE);

        ((RecyclerView) findViewById(R.id.rv_medic_record)).setHasFixedSize(true);
        ((RecyclerView) findViewById(R.id.rv_medic_record)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewById(R.id.rv_medic_record)).setAdapter(new AdapterMedicRecord(response));
    }

    @Override
    public void setupView() {
        // Attaching comes before the request so the presenter's mView() finds this activity when
        // the response arrives.
        mPresenter.attachView(this);
        // The dialog must exist before getMedicRecord runs, because the presenter calls
        // onDialog(true) as soon as it subscribes and dialog.show() would fail on null.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        // ConcurrentHashMap rejects null keys and values, so a null auth key or stored token makes
        // put throw NullPointerException before any request is made.
        headers.put(Global.INSTANCE.getAuth(), SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        mPresenter.getMedicRecord(headers);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception is thrown unchanged without a throws clause; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
