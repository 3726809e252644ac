/*
 * Shows an email and password form, checks both locally and, when they pass, sends them to a login
 * endpoint through JsonRequestTask. A reply whose nested response has STATUS 1 stores the account
 * key, the user key and a login flag in UserPreferences, then notifies the host through
 * LoginListener. Any other status opens an error dialog. The host activity must implement
 * LoginListener, which onAttach enforces.
 */
package com.calvitia.andoind.scan_n_track.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.calvitia.andoind.scan_n_track.network.JsonRequestTask;
import com.calvitia.andoind.scan_n_track.network.JsonResponseListener;
import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;

public class LoginFragment extends BaseFragment {
    private LoginListener listener;

    EditText emailInput;
    EditText passwordInput;
    Button loginButton;
    /**
     * Reset at the start of every attempt and cleared by each failing check, so both fields can
     * show an error in the same attempt.
     */
    boolean valid = true;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public LoginFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        emailInput = rootView.findViewById(R.id.input_mail);
        passwordInput = rootView.findViewById(R.id.input_password);
        loginButton = rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void attemptLogin(){
        valid = true;
        // An empty email fails the first test; otherwise the text must match Android's email
        // address pattern.
        if(emailInput.getText().toString().isEmpty() ||
                !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()){
            emailInput.setError("Invalid or Empty Email");
            valid = false;
        }
        if(passwordInput.getText().toString().isEmpty()){
            passwordInput.setError("Password cannot be empty");
            valid = false;
        }
        if(valid){
            // These map keys are the parameter names sent with the login request.
            Map<String, Object> params = new HashMap<>();
            params.put("EMAIL", emailInput.getText().toString());
            params.put("PASSWORD", passwordInput.getText().toString());

            JsonRequestTask jsonRequestTask = new JsonRequestTask(params, new JsonResponseListener() {
                @Override
                public void onResponse(Boolean success, JSONObject data) throws JSONException {
                    JSONObject response;
                    // When the request itself fails, nothing is shown and the user can press login
                    // again.
                    if (success.equals(Boolean.TRUE)) {
                        // The payload arrives as a JSON string under the response key, so it is
                        // parsed a second time.
                        response = new JSONObject(data.getString("response"));

                        if (response.getInt("STATUS") == 1) {
                            // The keys and the login status are written before the listener runs,
                            // so the next screen can read them from preferences.
                            UserPreferences.putInt(getContext(), "user.account.pk", response.getInt("PK_ACCOUNT"));
                            UserPreferences.putInt(getContext(), "user.pk", response.getInt("PK_USER"));
                            UserPreferences.putInt(getContext(), "user.login.status", 1);
                            if(listener != null){
                                listener.onLoginSucceeded();
                            }
                        }else{
                            showLoginError();
                        }
                    }
                }
            });
            jsonRequestTask.execute("https://qr-service.example/json/login.php");
        }
    }

    private void showLoginError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Invalid User ID / Password")
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only closes the dialog; the entered values stay in place for
                        // another attempt.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public interface LoginListener {
        void onLoginSucceeded();
    }
}
