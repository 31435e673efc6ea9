/*
 * Contract between the login screen and its presenter: the presenter takes a header map for the
 * login call and answers through onGetLogin.
 */
package com.ixbetro.myanandahospital.ui.activity.login;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataLogin;

import java.util.concurrent.ConcurrentHashMap;

public interface ILogin {
    public interface View extends BaseMVP {
        void onGetLogin(DataLogin login);
    }

    public interface Presenter {
        void getLogin(ConcurrentHashMap<String, String> headers);
    }
}
