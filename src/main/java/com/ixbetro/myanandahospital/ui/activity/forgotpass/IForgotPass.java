/*
 * Pairs a password-reset screen that uses only base view callbacks with a presenter sending the
 * reset request.
 */
package com.ixbetro.myanandahospital.ui.activity.forgotpass;

import com.ixbetro.myanandahospital.base.BaseMVP;

import java.util.concurrent.ConcurrentHashMap;

public interface IForgotPass {
    interface View extends BaseMVP {}

    interface Presenter {
        void postForgetPassword(ConcurrentHashMap<String, String> headers);
    }
}
