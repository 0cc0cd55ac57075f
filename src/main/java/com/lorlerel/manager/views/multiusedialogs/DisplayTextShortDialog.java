/*
 * A frameless dialog that shows an optional title and a body text with web addresses linked, at a
 * fixed width of 300 dp and wrapped height. Tapping outside closes it, because there is no close
 * button. The title and text travel through the arguments from newInstance, are read back in
 * getDataFromIntent and are applied in setupLayout.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRTextView;

public class DisplayTextShortDialog extends BaseDialogFragment {

    @BindView(R.id.dialog_text)
    protected WRTextView textView;
    @BindView(R.id.dialog_title)
    protected WRTextView titleTextView;

    private String title;
    private String text;

    public DisplayTextShortDialog() {
        setStyle(STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_display_text_short, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        title = getArguments().getString("title");
        text = getArguments().getString("text");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Given in dp, so the dialog keeps the same physical width on screens of any density.
        int dialogWidth = Tools.convertDpToPixel(300.0f);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Runs on each resume, after the dialog's window exists, and sets the window to 300 dp by
        // wrap_content.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // The title view is updated by the Tools helper from the title string, null included.
        Tools.showOrHideTextView(title, titleTextView);

        // A null text leaves the layout's own text and skips Linkify.
        if (text != null) {
            textView.setText(text);
            Linkify.addLinks(textView, Linkify.WEB_URLS);
        }
    }

    public static DisplayTextShortDialog newInstance(String title, String text) {
        DisplayTextShortDialog dialog = new DisplayTextShortDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("text", text);
        dialog.setArguments(bundle);

        return dialog;
    }
}
