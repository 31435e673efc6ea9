package com.ixbetro.myanandahospital.ui.activity.register;

import a.b.d.g;

import b.c.b.d_2;

/**
 * Joins the seven field results from checkForm. Returns true only when every one is true, in the
 * order name, birth date, password, retype, email, address, birthplace.
 */
final class CheckFormFunction<T1, T2, T3, T4, T5, T6, T7, R> implements g {
    public static final CheckFormFunction INSTANCE;

    @Override
    public Object apply(Object t1, Object t2, Object t3, Object t4, Object t5, Object t6, Object t7) {
        return apply((Boolean) t1, (Boolean) t2, (Boolean) t3, (Boolean) t4, (Boolean) t5, (Boolean) t6, (Boolean) t7);
    }

    public final boolean apply(Boolean t1, Boolean t2, Boolean t3, Boolean t4, Boolean t5, Boolean t6, Boolean t7) {
        d_2.b(t1, "t1");
        d_2.b(t2, "t2");
        d_2.b(t3, "t3");
        d_2.b(t4, "t4");
        d_2.b(t5, "t5");
        d_2.b(t6, "t6");
        d_2.b(t7, "t7");
        return t1.booleanValue() && t2.booleanValue() && t3.booleanValue() && t4.booleanValue() && t5.booleanValue() && t6.booleanValue() && t7.booleanValue();
    }

    static {
        CheckFormFunction instance = new CheckFormFunction();
        INSTANCE = instance;
    }
}
