package com.ixbetro.myanandahospital.network;

import a.b.c_2;

import c.w;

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

/**
 * Paths have no leading slash, so Retrofit resolves them under the base URL set in api. None of
 * these methods declare parameters, so the only request data is what the shared client's
 * interceptor adds as headers. Every result is wrapped in Response, which exposes the HTTP status,
 * headers and error body, so callers must check for success themselves. Endpoints typed
 * DiagnosticOnly return only a Diagnostic and no other data.
 */
public interface APIClient {

    @POST("token/login")
    c_2<Response<DataLogin>> postLogin();

    @POST("register/verification")
    c_2<Response<DiagnosticOnly>> postVerification();

    @GET("register/resendcode")
    c_2<Response<DiagnosticOnly>> getResendCode();

    @POST("register/change-email")
    c_2<Response<DiagnosticOnly>> postChangeEmail();

    @POST("register")
    c_2<Response<DataRegister>> postRegister();

    @POST("resetpassword")
    c_2<Response<DiagnosticOnly>> postForgotPassword();

    @POST("user/logout")
    c_2<Response<DiagnosticOnly>> postLogout();

    @GET("userprofil")
    c_2<Response<DataProfile>> getUserProfile();

    @GET("rawatjalan/jadwal")
    c_2<Response<DataChooseDoctor>> getSchedule();

    @GET("rawatjalan/jadwal/filter")
    c_2<Response<DataSortFilter>> getFilterSchedule();

    @GET("rawatjalan/buatjanji/history")
    c_2<Response<DataHistoryOrder>> getHistoryOrder();

    @GET("images/slider")
    c_2<Response<DataImageSlider>> getImageSlider();

    @GET("rawatjalan/tanggalmerah")
    c_2<Response<DataHoliday>> getHoliday();

    @GET("antrian")
    c_2<Response<DataQueue>> getQueue();

    @GET("token/general")
    c_2<Response<DataGeneralToken>> getGeneralToken();

    @GET("rawatjalan/buatjanji/history/detail")
    c_2<Response<DataHistoryOrderDetail>> getHistoryOrderDetail();

    @GET("pasien")
    c_2<Response<DataPatient>> getPatient();

    @GET("rekammedis")
    c_2<Response<DataMedicRecord>> getMedicRecord();

    @GET("notifikasi/list")
    c_2<Response<DataNotificationList>> getNotificationList();

    @GET("notifikasi/baru")
    c_2<Response<DataNotificationNew>> getNotificationNew();

    @GET("referensi/jenis/detail")
    c_2<Response<DataReferenceDetail>> getReferenceDetail();

    @POST("userprofil/update/password")
    c_2<Response<DiagnosticOnly>> postUpdatePassword();

    @POST("userprofil/update/email")
    c_2<Response<DiagnosticOnly>> postUpdateEmail();

    @POST("userprofil/update")
    c_2<Response<DataProfile>> postUpdateProfile();

    @POST("userprofil/update/nomortlp")
    c_2<Response<DiagnosticOnly>> postUpdatePhone();

    @POST("notifikasi/hapus")
    c_2<Response<DiagnosticOnly>> postRemoveNotification();

    @GET("berita/list")
    c_2<Response<DataNewsList>> getNewsList();

    /**
     * Appointment creation returns only a Diagnostic, so success or failure must be read from the
     * Response status and that Diagnostic.
     */
    @POST("rawatjalan/buatjanji")
    c_2<Response<DiagnosticOnly>> postAppointment();

    @POST("userprofil/update/foto")
    @Multipart
    c_2<Response<DataProfilePicture>> postProfilePicture(@Part w.b_2 file);
}
