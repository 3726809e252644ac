/*
 * Shows the welcome text passed as the MSG argument and offers two ways on: next asks the parent
 * RegistrationFragment to show account creation with a user type, and cancel asks it to open the
 * tracker. showWelcomeMessage needs rootView already inflated, so onCreateView calls it right
 * after inflating.
 */
package com.calvitia.andoind.scan_n_track.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.BaseFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;

public class WelcomeFragment extends BaseFragment {

    View rootView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WelcomeFragment.
     */
    public static WelcomeFragment newInstance(String message) {
        // The message is kept in the arguments bundle, so it survives fragment recreation.
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putString("MSG", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, and the message then
     * comes back from the arguments.
     */
    public WelcomeFragment() {
        // Required empty public constructor
    }

    /***
     * Displays the welcome message and sets up the next and cancel buttons
     */
    public void showWelcomeMessage(String message){
        Log.d("Message", "Will be prnted as "+message);
        ((TextView) rootView.findViewById(R.id.welcome_text)).setText(message);
        // Both listeners cast the parent to RegistrationFragment when clicked, so this fragment
        // must sit inside one.
        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1 for a business user, 2 for a pet user
                int userType = 0;
                if("business".equalsIgnoreCase("business")) {
                    userType = 1;
                }else if("business".equalsIgnoreCase("pet")) {
                    userType = 2;
                    }
                ((RegistrationFragment)getParentFragment()).showCreateAccountScreen(userType);
            }
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegistrationFragment)getParentFragment()).openTracker();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        // Arguments must be set, as newInstance does. A fragment built with the bare constructor
        // has none, and this call throws.
        showWelcomeMessage(getArguments().getString("MSG"));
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
