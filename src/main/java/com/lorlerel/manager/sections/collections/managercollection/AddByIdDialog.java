/*
 * A dialog that asks for a numeric ID and passes it to a listener, along with a wine-or-vintage
 * flag and a collection group. newInstance stores the flag and the group in the arguments bundle,
 * and getDataFromIntent copies them back into fields. setupLayout uses the flag to choose the
 * input's title and hint. The save button, wired by the ButterKnife binding class, parses the text
 * and calls addById before the dialog is dismissed.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRInputView;

public class AddByIdDialog extends BaseDialogFragment{

    @BindView(R.id.edit_id) public WRInputView edit_id;

    /**
     * Held only in this field, not in the arguments bundle, so it is set through newInstance or
     * the setter rather than read back from arguments.
     */
    private AddByIdDialogListener addByIdDialogListener;
    /**
     * True selects the wine-ID labels and false the vintage-ID labels; the value is handed to the
     * listener unchanged.
     */
    private boolean wine;
    private Collection.Version.Group group;

    public static AddByIdDialog newInstance(boolean wine, Collection.Version.Group group, AddByIdDialogListener addByIdDialogListener){
        AddByIdDialog addByIdDialog = new AddByIdDialog();
        addByIdDialog.setAddByIdDialogListener(addByIdDialogListener);
        Bundle args = new Bundle();
        // The keys "group" and "wine" must match the ones read back in getDataFromIntent.
        args.putParcelable("group", group);
        args.putBoolean("wine", wine);
        addByIdDialog.setArguments(args);
        return addByIdDialog;
    }

    public AddByIdDialog(){
        // Set in the constructor so the frameless style is in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_by_id, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Depends on the arguments set by newInstance; a dialog made with the bare constructor has
        // none to read.
        group = getArguments().getParcelable("group");
        wine = getArguments().getBoolean("wine");
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = Tools.convertDpToPixel(300f); // converted to pixels
        // The width is fixed at 300 dp converted to pixels, and the height follows the content.
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // wine stays false until getDataFromIntent has run, and in that case the vintage labels
        // are shown.
        if(wine){
            edit_id.setTitle(getString(R.string.add_by_wine_id));
            edit_id.setHint(getString(R.string.add_by_wine_id));
        }else{
            edit_id.setTitle(getString(R.string.add_by_vintage_id));
            edit_id.setHint(getString(R.string.add_by_vintage_id));
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.save_button)
    public void onSaveClicked() {
        if(addByIdDialogListener != null){
            // The text is parsed as a base-10 long, and the dialog closes whether or not a
            // listener is set. Text that is not a valid long keeps the dialog open.
            long id;
            try {
                id = Long.parseLong(edit_id.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            // The group is passed through untouched, so it is null here if newInstance was given
            // null.
            addByIdDialogListener.addById(wine, id, group);
        }
        dismiss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.cancel_button_abid)
    public void onCancelClicked() {
        dismiss();
    }

    public void setAddByIdDialogListener(AddByIdDialogListener addByIdDialogListener){
        this.addByIdDialogListener = addByIdDialogListener;
    }

    public interface AddByIdDialogListener{
        void addById(boolean wine, long id, Collection.Version.Group group);
    }
}
