/*
 * Contract between the review-order screen and its presenter: each presenter request takes a
 * header map, and its result comes back through the matching view callback.
 */
package com.ixbetro.myanandahospital.ui.activity.revieworder;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataPatient;
import com.ixbetro.myanandahospital.model.DataReferenceDetail;

import java.text.ParseException;
import java.util.concurrent.ConcurrentHashMap;

public interface IReviewOrder {
    interface View extends BaseMVP {
        /**
         * Declares ParseException, so the presenter's success handler for the patient request has
         * to let it propagate.
         */
        void onGetPatient(DataPatient dataPatient) throws ParseException;
        void onGetGuarantor(DataReferenceDetail dataReferenceDetail);
        void onPostAppointment();
        void onPatientNotFound();
    }

    interface Presenter {
        void getPatient(ConcurrentHashMap<String, String> mapHeader);
        void getGuarantor(ConcurrentHashMap<String, String> mapHeader);
        void postAppointment(ConcurrentHashMap<String, String> mapHeader);
    }
}
