/*
 * Check-in screen that lets the user either scan a code or type one, with typed input
 * autocompleted from codes already stored in UsedQRCodeRepository. The current mode lives in
 * MainActivity through setMode and getMode, not in the fragment: SelectType writes it and restyles
 * the two toggle buttons, and submitCode reads it to choose between asking the host for a scan and
 * submitting a typed code. Both host callbacks go through the CheckInListener captured in onAttach
 * and cleared in onDetach, so clicks while detached do nothing.
 */
package com.calvitia.andoind.scan_n_track.ui;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvitia.andoind.scan_n_track.MainActivity;
import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.db.UsedQRCodeRepository;

import java.util.List;

public class TrackFragment extends BaseFragment {

    private CheckInListener listener;

    Button checkinButton;
    Button scanTypeButton;
    Button codeTypeButton;

    AutoCompleteTextView idInput;

    LinearLayout scanContainer;
    LinearLayout codeContainer;

    /**
     * Snapshot of the stored codes backing the autocomplete list; it is replaced on each refresh.
     */
    List<String> savedIds;

    UsedQRCodeRepository dataStore;

    public static TrackFragment newInstance() {
        return new TrackFragment();
    }

    public TrackFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_check_in, container, false);

        Application app = (Application) this.getContext().getApplicationContext();
        // A new repository is created each time the view is created, from the application context.
        dataStore = new UsedQRCodeRepository(app);

        checkinButton = view.findViewById(R.id.checkin);
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no code: in mode 1 this requests a scan, and in any other mode it submits
                // null.
                submitCode(null);
            }
        });

        scanTypeButton = view.findViewById(R.id.btn_type_scan);
        codeTypeButton = view.findViewById(R.id.btn_type_code);

        scanContainer = view.findViewById(R.id.scan_container);
        codeContainer = view.findViewById(R.id.code_container);

        scanTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle button's tag must be a numeric string; it becomes the mode, with 1
                // meaning scan and any other value meaning typed code.
                SelectType(Integer.valueOf((String) v.getTag()));
            }
        });

        codeTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectType(Integer.valueOf((String) v.getTag()));
            }
        });

        Button go = view.findViewById(R.id.go);

        idInput = view.findViewById(R.id.scan_id);

        // Runs after idInput is found, because it attaches the adapter to that view.
        refreshSuggestions();

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });


        // When getShouldClose() is true, the screen starts in typed-code mode 2; otherwise the
        // activity's mode and the layout's initial state stand.
        boolean fromqr = ((MainActivity) this.getActivity()).getShouldClose();

        if(fromqr){
            SelectType(2);
        }
        return view;
    }

    private void refreshSuggestions() {
        savedIds = dataStore.getAllCodes();
        Log.d("CAP_TAGSS", savedIds.toString());
        // An adapter is set only when there is at least one stored code.
        if (!savedIds.isEmpty()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(),
                    android.R.layout.simple_list_item_1, savedIds.toArray(new String[0]));
            idInput.setAdapter(adapter);
        }
    }

    private void onSubmitClicked() {
        String id = idInput.getText().toString();
        // Only a completely empty field is rejected; whitespace counts as input and is submitted.
        if (id.isEmpty()) {
            idInput.setError("Enter a valid code to proceed");
        } else {
            submitCode(id);
        }
    }

    /**
     * The activity's mode is set before restyling, so the submitCode call in the scan branch
     * already sees mode 1.
     */
    private void SelectType(int type){
        int sdk = Build.VERSION.SDK_INT;
        ((MainActivity)this.getActivity()).setMode(type);

        if (1 == type){
            // setBackground exists only from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable instead.
            if(sdk < Build.VERSION_CODES.JELLY_BEAN) {

                scanTypeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_shape_selected));
                codeTypeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_shape_unselected));

            } else {

                scanTypeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_shape_selected));
                codeTypeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_shape_unselected));
            }

            scanTypeButton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            codeTypeButton.setTextColor(getContext().getResources().getColor(R.color.colorWhite));

            // INVISIBLE hides a container but keeps its layout space, so switching modes does not
            // shift the layout.
            codeContainer.setVisibility(View.INVISIBLE);
            scanContainer.setVisibility(View.VISIBLE);
            // Choosing scan starts a scan right away through the listener.
            submitCode(null);
        } else {

            if(sdk < Build.VERSION_CODES.JELLY_BEAN) {

                scanTypeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_shape_unselected));
                codeTypeButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_shape_selected));

            } else {

                scanTypeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.left_rounded_shape_unselected));
                codeTypeButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.right_rounded_shape_selected));

            }
            scanTypeButton.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
            codeTypeButton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));

            codeContainer.setVisibility(View.VISIBLE);
            scanContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The branch follows the activity's mode, not the argument; code is used only when the mode is
     * not 1.
     */
    public void submitCode(String code) {
        if (listener != null) {
            int mode = ((MainActivity)this.getActivity()).getMode();
            if(mode == 1)
                listener.onScanRequested();
            else
                listener.onCodeSubmitted(code);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CheckInListener; any other host makes attaching throw.
        if (context instanceof CheckInListener) {
            listener = (CheckInListener) context;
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

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the stored codes on every resume, so the suggestions include codes saved since
        // the view was built.
        refreshSuggestions();
    }

    public interface CheckInListener {
        void onCodeSubmitted(String code);
        void onScanRequested();
    }
}
