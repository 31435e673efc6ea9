/*
 * Declares the backend endpoints as Retrofit service methods, each returning a Flowable that emits
 * the whole Retrofit Response so callers can check the HTTP status as well as the parsed body.
 * Paths are relative and resolve against the base URL of the Retrofit instance that creates the
 * implementation, which api.java does with anandaClient. Only the profile picture upload takes a
 * parameter, so every other call sends no arguments of its own and any request data reaches it
 * only through the headers that the shared OkhttpClient interceptor attaches. Calls that only
 * report an outcome return DiagnosticOnly, whose one Diagnostic field carries it.
 */
package com.ixbetro.myanandahospital.network;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import com.ixbetro.myanandahospital.model.DataChooseDoctor;
import com.ixbetro.myanandahospital.model.DataGeneralToken;
import com.ixbetro.myanandahospital.model.DataHistoryOrder;
import com.ixbetro.myanandahospital.model.DataHistoryOrderDetail;
import com.ixbetro.myanandahospital.model.DataHoliday;
import com.ixbetro.myanandahospital.model.DataImageSlider;
import com.ixbetro.myanandahospital.model.DataLogin;
import com.ixbetro.myanandahospital.model.DataMedicRecord;
import com.ixbetro.myanandahospital.model.DataNewsList;
import com.ixbetro.myanandahospital.model.DataNotificationList;
import com.ixbetro.myanandahospital.model.DataNotificationNew;
import com.ixbetro.myanandahospital.model.DataPatient;
import com.ixbetro.myanandahospital.model.DataProfile;
import com.ixbetro.myanandahospital.model.DataProfilePicture;
import com.ixbetro.myanandahospital.model.DataQueue;
import com.ixbetro.myanandahospital.model.DataReferenceDetail;
import com.ixbetro.myanandahospital.model.DataRegister;
import com.ixbetro.myanandahospital.model.DataSortFilter;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface APIClient {

    /**
     * Returns DataLogin rather than DiagnosticOnly, so the body carries login data as well as the
     * outcome.
     */
    @POST("token/login")
    Flowable<Response<DataLogin>> postLogin();

    @POST("register/verification")
    Flowable<Response<DiagnosticOnly>> postVerification();

    /**
     * Uses GET, unlike the other register calls, so no request body is sent.
     */
    @GET("register/resendcode")
    Flowable<Response<DiagnosticOnly>> getResendCode();

    @POST("register/change-email")
    Flowable<Response<DiagnosticOnly>> postChangeEmail();

    /**
     * Returns DataRegister, unlike the register verification and resend calls that only return
     * DiagnosticOnly.
     */
    @POST("register")
    Flowable<Response<DataRegister>> postRegister();

    @POST("resetpassword")
    Flowable<Response<DiagnosticOnly>> postForgotPassword();

    @POST("user/logout")
    Flowable<Response<DiagnosticOnly>> postLogout();

    @GET("userprofil")
    Flowable<Response<DataProfile>> getUserProfile();

    @GET("rawatjalan/jadwal")
    Flowable<Response<DataChooseDoctor>> getSchedule();

    @GET("rawatjalan/jadwal/filter")
    Flowable<Response<DataSortFilter>> getFilterSchedule();

    @GET("rawatjalan/buatjanji/history")
    Flowable<Response<DataHistoryOrder>> getHistoryOrder();

    @GET("images/slider")
    Flowable<Response<DataImageSlider>> getImageSlider();

    @GET("rawatjalan/tanggalmerah")
    Flowable<Response<DataHoliday>> getHoliday();

    @GET("antrian")
    Flowable<Response<DataQueue>> getQueue();

    /**
     * Fetched with GET and no parameters, so it depends only on whatever headers the interceptor
     * adds.
     */
    @GET("token/general")
    Flowable<Response<DataGeneralToken>> getGeneralToken();

    @GET("rawatjalan/buatjanji/history/detail")
    Flowable<Response<DataHistoryOrderDetail>> getHistoryOrderDetail();

    @GET("pasien")
    Flowable<Response<DataPatient>> getPatient();

    @GET("rekammedis")
    Flowable<Response<DataMedicRecord>> getMedicRecord();

    @GET("notifikasi/list")
    Flowable<Response<DataNotificationList>> getNotificationList();

    @GET("notifikasi/baru")
    Flowable<Response<DataNotificationNew>> getNotificationNew();

    @GET("referensi/jenis/detail")
    Flowable<Response<DataReferenceDetail>> getReferenceDetail();

    @POST("userprofil/update/password")
    Flowable<Response<DiagnosticOnly>> postUpdatePassword();

    @POST("userprofil/update/email")
    Flowable<Response<DiagnosticOnly>> postUpdateEmail();

    /**
     * Unlike the password, email and phone updates, this one returns a DataProfile instead of
     * DiagnosticOnly.
     */
    @POST("userprofil/update")
    Flowable<Response<DataProfile>> postUpdateProfile();

    @POST("userprofil/update/nomortlp")
    Flowable<Response<DiagnosticOnly>> postUpdatePhone();

    @POST("notifikasi/hapus")
    Flowable<Response<DiagnosticOnly>> postRemoveNotification();

    @GET("berita/list")
    Flowable<Response<DataNewsList>> getNewsList();

    @POST("rawatjalan/buatjanji")
    Flowable<Response<DiagnosticOnly>> postAppointment();

    @POST("userprofil/update/foto")
    @Multipart
    Flowable<Response<DataProfilePicture>> postProfilePicture(@Part MultipartBody.Part file);
}
