/*
 * Contract for the main screen: the presenter loads sliders, profile and new notifications in one
 * call and reports each through its own callback, and logout answers through onLogout; onError and
 * onDialog come from BaseMVP.
 */
package com.ixbetro.myanandahospital.ui.activity.mainscreen;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataImageSlider;
import com.ixbetro.myanandahospital.model.DataNotificationNew;
import com.ixbetro.myanandahospital.model.DataProfile;

import java.util.concurrent.ConcurrentHashMap;

public interface IMainScreen {
    public interface View extends BaseMVP {
        void onGetNotificationNew(DataNotificationNew dataNotification);

        void onGetProfile(DataProfile dataProfile);

        void onGetSliders(DataImageSlider dataImageSlider);

        void onLogout();
    }

    public interface Presenter {
        void getSlidersProfileNew(ConcurrentHashMap<String, String> headers);

        void logout(ConcurrentHashMap<String, String> headers);
    }
}
