/*
 * A dialog that shows an optional title and a body text, with web addresses in the body turned
 * into tappable links. newInstance stores both strings in the arguments, getDataFromIntent reads
 * them back and setupLayout applies them. A null title removes the title view with GONE, and a
 * null text leaves the layout's own text. The close button dismisses the dialog.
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
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

public class DisplayTextDialog extends BaseDialogFragment {
    @BindView(R.id.close_button)
    protected WRButton closeButton;
    @BindView(R.id.dialog_text)
    protected WRTextView textView;
    @BindView(R.id.dialog_title)
    protected WRTextView titleTextView;

    private String title;
    private String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_display_text, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        title = getArguments().getString("title");
        text = getArguments().getString("text");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        if (text != null) {
            textView.setText(text);
            // Linkify works on the text already set, so it must run after setText; WEB_URLS links
            // web addresses only.
            Linkify.addLinks(textView, Linkify.WEB_URLS);
        }

        // The close action is attached here rather than in the binding class, which only finds
        // this view.
        closeButton.setOnClickListener(v -> dismiss());
    }

    public static DisplayTextDialog newInstance(String title, String text) {
        DisplayTextDialog dialog = new DisplayTextDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("text", text);
        dialog.setArguments(bundle);

        return dialog;
    }
}
