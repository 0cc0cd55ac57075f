/*
 * Asks for one line of text in a 300 dp wide dialog and hands the entered text, with the caller's
 * parcelable, to a listener when Save is pressed. newInstance stores title, hint, default text and
 * the two input settings in the arguments; getDataFromIntent copies them into fields and
 * setupLayout pushes them into the WRInputView, then focuses it and opens the keyboard 200 ms
 * later. Save closes the dialog only when the text is not blank and a listener is set; otherwise
 * it shows an error and stays open.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRInputView;

public class SingleFieldDialog extends BaseDialogFragment {

    private SinleFieldDialogListener sinleFieldDialogListener;
    private String defaultValue;
    private String fieldName;
    private String hint;
    private Parcelable parcelable;
    private int keyboardType = InputType.TYPE_CLASS_TEXT;
    private int inputType = 1;

    @BindView(R.id.edit_position)
    public WRInputView edit_position;

    @OnClick(R.id.save_button)
    public void onSaveClicked() {
        // A missing listener is treated like invalid input: the snackbar and error box appear and
        // the dialog stays open, so the listener must be set before Save can succeed.
        if(sinleFieldDialogListener!=null && !Tools.isNullOrWhitespace(edit_position.getText())){
            // The keyboard is hidden before the callback and dismiss run.
            Tools.hideKeyboard(edit_position);
            sinleFieldDialogListener.fieldCompleted(edit_position.getText(), parcelable);
            dismiss();
        }else{
            showSnackBar(getString(R.string.please_enter_valid_entry), true);
            edit_position.addErrorBox();
        }
    }

    @OnClick(R.id.cancel_button_mtp)
    public void onCancelClicked() {
        dismiss();
    }

    public SingleFieldDialog(){
        // No frame, and the same style resource as SelectItemDialog.
        setStyle(STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    /**
     * keyboardType goes to setKeyboardType and inputType to setInputType. Both replace the field
     * defaults, so callers must always supply them. The listener is held only in a field and is
     * not restored on recreation.
     */
    public static SingleFieldDialog newInstance(Parcelable parcelable, String name, String hint, String defaultValue, int keyboardType, int inputType, SinleFieldDialogListener sinleFieldDialogListener){
        SingleFieldDialog singleFieldDialog = new SingleFieldDialog();
        singleFieldDialog.setSinleFieldDialogListener(sinleFieldDialogListener);
        Bundle bundle = new Bundle();
        bundle.putParcelable("parcelable", parcelable);
        bundle.putString("fieldName", name);
        bundle.putString("defaultValue", defaultValue);
        bundle.putString("hint", hint);
        bundle.putInt("inputType", inputType);
        bundle.putInt("keyboardType", keyboardType);
        singleFieldDialog.setArguments(bundle);
        return singleFieldDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_single_field, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        parcelable = getArguments().getParcelable("parcelable");
        fieldName = getArguments().getString("fieldName");
        hint = getArguments().getString("hint");
        defaultValue = getArguments().getString("defaultValue");
        inputType = getArguments().getInt("inputType");
        keyboardType = getArguments().getInt("keyboardType");
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = Tools.convertDpToPixel(300);
        // Only the width is fixed; the height follows the content.
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An outside touch always closes this dialog, without calling the listener.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        edit_position.setHint(hint);
        edit_position.setTitle(fieldName);
        edit_position.setText(defaultValue);
        edit_position.setKeyboardType(keyboardType);
        edit_position.setInputType(inputType);
        // new Handler() posts to the looper of the calling thread, so setupLayout needs to run on
        // the main thread for the focus and keyboard calls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                edit_position.requestFocus();
                showKeyboard();
            }
        }, 200);

    }

    /**
     * Called only with non-blank text, together with the parcelable from newInstance.
     */
    public interface SinleFieldDialogListener{
        void fieldCompleted(String field, Parcelable parcelable);
    }

    public void setSinleFieldDialogListener(SinleFieldDialogListener sinleFieldDialogListener) {
        this.sinleFieldDialogListener = sinleFieldDialogListener;
    }
}
