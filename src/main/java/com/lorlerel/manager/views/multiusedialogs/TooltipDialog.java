/*
 * Shows a message with one confirm button and a checkbox, using the bottom dialog style. If the
 * checkbox is ticked when the button is pressed, a boolean preference keyed by "doNotShow" plus
 * the identifier is saved as true before the dialog closes. The three strings reach the dialog
 * from newInstance through the arguments Bundle.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRTextView;

public class TooltipDialog extends BaseDialogFragment {

    private String identifier;
    private String message;
    private String affirmative;

    @BindView(R.id.showAgainButton)
    public WRCheckBox showAgainButton;
    @BindView(R.id.affirmativeButton)
    protected WRButton affirmativeButton;
    @BindView(R.id.message)
    protected WRTextView messageTV;

    @OnClick(R.id.affirmativeButton)
    public void affirmativeClicked(){
        if(showAgainButton.isChecked()){
            // commit writes synchronously; leaving the box unticked stores nothing, so an earlier
            // true value is not reset, and a null identifier yields the key "doNotShownull"
            // through string concatenation.
            Tools.getSharedPreferences().edit().putBoolean("doNotShow" + identifier, true).commit();
        }
        dismiss();
    }

    public static TooltipDialog newInstance(String identifier, String message, String affirmative){
        TooltipDialog tooltipDialog = new TooltipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("identifier", identifier);
        bundle.putString("message", message);
        bundle.putString("affirmative", affirmative);
        tooltipDialog.setArguments(bundle);
        return tooltipDialog;
    }

    public TooltipDialog(){
        // STYLE_NORMAL with the BottomDialog style, unlike the frameless list and input dialogs.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tooltip, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        identifier = getArguments().getString("identifier");
        message = getArguments().getString("message");
        affirmative = getArguments().getString("affirmative");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // Requires getDataFromIntent to have filled message and affirmative first.
        messageTV.setText(message);
        affirmativeButton.setText(affirmative);
    }
}
