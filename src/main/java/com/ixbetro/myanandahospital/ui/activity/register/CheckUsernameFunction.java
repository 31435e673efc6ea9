/*
 * Maps each username text from VRegister.checkUsername to a Boolean. The erased apply casts to
 * String, and the typed apply rejects null and returns true for any non-empty text, so "" gives
 * false and "a" gives true.
 */
package com.ixbetro.myanandahospital.ui.activity.register;

import io.reactivex.functions.Function;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

final class CheckUsernameFunction<T, R> implements Function<T, R> {
    public static final CheckUsernameFunction INSTANCE;

    @Override
    public Object apply(Object value) {
        return apply((String) value);
    }

    public final boolean apply(String username) {
        Intrinsics.checkParameterIsNotNull(username, "username");
        return !TextUtils.isEmpty(username);
    }

    static {
        CheckUsernameFunction instance = new CheckUsernameFunction();
        INSTANCE = instance;
    }
}
