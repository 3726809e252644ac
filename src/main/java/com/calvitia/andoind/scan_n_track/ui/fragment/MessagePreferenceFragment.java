/*
 * Collects the text message for the QR code being registered and hands the finished record to the
 * parent RegistrationFragment to save. When the shared QR data already has a master key, the
 * stored message is prefilled. On Done, saveMessage writes the text and both include flags into
 * that data and calls saveQrCode on the parent.
 */
package com.calvitia.andoind.scan_n_track.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.BaseFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;

/**
 * Lets the user enter the message attached to the QR code.
 */
public class MessagePreferenceFragment extends BaseFragment {
    View rootView;

    /**
     * MSG becomes the text of the top label.
     */
    public static MessagePreferenceFragment newInstance(String param1) {
        MessagePreferenceFragment fragment = new MessagePreferenceFragment();
        Bundle args = new Bundle();

        args.putString("MSG", param1);

        fragment.setArguments(args);

        return fragment;
    }

    private String message;

    public MessagePreferenceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            this.message = getArguments().getString("MSG");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_msg_preference, container, false);
        final RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        //Populating Message from history if previous set
        if(fragment.getQrData().getQrMasterPk() > 0) {
            EditText valueTxt = rootView.findViewById(R.id.input_text_msg);
            valueTxt.setText(fragment.getQrData().getTextMsg());
        }

        // For either QR type both the mobile and the address checkbox end up hidden.
        if(fragment.getQrData().getQrType() == 2) {
            CheckBox cbMobile = rootView.findViewById(R.id.checkbox_mobile);
            cbMobile.setVisibility(View.GONE);

            CheckBox cbAddr = rootView.findViewById(R.id.checkbox_address);
            cbAddr.setVisibility(View.GONE);
        } else {
            CheckBox cbMobile = rootView.findViewById(R.id.checkbox_mobile);
            cbMobile.setVisibility(View.GONE);

            CheckBox cbAddr = rootView.findViewById(R.id.checkbox_address);
            cbAddr.setVisibility(View.GONE);
        }
        final TextView label = rootView.findViewById(R.id.label);
        label.setText(message);
        View saveButton = rootView.findViewById(R.id.btn_done);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMessage();
            }
        });

        return rootView;
    }

    public void saveMessage() {

        // The cast requires this fragment to be hosted as a child of RegistrationFragment.
        final RegistrationFragment fragment = (RegistrationFragment) getParentFragment();
        EditText messageTxt = rootView.findViewById(R.id.input_text_msg);
        fragment.getQrData().setTextMsg(messageTxt.getText().toString());

        // Both branches set include mobile and include address to 1, so the saved record asks for
        // both whatever its type.
        if(fragment.getQrData().getQrType() == 2) {
            fragment.getQrData().setIncludeMobileNo(1);
            fragment.getQrData().setIncludeAddress(1);
        } else {
            fragment.getQrData().setIncludeMobileNo(1);
            fragment.getQrData().setIncludeAddress(1);

        }
        // Saving is left to the parent once the message and flags are in its QR data.
        fragment.saveQrCode();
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
