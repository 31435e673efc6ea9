/*
 * Shows the free-text keterangan of a history-order detail, read from the "datahistory" Parcelable
 * argument, in a single TextView.
 */
package com.ixbetro.myanandahospital.ui.fragment.historyorder.historydetail;

import android.widget.TextView;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseFragment;
import com.ixbetro.myanandahospital.model.DataHistoryOrderDetail;

public final class VDataDesc extends BaseFragment {
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_history_detail_desc_screen;
    }

    @Override
    protected void myCodeHere() {

        DataHistoryOrderDetail.Response dataHistoryDetail = getArguments().getParcelable("datahistory");

        ((TextView) getView().findViewById(R.id.tv_keterangan)).setText(dataHistoryDetail.getKeterangan());
    }

    /**
     * Holds no presenter or listener, so there is nothing to release.
     */
    @Override
    protected void detachScreen() {

    }
}
