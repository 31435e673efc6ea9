package com.ixbetro.myanandahospital.ui.activity.navigation;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataMapsApi;

/**
 * Contract between the navigation screen and its presenter. The url is the directions path with
 * its query, resolved under the maps base URL.
 */
public interface INavigation {
    interface View extends BaseMVP {
        void onGetDirection(DataMapsApi dataMapsApi);
    }

    interface Presenter {
        void getDirection(String url);
    }
}
