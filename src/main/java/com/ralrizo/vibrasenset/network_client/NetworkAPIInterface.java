/*
 * Declares the Retrofit service for the backend: each method maps to one endpoint path resolved
 * against the base URL of the Retrofit instance that builds it, and returns a Call that does
 * nothing until executed or enqueued. Most endpoints are POSTs whose request object is serialized
 * as the body, while the two profile lookups are GETs carrying one query parameter. The
 * repositories get an implementation from NetworkClient.getNetworkService() and enqueue each call,
 * so replies arrive through their retrofit2 callbacks.
 */
package com.ralrizo.vibrasenset.network_client;

import com.ralrizo.vibrasenset.model.DoctorModel;
import com.ralrizo.vibrasenset.model.GetDoctorRespones;
import com.ralrizo.vibrasenset.model.HistoryByNameRequest;
import com.ralrizo.vibrasenset.model.HistoryByNameRespones;
import com.ralrizo.vibrasenset.model.HistoryDashboardRequest;
import com.ralrizo.vibrasenset.model.HistoryDashboardRespones;
import com.ralrizo.vibrasenset.model.HistorySaveRecordRequest;
import com.ralrizo.vibrasenset.model.LoginRequest;
import com.ralrizo.vibrasenset.model.LoginRespones;
import com.ralrizo.vibrasenset.model.PatientModel;
import com.ralrizo.vibrasenset.model.RegisterDoctorRespones;
import com.ralrizo.vibrasenset.model.RegisterPatientRespones;
import com.ralrizo.vibrasenset.model.TestReportRequest;
import com.ralrizo.vibrasenset.model.TestReportRespones;
import com.ralrizo.vibrasenset.model.TestUploadRequest;
import com.ralrizo.vibrasenset.model.TestUploadRespones;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface NetworkAPIInterface {

    @POST("doctor/add")
    Call<RegisterDoctorRespones> registerDoctor(@Body DoctorModel registerDoctorRequest);

    @POST("patient/add")
    Call<RegisterPatientRespones> registerPatient(@Body PatientModel registerPatientRequest);

    @POST("patient/update")
    Call<RegisterPatientRespones> updatePatient(@Body PatientModel registerPatientRequest);

    @POST("doctor/login")
    Call<LoginRespones> authenticateUser(@Body LoginRequest loginRequest);

    @POST("doctor/update")
    Call<RegisterDoctorRespones> updateDoctor(@Body DoctorModel updateDoctorRequest);

    /**
     * The doctor id travels as the query key "id", unlike the patient lookup below, which uses
     * "patientId".
     */
    @GET("doctor/profile")
    Call<GetDoctorRespones> getDoctor(@Query("id") String userId);


    @GET
    @Streaming
    Call<ResponseBody>downloadDoctorLogoImage(@Url String imageUrl);


    @POST("testhistory/upload")
    Call<TestUploadRespones> uploadTest(@Body TestUploadRequest testUploadRequest);

    /**
     * Fetching a report is a POST because the lookup criteria go in the request body.
     */
    @POST("testhistory/report")
    Call<TestReportRespones> getTest(@Body TestReportRequest testReportRequest);

    @POST("testhistory/dashboard")
    Call<HistoryDashboardRespones> getHistoryDashboard(@Body HistoryDashboardRequest historyDashboardRequest);

    @POST("testhistory/searchbyname")
    Call<HistoryByNameRespones> getHistoryByName(@Body HistoryByNameRequest historyByNameRequest);

    /**
     * Shares the reply type of the by-name search, so both searches can be handled by the same
     * response code.
     */
    @POST("testhistory/search")
    Call<HistoryByNameRespones> getHistoryRecords(@Body HistorySaveRecordRequest historySaveRecordRequest);

    @GET("patient/profile")
    Call<RegisterPatientRespones> getPatient(@Query("patientId") String patientID);

}
