/*
 * Holds the fixed key names for stored preferences, read through getters on one shared instance.
 * The static block builds that instance, and the constructor fills INSTANCE and every key field.
 * Both are therefore set as soon as the class loads.
 */
package com.ixbetro.myanandahospital.utils;

import org.jetbrains.annotations.NotNull;

public final class SharedKey {
  @NotNull
  private static String idUser;
  @NotNull
  private static String onBoarding;
  @NotNull
  private static String typeUser;
  @NotNull
  private static String is_login;
  @NotNull
  private static String userName;
  @NotNull
  private static String statusNotif;
  @NotNull
  private static String tokenLogin;
  @NotNull
  private static String tokenRefresh;
  /**
   * Not final; it is assigned by the private constructor when the static block runs.
   */
  public static SharedKey INSTANCE;

  @NotNull
  public final String getIdUser() {
    return idUser;
  }

  @NotNull
  public final String getOnBoarding() {
    return onBoarding;
  }

  @NotNull
  public final String getTypeUser() {
    return typeUser;
  }

  @NotNull
  public final String is_login() {
    return is_login;
  }

  @NotNull
  public final String getUserName() {
    return userName;
  }

  @NotNull
  public final String getStatusNotif() {
    return statusNotif;
  }

  @NotNull
  public final String getTokenLogin() {
    return tokenLogin;
  }

  @NotNull
  public final String getTokenRefresh() {
    return tokenRefresh;
  }

  /**
   * The constructor writes the static key fields, so the values live on the class, and the
   * instance getters only read them back.
   */
  private SharedKey() {
    INSTANCE = this;
    idUser = "idUser";
    onBoarding = "onBoarding";
    typeUser = "typeUser";
    is_login = "is_login";
    userName = "userName";
    statusNotif = "statusNotif";
    tokenLogin = "tokenLogin";
    tokenRefresh = "tokenRefresh";
  }

  static {
    new SharedKey();
  }
}
