/*
 * Declares a Retrofit GET call to Employee/Employees, relative to the client's base URL, that
 * sends partnerId as a query parameter and returns a list of employees.
 */
package com.privovan.odscanner.api.privovan.retrofit;

import com.privovan.odscanner.api.privovan.model.EmployeeResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface EmployeeService {
    @GET("Employee/Employees")
    Call<List<EmployeeResponse>> getEmployees(@Query("partnerId") int partnerId);
}
