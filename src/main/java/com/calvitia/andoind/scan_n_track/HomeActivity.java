/*
 * Lets the user into the app only once a mobile number is stored. A number saved earlier sends the
 * user straight on to MainActivity. Otherwise a form is shown, and its submit button checks the
 * typed number, saves it and opens MainActivity.
 */
package com.calvitia.andoind.scan_n_track;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;

public class HomeActivity extends AppCompatActivity {

    private Button submitButton;
    private EditText mobileNumberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A number stored on an earlier run skips the form, and openMainActivity finishes this
        // activity.
        if (UserPreferences.getMobileNumber(this) != null) {
            openMainActivity();
        }

        setContentView(R.layout.activity_home);

        mobileNumberInput = findViewById(R.id.mobile_number);
        submitButton = findViewById(R.id.submission);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(mobileNumberInput.getText().toString());
            }
        });
    }

    /**
     * Empty input and input that fails Patterns.PHONE each set their own message. The number is
     * saved only when the error stays empty, so "abc" gets the second message on the field and
     * nothing is stored.
     */
    private void submit(String MobileNumber) {
        String error = "";
        if (MobileNumber == null || MobileNumber.isEmpty()) {
            error = "Enter your phone number to proceed";
        } else if (!Patterns.PHONE.matcher(MobileNumber).matches()) {
            error = "Enter a valid phone number to proceed";
        }

        if (error.isEmpty()) {
            UserPreferences.putString(this, "user.mobile.number", MobileNumber);
            openMainActivity();
        } else {
            mobileNumberInput.setError(error);
        }
    }

    /**
     * Finishing here keeps Back in MainActivity from returning to the number form.
     */
    private void openMainActivity() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
