/*
 * Collects account details and posts them to the server's account-creation endpoint. When SUCCESS
 * is non-zero, the returned account and user keys go into user preferences and into the parent
 * RegistrationFragment's QR data, and the parent moves to the QR settings step. The account type
 * from the arguments decides whether the business name field shows: type 2 hides it, and
 * submitAccount sends BUSINESS_NAME only while it is visible. A progress overlay covers the screen
 * from submit until a response is handled.
 */
package com.calvitia.andoind.scan_n_track.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.network.JsonRequestTask;
import com.calvitia.andoind.scan_n_track.network.JsonResponseListener;
import com.calvitia.andoind.scan_n_track.ui.BaseFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;
import com.calvitia.andoind.scan_n_track.util.ProgressOverlay;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountFragment extends BaseFragment {

    /**
     * Read from acc.type in onCreate; onCreateView reads the argument directly instead.
     */
    private int accountType;

    private String message;

    View rootView;

    EditText businessNameInput;

    EditText emailInput;

    EditText mobileInput;

    EditText nameInput;

    EditText passwordInput = null;

    /**
     * Shown on submit, and hidden when the request fails or once its response field is read.
     */
    ProgressOverlay progressDialog;
    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment CreateAccountFragment.
     */
    public static CreateAccountFragment newInstance(int accountType, String msg) {
        // acc.type picks the form variant; MSG becomes the top label text.
        CreateAccountFragment fragment = new CreateAccountFragment();
        Bundle args = new Bundle();

        args.putInt("acc.type", accountType);
        args.putString("MSG", msg);
        fragment.setArguments(args);

        return fragment;
    }

    public CreateAccountFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.accountType = getArguments().getInt("acc.type");
            this.message =  getArguments().getString("MSG");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        progressDialog = new ProgressOverlay(getContext());
        //This is for Individual
        if (2 == getArguments().getInt("acc.type")) {
            EditText businessNameInput= rootView.findViewById(R.id.input_business_name);
            businessNameInput.setVisibility(View.GONE);

        }
        businessNameInput= rootView.findViewById(R.id.input_business_name);
        mobileInput = rootView.findViewById(R.id.input_mobile_number);
        emailInput = rootView.findViewById(R.id.input_email);
        nameInput = rootView.findViewById(R.id.input_name);
        passwordInput = rootView.findViewById(R.id.input_pwd);
        // The mobile number is prefilled from the value saved in user preferences.
        mobileInput.setText(UserPreferences.getMobileNumber(getContext()));
        final TextView label = rootView.findViewById(R.id.label);
        label.setText(message);
        View saveButton = rootView.findViewById(R.id.btn_done);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAccount();
            }
        });
        return rootView;
    }

    public void submitAccount() {

        progressDialog.show();
        Map<String, Object> map = new HashMap<>();
        // Visibility decides the payload: for type 2 the map carries only NAME, EMAIL, PASSWORD
        // and MOBILE_NO.
        if (businessNameInput.getVisibility() == View.VISIBLE) {
            map.put("BUSINESS_NAME", businessNameInput.getText().toString());
        }
        map.put("NAME", nameInput.getText().toString());
        map.put("EMAIL", emailInput.getText().toString());
        map.put("PASSWORD", passwordInput.getText().toString());
        map.put("MOBILE_NO", mobileInput.getText().toString());

        JsonRequestTask requestTask = new JsonRequestTask(map, new JsonResponseListener() {
            @Override
            public void onResponse(Boolean status, JSONObject object) {
                // On failure the overlay is hidden here and a generic toast is shown; on success
                // handleResponse hides it.
                if(status) {
                    handleResponse(object);
                } else {
                    progressDialog.hide();
                    Toast.makeText(getContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
                }
            }
        });
        requestTask.execute("https://qr-service.example/json/create_account.php");
    }

    /**
     * The response field holds a JSON string that is parsed again. SUCCESS 0 only shows the server
     * MESSAGE and leaves the form in place for another try.
     */
    public void handleResponse(JSONObject object) {

        try {
            RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
            String jsonStr= object.getString("response");
            progressDialog.hide();

            JSONObject jsonResult = new JSONObject(jsonStr);

            int success = jsonResult.getInt("SUCCESS");
            if (success == 0) {
               Toast.makeText(getContext(), jsonResult.getString("MESSAGE"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), jsonResult.getString("MESSAGE"), Toast.LENGTH_LONG).show();
                // The keys are saved both to preferences and to the shared QR data, so later steps
                // can tie the new code to this account and user.
                UserPreferences.putInt(getContext(), "user.account.pk", jsonResult.getInt("PK_ACCOUNT"));
                UserPreferences.putInt(getContext(), "user.pk", jsonResult.getInt("PK_USER"));
                fragment.getQrData().setAccountPk(jsonResult.getInt("PK_ACCOUNT"));
                fragment.getQrData().setUserPk(jsonResult.getInt("PK_USER"));

                fragment.showQrSettings();

            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
