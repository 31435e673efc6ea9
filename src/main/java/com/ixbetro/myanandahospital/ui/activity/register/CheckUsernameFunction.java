package com.ixbetro.myanandahospital.ui.activity.register;

import a.b.d.e;

import android.text.TextUtils;

import b.c.b.d_2;

/**
 * Username rule: any non-empty text passes. Unlike the other fields, it has no length or pattern
 * check.
 */
final class CheckUsernameFunction<T, R> implements e<T, R> {
    public static final CheckUsernameFunction INSTANCE;

    @Override
    public Object apply(Object value) {
        return apply((String) value);
    }

    public final boolean apply(String username) {
        d_2.b(username, "username");
        return !TextUtils.isEmpty(username);
    }

    static {
        CheckUsernameFunction instance = new CheckUsernameFunction();
        INSTANCE = instance;
    }
}
