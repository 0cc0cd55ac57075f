/*
 * Edits one Permission's email and its three access levels (manage, edit, view), then hands the
 * same object back to a listener. newInstance stores the Permission in the arguments bundle, and
 * getDataFromIntent reads it back. setupLayout fills the form from that Permission, so the
 * Permission must be loaded first. It also wires the checkboxes so the levels stay nested: manage
 * implies edit and view, and edit implies view. Saving needs a non-blank email; it writes the form
 * into the Permission, passes it to the listener and dismisses the dialog.
 */
package com.lorlerel.manager.sections.accounts.manageusers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.models.Permission;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;

public class PermissionDialog extends BaseDialogFragment {

    @BindView(R.id.email)      public WRInputView email;

    @BindView(R.id.manage)      public WRCheckBox manage;
    @BindView(R.id.edit)        public WRCheckBox edit;
    @BindView(R.id.view)        public WRCheckBox view;

    private Permission permission;
    private PermissionDialogListener permissionDialogListener;

    @OnClick(R.id.save_button)
    public void onSaveClicked() {
        if(permission != null && !Tools.isNullOrWhitespace(email.getText())) {
            permission.setEmail(email.getText());
            permission.setIs_admin(manage.isChecked());
            permission.setIs_editor(edit.isChecked());
            permission.setIs_viewer(view.isChecked());

            // A listener given through newInstance lives only in a field, so it is null when the
            // system recreates the dialog through the no-arg constructor. In that case the parent
            // fragment is tried first, then the host activity. If neither implements the
            // interface, the edits go nowhere and the dialog still closes.
            if(permissionDialogListener == null && getParentFragment() instanceof PermissionDialogListener) {
                permissionDialogListener = (PermissionDialogListener) getParentFragment();
            } else if(permissionDialogListener == null && getActivity() instanceof PermissionDialogListener) {
                permissionDialogListener = (PermissionDialogListener) getActivity();
            }
            if(permissionDialogListener != null) {
                permissionDialogListener.savePermission(permission);
            }
            dismiss();
        } else {
            // A blank email or a missing Permission keeps the dialog open and flags the email box.
            email.addErrorBox();
            showSnackBar(getString(R.string.please_enter_valid_entry));
        }
    }

    @OnClick(R.id.cancel_button_mtp)
    public void onCancelClicked() {
        dismiss();
    }

    public interface PermissionDialogListener {
        void savePermission(Permission permission);
    }

    public PermissionDialog() {
        // Every instance is frameless and uses the SelectItemDialog style, including instances the
        // system recreates.
        setStyle(STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    public static PermissionDialog newInstance(Permission permission, PermissionDialogListener permissionDialogListener) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.setPermissionDialogListener(permissionDialogListener);

        Bundle args = new Bundle();
        // The key must match the one read back in getDataFromIntent.
        args.putParcelable("permission", permission);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_permission, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        permission = getArguments().getParcelable("permission");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get desired width and set it to layout
        int desiredLayoutWidth = Tools.convertDpToPixel(300);
        getDialog().getWindow().setLayout(desiredLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tapping outside dismisses the dialog without saving.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // The listeners chain into each other. Checking manage checks edit, and edit's listener
        // checks view again. Unchecking view unchecks edit, whose listener unchecks manage.
        // Unchecking manage alone leaves edit and view as they are.
        manage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                edit.setChecked(isChecked);
                view.setChecked(isChecked);
            }
        });

        edit.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                view.setChecked(isChecked);
            } else {
                manage.setChecked(false);
            }
        });

        view.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(!isChecked) {
                edit.setChecked(false);
                manage.setChecked(false);
            }
        });

        // The flags are applied after the listeners are attached, so they cascade. For example,
        // with admin true, editor false and viewer false: manage checks edit and view, then
        // edit=false unchecks manage, then view=false unchecks the rest, so all three boxes end up
        // clear.
        email.setText(permission.getEmail());
        manage.setChecked(permission.isIs_admin());
        edit.setChecked(permission.isIs_editor());
        view.setChecked(permission.isIs_viewer());
    }

    public void setPermissionDialogListener(PermissionDialogListener permissionDialogListener) {
        this.permissionDialogListener = permissionDialogListener;
    }
}
