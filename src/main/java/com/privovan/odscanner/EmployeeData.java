/*
 * Keeps the local Employee and User tables in step with the server and checks logins against them.
 * syncData pulls both lists for the partner id of the Device created with this object. It upserts
 * employees first and then users through a TokenAdapter connection, and returns how many rows it
 * wrote. AuthenticateUser hashes the typed password and looks for a matching User row, whose
 * password and isEnabled columns come from syncUsers. The remaining methods read, count or clear
 * the two tables through the DatabaseHelper singleton.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeData {

    /**
     * Created along with this object and read only for its partner id. Before any device row
     * exists that id is -1, which the sync requests send as partnerId=-1.
     */
    Device mDevice = new Device();

    /**
     * Matches the user name case-insensitively by lowering both sides, so "JSmith" finds UserID
     * "jsmith". With no match it returns an Employee whose fields are all null; version is never
     * read from the row. A null pName throws, and any query error is rethrown.
     */
    Employee getEmployeeByUsername(String pName) {
        Employee emp = new Employee();

        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

            String query = "SELECT ee.* FROM User u INNER JOIN Employee ee ON u.EmployeeID = ee.EmployeeID WHERE LOWER(u.UserID) = ?";
            Cursor cur = db.rawQuery(query, new String[]{pName.toLowerCase()});

            if (null != cur && cur.moveToFirst()) {
                emp.employeeId = cur.getInt(cur.getColumnIndex("EmployeeID"));
                emp.firstName = cur.getString(cur.getColumnIndex("FirstName"));
                emp.lastName = cur.getString(cur.getColumnIndex("LastName"));
                emp.middleInitial = cur.getString(cur.getColumnIndex("MiddleInitial"));
                emp.emailAddress = cur.getString(cur.getColumnIndex("EmailAddress"));
                emp.phoneNumber = cur.getString(cur.getColumnIndex("PhoneNumber"));
            }

            if (cur != null) {
                cur.close();
            }

        } catch (Exception ex) {
            throw ex;
        }

        return emp;

    }

    /**
     * Any error, such as a missing table, is swallowed and reported as 0, so a result of 0 does
     * not prove the table is empty.
     */
    long getEmployeesCount() {

        long count = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
            count = DatabaseUtils.queryNumEntries(db, "Employee");
        } catch (Exception ex) {
        }

        return count;

    }

    void deleteAllEmployees() {

        SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

        try {
            db.execSQL("delete from Employee");
        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * Works like getEmployeesCount but for User, and obtains the helper through the no-argument
     * getsInstance.
     */
    long getUsersCount() {

        long count = 0;

        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();
            count = DatabaseUtils.queryNumEntries(db, "User");

        } catch (Exception ex) {
        }

        return count;
    }

    void deleteAllUsers() {
        SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();
        try {
            db.execSQL("delete from User");
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns 1 for a matching enabled user, 0 when the name and hash match no row, and -1 for a
     * matching disabled user or any exception.
     */
    public Integer AuthenticateUser(String userName, String password) {
        Integer authenticated = -1;
        Integer result;
        try {

            SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

            // This fixed key is appended to the password before hashing, so the digest covers the
            // password followed by this string.
            String passwordKey = "{PASSWORD_SALT_PLACEHOLDER}";

            // Create digest message based on the password key
            byte[] bytes = password.concat(passwordKey).getBytes(StandardCharsets.UTF_8);
            // SHA-512 yields 64 bytes, which NO_WRAP Base64 turns into an 88-character string with
            // no line breaks. The stored Password must be in exactly this form to match.
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(bytes);
            byte[] digestBytes = digest.digest();	//Convert digest hash to a byte array

            String passwordHash = Base64.encodeToString(digestBytes, Base64.NO_WRAP); //Encode byte array to base-64 string (0-9, A-Z, a-z, +, /)

            result = 0;
            String selection = "LOWER(UserID) = ? AND Password = ?";
            // Only the user name is lowered; the hash is compared exactly as computed.
            String[] selectionArgs = {userName.toLowerCase(), passwordHash};

            Cursor cur = db.query("User", null, selection, selectionArgs, null, null, null);

            // A matching but disabled user yields -1, no match yields 0
            try {
            if (cur != null && cur.moveToFirst()) {
                // Boolean.parseBoolean is true only for the text "true" in any letter case, so an
                // IsEnabled of "1" counts as disabled.
                boolean enabled = Boolean.parseBoolean(cur.getString(cur.getColumnIndex("IsEnabled")));
                if (enabled) {
                    authenticated = 1;
                }
                result = authenticated;
            }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = authenticated;
        }
        return result;
    }

    /**
     * MAX over an empty table still returns one row holding NULL, so this yields null rather than
     * "0". "0" appears only when the query returns no row at all.
     */
    private String GetLastUserVersion() {

        String lastVersion;
        Cursor cursor = DatabaseHelper.getsInstance(App.getContext()).getDatabase().
                rawQuery("SELECT MAX(version) MaxVersion FROM User", null);

        if (null != cursor && cursor.moveToFirst()) {
            lastVersion = cursor.getString(cursor.getColumnIndex("MaxVersion"));
            cursor.close();
        } else {
            lastVersion = "0";
        }

        return lastVersion;

    }

    /**
     * Same behaviour as GetLastUserVersion, applied to the Employee table.
     */
    private String GetLastEmployeeVersion() {

        String lastVersion;
        Cursor cursor = DatabaseHelper.getsInstance(App.getContext()).getDatabase().
                rawQuery("SELECT MAX(version) MaxVersion FROM Employee", null);

        if (null != cursor && cursor.moveToFirst()) {
            lastVersion = cursor.getString(cursor.getColumnIndex("MaxVersion"));
            cursor.close();
        } else {
            lastVersion = "0";
        }

        return lastVersion;

    }

    /**
     * Employees sync before users. The result is the total number of rows inserted or updated. A
     * failure in one sync does not stop the other, because each catches its own errors.
     */
    public int syncData() {

        int updatedCounter = 0;

        updatedCounter += syncEmployees();

        updatedCounter += syncUsers();

        return updatedCounter;
    }

    /**
     * Upserts each employee, keyed by EmployeeID. Exceptions are printed and swallowed, so a
     * network or JSON failure returns only the rows written before it, for example 0 if the
     * request itself fails.
     */
    private int syncEmployees() {

        int insertedCounter = 0;
        int updatedCounter = 0;
        OkHttpClient client = App.httpClient;

        Request request = new Request.Builder()
                .url(App.getBaseURL() + "/employee/employees?partnerId=" + mDevice.getPartnerID())
                .build();

        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();

            // The body must be a JSON array. An error object or HTML page throws here, and then
            // nothing is written.
            JSONArray jsonArray = new JSONArray(result);

            Long version;
            Integer employeeId;
            String firstName;
            String lastName;
            String middleInitial;
            String emailAddress;
            String phoneNumber;

            TokenAdapter runner = new TokenAdapter(App.getContext());
            // Every query and write below uses runner.db, which the finally block closes even when
            // a row fails.
            runner.open();
            try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jEmployee = jsonArray.getJSONObject(i);
                version = jEmployee.getLong("version");
                employeeId = jEmployee.getInt("employeeId");
                firstName = jEmployee.getString("firstName");
                lastName = jEmployee.getString("lastName");
                middleInitial = jEmployee.getString("middleInitial");
                emailAddress = jEmployee.getString("emailAddress");
                phoneNumber = jEmployee.getString("phoneNumber");


                Cursor cur;
                String selection = "EmployeeID = ?";
                String[] selectionArgs = {employeeId.toString()};


                ContentValues values = new ContentValues();
                values.put("EmployeeID", employeeId);
                values.put("FirstName", firstName);
                values.put("LastName", lastName);
                values.put("MiddleInitial", middleInitial);
                values.put("EmailAddress", emailAddress);
                values.put("PhoneNumber", phoneNumber);
                values.put("Version", version);


                // An existing row is overwritten in full with the server's values. Otherwise
                // insertOrThrow adds the row and throws on a constraint error, which ends the
                // loop.
                cur = runner.db.query("Employee", null, selection, selectionArgs, null, null, null);
                try {
                if (null != cur && cur.moveToFirst()) {
                    runner.db.update("Employee", values, "EmployeeId = ?", selectionArgs);
                    updatedCounter++;
                } else {
                    runner.db.insertOrThrow("Employee", null, values);
                    insertedCounter++;
                }
                } finally {
                if (null != cur) {
                    cur.close();
                }
                }

            }

            } finally {
            runner.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return updatedCounter + insertedCounter;

    }

    /**
     * Upserts users keyed by employeeId rather than userId, so a server user whose employeeId
     * already has a row overwrites it, including its userId. Both branches bump the same counter,
     * so the result is inserts plus updates.
     */
    private int syncUsers() {

        int updatedCounter = 0;

        OkHttpClient client = App.httpClient;

        Request request = new Request.Builder()
                .url(App.getBaseURL() + "/user/users?partnerId=" + mDevice.getPartnerID())
                .build();

        try {

            Response response = client.newCall(request).execute();
            String result = response.body().string();

            JSONArray jArray = new JSONArray(result);

            String userId;
            String password;
            String pinNumber;
            String isEnabled;
            int employeeId;
            Long version;
            boolean requiredPasswordChange;
            boolean requiredPinChange;


            TokenAdapter runner = new TokenAdapter(App.getContext());
            runner.open();
            try {

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                userId = json.getString("userId");
                password = json.getString("password");
                pinNumber = json.getString("pin");
                // isEnabled is stored as the text the server sends, and AuthenticateUser treats
                // only "true" as enabled.
                isEnabled = json.getString("isEnabled");
                employeeId = json.getInt("employeeId");
                version = json.getLong("version");
                requiredPasswordChange = json.getBoolean("requireChangePassword");
                requiredPinChange = json.getBoolean("requireChangePin");

                Cursor cur;
                String selection = "employeeId = ?";
                String[] selectionArgs = {String.valueOf(employeeId)};


                ContentValues values = new ContentValues();
                values.put("userId", userId);
                // Stored as received. AuthenticateUser compares this column with its Base64
                // SHA-512 hash, so the server must send the password in that form for logins to
                // succeed.
                values.put("password", password);
                values.put("pin", pinNumber);
                values.put("isEnabled", isEnabled);
                // ContentValues stores these booleans in SQLite as 1 or 0.
                values.put("requireChangePassword", requiredPasswordChange);
                values.put("requireChangePin", requiredPinChange);
                values.put("version", version);
                values.put("employeeId", employeeId);


                cur = runner.db.query("User", null, selection, selectionArgs, null, null, null);
                try {
                if (null != cur && cur.moveToFirst()) {
                    runner.db.update("User", values, "employeeId = ?", selectionArgs);
                    updatedCounter++;
                } else {
                    runner.db.insertOrThrow("User", null, values);
                    updatedCounter++;
                }
                } finally {
                if (null != cur) {
                    cur.close();
                }
                }

            }
            } finally {
            runner.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return updatedCounter;
    }
}
