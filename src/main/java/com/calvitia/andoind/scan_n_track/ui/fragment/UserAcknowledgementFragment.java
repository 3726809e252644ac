/*
 * Lets the user write the acknowledgement text kept in the parent RegistrationFragment's QR data,
 * then moves the parent on to the message preference screen. When the parent's data has a positive
 * master key, the saved text is loaded into the field. For QR type 2, when both the saved text and
 * the field are empty, prefillAcknowledgement fills the field from a template using the pet type
 * and name.
 */
package com.calvitia.andoind.scan_n_track.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.BaseFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;

public class UserAcknowledgementFragment extends BaseFragment {

    private  String message;
    View rootView;
    /**
     * Each marker is replaced together with the comma or full stop after it, so the punctuation
     * comes from the replacement values.
     */
    String messageTemplate = "Thank you for finding my <<pet type>>,<<pet name>>. I am on my way";

    EditText ackInput ;

    public static UserAcknowledgementFragment newInstance(String message) {
        UserAcknowledgementFragment fragment = new UserAcknowledgementFragment();
        Bundle args = new Bundle();
        args.putString("MSG", message);
        fragment.setArguments(args);
        return fragment;
    }

    public UserAcknowledgementFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("MSG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_acknowledgement, container, false);

        // The parent must be a RegistrationFragment; its QR data supplies the saved text and
        // receives the new one.
        final  RegistrationFragment registrationFragment =   ((RegistrationFragment) getParentFragment());
        ackInput = rootView.findViewById(R.id.input_ack);
        if(registrationFragment.getQrData().getQrMasterPk() >0){
            ackInput.setText(registrationFragment.getQrData().getAckMsg());
        }
        // Also called from onResume, so the default text is restored if the acknowledgement and
        // the input are still empty when the screen returns.
        prefillAcknowledgement();
        ((TextView) rootView.findViewById(R.id.label)).setText(message);

        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAcknowledgement();
            }
        });
        return rootView;
    }

   public void submitAcknowledgement(){
       final  RegistrationFragment registrationFragment =   ((RegistrationFragment) getParentFragment());
       final EditText input = rootView.findViewById(R.id.input_ack);
       // Reads the same view as ackInput and stores the text as it is, even when empty.
       registrationFragment.getQrData().setAckMsg(input.getText().toString());
       registrationFragment.showMessagePreferenceScreen();
   }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume(){
        super.onResume();
        prefillAcknowledgement();
    }

    /***
     * Prefills the acknowledgement with a default message for a pet
     * when no acknowledgement has been entered yet
     */
    private void prefillAcknowledgement(){
        final  RegistrationFragment registrationFragment =   ((RegistrationFragment) getParentFragment());
        Log.d("REG", registrationFragment.getQrData().toString());
        // QR type 2 is a pet
        if(registrationFragment.getQrData().getQrType() == 2 &&
                registrationFragment.getQrData().getAckMsg().isEmpty() &&
                ackInput.getText().toString().isEmpty()) {
            String petLabel = "";
            try {
                 petLabel = registrationFragment.getQrData().getInputFields().getJSONObject(0).getString("LABEL");
                 if(!petLabel.isEmpty()){
                     petLabel=", "+registrationFragment.getQrData().getInputFields().getJSONObject(0).getString("LABEL")+".";
                 } else {
                     petLabel = ".";
                 }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Falls back to the word pet when the parent gives no pet type. getPetType, like
            // getAckMsg above, must not return null, since isEmpty is called on it.
            String pettype = "pet";
            if(!registrationFragment.getQrData().getPetType().isEmpty()){
                pettype = registrationFragment.getQrData().getPetType();
            }
            String temp = messageTemplate.replace("<<pet type>>,", pettype);
            temp = temp.replace("<<pet name>>.", petLabel);
            ackInput.setText(temp);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
