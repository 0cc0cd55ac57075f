/*
 * A bottom-styled confirmation dialog that shows a message with an affirmative button and an
 * optional negative button, and reports the choice together with a caller-chosen id. The
 * newInstance overloads pack the id, message, labels, an optional Parcelable and the hideNegatory
 * flag into the arguments. The getDataFromIntent hook reads them back, and the setupLayout hook
 * puts them on the bound views. The receiver is either given through setConfirmInterface or looked
 * up in onCreateDialog, first on the parent fragment and then on the activity. Each button
 * dismisses the dialog and then calls the receiver.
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
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class ConfirmationDialog extends BaseDialogFragment {

    @BindView(R.id.negativeButton)
    protected WRButton negativeButton;
    @BindView(R.id.affirmativeButton)
    protected WRButton affirmativeButton;
    @BindView(R.id.message)
    protected WRTextView messageTV;

    /**
     * Returned in both callbacks so one receiver can tell several dialogs apart.
     */
    private int id;
    private String message;
    private String affirmative;
    private String negative;
    /**
     * Handed back only on an affirmative click; null when the overload used supplied none.
     */
    private Parcelable parcelable;

    private boolean hideNegatory;

    private ConfirmInterface confirmInterface;

    public ConfirmationDialog() {
        // Set in the constructor, so the style is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_confirmation, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        // Absent keys take Bundle defaults: id 0, null strings and hideNegatory false, so the
        // negative button is visible unless asked otherwise.
        id = getArguments().getInt("id");
        message = getArguments().getString("message");
        affirmative = getArguments().getString("affirmative");
        negative = getArguments().getString("negative");
        if(getArguments().containsKey("parcelable")) {
            parcelable = getArguments().getParcelable("parcelable");
        }
        hideNegatory = getArguments().getBoolean("hideNegatory");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        messageTV.setText(message);
        affirmativeButton.setText(affirmative);
        // INVISIBLE keeps the negative button's space, so the affirmative button does not move.
        if(hideNegatory)
            negativeButton.setVisibility(View.INVISIBLE);
        // Only the five-argument overload supplies a negative label; otherwise the button keeps
        // its layout text.
        if(!Tools.isNullOrWhitespace(negative)) {
            negativeButton.setText(negative);
        }
    }

    @OnClick(R.id.affirmativeButton)
    public void affirmativeClicked() {
        // Dismisses first, then reports. confirmInterface must already be set, either by
        // setConfirmInterface or by the lookup in onCreateDialog.
        dismiss();
        confirmInterface.affirmativeClicked(id, parcelable);
    }

    @OnClick(R.id.negativeButton)
    public void negativeClicked() {
        dismiss();
        confirmInterface.negativeClicked(id);
    }

    /**
     * @param id where this info will be returned to.
     * @param message It can be null or length 0, in that case, no text is shown for the message.
     */

    public static ConfirmationDialog newInstance(int id, String message,
                                                 String affirmative) {
        // Leaves out the negative label, hideNegatory and parcelable, so the negative button shows
        // its layout text and the affirmative callback receives null.
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("message", message);
        bundle.putString("affirmative", affirmative);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static ConfirmationDialog newInstance(int id, String message,
                                                 String affirmative, boolean hideNegatory) {
        // The same as the three-argument form, plus a flag that hides the negative button.
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("message", message);
        bundle.putString("affirmative", affirmative);
        bundle.putBoolean("hideNegatory", hideNegatory);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static ConfirmationDialog newInstance(int id, String message,
                                                 String affirmative, Parcelable parcelable) {
        // Stores a Parcelable that comes back through affirmativeClicked; the negative label stays
        // at its layout text.
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("message", message);
        bundle.putString("affirmative", affirmative);
        bundle.putParcelable("parcelable", parcelable);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static ConfirmationDialog newInstance(int id, String message,
                                                 String affirmative, String negative, Parcelable parcelable) {
        // The full form: custom negative label and a Parcelable, with the negative button always
        // visible.
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("message", message);
        bundle.putString("affirmative", affirmative);
        bundle.putString("negative", negative);
        bundle.putParcelable("parcelable", parcelable);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The lookup runs only when no receiver was set. A receiver given through the setter lives
        // in a plain field and is not restored when the fragment is recreated, so this lookup
        // supplies one again. The parent fragment wins over the activity.
        if (confirmInterface == null) {
            if (getParentFragment() != null && getParentFragment() instanceof ConfirmInterface) {
                confirmInterface = (ConfirmInterface) getParentFragment();
            } else if (getActivity() != null && getActivity() instanceof ConfirmInterface) {
                confirmInterface = (ConfirmInterface) getActivity();
            }
        }

        return super.onCreateDialog(savedInstanceState);
    }

    public void setConfirmInterface(ConfirmInterface confirmInterface) {
        this.confirmInterface = confirmInterface;
    }

    /**
     * Implemented by whoever handles the result; negativeClicked gets only the id.
     */
    public interface ConfirmInterface {
        void affirmativeClicked(int id, Parcelable parcelable);

        void negativeClicked(int id);
    }
}
