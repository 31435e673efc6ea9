package com.ixbetro.myanandahospital.ui.activity.register;

import io.reactivex.functions.Function7;

import kotlin.jvm.internal.Intrinsics;

/**
 * Joins the seven field results from checkForm. Returns true only when every one is true, in the
 * order name, birth date, password, retype, email, address, birthplace.
 */
final class CheckFormFunction<T1, T2, T3, T4, T5, T6, T7, R> implements Function7 {
    public static final CheckFormFunction INSTANCE;

    @Override
    public Object apply(Object t1, Object t2, Object t3, Object t4, Object t5, Object t6, Object t7) {
        return apply((Boolean) t1, (Boolean) t2, (Boolean) t3, (Boolean) t4, (Boolean) t5, (Boolean) t6, (Boolean) t7);
    }

    public final boolean apply(Boolean t1, Boolean t2, Boolean t3, Boolean t4, Boolean t5, Boolean t6, Boolean t7) {
        Intrinsics.checkParameterIsNotNull(t1, "t1");
        Intrinsics.checkParameterIsNotNull(t2, "t2");
        Intrinsics.checkParameterIsNotNull(t3, "t3");
        Intrinsics.checkParameterIsNotNull(t4, "t4");
        Intrinsics.checkParameterIsNotNull(t5, "t5");
        Intrinsics.checkParameterIsNotNull(t6, "t6");
        Intrinsics.checkParameterIsNotNull(t7, "t7");
        return t1.booleanValue() && t2.booleanValue() && t3.booleanValue() && t4.booleanValue() && t5.booleanValue() && t6.booleanValue() && t7.booleanValue();
    }

    static {
        CheckFormFunction instance = new CheckFormFunction();
        INSTANCE = instance;
    }
}
