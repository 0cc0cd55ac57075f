package com.lorlerel.manager.views.multiusedialogs;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.tools.Tools;

import java.io.Serializable;

/**
 * Full-screen view of one image. The source is anything Tools.showImage takes: a URL or local
 * path, a File, a Uri or a Media. A tap closes the dialog.
 */
public class ImageDialog extends BaseDialogFragment {

    protected SimpleDraweeView imageView;

    private Object imageSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image, container, false);
        imageView = view.findViewById(R.id.image);

        return view;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        imageSource = getArguments().get("image");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        Tools.showImage(imageView, imageSource, Tools.getScreenWidth(), Tools.getScreenHeight());
        imageView.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window exists only now; the image gets the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Strings and Files travel as Serializable, Uris and Media as Parcelable, so the source
     * survives the dialog being recreated.
     */
    public static ImageDialog newInstance(Object imageSource) {
        ImageDialog dialog = new ImageDialog();
        Bundle bundle = new Bundle();
        if (imageSource instanceof Parcelable) {
            bundle.putParcelable("image", (Parcelable) imageSource);
        } else if (imageSource instanceof Serializable) {
            bundle.putSerializable("image", (Serializable) imageSource);
        }
        dialog.setArguments(bundle);

        return dialog;
    }
}
