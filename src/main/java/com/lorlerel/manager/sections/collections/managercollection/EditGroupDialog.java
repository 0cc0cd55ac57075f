/*
 * A dialog that either names a new group or renames or deletes an existing one, and reports the
 * outcome through a listener. When newInstance is given a group, the group is stored in the
 * arguments, read back in getDataFromIntent and shown in the input. Without a group the trash
 * button is hidden. Save checks the name and calls groupEdited, trash calls groupDeleted, and
 * trash, cancel and a save that passes the check all dismiss the dialog.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRInputView;

public class EditGroupDialog extends BaseDialogFragment {

    @BindView(R.id.edit_group) public WRInputView edit_group;
    @BindView(R.id.trashButton) public ImageView trashButton;

    private EditGroupDialogListener editGroupDialogListener;
    /**
     * Null means a new group is being created.
     */
    private Collection.Version.Group group;

    public static EditGroupDialog newInstance(Collection.Version.Group group, EditGroupDialogListener editGroupDialogListener){
        EditGroupDialog editGroupDialog = new EditGroupDialog();
        editGroupDialog.setEditGroupDialogListener(editGroupDialogListener);
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        editGroupDialog.setArguments(args);
        return editGroupDialog;
    }

    public EditGroupDialog(){
        setStyle(STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_group, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // The containsKey guard leaves group null when the key is absent, which selects create
        // mode.
        if(getArguments().containsKey("group")) {
            group = getArguments().getParcelable("group");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = Tools.convertDpToPixel(300f); // converted to pixels
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        if(group != null){
            edit_group.setText(group.getName());
        }else{
            // Hidden in create mode, so trashClicked, which reads group.getId(), can only be
            // reached when a group exists.
            trashButton.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.trashButton)
    public void trashClicked(){
        if(editGroupDialogListener != null){
            editGroupDialogListener.groupDeleted(group.getId());
        }
        dismiss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.save_button)
    public void onSaveClicked() {
        // Hidden first, so the keyboard is gone both when the check fails and when the dialog
        // closes.
        Tools.hideKeyboard(edit_group);
        // An empty or blank name marks the input and keeps the dialog open without calling the
        // listener.
        if(Tools.isNullOrWhitespace(edit_group.getText())){
            edit_group.addErrorBox();
            showSnackBar(getString(R.string.name_error));
            return;
        }
        if(editGroupDialogListener != null){
            // A new group is reported with id 0. For example, renaming group 42 to "Reds" calls
            // groupEdited(42, "Reds"), while creating "Reds" calls groupEdited(0, "Reds").
            editGroupDialogListener.groupEdited(group != null ? group.getId() : 0,
                    edit_group.getText().toString());
        }
        dismiss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.cancel_button_eg)
    public void onCancelClicked() {
        dismiss();
    }

    public void setEditGroupDialogListener(EditGroupDialogListener editGroupDialogListener){
        this.editGroupDialogListener = editGroupDialogListener;
    }

    public interface EditGroupDialogListener{
        void groupEdited(long id, String groupName);
        void groupDeleted(long id);
    }
}
