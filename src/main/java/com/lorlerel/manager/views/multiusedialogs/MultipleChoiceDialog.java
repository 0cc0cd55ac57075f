/*
 * Shows a bottom-styled dialog with a message, up to eleven option buttons and a cancel action,
 * and reports the choice to the host. newInstance stores a caller-chosen id, the message, the
 * option labels and an optional parcelable in the arguments. getDataFromIntent reads these back,
 * and setupLayout shows one button for each label, in list order. onCreateDialog picks the
 * callback target, trying the parent fragment before the activity. Each click dismisses the dialog
 * and calls optionClicked with the id, the parcelable, the zero-based option index and the button
 * text.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

import java.util.ArrayList;

public class MultipleChoiceDialog extends BaseDialogFragment {
    private static final String ID = "id";
    private static final String PARCELABLE = "parcelable";
    private static final String MESSAGE = "message";
    private static final String OPTIONS = "options";

    /**
     * Caller-chosen value that is echoed back in optionClicked, so one host can tell several of
     * these dialogs apart.
     */
    private int id;
    /**
     * Payload that is returned unchanged in the callback; it is null when the three-argument
     * newInstance was used, because the key is then absent.
     */
    private Parcelable parcelable;
    private String message;
    /**
     * Labels in display order; only the first eleven can be shown, and any extra entries are
     * ignored.
     */
    private ArrayList<String> options;

    /**
     * setupLayout makes a button visible only when options has an entry at its position; any other
     * button keeps the visibility the layout gives it.
     */
    @BindView(R.id.option1)
    public WRButton option1;

    @BindView(R.id.option2)
    public WRButton option2;

    @BindView(R.id.option3)
    public WRButton option3;

    @BindView(R.id.option4)
    public WRButton option4;

    @BindView(R.id.option5)
    public WRButton option5;

    @BindView(R.id.option6)
    public WRButton option6;

    @BindView(R.id.option7)
    public WRButton option7;

    @BindView(R.id.option8)
    public WRButton option8;

    @BindView(R.id.option9)
    public WRButton option9;

    @BindView(R.id.option10)
    public WRButton option10;

    @BindView(R.id.option11)
    public WRButton option11;

    @BindView(R.id.message)
    protected WRTextView messageTV;

    private MultipleChoiceInterface multipleChoiceInterface;

    /**
     * Indices are zero-based and match the options list: option1 reports 0 and option11 reports
     * 10.
     */
    @OnClick(R.id.option1)
    public void option1Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id, parcelable, 0, option1.getText().toString());
    }

    @OnClick(R.id.option2)
    public void option2Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id, parcelable, 1, option2.getText().toString());
    }

    @OnClick(R.id.option3)
    public void option3Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id, parcelable, 2,  option3.getText().toString());
    }

    @OnClick(R.id.option4)
    public void option4Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id, parcelable, 3, option4.getText().toString());
    }

    @OnClick(R.id.option5)
    public void option5Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id,parcelable, 4, option5.getText().toString());
    }

    @OnClick(R.id.option6)
    public void option6Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id,parcelable, 5, option6.getText().toString());
    }

    @OnClick(R.id.option7)
    public void option7Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id,parcelable, 6, option7.getText().toString());
    }

    @OnClick(R.id.option8)
    public void option8Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id,parcelable, 7, option8.getText().toString());
    }

    @OnClick(R.id.option9)
    public void option9Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id,parcelable, 8, option9.getText().toString());
    }

    @OnClick(R.id.option10)
    public void option10Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id,parcelable, 9, option10.getText().toString());
    }

    @OnClick(R.id.option11)
    public void option11Clicked() {
        dismiss();
        multipleChoiceInterface.optionClicked(id,parcelable, 10, option11.getText().toString());
    }

    @OnClick(R.id.cancel)
    public void cancelClicked() {
        dismiss();
        // Cancel reports -1 in place of both the dialog id and the option index, together with the
        // parcelable and the localized cancel text.
        multipleChoiceInterface.optionClicked(-1,parcelable, -1, getString(R.string.cancel));
    }

    /**
     * This overload stores no parcelable, so getDataFromIntent later reads null for it.
     */
    public static MultipleChoiceDialog newInstance(int id, String message, ArrayList<String> options) {
        MultipleChoiceDialog frag = new MultipleChoiceDialog();
        Bundle args = new Bundle();
        args.putInt(ID, id);
        args.putString(MESSAGE, message);
        args.putStringArrayList(OPTIONS, options);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Same as the other overload, but also stores a parcelable so the caller gets its own object
     * back with the result.
     */
    public static MultipleChoiceDialog newInstance(int id, Parcelable parcelable, String message, ArrayList<String> options) {
        MultipleChoiceDialog frag = new MultipleChoiceDialog();
        Bundle args = new Bundle();
        args.putInt(ID, id);
        args.putString(MESSAGE, message);
        args.putStringArrayList(OPTIONS, options);
        args.putParcelable(PARCELABLE, parcelable);
        frag.setArguments(args);
        return frag;
    }

    public MultipleChoiceDialog() {
        // The style is set in the constructor so that it is already in place when the dialog is
        // built.
        this.setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_multiple_choice, container);
    }
    
    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // The arguments must have come from newInstance; getArguments() is not checked for null.
        id = getArguments().getInt(ID);
        message = getArguments().getString(MESSAGE);
        options = getArguments().getStringArrayList(OPTIONS);
        parcelable = getArguments().getParcelable(PARCELABLE);
    }


    @Override
    public void setupLayout() {
        super.setupLayout();
        messageTV.setText(message);
        // Each check shows one more button, so options must be non-null; for example, three labels
        // pass the >0, >1 and >2 checks and fill option1 to option3 with options[0] to options[2],
        // and every later check fails.
        if(options.size() > 0) {
            option1.setText(options.get(0));
            option1.setVisibility(View.VISIBLE);
        }
        if(options.size() > 1) {
            option2.setText(options.get(1));
            option2.setVisibility(View.VISIBLE);
        }
        if(options.size() > 2) {
            option3.setText(options.get(2));
            option3.setVisibility(View.VISIBLE);
        }
        if(options.size() > 3) {
            option4.setText(options.get(3));
            option4.setVisibility(View.VISIBLE);
        }
        if(options.size() > 4) {
            option5.setText(options.get(4));
            option5.setVisibility(View.VISIBLE);
        }
        if(options.size() > 5) {
            option6.setText(options.get(5));
            option6.setVisibility(View.VISIBLE);
        }
        if(options.size() > 6) {
            option7.setText(options.get(6));
            option7.setVisibility(View.VISIBLE);
        }
        if(options.size() > 7) {
            option8.setText(options.get(7));
            option8.setVisibility(View.VISIBLE);
        }
        if(options.size() > 8) {
            option9.setText(options.get(8));
            option9.setVisibility(View.VISIBLE);
        }
        if(options.size() > 9) {
            option10.setText(options.get(9));
            option10.setVisibility(View.VISIBLE);
        }
        if(options.size() > 10) {
            option11.setText(options.get(10));
            option11.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent fragment is checked first, so a dialog shown from a fragment reports to that
        // fragment even if the activity also implements the interface; if neither implements it,
        // the field stays null.
        if (this.getParentFragment() != null && this.getParentFragment() instanceof MultipleChoiceInterface) {
            multipleChoiceInterface = (MultipleChoiceInterface) getParentFragment();
        } else if (getActivity() != null && getActivity() instanceof MultipleChoiceInterface) {
            multipleChoiceInterface = (MultipleChoiceInterface) getActivity();
        }
        // The callback target is resolved here, before the base dialog is built, so it is already
        // set when any button can be clicked.
        return super.onCreateDialog(savedInstanceState);
    }


    /**
     * The fragment or activity that embeds this dialog should implement this interface
     * in order to get called back when an option is clicked.
     */
    public interface MultipleChoiceInterface {
        /**
         * optionClicked receives the dialog id (or -1 on cancel), the passed-through parcelable,
         * the zero-based index (or -1) and the text that was shown.
         */
        void optionClicked(int id, Parcelable parcelable, int optionClicked, String textClicked);
    }
}
