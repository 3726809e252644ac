/*
 * Shows a completion screen with a message and a done button, plus a retry button when the
 * arguments mark the outcome as invalid. newInstance stores both values in the arguments bundle,
 * which onCreateView reads back. Either button calls finishWithResult, which reports to the host
 * activity captured in onAttach; after onDetach, reports are dropped.
 */
package com.calvitia.andoind.scan_n_track.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;

public class FragmentFactory extends BaseFragment {

    private CompletionListener mListener;

    Button doneButton;

    /**
     * isInvalid is unboxed when stored, so it must not be null; only the value 1 shows the retry
     * button.
     */
    public static FragmentFactory newInstance(String displayText, Integer isInvalid) {
        FragmentFactory fragment = new FragmentFactory();
        Bundle args = new Bundle();
        args.putString("display_text", displayText);
        args.putInt("IS_INVALID", isInvalid);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentFactory() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String displayText = getArguments().getString("display_text");
        View view = inflater.inflate(R.layout.fragment_completion, container, false);
        TextView textView = view.findViewById(R.id.completion_text);
        textView.setText(displayText);

        Button retry = view.findViewById(R.id.retry);
        if (getArguments().getInt("IS_INVALID") == 1)
            retry.setVisibility(View.VISIBLE);
        else
            retry.setVisibility(View.GONE);

        // Retry reports false and done reports true, which lets the host tell the two outcomes
        // apart.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });

        doneButton = view.findViewById(R.id.done);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });

        return view;
    }

    /**
     * No-op before onAttach or once onDetach() has cleared the listener.
     */
    public void finishWithResult(boolean proceed) {
        if (mListener != null) {
            mListener.onCompleted(proceed);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CompletionListener; any other host makes attaching
        // throw.
        if (context instanceof CompletionListener) {
            mListener = (CompletionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detach is ignored instead of reaching the old
        // activity.
        mListener = null;
    }

    public interface CompletionListener {
        void onCompleted(boolean proceed);
    }
}
