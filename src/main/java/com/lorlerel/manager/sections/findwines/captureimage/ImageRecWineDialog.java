/*
 * Shows a captured or chosen wine photo in a dialog and collects a vintage year before handing the
 * file back to whoever opened it. newInstance packs the file path and two flags into the
 * arguments, getDataFromIntent unpacks them, and setupLayout opens the vintage picker at once and
 * loads the photo. A picked year comes back through itemSelected. Tapping the photo opens an
 * editor whose result returns through imageEdited. Submit and retake report to the parent fragment
 * or activity through ImageRecWineInterface.
 */
package com.lorlerel.manager.sections.findwines.captureimage;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.multiusedialogs.ImageEditDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ImageRecWineDialog extends BaseDialogFragment implements SelectItemDialog.SelectItemDialogListener, ImageEditDialog.EditImageInterface {
    private static final int LOCATION_RESULT = 100;

    @BindView(R.id.submit_button)
    public WRButton submit_button;
    @BindView(R.id.cancel_button_irw)
    public WRButton cancel_button_irw;
    @BindView(R.id.vintageButton)
    public WRButton vintageButton;
    @BindView(R.id.wine_image)
    public SimpleDraweeView wineImage;
    @BindView(R.id.chooseLL)
    public LinearLayout chooseLL;
    @BindView(R.id.buttonsLL)
    public LinearLayout buttonsLL;

    /**
     * When true, submit skips the vintage check and passes whatever the button text parses to.
     */
    private boolean browse;
    private File file;
    /**
     * Set once any edit is reported, and passed to continuePressed so the caller knows the file's
     * image changed.
     */
    private boolean imageEdited = false;
    private boolean requiresVintage = false;

    @OnClick(R.id.cancel_button_irw)
    public void retakeClicked() {
        // Dismisses first, then tells the listener to retake. The listener was resolved in
        // onCreateDialog.
        dismiss();
        imageRecWineInterface.retakePressed();
    }

    @OnClick(R.id.submit_button)
    public void submitClicked() {
        // Outside browse mode, a parsed vintage of -1 blocks submission only when requiresVintage
        // is set. For example, with requiresVintage true and button text that parses to -1, the
        // dialog stays open and a snackbar asks for a vintage.
        if (browse) {
            imageRecWineInterface.continuePressed(file, imageEdited, Tools.getVintageIntFromString(vintageButton.getText().toString()));
            dismiss();
        } else {
            if (!requiresVintage || Tools.getVintageIntFromString(vintageButton.getText().toString()) != -1) {
                imageRecWineInterface.continuePressed(file, imageEdited, Tools.getVintageIntFromString(vintageButton.getText().toString()));
                dismiss();
            } else {
                Tools.showSnackBar(getView(), getString(R.string.vintage_required), true);
            }
        }
    }

    @OnClick(R.id.rate_wines)
    public void rateWinesPressed() {
        // Hides the choice row and shows submit, the same state setupLayout already sets.
        chooseLL.setVisibility(View.GONE);
        submit_button.setVisibility(View.VISIBLE);
    }

    private ImageRecWineInterface imageRecWineInterface;

    /**
     * Stores the absolute path rather than the File itself, since the arguments Bundle holds plain
     * values. The keys must match those read in getDataFromIntent.
     */
    public static ImageRecWineDialog newInstance(File file, boolean browse, boolean requiresVintage) {
        ImageRecWineDialog frag = new ImageRecWineDialog();
        Bundle args = new Bundle();
        args.putString("file", file.getAbsolutePath());
        args.putBoolean("browse", browse);
        args.putBoolean("requiresVintage", requiresVintage);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_image_rec_wine, container, false);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        file = new File(getArguments().getString("file"));
        browse = getArguments().getBoolean("browse");
        requiresVintage = getArguments().getBoolean("requiresVintage");
    }


    @Override
    public void setupLayout() {
        super.setupLayout();
        chooseLL.setVisibility(View.GONE);
        submit_button.setVisibility(View.VISIBLE);
        vintageButton.setVisibility(View.VISIBLE);
        // The year picker opens as soon as the layout is set up, so the user is asked for a
        // vintage straight away.
        showSelectVintageDialog();
        Tools.showImage(wineImage, file, wineImage.getWidth(), wineImage.getHeight());
    }

    @OnClick(R.id.vintageButton)
    public void changeVintage() {
        showSelectVintageDialog();
    }

    @OnClick(R.id.wine_image)
    public void wineImageClicked() {
        ImageEditDialog dialog = ImageEditDialog.newInstance(false, file.getAbsolutePath());
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, dialog.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }


    public void showSelectVintageDialog() {
        ArrayList<String> vintages = new ArrayList<>();

        // The list always starts with the upper-cased non-vintage label, followed by the years,
        // newest first.
        String nonvintage = getContext().getString(R.string.nonvintage);
        vintages.add(nonvintage.toUpperCase());

        int currentYear = new GregorianCalendar().get(Calendar.YEAR);

        // Offer the current year and the 99 years before it
        int yearCount = 100;
        // With current year Y, the loop adds Y down to Y-99, so the picker holds 101 entries in
        // all.
        for (int i = currentYear; i > currentYear - yearCount; i--) {
            vintages.add(String.valueOf(i));
        }

        // The button's text is handed over as the current choice, so a later change starts from
        // the value already picked.
        String currentVintage = vintageButton.getText().toString();

        SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(currentVintage, vintages, this);
        selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
    }

    @Override
    public void imageEdited(String filePath, boolean isNewImage) {
        imageEdited = true;
        // Evicting the URI from Fresco's memory cache before reloading makes the view decode the
        // file again, rather than reuse a bitmap cached for the same URI.
        Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(filePath)));
        Tools.showImage(wineImage, filePath, wineImage.getWidth(), wineImage.getHeight());
    }

    @Override
    public void imageEditCancelled(String filePath) {

    }

    @Override
    public void itemSelected(Parcelable parcelable, String item) {
        // The chosen text, a year or the non-vintage label, is what submitClicked later parses.
        // The blue outline and action color mark the button as filled in.
        vintageButton.setText(item);
        vintageButton.setBackgroundResource(R.drawable.background_blue_outline_selector);
        vintageButton.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.action));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is set here, before any click can reach it. A parent fragment takes
        // precedence over the activity when both implement the interface.
        if (getParentFragment() != null && getParentFragment() instanceof ImageRecWineInterface) {
            imageRecWineInterface = (ImageRecWineInterface) getParentFragment();
        } else if (getActivity() != null && getActivity() instanceof ImageRecWineInterface) {
            imageRecWineInterface = (ImageRecWineInterface) getActivity();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Host callbacks: continuePressed receives the file, the edited flag and the parsed vintage,
     * and retakePressed is called right after the dialog dismisses itself.
     */
    public interface ImageRecWineInterface {

        void continuePressed(File file, boolean imageEdited, int vintage);

        void retakePressed();

    }
}
