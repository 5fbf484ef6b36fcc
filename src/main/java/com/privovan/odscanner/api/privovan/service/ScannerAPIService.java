/*
 * Builds a Retrofit client on the app's base URL and requests the employee list. The constructor
 * reads the shared HTTP client and base URL from App once, so later changes to those App values
 * are not seen by an existing instance. getEmployees queues the request asynchronously and returns
 * null at once, while the callback logs failures and reads a successful body into a local.
 */
package com.privovan.odscanner.api.privovan.service;

import com.privovan.odscanner.App;
import com.privovan.odscanner.api.privovan.model.EmployeeResponse;
import com.privovan.odscanner.api.privovan.retrofit.EmployeeService;

import java.util.List;

import okhttp3.OkHttpClient;

import org.tinylog.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScannerAPIService {

    OkHttpClient httpClient;
    String baseUrl;

    public ScannerAPIService() {
        httpClient = App.httpClient;
        baseUrl = App.getBaseURL();
    }

    public List<EmployeeResponse> getEmployees() {
        // A new Retrofit instance is built on every call, and Retrofit.Builder.baseUrl throws
        // IllegalArgumentException unless the URL ends in a slash.
        Retrofit retrofitService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        EmployeeService employeeService = retrofitService.create(EmployeeService.class);
        // The partner id is passed as the literal 10114, not taken from a parameter.
        Call<List<EmployeeResponse>> employeeCall = employeeService.getEmployees(10114);

        // enqueue returns immediately and runs the request in the background, and on Android
        // Retrofit delivers these callbacks on the main thread.
        employeeCall.enqueue(new Callback<List<EmployeeResponse>>() {
            @Override
            public void onResponse(Call<List<EmployeeResponse>> call, Response<List<EmployeeResponse>> response) {
                // A non-2xx status is logged with its code, and the callback ends without reading
                // the body.
                if (!response.isSuccessful()) {
                    Logger.warn("getEmployees failed: HTTP " + response.code());
                    return;
                }

                List<EmployeeResponse> employees = response.body();
            }

            @Override
            public void onFailure(Call<List<EmployeeResponse>> call, Throwable t) {
                // onFailure covers network errors and errors raised while converting the response.
                Logger.warn(t, "getEmployees failed");

            }
        });


        // This line runs before the callback can complete, so the method's result is null in every
        // case.
        return null;
    }
}
