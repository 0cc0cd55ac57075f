/*
 * A dialog that shows one piece of text given to newInstance and closes when its close button is
 * tapped. The text travels in the arguments bundle under "text". It is read back in
 * getDataFromIntent and put into the text view in setupLayout.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class DisplayCodeDialog extends BaseDialogFragment {

    @BindView(R.id.close_button) protected WRButton closeButton;
    @BindView(R.id.dialog_text) protected WRTextView textView;

    private String text;

    public static DisplayCodeDialog newInstance(String text){
        DisplayCodeDialog displayCodeDialog = new DisplayCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        displayCodeDialog.setArguments(bundle);
        return displayCodeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_display_code, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Needs the arguments from newInstance; getString yields null if the key is absent.
        text = getArguments().getString("text");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        textView.setText(text);
        // Wired by hand because the binding class binds this button only as a field, with no click
        // method.
        closeButton.setOnClickListener(view -> {
           dismiss();
        });
    }
}
