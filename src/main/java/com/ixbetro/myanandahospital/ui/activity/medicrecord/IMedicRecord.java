package com.ixbetro.myanandahospital.ui.activity.medicrecord;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataMedicRecord;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Contract between the medical record screen and its presenter. PMedicRecord delivers its results
 * on the main thread.
 */
public interface IMedicRecord {
    interface Presenter {
        void getMedicRecord(ConcurrentHashMap<String, String> headers);
    }

    interface View extends BaseMVP {
        void onGetMedicRecord(DataMedicRecord dataMedicRecord);
    }
}
