/*
 * Declares the registration contract: the presenter posts a registration with the given headers,
 * and the view receives the resulting DataRegister.
 */
package com.ixbetro.myanandahospital.ui.activity.register;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataRegister;

import java.util.concurrent.ConcurrentHashMap;

public interface IRegister {

    interface Presenter {
        void postRegister(ConcurrentHashMap<String, String> headers);
    }

    interface View extends BaseMVP {
        void onPostRegister(DataRegister dataRegister);
    }

}
