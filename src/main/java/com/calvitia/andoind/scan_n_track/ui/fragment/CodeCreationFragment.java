/*
 * Shows the tracking-code step of registration, prefilled from the QR data of the parent
 * RegistrationFragment. Type 2 shows fixed pet name and pet type fields; every other type shows a
 * list of label inputs that can grow. On Done the code goes to the server for a duplicate check. A
 * SUCCESS of 0 puts the server MESSAGE on the code field as an error. Any other value lets
 * saveCode write the code, the pet type and a LABEL array back into the shared QR data and ask the
 * parent to show the acknowledgement screen.
 */
package com.calvitia.andoind.scan_n_track.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.network.JsonRequestTask;
import com.calvitia.andoind.scan_n_track.network.JsonResponseListener;
import com.calvitia.andoind.scan_n_track.ui.BaseFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;
import com.calvitia.andoind.scan_n_track.util.ProgressOverlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeCreationFragment extends BaseFragment {

    /**
     * Inflated root, kept so the click handlers, handleResponse and saveCode can look up input
     * fields after onCreateView returns.
     */
    View rootView;

    /*
    * Header shown above the custom label inputs
    * */
    LinearLayout customInputHeader;

    /*
    * Label counter used as id for the TextViews
    * */
    int labelCounter = 0;

    /*
    * Container of the custom label inputs
    * */
    LinearLayout customInputLayout;


    /**
     * Text for the top label, read from the MSG argument in onCreate.
     */
    private String title;


    /**
     * Text for the second label above the custom inputs, read from USER_INPUT_MSG.
     */
    private String userInput;

    /**
     * Shown when the duplicate check starts and hidden in its callback.
     */
    ProgressOverlay progressDialog;

    /**
     * Both strings go into the arguments bundle, which Android keeps across fragment recreation;
     * onCreate reads them back.
     */
    public static CodeCreationFragment newInstance(String param1, String userInput) {
        CodeCreationFragment fragment = new CodeCreationFragment();
        Bundle args = new Bundle();
        args.putString("MSG", param1);
        args.putString("USER_INPUT_MSG", userInput);
        fragment.setArguments(args);
        return fragment;
    }

    public CodeCreationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.title = getArguments().getString("MSG");
            this.userInput = getArguments().getString("USER_INPUT_MSG");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        progressDialog = new ProgressOverlay(getContext());

        rootView = inflater.inflate(R.layout.fragment_code_creation, container, false);
        final TextView label = rootView.findViewById(R.id.label);
        label.setText(title);

        customInputHeader = rootView.findViewById(R.id.ll_custom_input_header);
        customInputLayout = rootView.findViewById(R.id.custom_input_layout);

        View codeSaveButton =  rootView.findViewById(R.id.btn_done);
        // Done does not save directly: it starts the duplicate check, and saving happens only
        // after the server reports success.
        codeSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText valueTxt = rootView.findViewById(R.id.input_code);
                checkDuplicate(valueTxt.getText().toString());
             }
        });

        // Runs after the header and container fields are assigned, because populateFields toggles
        // and fills them.
        populateFields();

        return rootView;

    }

    private void populateFields() {
        // The cast requires this fragment to be a child of RegistrationFragment; its QR data is
        // the record shared by the registration steps.
        final RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        EditText valueTxt = rootView.findViewById(R.id.input_code);
        valueTxt .setText(fragment.getQrData().getTrackingCode());
        JSONArray jsonArray = fragment.getQrData().getInputFields();


        // Type 2 uses the fixed pet fields and hides the custom header; every other type hides the
        // pet fields and uses the custom label list.
        if(fragment.getQrData().getQrType() == 2) {

            //Hide the additional input for the user
            customInputHeader.setVisibility(View.GONE);

            View petType = rootView.findViewById(R.id.input_pet_type);
            petType.setVisibility(View.VISIBLE);
            View petName = rootView.findViewById(R.id.input_pet_name);
            petName.setVisibility(View.VISIBLE);

            EditText petNameTxt = rootView.findViewById(R.id.input_pet_name);
            petNameTxt.setHint("Pet name(optional)");
            try {
                // Each entry overwrites the pet name field, so with stored labels Rex then Max the
                // field ends up showing Max.
                for(int i=0; i < jsonArray.length(); i++) {
                    EditText editText = rootView.findViewById(R.id.input_pet_name);
                    editText.setText(jsonArray.getJSONObject(i).getString("LABEL"));
                }
            } catch(Exception e) {
                Log.e("ERROR", "Failed with JSON Parsing");
            }
            // With no pet type, only a hint is shown, so the pet type field stays empty.
            if(fragment.getQrData().getPetType() == null || fragment.getQrData().getPetType().isEmpty()) {
                EditText ptType = rootView.findViewById(R.id.input_pet_type);
                ptType.setHint("Pet type(optional)");
            } else {
                EditText ptType = rootView.findViewById(R.id.input_pet_type);
                ptType.setText(fragment.getQrData().getPetType());
            }

        } else {
            //Show the additional input for the user
            customInputHeader.setVisibility(View.VISIBLE);

            View petTypeEditText = rootView.findViewById(R.id.input_pet_type);
            petTypeEditText.setVisibility(View.GONE);

            View petNameEditText = rootView.findViewById(R.id.input_pet_name);
            petNameEditText.setVisibility(View.GONE);

            TextView labelTwo = rootView.findViewById(R.id.label_two);
            labelTwo.setText(userInput);

            View addButton = rootView.findViewById(R.id.add_input);
            // Each tap appends one empty input row to the container.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addInput("", false);
                }
            });
            try {
                // One row per stored LABEL, in array order, so a saved list comes back as editable
                // rows.
                for(int i=0; i < jsonArray.length(); i++) {
                    addInput(jsonArray.getJSONObject(i).getString("LABEL"), false);
                }
            } catch(Exception e) {
                Log.e("ERROR", "Failed with JSON Parsing");
            }
        }
    }


    /**
     * The server sends its result as a JSON string under response, so it is parsed a second time.
     * SUCCESS 0 means the code is taken and MESSAGE becomes the field error; any other value goes
     * on to saveCode.
     */
    public void handleResponse(JSONObject object) {
        try {
            String jsonStr = object.getString("response");
            JSONObject jsonResult = new JSONObject(jsonStr);
            int success = jsonResult.getInt("SUCCESS");
            if (success == 0) {
                EditText inputTxt = rootView.findViewById(R.id.input_code);
                inputTxt.setError(jsonResult.getString("MESSAGE"));
            } else {
                saveCode();
            }
        } catch (JSONException e) {
        }
    }

    private void saveCode() {
        final RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        EditText valueTxt = rootView.findViewById(R.id.input_code);
        // Writes into the parent's shared QR data, which later steps read.
        fragment.getQrData().setTrackingCode(valueTxt.getText().toString());

        EditText valuePetTxt = rootView.findViewById(R.id.input_pet_type);
        fragment.getQrData().setPetType(valuePetTxt.getText().toString());
        JSONArray jsonArray = new JSONArray();
        // Type 1 collects every row of the custom container; any other type stores one entry
        // holding the pet name. Rows Phone and Email become [{"LABEL":"Phone"},{"LABEL":"Email"}].
        if(fragment.getQrData().getQrType() == 1) {
            int childCount = customInputLayout.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    try {
                        // The cast relies on the container holding only the EditText rows added by
                        // addInput.
                        jsonArray.put(new JSONObject().put("LABEL", ((EditText) customInputLayout.getChildAt(i)).getText().toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Stops at the first failed entry and keeps the labels collected so far.
                        break;
                    }
                }
            }
        } else {
            try {
                jsonArray.put(new JSONObject().put("LABEL", ((EditText) rootView.findViewById(R.id.input_pet_name)).getText().toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        fragment.getQrData().setInputFields(jsonArray);
        // Hands control back to the parent, which moves on to the acknowledgement screen.
        fragment.showAckScreen();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The code is read again from the field, URL-encoded and sent as the code query parameter.
     */
    private void checkDuplicate(String code) {
        final RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        progressDialog.show();
        String url = "https://qr-service.example/json/check_duplicate_tracking_code.php?code=" + Uri.encode(((EditText) rootView.findViewById(R.id.input_code)).getText().toString());
        // A positive master key means an existing record is being edited; its id is sent as
        // PK_QR_MASTER.
        if(fragment.getQrData().getQrMasterPk() > 0) {
            url = url + "&PK_QR_MASTER=" + fragment.getQrData().getQrMasterPk();
        }

        JsonRequestTask requestTask = new JsonRequestTask(null, new JsonResponseListener() {
            @Override
            public void onResponse(Boolean status, JSONObject object) {
                // Hidden for both outcomes; when status is false nothing else happens, so the user
                // stays on this screen.
                progressDialog.hide();
                if(status.equals(true)) {
                    handleResponse(object);
                }
            }

        });
        requestTask.execute(url);
    }

    /**
     * When input is false the text becomes the row's value, otherwise only its hint. Each row is
     * tagged with the next counter value, so the first row gets tag 0 and the next tag 1. Rows are
     * full width with a top margin of 5 pixels.
     */
    private void addInput(String text, boolean input) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        EditText textInput = (EditText) inflater.inflate(R.layout.edit_text, null, false);
        LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 5, 0, 0);
        textInput.setLayoutParams(layoutParams);
        textInput.setTag(labelCounter++);
        if(!input) {
            textInput.setText(text);
        } else {
            textInput.setHint(text);
        }

        customInputLayout.addView(textInput);
    }
}
