package com.ixbetro.myanandahospital.base;

/**
 * What every screen offers its presenter: a busy dialog, an error message, the expired-session
 * path, and the setup of its views.
 */
public interface BaseMVP {
    void onDialog(boolean show);

    void onError(String message);

    void onExpireToken();

    void setupView();
}
