/*
 * Edits the name and description of one CustomerTag, received as a parcelable under the "tag"
 * argument key. getDataFromIntent reads the tag and setupLayout copies its fields into the two
 * inputs, so setupLayout needs the tag to have been read already. On save, a blank name or a
 * missing tag shows an error instead. Otherwise the inputs are written back into the tag, the tag
 * is handed to a CustomerTagDialogListener and the dialog closes.
 */
package com.lorlerel.manager.sections.customers.tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRInputView;

public class CustomerTagsDialog extends BaseDialogFragment {

    /**
     * Set only by newInstance or the setter and not stored in the arguments, so a dialog the
     * framework rebuilds through the no-argument constructor starts with this null.
     */
    private CustomerTagDialogListener customerTagDialogListener;

    @BindView(R.id.name)
    public WRInputView name;
    @BindView(R.id.description)
    public WRInputView description;

    private CustomerTag customerTag;

    @OnClick(R.id.save_button_ct)
    public void onSaveClicked() {
        if (customerTag == null || Tools.isNullOrWhitespace(name.getText())) {
            name.addErrorBox();
            showSnackBar(getString(R.string.please_enter_valid_entry));
        } else {
            customerTag.setName(name.getText());
            customerTag.setDescription(description.getText());
            CustomerTagDialogListener listener = customerTagDialogListener;
            // With no stored listener, the parent fragment is tried before the activity.
            // CustomerTagsFragment shows this dialog with its child fragment manager, so that
            // fragment is the parent here.
            if (listener == null && getParentFragment() instanceof CustomerTagDialogListener) {
                listener = (CustomerTagDialogListener) getParentFragment();
            } else if (listener == null && getActivity() instanceof CustomerTagDialogListener) {
                listener = (CustomerTagDialogListener) getActivity();
            }
            if (listener != null) {
                listener.saveCustomerTag(customerTag);
            }
            // Dismisses even when no listener was found, in which case the edited values go
            // nowhere.
            dismiss();
        }
    }

    @OnClick(R.id.cancel_button_ct)
    public void onCancelClicked() {
        dismiss();
    }

    public static CustomerTagsDialog newInstance(CustomerTag customerTag, CustomerTagDialogListener customerTagDialogListener) {
        CustomerTagsDialog customerTagsDialog = new CustomerTagsDialog();
        customerTagsDialog.setCustomerTagDialogListener(customerTagDialogListener);

        Bundle bundle = new Bundle();
        bundle.putParcelable("tag", customerTag);
        customerTagsDialog.setArguments(bundle);

        return customerTagsDialog;
    }

    public CustomerTagsDialog() {
        setStyle(STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_customer_tag, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        customerTag = getArguments().getParcelable("tag");
    }

    @Override
    public void onResume () {
        super.onResume();
        // The dialog is 300 dp wide, converted to pixels, and as tall as its content. This is set
        // in onResume because the dialog window exists by this point.
        int width = Tools.convertDpToPixel(300);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        name.setText(customerTag.getName());
        description.setText(customerTag.getDescription());
    }

    public void setCustomerTagDialogListener(CustomerTagDialogListener customerTagDialogListener) {
        this.customerTagDialogListener = customerTagDialogListener;
    }

    public interface CustomerTagDialogListener {
        void saveCustomerTag(CustomerTag customerTag);
    }
}
