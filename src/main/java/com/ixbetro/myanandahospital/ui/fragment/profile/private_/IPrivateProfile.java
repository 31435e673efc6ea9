package com.ixbetro.myanandahospital.ui.fragment.profile.private_;

import com.ixbetro.myanandahospital.base.BaseMVP;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Contract between the private profile tab and its presenter.
 */
public interface IPrivateProfile {
    /**
     * No extra callback is declared: the server's message, on success or failure, reaches the view
     * through onError.
     */
    interface View extends BaseMVP {}

    interface Presenter {
        void updateEmail(ConcurrentHashMap<String, String> headers);

        void updatePhone(ConcurrentHashMap<String, String> headers);

        void updatePassword(ConcurrentHashMap<String, String> headers);
    }
}
