/*
 * Shows one preference style's name and description in a frameless dialog and hands the user's
 * choice back to whoever created it. newInstance packs the style into the arguments and stores the
 * listener directly. getDataFromIntent reads the style back, and setupLayout fills the texts from
 * it, so the style must be read before the layout is set up. Each click handler calls the listener
 * only if one is set, then dismisses the dialog, so a choice closes it even without a listener.
 */
package com.lorlerel.manager.sections.customers.preferences.preferencestyle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.models.PreferenceStyle;
import com.lorlerel.manager.sections.customers.preferences.RefineType;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

public class PreferenceStyleDialog extends BaseDialogFragment {

    // ---------------------------------- VARIABLES --------------------------------------------
    private PreferenceStyle preferenceStyle;
    /**
     * Held only as a field, not in the arguments bundle, so it comes from newInstance or the
     * setter rather than from the arguments.
     */
    private PreferenceStyleDialogListener preferenceStyleDialogListener;
    @BindView(R.id.dialog_text)
    protected WRTextView textView;
    @BindView(R.id.dialog_title)
    protected WRTextView titleTextView;
    @BindView(R.id.conflicts)
    protected LinearLayout conflicts;
    @BindView(R.id.suggestions)
    protected LinearLayout suggestions;

    // ---------------------------------- STATIC  --------------------------------------------
    public static PreferenceStyleDialog newInstance(PreferenceStyle preferenceStyle, PreferenceStyleDialogListener preferenceStyleDialogListener) {

        PreferenceStyleDialog fragment = new PreferenceStyleDialog();
        fragment.setPreferenceStyleDialogListener(preferenceStyleDialogListener);
        Bundle args = new Bundle();
        // The "preferenceStyle" key must match the one read back in getDataFromIntent.
        args.putParcelable("preferenceStyle", preferenceStyle);
        fragment.setArguments(args);
        return fragment;
    }

    // ---------------------------------- LIFECYCLE  --------------------------------------------
    public PreferenceStyleDialog() {        // A fragment must have a public constructor

        // STYLE_NO_FRAME drops the default dialog frame, so the SelectItemDialog style and the
        // layout decide the look.
        setStyle(STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_preference_style, container);
    }

    @Override
    public void getDataFromIntent() {         // GET DATA FROM INTENT

        super.getDataFromIntent();
        preferenceStyle = getArguments().getParcelable("preferenceStyle");
    }

    @Override
    public void onResume() {

        super.onResume();
        // Fixes the width at 300 dp, converted to pixels for the device, while the height follows
        // the content.
        int width = Tools.convertDpToPixel(300);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    // ---------------------------------- SETUP  --------------------------------------------
    @Override
    public void setupLayout() {

        super.setupLayout();
        titleTextView.setText(preferenceStyle.getStyle().getName());
        textView.setText(preferenceStyle.getStyle().getDescription());
        // Both refine rows start hidden, so after setup the recs row is the visible action.
        suggestions.setVisibility(View.GONE);
        conflicts.setVisibility(View.GONE);
    }

    // ---------------------------------- SETTERS  --------------------------------------------
    public void setPreferenceStyleDialogListener(PreferenceStyleDialogListener preferenceStyleDialogListener) {

        this.preferenceStyleDialogListener = preferenceStyleDialogListener;
    }

    // ---------------------------------- ON CLICK  --------------------------------------------
    @OnClick(R.id.suggestions)
    public void suggestionsClicked() {

        // The suggestions row asks for MORE_EXPERIENCE and the conflicts row below asks for
        // CONFLICT; the presenter maps these two to different request modes.
        if (preferenceStyleDialogListener != null) preferenceStyleDialogListener.getSuggestions(preferenceStyle, RefineType.MORE_EXPERIENCE);
        this.dismiss();
    }
    @OnClick(R.id.conflicts)
    public void conflictsClicked() {

        if (preferenceStyleDialogListener != null) preferenceStyleDialogListener.getSuggestions(preferenceStyle, RefineType.CONFLICT);
        this.dismiss();
    }

    @OnClick(R.id.recs)
    public void recsClicked() {

        if (preferenceStyleDialogListener != null) preferenceStyleDialogListener.getRecs(preferenceStyle);
        this.dismiss();
    }

    // ---------------------------------- INTERFACE  --------------------------------------------
    public interface PreferenceStyleDialogListener {

        /**
         * Implemented by PreferenceStyleFragment, which turns getSuggestions into a presenter
         * request and getRecs into an EventBus post.
         */
        void getSuggestions(PreferenceStyle preferenceStyle, RefineType refineType);
        void getRecs(PreferenceStyle preferenceStyle);
    }
}
