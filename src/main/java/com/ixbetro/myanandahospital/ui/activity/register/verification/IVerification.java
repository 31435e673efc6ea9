/*
 * Declares the contract between the verification screen and its presenter. The presenter makes
 * three requests, each taking a header map. The view receives each matching server reply as a
 * DiagnosticOnly.
 */
package com.ixbetro.myanandahospital.ui.activity.register.verification;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;

import java.util.concurrent.ConcurrentHashMap;

public interface IVerification {

    interface View extends BaseMVP {
        void onPostVerification(DiagnosticOnly diagnosticOnly);

        void onResendVerification(DiagnosticOnly diagnosticOnly);

        void onPostChangeEmail(DiagnosticOnly diagnosticOnly);
    }

    interface Presenter {
        void postVerification(ConcurrentHashMap<String, String> headers);

        void getResendVerification(ConcurrentHashMap<String, String> headers);

        void postChangeEmail(ConcurrentHashMap<String, String> headers);
    }
}
