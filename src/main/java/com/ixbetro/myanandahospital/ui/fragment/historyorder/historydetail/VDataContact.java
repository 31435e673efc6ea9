/*
 * Shows the responsible party of a history-order detail, read from the "datahistory" Parcelable
 * argument, in read-only text fields. It first makes each TextInputEditText inside ll_responsible
 * non-focusable and then fills six fields from PENANGGUNG_JAWAB. Each field gets null when the
 * patient or the responsible party is missing.
 */
package com.ixbetro.myanandahospital.ui.fragment.historyorder.historydetail;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.LinearLayout;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseFragment;
import com.ixbetro.myanandahospital.model.DataHistoryOrderDetail;

public final class VDataContact extends BaseFragment {
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_history_detail_contact_screen;
    }

    @Override
    protected void myCodeHere() {

        DataHistoryOrderDetail.Response dataHistoryDetail = getArguments().getParcelable("datahistory");

        DataHistoryOrderDetail.PASIEN pasien = dataHistoryDetail.getPASIEN();

        // getTouchables returns the touchable children of the layout. Taking focus away from the
        // edit fields keeps them from being typed into.
        for (View vText : ((LinearLayout) getView().findViewById(R.id.ll_responsible)).getTouchables()) {
            if (vText instanceof TextInputEditText) {
                ((TextInputEditText) vText).setFocusable(false);
                ((TextInputEditText) vText).setFocusableInTouchMode(false);
            }
        }

        // Null when either the patient or its responsible party is absent, which lets each setText
        // below use one check.
        DataHistoryOrderDetail.PENANGGUNGJAWAB penanggungJawab = pasien == null ? null : pasien.getPENANGGUNG_JAWAB();

        ((TextInputEditText) getView().findViewById(R.id.tet_name)).setText(penanggungJawab == null ? null : penanggungJawab.getNAMA());
        ((TextInputEditText) getView().findViewById(R.id.tet_address)).setText(penanggungJawab == null ? null : penanggungJawab.getALAMAT());
        ((TextInputEditText) getView().findViewById(R.id.tet_job)).setText(penanggungJawab == null ? null : penanggungJawab.getPEKERJAAN());
        ((TextInputEditText) getView().findViewById(R.id.tet_shdk)).setText(penanggungJawab == null ? null : penanggungJawab.getSHDK());
        ((TextInputEditText) getView().findViewById(R.id.tet_phone)).setText(penanggungJawab == null ? null : penanggungJawab.getKONTAK());
        ((TextInputEditText) getView().findViewById(R.id.tet_last_education)).setText(penanggungJawab == null ? null : penanggungJawab.getPENDIDIKAN());
    }

    /**
     * Holds no presenter or listener, so there is nothing to release.
     */
    @Override
    protected void detachScreen() {

    }
}
