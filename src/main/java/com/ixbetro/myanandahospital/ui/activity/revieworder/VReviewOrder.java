/*
 * Drives an appointment review screen. It fills the doctor, specialty and date from intent extras,
 * asks the presenter for the guarantor list, and looks up the patient from the medical record
 * number and birth date. It then posts the appointment when the order button is pressed. The
 * presenter answers through the view callbacks here, which update the views. One header map is
 * reused for every request, and the isNoRM flag is shared between the debounced record-number
 * watcher and the date picker. setupView must attach the presenter before any request, and
 * onDetachScreen detaches it and disposes the watcher.
 */
package com.ixbetro.myanandahospital.ui.activity.revieworder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseActivity;
import com.ixbetro.myanandahospital.model.DataChooseDoctor;
import com.ixbetro.myanandahospital.model.DataPatient;
import com.ixbetro.myanandahospital.model.DataReferenceDetail;
import com.ixbetro.myanandahospital.support.datepicker.DatePickerDailog;
import com.ixbetro.myanandahospital.ui.activity.historyorder.VHistoryOrder;
import com.ixbetro.myanandahospital.utils.DateFormatter;
import com.ixbetro.myanandahospital.utils.Global;
import com.ixbetro.myanandahospital.utils.RxEditText;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;
import com.ixbetro.myanandahospital.widget.CustomSpinner;
import com.ixbetro.myanandahospital.widget.CustomToastView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class VReviewOrder extends BaseActivity implements IReviewOrder.View {

    /**
     * Created with the activity, attached in setupView and detached in onDetachScreen, so
     * callbacks can only arrive between those two points.
     */
    private final PReviewOrder mPresenter = new PReviewOrder();

    /**
     * Built in setupView, and onDialog relies on that having happened before the presenter reports
     * progress.
     */
    private ProgressDialog dialog;

    /**
     * Stays empty until the spinner first reports a selection. An order posted before then sends
     * an empty "penjamin", and because "" is not "1" it also sends the card number.
     */
    private String idGuarantor = "";

    /**
     * Request parameters shared by every presenter call. ConcurrentHashMap rejects null keys and
     * values with NullPointerException, so every value put here must be non-null.
     */
    private final ConcurrentHashMap<String,String> header = new ConcurrentHashMap<>();

    /**
     * True when the record-number field was non-empty at the last debounced emission. The date
     * picker's done handler reads it to decide whether to look the patient up.
     */
    private boolean isNoRM;

    /**
     * Holds the record-number watcher subscription so clear() in onDetachScreen disposes it.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    private Observable<Boolean> checkNoRM(){
        // Debounce drops intermediate keystrokes: typing "1", "2", "3" within half a second yields
        // one emission, 500 ms after the last key. observeOn moves the result to the main thread
        // so the subscriber can touch views.
        Observable<Boolean> observable = RxEditText.INSTANCE.getTextWatcherObservable((TextInputEditText) findViewById(R.id.tet_no_medic_record))
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String noRm) {
                        // Only emptiness is checked, so a single space counts as a record number
                        // and maps to true.
                        return noRm.length() > 0;
                    }
                });

        return observable;
    }

    /**
     * Clears the map first so keys left by the guarantor or order requests, such as "jenis" or
     * "penjamin", are not sent with the lookup. Both field values are read at call time.
     */
    private void getPatient(){
        header.clear();
        header.put(Global.INSTANCE.getAuth(),SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        header.put("norm",((TextInputEditText) findViewById(R.id.tet_no_medic_record)).getText().toString());
        header.put("tanggallahir",((TextInputEditText) findViewById(R.id.tet_birthday)).getText().toString());
        mPresenter.getPatient(header);
    }

    /**
     * Seeds the shared calendar from the birthday field when it has text, parsed with the same
     * formatter that writes the picked date back. The picker therefore reopens on the current
     * value.
     */
    private void showCalendar(){
        try {
            if (((TextInputEditText) findViewById(R.id.tet_birthday)).getText().length() > 0)
                Global.INSTANCE.getCalendar().setTime(DateFormatter.INSTANCE.getOutputType1().parse(((TextInputEditText) findViewById(R.id.tet_birthday)).getText().toString()));
            else {
                // Changes the shared calendar in place, to 20 years before today.
                Global.INSTANCE.getCalendar().setTimeInMillis(System.currentTimeMillis());
                Global.INSTANCE.getCalendar().add(Calendar.YEAR,-20);
            }
        } catch (ParseException e) {
            // Text the output type 1 formatter cannot parse leaves this method as an unchecked
            // exception, out of the calling click or focus listener.
            throw sneakyThrow(e);
        }
        // The picker receives the shared calendar object itself, seeded just above.
        DatePickerDailog dailog = new DatePickerDailog(VReviewOrder.this, Global.INSTANCE.getCalendar(), new DatePickerDailog.DatePickerListner() {
            @Override
            public void onCancelButton(Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onDoneButton(Dialog dialog,Calendar calendar) {
                ((TextInputEditText) findViewById(R.id.tet_birthday)).setText(DateFormatter.INSTANCE.getOutputType1().format(calendar != null ? calendar.getTime() : null));
                // Uses the same condition as the record-number subscriber: a lookup runs only when
                // both a birth date and a record number are present, whichever was entered last.
                if (isNoRM){
                    getPatient();
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        // Any birth date up to today can be picked.
        dailog.setMaxDate(Calendar.getInstance());
        dailog.show();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_review_order_screen;
    }

    @Override
    protected void myCodeHere() {
        // Sets the title and then performs all view and presenter wiring in setupView.
        setTitle(getString(R.string.review_order));
        setupView();
    }

    @Override
    protected void onDetachScreen() {
        // CompositeDisposable.clear() disposes the debounced subscription, so its handler stops
        // calling getPatient once the screen is gone.
        mPresenter.detachView();
        composite.clear();
    }

    @Override
    public void onDialog(boolean show) {
        if (show)
            dialog.show();
        else
            dialog.dismiss();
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
    public void onGetGuarantor(final DataReferenceDetail dataReferenceDetail) {
        // ArrayAdapter renders each Response through its toString() in the simple spinner layouts.
        ArrayAdapter<DataReferenceDetail.Response> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,dataReferenceDetail.getResponse());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((AppCompatSpinner)((CustomSpinner) findViewById(R.id.cs_guarantor)).findViewById(R.id.sp_content)).setAdapter(adapter);
        ((AppCompatSpinner)((CustomSpinner) findViewById(R.id.cs_guarantor)).findViewById(R.id.sp_content)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list the adapter was built from, so the selected row
                // and its ID always match.
                String selectedId = dataReferenceDetail.getResponse().get(position).getID();
                // A row without an ID is rethrown out of the selection listener instead of being
                // stored.
                if (selectedId == null)
                    throw sneakyThrow(new Exception());
                idGuarantor = selectedId;
                // ID "1" hides the card field and any other ID shows it, while only "2" shows the
                // reference field. For example, "2" shows both fields, "3" shows only the card
                // field and "1" shows neither.
                if (idGuarantor.equals("1")){
                    ((TextInputEditText) findViewById(R.id.tet_no_guarantor_card)).setVisibility(View.GONE);
                }else{
                    ((TextInputEditText) findViewById(R.id.tet_no_guarantor_card)).setVisibility(View.VISIBLE);
                }

                if (idGuarantor.equals("2")){
                    ((TextInputEditText) findViewById(R.id.tet_no_reference)).setVisibility(View.VISIBLE);
                }else{
                    ((TextInputEditText) findViewById(R.id.tet_no_reference)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onGetPatient(DataPatient dataPatient) throws ParseException {
        ((LinearLayout) findViewById(R.id.ll_patient)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_username)).setText(String.format(getString(R.string.format_name),dataPatient.getResponse() != null ? dataPatient.getResponse().getNAMA() : null));
        ((TextView) findViewById(R.id.tv_address)).setText(String.format(getString(R.string.format_address),dataPatient.getResponse() != null ? dataPatient.getResponse().getALAMAT() : null));
        DataPatient.Response birthdayResponse = dataPatient.getResponse();
        if (birthdayResponse == null || birthdayResponse.getTANGGAL_LAHIR() == null)
            throw sneakyThrow(new Exception());
        ((TextView) findViewById(R.id.tv_birthday)).setText(String.format(getString(R.string.format_birthday),DateFormatter.INSTANCE.format(birthdayResponse.getTANGGAL_LAHIR(),1,2)));
        ((TextView) findViewById(R.id.tv_sex)).setText(String.format(getString(R.string.format_sex),dataPatient.getResponse() != null ? dataPatient.getResponse().getJENIS_KELAMIN() : null));
        ((CheckBox) findViewById(R.id.cb_correct_data)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((Button) findViewById(R.id.btn_order)).setEnabled(isChecked);
            }
        });

        DataPatient.Response profileResponse = dataPatient.getResponse();
        // A name is required to draw the avatar, and without one this throws after the other
        // fields were set.
        if (profileResponse == null || profileResponse.getNAMA() == null)
            throw sneakyThrow(new Exception());
        ((ImageView) findViewById(R.id.iv_profile)).setImageDrawable(Global.INSTANCE.textToDrawable(profileResponse.getNAMA()));
    }

    /**
     * Unchecking fires the checkbox listener only if the box was checked. The explicit
     * setEnabled(false) also covers the case where it was already unchecked.
     */
    @Override
    public void onPatientNotFound() {
        ((LinearLayout) findViewById(R.id.ll_patient)).setVisibility(View.GONE);
        ((CheckBox) findViewById(R.id.cb_correct_data)).setChecked(false);
        ((Button) findViewById(R.id.btn_order)).setEnabled(false);
    }

    @Override
    public void onPostAppointment() {
        // Not cancelable, so the only way out is OK, which opens the order history with "review"
        // set to true.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.message_send));
        builder.setMessage(getString(R.string.message_order));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), VHistoryOrder.class);
                intent.putExtra("review",true);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void setupView() {
        // Must come first, since getPatient and getGuarantor below send requests through the
        // presenter.
        mPresenter.attachView(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);

        // Prefills from the "norm" and "birthday" extras and looks the patient up at once. Any
        // exception here, for example missing extras, silently skips the prefill and the lookup.
        try {
            ((TextInputEditText) findViewById(R.id.tet_no_medic_record)).setText(getIntent().getExtras().getString("norm"));
            ((TextInputEditText) findViewById(R.id.tet_birthday)).setText(getIntent().getExtras().getString("birthday"));
            getPatient();
        }catch (Exception ignored){}


        // The schedule passed in by the previous screen, whose id is sent as "idjadwal" when
        // ordering.
        final DataChooseDoctor.Response reference = getIntent().getExtras().getParcelable("response");
        ((TextInputEditText) findViewById(R.id.tet_date_order)).setText(getIntent().getExtras().getString("date"));
        DataChooseDoctor.DOKTER doctor = reference.getDOKTER();
        ((TextInputEditText) findViewById(R.id.tet_docter_name)).setText(""+(doctor != null ? doctor.getGELAR_DEPAN() : null)+" "+(doctor != null ? doctor.getNAMA() : null)+" "+(doctor != null ? doctor.getGELAR_BELAKANG() : null));
        ((TextInputEditText) findViewById(R.id.tet_unit_docter)).setText(String.format(getString(R.string.format_specialist),doctor != null ? doctor.getSPESIALIS() : null));

        ((TextInputEditText) findViewById(R.id.tet_birthday)).setOnClickListener(new View.OnClickListener() {
            // Both a click and gaining focus open the picker, so the field is edited only through
            // the date dialog.
            @Override
            public void onClick(View v) {
                showCalendar();
            }
        });

        ((TextInputEditText) findViewById(R.id.tet_birthday)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showCalendar();
            }
        });

        // Added to the map without clearing it, so any "norm" and "tanggallahir" keys left by the
        // prefill lookup above are still present when the guarantor list is requested.
        header.put(Global.INSTANCE.getAuth(),SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
        header.put("jenis","10");
        mPresenter.getGuarantor(header);

        composite.add(checkNoRM().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isNoRm) {
                // Stored first so the date picker sees the latest emptiness state even when the
                // branches below do nothing because the birth date is empty.
                isNoRM = isNoRm;
                // With a birth date present, a record number triggers a lookup and clears any
                // error, while an empty one shows the empty-field error and refocuses the field.
                if (isNoRm && ((TextInputEditText) findViewById(R.id.tet_birthday)).getText().length() > 0) {
                    getPatient();
                    ((TextInputEditText) findViewById(R.id.tet_no_medic_record)).setError(null);
                }
                else if (!isNoRm && ((TextInputEditText) findViewById(R.id.tet_birthday)).getText().length() > 0){
                    ((TextInputEditText) findViewById(R.id.tet_no_medic_record)).setError(getString(R.string.error_empty));
                    ((TextInputEditText) findViewById(R.id.tet_no_medic_record)).requestFocus();
                }
            }
        }));


        ((Button) findViewById(R.id.btn_order)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from a cleared map so lookup or guarantor keys are not posted with the
                // order.
                header.clear();
                header.put(Global.INSTANCE.getAuth(),SharedPref.INSTANCE.getString(SharedKey.INSTANCE.getTokenLogin()));
                // Sends the same "date" extra that was shown in the order date field.
                header.put("tanggal",getIntent().getExtras().getString("date"));
                header.put("idjadwal",String.valueOf(reference.getId()));
                header.put("penjamin",idGuarantor);
                // Guarantor "1" sends only "penjamin", "2" adds both "nomorpenjamin" and
                // "nomorrujukan", and any other value adds only "nomorpenjamin". This matches
                // which fields onItemSelected left visible.
                if (!idGuarantor.equals("1")){
                    header.put("nomorpenjamin",((TextInputEditText) findViewById(R.id.tet_no_guarantor_card)).getText().toString());
                }
                if (idGuarantor.equals("2")){
                    header.put("nomorrujukan",((TextInputEditText) findViewById(R.id.tet_no_reference)).getText().toString());
                }
                // Record number and birth date are re-read at press time, so edits made after the
                // last lookup are what get posted.
                header.put("norm",((TextInputEditText) findViewById(R.id.tet_no_medic_record)).getText().toString());
                header.put("tanggallahir",((TextInputEditText) findViewById(R.id.tet_birthday)).getText().toString());
                mPresenter.postAppointment(header);
            }
        });
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails and the original throwable propagates
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
