/*
 * Serves as the combiner for VRegister.checkForm. combineLatest calls the erased apply with nine
 * objects; it casts each one to Boolean and hands them to the typed apply, which null-checks each
 * before and-ing them. The class holds no state, so every combination shares the one INSTANCE.
 */
package com.ixbetro.myanandahospital.ui.activity.register;

import io.reactivex.functions.Function9;

import kotlin.jvm.internal.Intrinsics;

/**
 * Joins the nine field results from checkForm. Returns true only when every one is true, in the
 * order name, birth date, password, retype, email, address, birthplace, username, phone.
 */
final class CheckFormFunction<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> implements Function9 {
    public static final CheckFormFunction INSTANCE;

    @Override
    public Object apply(Object t1, Object t2, Object t3, Object t4, Object t5, Object t6, Object t7, Object t8, Object t9) {
        // A non-Boolean argument fails here with ClassCastException before any check runs.
        return apply((Boolean) t1, (Boolean) t2, (Boolean) t3, (Boolean) t4, (Boolean) t5, (Boolean) t6, (Boolean) t7, (Boolean) t8, (Boolean) t9);
    }

    public final boolean apply(Boolean t1, Boolean t2, Boolean t3, Boolean t4, Boolean t5, Boolean t6, Boolean t7, Boolean t8, Boolean t9) {
        // Each check throws if its argument is null and names that argument, so a null never
        // reaches the and below.
        Intrinsics.checkParameterIsNotNull(t1, "t1");
        Intrinsics.checkParameterIsNotNull(t2, "t2");
        Intrinsics.checkParameterIsNotNull(t3, "t3");
        Intrinsics.checkParameterIsNotNull(t4, "t4");
        Intrinsics.checkParameterIsNotNull(t5, "t5");
        Intrinsics.checkParameterIsNotNull(t6, "t6");
        Intrinsics.checkParameterIsNotNull(t7, "t7");
        Intrinsics.checkParameterIsNotNull(t8, "t8");
        Intrinsics.checkParameterIsNotNull(t9, "t9");
        // && stops at the first false: with t1 true and t2 false, t3 to t9 are not read and the
        // result is false.
        return t1.booleanValue() && t2.booleanValue() && t3.booleanValue() && t4.booleanValue() && t5.booleanValue() && t6.booleanValue() && t7.booleanValue() && t8.booleanValue() && t9.booleanValue();
    }

    static {
        CheckFormFunction instance = new CheckFormFunction();
        INSTANCE = instance;
    }
}
