/*
 * Login screen. It prefills the saved username, and the Login button runs validate, which checks
 * the device's partner status, then that both fields are non-blank, then authenticates through
 * EmployeeData. A result of 1 records the login with App.login and replaces this screen with
 * MainActivity. Any other result shows an error line, which is cleared whenever either field gains
 * or loses focus. The overflow menu opens network settings or the about screen.
 */
package com.privovan.odscanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.textfield.TextInputLayout;
import com.privovan.odscanner.activities.NetworkActivity;

public class MainLoginActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    private EditText Username;
    private EditText Password;
    private TextInputLayout tilUsername;
    private TextView Version;
    private Button Login;
    private TextView ErrorMsg;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before the content view is set, so this call comes
        // ahead of super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        // Show main login layout
        setContentView(R.layout.activity_main_login);

        // hide the titlebar
        ActionBar actionBar = getSupportActionBar();
        // ColorDrawable(0) is fully transparent, letting the layout show through the overlaid
        // action bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(0));
        actionBar.setDisplayShowTitleEnabled(false);

        // Load shared preferences
        prefs = getSharedPreferences(getResources().getString(R.string.shared_prefs), MODE_PRIVATE);

        // Connect UI Elements
        Username = (EditText) findViewById(R.id.etUsername);
        Password = (EditText) findViewById(R.id.etPassword);
        tilUsername = (TextInputLayout) findViewById(R.id.tilUsername);
        Version = (TextView) findViewById(R.id.tvVersion);
        ErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        Login = (Button) findViewById(R.id.btnLogin);
        Login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                validate(Username.getText().toString(), Password.getText().toString());

            }
        });


        // Clear Error Messages when user attempts to type
        Username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // Runs on both focus gain and focus loss, because the boolean is ignored.
                ErrorMsg.setText("");
            }
        });

        Password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                ErrorMsg.setText("");
            }
        });

        // Get username from sharedpreferences file
        Username.setText(prefs.getString("Username", null));

        Version.setText("ver 1.20.1");

        ErrorMsg.setText("");

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (menu instanceof MenuBuilder) {

            MenuBuilder m = (MenuBuilder) menu;
            // shows icons on the PopupMenu for the full toolbar overflow
            m.setOptionalIconsVisible(true);
        }

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.login_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // get the ID of the overflow menu item selected
        int menuItemID = item.getItemId();

        switch (menuItemID) {

            case R.id.login_menu_wifi_network:


                Intent intent = new Intent(MainLoginActivity.this, NetworkActivity.class);
                startActivity(intent);

                return true;

            case R.id.login_menu_about:


                startActivity(new Intent(this, AboutUsActivity.class));

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Validate the login input fields and authenticate the user
     */
    private void validate(String username, String password) {

        // Create employee data object to authenticate the user
        EmployeeData empData = new EmployeeData();

        // Create device object to check if account is on hold
        Device device = new Device();

        Integer attempts = 0;

        ErrorMsg.setText("");

        String PartnerStatus = device.getPartnerStatus();

        // Status codes are compared case-insensitively: "t" or "T" means terminated and "c" means
        // on hold. Either one stops the login before the input fields are checked.
        if (PartnerStatus.toLowerCase().equals("t")) {

            ErrorMsg.setText("Account Terminated");
            return;
        }

        if (PartnerStatus.toLowerCase().equals("c")) {

            ErrorMsg.setText("Account On Hold");
            return;
        }

        // Validate username
        if (username.trim().length() == 0) {

            // Blank means empty after trim, so a username of only spaces is rejected. setError
            // marks the field itself rather than the shared error line.
            Username.setError("Username Required");

            return;
        }

        // Validate password
        if (password.trim().length() == 0) {

            Password.setError("Password Required");
            return;
        }

        // Authenticate user

        Integer result = empData.AuthenticateUser(username, password);

        // Result codes: 1 is success, -1 is a disabled account, and anything else (for example 0)
        // is reported as a bad username or password.
        if (result == 1) {
            App.login(username);

            // Go to main screen
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the login screen from the back stack, so Back from MainActivity does
            // not return here.
            finish();
            return;
        }

        if (result == -1)
            ErrorMsg.setText("User Account Disabled");

        else

            ErrorMsg.setText("Invalid Username or Password");
    }


}
