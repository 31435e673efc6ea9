/*
 * Contract between the edit-profile screen and its presenter; the presenter receives the form
 * values as a header map.
 */
package com.ixbetro.myanandahospital.ui.activity.profile.editprofile;

import com.ixbetro.myanandahospital.base.BaseMVP;

import java.util.concurrent.ConcurrentHashMap;

public interface IEditProfile {

    interface View extends BaseMVP {

    }

    interface Presenter {

        void postUpdateProfile(ConcurrentHashMap<String,String> headers);
    }
}
