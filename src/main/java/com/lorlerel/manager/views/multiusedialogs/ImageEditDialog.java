package com.lorlerel.manager.views.multiusedialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.tools.ImageException;
import com.lorlerel.manager.tools.ImageTools;

import java.io.File;

/**
 * Shows the image at a path and lets the user turn it left or right. Saving writes the turned
 * image back to the same path and reports imageEdited(path, isNewImage); cancelling, by button or
 * back, leaves the file alone and reports imageEditCancelled(path).
 */
public class ImageEditDialog extends BaseDialogFragment {

    protected ImageView imageView;

    private String imagePath;
    /**
     * Only passed back to the listener, which tells a fresh picture from an edit of an existing
     * one.
     */
    private boolean isNewImage;
    private Bitmap bitmap;
    /**
     * Clockwise turn applied so far, 0 to 270. Nothing is written while it is 0.
     */
    private int rotation;

    private EditImageInterface editImageInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_edit, container, false);
        imageView = view.findViewById(R.id.image);

        view.findViewById(R.id.rotate_left_button).setOnClickListener(v -> rotate(270));
        view.findViewById(R.id.rotate_right_button).setOnClickListener(v -> rotate(90));
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> cancelClicked());
        view.findViewById(R.id.save_button).setOnClickListener(v -> saveClicked());

        return view;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        imagePath = getArguments().getString("path");
        isNewImage = getArguments().getBoolean("isNewImage");
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        try {
            bitmap = ImageTools.decodeBitmap(imagePath, ImageTools.MAX_IMAGE_SIZE);
            imageView.setImageBitmap(bitmap);
        } catch (ImageException e) {
            showSnackBar(e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void rotate(int degrees) {
        // An image that could not be read cannot be turned.
        if (bitmap == null) {
            return;
        }

        rotation = (rotation + degrees) % 360;
        bitmap = ImageTools.rotateBitmap(bitmap, degrees);
        imageView.setImageBitmap(bitmap);
    }

    private void saveClicked() {
        if (rotation != 0) {
            try {
                ImageTools.saveBitmap(bitmap, new File(imagePath));
            } catch (ImageException e) {
                showSnackBar(e.getMessage());
                return;
            }
        }

        dismiss();
        if (editImageInterface != null) {
            editImageInterface.imageEdited(imagePath, isNewImage);
        }
    }

    private void cancelClicked() {
        dismiss();
        if (editImageInterface != null) {
            editImageInterface.imageEditCancelled(imagePath);
        }
    }

    /**
     * Back press cancels the edit like the cancel button.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (editImageInterface != null) {
            editImageInterface.imageEditCancelled(imagePath);
        }
    }

    /**
     * No listener is passed in, so it is looked up here: first the parent fragment, then the
     * activity, each only if it implements EditImageInterface.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (editImageInterface == null) {
            if (getParentFragment() != null && getParentFragment() instanceof EditImageInterface) {
                editImageInterface = (EditImageInterface) getParentFragment();
            } else if (getActivity() != null && getActivity() instanceof EditImageInterface) {
                editImageInterface = (EditImageInterface) getActivity();
            }
        }

        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * @param isNewImage handed back unchanged in imageEdited.
     * @param imagePath absolute path of the image file, read and written in place.
     */
    public static ImageEditDialog newInstance(boolean isNewImage, String imagePath) {
        ImageEditDialog dialog = new ImageEditDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNewImage", isNewImage);
        bundle.putString("path", imagePath);
        dialog.setArguments(bundle);

        return dialog;
    }

    public interface EditImageInterface {
        void imageEdited(String imagePath, boolean isNewImage);

        void imageEditCancelled(String imagePath);
    }
}
