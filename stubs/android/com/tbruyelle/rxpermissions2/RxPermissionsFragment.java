/*
 * Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2): a headless support Fragment
 * that asks for permissions and hands each answer, true when all were granted, to the Observable
 * of its request. The answer is kept for a subscriber that comes after it (the platform answers at
 * once, with nothing granted, while another request is still open).
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {

    private final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
    private int lastRequestCode;

    Observable<Boolean> request(String[] permissions) {
        AsyncSubject<Boolean> subject = AsyncSubject.create();
        // A fragment may only use the lower 16 bits of a request code.
        lastRequestCode = (lastRequestCode + 1) & 0xffff;
        pending.put(lastRequestCode, subject);
        requestPermissions(permissions, lastRequestCode);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AsyncSubject<Boolean> subject = pending.get(requestCode);
        // A fragment made again (e.g. after rotation) has no request waiting.
        if (subject == null) {
            return;
        }
        pending.remove(requestCode);
        // An interrupted request comes back with no results, which counts as not granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        subject.onNext(granted);
        subject.onComplete();
    }
}
