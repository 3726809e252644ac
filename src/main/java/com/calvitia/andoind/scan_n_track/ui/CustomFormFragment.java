/*
 * Builds a data-entry form at runtime from a QRData passed in the fragment arguments, then hands
 * the filled QRData back to the hosting activity. newInstance stores the QRData, and onCreateView
 * inflates the layout and calls populateForm. populateForm adds either one text row per input
 * field or one radio group with an option per field, depending on getFieldType. Pressing the done
 * button runs submit, which copies the entered text or the checked option's label into the
 * matching input field. It then passes the same QRData to the listener captured in onAttach, so
 * the arguments must be set through newInstance before the view is created.
 */
package com.calvitia.andoind.scan_n_track.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.db.QRData;
import com.calvitia.andoind.scan_n_track.db.QrDataParcel;

public class CustomFormFragment extends BaseFragment {

    TextView messageView;
    TextView businessNameView;
    LinearLayout layout;
    Button submitButton;
    View rootView;
    /**
     * Set by populateForm from the arguments, then read again by submit and the radio change
     * listener; null until the view is created.
     */
    QRData formFields = null;

    /**
     * Host activity captured in onAttach and cleared in onDetach; submit skips the callback while
     * it is null.
     */
    private OnFormSubmitListener listener;

    public CustomFormFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CustomFormFragment.
     */
    public static CustomFormFragment newInstance(QRData fields) {
        CustomFormFragment fragment = new CustomFormFragment();
        Bundle args = new Bundle();
        // The key must match the one populateForm reads back.
        args.putParcelable("form_fields", fields);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The form container and the message and name views are looked up before populateForm,
        // which writes into them.
        rootView = inflater.inflate(R.layout.fragment_custom_form, container, false);
        businessNameView = rootView.findViewById(R.id.txt_business_name);
        layout = rootView.findViewById(R.id.custom_input_form);
        messageView = rootView.findViewById(R.id.txt_msg);
        populateForm();

        submitButton = rootView.findViewById(R.id.done);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        return rootView;
    }

    private void populateForm() {
        // getArguments is only non-null when the fragment was built through newInstance.
        formFields = getArguments().getParcelable("form_fields");
        QrDataParcel field;

        messageView.setText(formFields.getFormTitle());

        if("business".equalsIgnoreCase("business")){
            businessNameView.setText(formFields.getExtraInfo());
        }else{
            businessNameView.setVisibility(View.GONE);
        }

        // Field type 0 selects one text row per input field; any other value builds a single radio
        // group.
        if (formFields.getFieldType() == 0) {
            for (int i = 0; i < formFields.getInputFields().size(); i++) {
                field = formFields.getInputFields().get(i);
                // The loop index becomes the EditText tag that submit uses to find this field
                // again.
                addTextField(i, field);
            }
        } else {
            LinearLayout radioGroupView = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.user_input_button_group, null);
            RadioGroup group = radioGroupView.findViewById(R.id.input_button_group);
            for (int i = 0; i < formFields.getInputFields().size(); i++) {
                field = formFields.getInputFields().get(i);
                // Option ids start at 1, so three fields get ids 1, 2 and 3. This keeps them above
                // the values submit treats as nothing checked, and lets id minus one index the
                // field list.
                addRadioOption(group, i + 1, field);
            }
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    RadioButton button;
                    // Every option is restyled on each change: checked id i maps to list position
                    // i - 1 and gets the selected look, and all others get the unselected one.
                    // With three options and id 2 checked, b = 1 matches, while b = 0 and b = 2
                    // look up ids 1 and 3. When the check is cleared the id is -1, no position
                    // matches and all options look unselected.
                    for (int b = 0; b < formFields.getInputFields().size(); b++) {
                        if (i - 1 == b) {
                            button = radioGroup.findViewById(i);
                            // setBackground needs API 16; older devices fall back to
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_shape_selected));
                            else
                                button.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_shape_selected));

                            button.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                        } else {
                            button = radioGroup.findViewById(b + 1);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_shape_unselected));
                            else
                                button.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_shape_unselected));

                            button.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                        }
                    }
                }
            });
            // The whole inflated wrapper, not just the RadioGroup, becomes the only child of the
            // form layout; submit finds the group again by its id.
            layout.addView(radioGroupView);
        }
    }

    private void addTextField(int index, QrDataParcel field) {
        LinearLayout fieldView = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.user_input_text, null);
        EditText editText = fieldView.findViewById(R.id.text_input_edit_text);
        TextView labelView = fieldView.findViewById(R.id.text_input_label_text);
        // Boxed as an Integer, which submit casts back to index the input field list.
        editText.setTag(index);
        labelView.setText(field.getLabel());
        // The first three labels (indices 0 to 2) are drawn white, and later ones black.
        if (index < 3)
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        else
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        layout.addView(fieldView);
    }

    private void addRadioOption(RadioGroup radioGroup, int index, QrDataParcel field) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity())
                .inflate(R.layout.user_input_button, null);
        // The caller passes ids starting at 1; the change listener and submit both rely on this
        // numbering.
        radioButton.setId(index);
        radioButton.setText(field.getLabel());
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.FILL_PARENT);
        // setMargins takes pixels, so the 10 is not scaled by screen density.
        params.setMargins(10, 10, 10, 10);
        radioButton.setLayoutParams(params);
        radioGroup.addView(radioButton);
    }

    /**
     * In text mode every direct child of the form layout is treated as a text-field row, so the
     * layout may only hold rows added by addTextField. In radio mode only the checked option is
     * written back; with nothing checked, no field is changed. The entered text is stored through
     * setValue on each field, and the listener receives the same QRData instance.
     */
    public void submit() {
        int count = layout.getChildCount();
        LinearLayout child;
        EditText childView;
        RadioButton button;
        if (formFields.getFieldType() == 0) {
            for (int i = 0; i < count; i++) {
                child = (LinearLayout) layout.getChildAt(i);
                childView = child.findViewById(R.id.text_input_edit_text);
                // The tag set in addTextField picks the input field, so the row order in the
                // layout need not match the list order.
                formFields.getInputFields().get((Integer) childView.getTag()).setValue(childView.getText().toString());
            }
        } else {
            RadioGroup group = layout.findViewById(R.id.input_button_group);
            // getCheckedRadioButtonId returns -1 when nothing is checked, and option ids start at
            // 1, so no field changes without a selection.
            if (group.getCheckedRadioButtonId() > 0) {
                button = group.findViewById(group.getCheckedRadioButtonId());
                // For example, checked id 3 writes that option's label into input field 2.
                formFields.getInputFields().get(button.getId() - 1).setValue(button.getText().toString());
            }
        }

        if (listener != null) {
            listener.onFormSubmitted(formFields);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the fragment is attached if the host lacks the callback, so the problem
        // shows at attach time rather than on submit.
        if (context instanceof OnFormSubmitListener) {
            listener = (OnFormSubmitListener) context;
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

    public interface OnFormSubmitListener {
        void onFormSubmitted(QRData fields);
    }
}
