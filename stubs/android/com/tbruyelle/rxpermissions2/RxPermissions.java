/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), written from its callers.
 * request(permissions) gives an Observable that, once subscribed, emits whether every permission
 * is granted: at once when the platform says they all already are (ContextCompat), otherwise after
 * asking the user through a headless support Fragment (RxPermissionsFragment).
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private final RxPermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        RxPermissionsFragment added = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (added == null) {
            added = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(added, TAG).commitNow();
        }
        fragment = added;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        return fragment.request(permissions);
                    }
                }
                return Observable.just(true);
            }
        });
    }
}
