/*
 * Edits the name and value of one CustomerParameter in a small fixed-width dialog. The parameter
 * arrives in the arguments bundle and the listener arrives through newInstance. Tapping the name
 * opens a picker filled from ParametersPresenter's static tag list. On save the typed name is
 * matched against that same list, the parameter is updated in place, and the parameter and its
 * matched tag go to the listener. Failed validation outlines one field in red and shows a snackbar
 * instead of closing.
 */
package com.lorlerel.manager.sections.customers.parameters;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.models.CustomerParameter;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import java.util.ArrayList;

public class ParametersDialog extends BaseDialogFragment {

    /* interface */
    public interface ParameterDialogListener {
        void saveCustomerParameter(CustomerTag customerTag, CustomerParameter customerParameter);
    }

    /* views */
    @BindView(R.id.name) public WRButtonView name;
    @BindView(R.id.value) public WRInputView value;

    /* data */
    private CustomerParameter customerParameter;

    /* interface */
    private ParameterDialogListener parameterDialogListener;

    @OnClick(R.id.save_button_ct) public void onSaveClicked() {
        // Saving needs a loaded parameter and a non-blank name and value. Anything else falls
        // through to the error branches below.
        if ((customerParameter != null) && (!Tools.isNullOrWhitespace(name.getText())) && (!Tools.isNullOrWhitespace(value.getText()))) {

            CustomerTag customerTag = null;
            // Scans every tag without breaking, so with duplicate names the last case-insensitive
            // match wins. For example, typing "vip" matches a tag named "VIP".
            for (CustomerTag tag : ParametersPresenter.getCustomerTags()) {
                if (tag.getName().equalsIgnoreCase(name.getText())) {
                    customerTag = tag;
                }
            }

            // Writes into the same object the caller passed in, before the listener runs.
            customerParameter.setKey_name(name.getText());
            customerParameter.setValue(value.getText());
            if (parameterDialogListener == null) {
                // The field is lost when the dialog is recreated, so look for a host that implements it.
                if (getParentFragment() instanceof ParameterDialogListener) {
                    parameterDialogListener = (ParameterDialogListener) getParentFragment();
                } else if (getActivity() instanceof ParameterDialogListener) {
                    parameterDialogListener = (ParameterDialogListener) getActivity();
                }
            }
            if (parameterDialogListener != null) {
                parameterDialogListener.saveCustomerParameter(customerTag, customerParameter);
            }
            dismiss();
        } else if (!Tools.isNullOrWhitespace(value.getText())) {
            name.addErrorBox();
            showSnackBar(getString(R.string.please_enter_valid_entry));
        } else {
            value.addErrorBox();
            showSnackBar(getString(R.string.please_enter_valid_entry));
        }

    }

    @OnClick(R.id.cancel_button_ct) public void onCancelClicked() {
        dismiss();
    }

    /**
     * The listener is kept only in a field, not in the bundle. onSaveClicked therefore searches
     * the parent fragment and the activity when the field is null.
     */
    public static ParametersDialog newInstance(CustomerParameter customerParameter, ParameterDialogListener listener) {
        ParametersDialog parametersDialog = new ParametersDialog();
        parametersDialog.setParameterDialogListener(listener);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customerParameter", customerParameter);
        parametersDialog.setArguments(bundle);
        return parametersDialog;
    }

    public ParametersDialog() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_parameter, container);
    }

    @Override public void getDataFromIntent() {
        super.getDataFromIntent();
        customerParameter = getArguments().getParcelable("customerParameter");
    }

    @Override public void onResume() {
        super.onResume();
        // set the size of the dialog

        int width = Tools.convertDpToPixel(300); // in dp
        // Runs in onResume because the dialog window exists by then. The width is 300 dp in pixels
        // and the height wraps the content.
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override public void setupLayout() {
        super.setupLayout();

        // Needs customerParameter from getDataFromIntent. A null argument would throw here.
        name.setText(customerParameter.getKey_name());
        value.setText(customerParameter.getValue());

        name.setListener(new WRButtonView.WRButtonViewListener() {

            @Override public void buttonWasSelected() {
                ArrayList<CustomerTag> tagList = ParametersPresenter.getCustomerTags();
                ArrayList<String> nameList = new ArrayList<String>();

                for (CustomerTag tag : tagList) {
                    nameList.add(tag.getName());
                }

                // Lists the current tag names and passes the current name, showing the picker as a
                // child of this dialog.
                SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(name.getText(), nameList, new SelectItemDialog.SelectItemDialogListener() {

                    @Override public void itemSelected(Parcelable parcelable, String name) {
                        // The qualified field is required because the callback parameter called
                        // name shadows the view field.
                        ParametersDialog.this.name.setText(name);
                    }
                });
                selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }

            @Override public void buttonWasCleared() {
            }

        });

    }

    public void setParameterDialogListener(ParameterDialogListener parameterDialogListener) {
        this.parameterDialogListener = parameterDialogListener;
    }

}
