/*
 * Shows two choices and stores the picked QR type in user preferences, 1 for business and 2 for
 * pet. It then asks the parent RegistrationFragment to open the account screen for that type.
 * onCreateView inflates the layout and passes the MSG argument to showSelection, which binds both
 * buttons.
 */
package com.calvitia.andoind.scan_n_track.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.BaseFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;

/**
 * Lets the user choose between a business code (1) and a pet code (2).
 */
public class CodeTypeFragment extends BaseFragment {

    View rootView;

    public CodeTypeFragment() {
        // Required empty public constructor
    }


    /**
     * Needs rootView already inflated; the parent is looked up once and captured by both click
     * handlers.
     */
    public void showSelection(String message) {
        TextView label = rootView.findViewById(R.id.label);
        label.setText(message);
        Button petButton = rootView.findViewById(R.id.pet);
        Button businessButton = rootView.findViewById(R.id.business);
        final RegistrationFragment registrationFragment = (RegistrationFragment) getParentFragment();

        businessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Within each handler the stored value and the argument to showCreateAccountScreen
                // are the same number, so the preference matches the screen opened.
                UserPreferences.putInt(getContext(), "user.qrcode.type", 1);
                registrationFragment.showCreateAccountScreen(1);
            }
        });
        petButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferences.putInt(getContext(), "user.qrcode.type", 2);
                registrationFragment.showCreateAccountScreen(2);
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_code_type_selection, container, false);
        // getArguments() is not null-checked here, so the fragment must be created with a bundle
        // carrying MSG.
        String message = getArguments().getString("MSG");

        showSelection(message);


        return rootView;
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
