package com.privovan.odscanner.api.privovan.model;

/**
 * Response model for one employee of Employee/Employees. The fields are public and unannotated, so
 * under Gson's default naming each field name is the JSON key that fills it.
 */
public class EmployeeResponse {

    public long version;
    public int employeeId;
    public String firstName;
    public String lastName;
    public String middleInitial;
    public String emailAddress;
    public String phoneNumber;
}
