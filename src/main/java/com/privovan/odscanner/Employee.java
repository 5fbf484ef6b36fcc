/*
 * Plain holder for one employee's fields. The full constructor takes version, employeeId,
 * firstName, middleInitial, lastName, emailAddress and phoneNumber in that order, which differs
 * from the field order, so match the arguments by name.
 */
package com.privovan.odscanner;

public class Employee {
    public Integer version;
    public String firstName;
    public String lastName;
    public String middleInitial;
    public String emailAddress;
    public String phoneNumber;
    public Integer employeeId;

    public Employee() {
    }

    public Employee(Integer version, Integer employeeId, String firstName, String middleInitial, String lastName, String emailAddress, String phoneNumber) {
        this.version = version;
        this.employeeId = employeeId;
        this.firstName = firstName;
        this.middleInitial = middleInitial;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.phoneNumber = phoneNumber;
    }
}
