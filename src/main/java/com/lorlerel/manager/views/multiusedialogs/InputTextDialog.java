/*
 * Shows a dialog with a toolbar, a message, one text input and a submit button, and passes the
 * typed text to the hosting activity. newInstance packs the five display settings into the
 * fragment arguments, getDataFromIntent copies them into fields, and setupLayout applies those
 * fields to the bound views and wires the handlers. Either the submit button or the Enter key
 * dismisses the dialog and then reports the current text. The listener is taken from the context
 * in onAttach and dropped in onDetach, so callbacks reach only a host that implements
 * InputTextDialogListener.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRTextView;

public class InputTextDialog extends BaseDialogFragment {
    /**
     * Bundle keys written by newInstance and read back by getDataFromIntent; both sides use these
     * constants, so the keys always match.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String INPUT_TYPE = "inputType";
    private static final String HINT_TEXT = "hintText";
    private static final String SUBMIT_BUTTON_TEXT = "submitButtonText";

    private String title;
    private String message;
    private int inputType;
    private String hintText;
    private String submitButtonText;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    public TextView titleTV;

    @BindView(R.id.input)
    public WRInputView inputEditText;

    @BindView(R.id.submit_button)
    public WRButton submitButton;

    @BindView(R.id.message)
    public WRTextView messageTV;

    private InputTextDialogListener listener;

    /**
     * Values go into the arguments bundle rather than straight into fields because the framework
     * keeps fragment arguments when it recreates the fragment, while plain fields are lost.
     */
    public static InputTextDialog newInstance(String title, String message, int inputType, String hintText, String submitButtonText) {
        InputTextDialog frag = new InputTextDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putInt(INPUT_TYPE, inputType);
        args.putString(HINT_TEXT, hintText);
        args.putString(SUBMIT_BUTTON_TEXT, submitButtonText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_input_text, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // getArguments() is used without a null check, so the dialog must be created through
        // newInstance; a missing int key reads back as 0.
        title = getArguments().getString(TITLE);
        message = getArguments().getString(MESSAGE);
        inputType = getArguments().getInt(INPUT_TYPE);
        hintText = getArguments().getString(HINT_TEXT);
        submitButtonText = getArguments().getString(SUBMIT_BUTTON_TEXT);
    }


    @Override
    public void setupLayout() {
        super.setupLayout();
        // These fields are filled by getDataFromIntent, so it has to run before this method for
        // the views to get real values.
        inputEditText.setTitle(this.title);
        inputEditText.setHint(this.hintText);
        inputEditText.setInputType(inputType);
        submitButton.setText(submitButtonText);
        titleTV.setText(submitButtonText);
        messageTV.setText(message);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the listener set in onAttach receives
                // the input's current text as a String, which may be empty.
                dismiss();
                listener.submitButtonWasPressed(inputEditText.getText().toString());
            }
        });

        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press, which produces a down and an up
                // event, submits once; the up event falls through and returns false.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            dismiss();
                            listener.submitButtonWasPressed(inputEditText.getText().toString());
                            // Returning true consumes the Enter key, so the input view does not
                            // also handle it, for example by inserting a newline.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Posting delays showing the soft keyboard until the queued runnable runs after the input
        // view is attached; SHOW_IMPLICIT asks for the keyboard without forcing it.
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the attaching context implements the interface; otherwise
        // it stays null.
        if (context instanceof InputTextDialog.InputTextDialogListener) {
            listener = (InputTextDialog.InputTextDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means the detached dialog no longer holds on to the activity.
        listener = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////////////////////

    public void clearInputField() {
        // Empties the typed text so the same dialog instance can be shown again without the old
        // input.
        inputEditText.setText("");
    }

    /**
     * The activity that embeds this dialog should implement this interface
     * in order to get called back when the submit button is pressed.
     */
    public interface InputTextDialogListener {
        /**
         * Receives the input text exactly as it was when the user pressed submit or Enter.
         */
        void submitButtonWasPressed(String text);
    }
}
