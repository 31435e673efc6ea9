/*
 * Shows a patient's data from a history-order detail, read from the "datahistory" Parcelable
 * argument, in read-only text fields inside ll_patient. The identity number and name are filled
 * with null checks. Every field after them needs a patient with a birth date, which is formatted
 * through DateFormatter.
 */
package com.ixbetro.myanandahospital.ui.fragment.historyorder.historydetail;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.LinearLayout;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseFragment;
import com.ixbetro.myanandahospital.model.DataHistoryOrderDetail;
import com.ixbetro.myanandahospital.utils.DateFormatter;

import java.text.ParseException;

public final class VDataPatient extends BaseFragment {
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_history_detail_patient_screen;
    }

    @Override
    protected void myCodeHere() throws ParseException {

        DataHistoryOrderDetail.Response dataHistoryDetail = getArguments().getParcelable("datahistory");

        DataHistoryOrderDetail.PASIEN pasien = dataHistoryDetail.getPASIEN();

        // The fields are made non-focusable first, so the user can read them but not edit them.
        for (View vText : ((LinearLayout) getView().findViewById(R.id.ll_patient)).getTouchables()) {
            if (vText instanceof TextInputEditText) {
                ((TextInputEditText) vText).setFocusable(false);
                ((TextInputEditText) vText).setFocusableInTouchMode(false);
            }
        }

        ((TextInputEditText) getView().findViewById(R.id.tet_no_ktp)).setText(pasien == null || pasien.getKARTU_IDENTITAS() == null ? null : pasien.getKARTU_IDENTITAS().getNOMOR());
        ((TextInputEditText) getView().findViewById(R.id.tet_name)).setText(pasien == null ? null : pasien.getNAMA());

        // A patient without a birth date is treated as an error
        if (pasien == null || pasien.getTANGGAL_LAHIR() == null) {
            // The identity number and name set above stay shown when this throws, while the fields
            // below stay empty.
            throw sneakyThrow(new Exception());
        }

        ((TextInputEditText) getView().findViewById(R.id.tet_ttl)).setText(pasien.getTEMPAT_LAHIR() + "," + DateFormatter.INSTANCE.format(pasien.getTANGGAL_LAHIR(), 1, 1));
        ((TextInputEditText) getView().findViewById(R.id.tet_sex)).setText(pasien.getJENIS_KELAMIN());
        ((TextInputEditText) getView().findViewById(R.id.tet_religion)).setText(pasien.getAGAMA());
        ((TextInputEditText) getView().findViewById(R.id.tet_address)).setText(pasien.getALAMAT());
        ((TextInputEditText) getView().findViewById(R.id.tet_married_status)).setText(pasien.getSTATUS_PERKAWINAN());
        ((TextInputEditText) getView().findViewById(R.id.tet_last_education)).setText(pasien.getPENDIDIKAN());
        ((TextInputEditText) getView().findViewById(R.id.tet_job)).setText(pasien.getPEKERJAAN());
        ((TextInputEditText) getView().findViewById(R.id.tet_blood_type)).setText(pasien.getGOLONGAN_DARAH());
        ((TextInputEditText) getView().findViewById(R.id.tet_no_phone)).setText(pasien.getKONTAK());
    }

    /**
     * Holds no presenter or listener, so there is nothing to release.
     */
    @Override
    protected void detachScreen() {

    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the given Throwable is thrown unchanged, checked or not.
        throw (T) thrown;
    }
}
