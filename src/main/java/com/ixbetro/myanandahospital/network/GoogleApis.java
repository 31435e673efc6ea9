package com.ixbetro.myanandahospital.network;

import a.b.h_2;

import com.ixbetro.myanandahospital.model.DataMapsApi;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface GoogleApis {
    @GET
    h_2<Response<DataMapsApi>> getDirection(@Url String url);
}
