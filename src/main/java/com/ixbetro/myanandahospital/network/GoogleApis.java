/*
 * Requests DataMapsApi from a caller-built URL, which @Url uses as given when absolute.
 */
package com.ixbetro.myanandahospital.network;

import io.reactivex.Observable;

import com.ixbetro.myanandahospital.model.DataMapsApi;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface GoogleApis {
    @GET
    Observable<Response<DataMapsApi>> getDirection(@Url String url);
}
