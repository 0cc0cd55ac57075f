/*
 * Drives a two-stage import form. In stage one the user picks a collection, a spreadsheet file, a
 * name and two options, and submit asks the presenter to upload the file. When the presenter
 * reports uploadDone, the first panel is hidden. One row per uploaded column is then built so each
 * column can be mapped to an import field. The same submit button then asks the presenter to
 * finish the import. Whether matchColumnsLL is visible decides which stage submit acts on, and the
 * uri field records whether a file has been chosen. doneWithImport shows a closing confirmation,
 * and either answer finishes the activity.
 */
package com.lorlerel.manager.sections.imports.createimport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Import;
import com.lorlerel.manager.tools.FileUtil;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.DisplayTextDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import java.util.ArrayList;

public class CreateImportFragment extends BaseFragment implements CreateImportMvpView, ConfirmationDialog.ConfirmInterface {

    private CreateImportPresenter createImportPresenter;

    @BindView(R.id.submit_import_button) protected WRButton submit_import_button;
    @BindView(R.id.upload_button) protected WRButton upload_button;
    @BindView(R.id.cancel_upload_button) protected ImageView cancel_upload_button;
    @BindView(R.id.collectionSelector) protected WRButtonView collectionSelector;
    @BindView(R.id.importName) protected WRInputView importName;
    @BindView(R.id.headings) protected WRCheckBox headings;
    @BindView(R.id.vintages) protected WRCheckBox vintages;
    @BindView(R.id.matchColumnsLL) protected LinearLayout matchColumnsLL;
    @BindView(R.id.partOneLL) protected LinearLayout partOneLL;

    /**
     * onActivityResult only accepts a picker result carrying this code.
     */
    private static final int READ_REQUEST_CODE = 100; //set a custom code
    /**
     * Id of the completion confirmation; both of its buttons finish the activity anyway.
     */
    private static final int ID_DONE = 101;
    /**
     * Copied from the fragment arguments and handed to the presenter in onCreate, so they must be
     * read before the presenter is built.
     */
    private long channel_id, collection_id;
    /**
     * Null means no file is chosen; it is set by onActivityResult and cleared by
     * cancelUploadClicked, and submit refuses to upload while it is null.
     */
    private Uri uri;

    /**
     * Closes the screen at once, without the unsaved-changes prompt the activity shows for the up
     * arrow.
     */
    @OnClick(R.id.cancel_import_button)
    public void cancelImportClicked(){
        Tools.hideKeyboard(getActivity());
        getActivity().finish();
    }
    @OnClick(R.id.submit_import_button)
    public void submitImportClicked(){
        // uploadDone makes the mapping panel visible, so a visible panel means the file is already
        // uploaded and submit should finish the column matching.
        if (matchColumnsLL.getVisibility() == View.VISIBLE){
            createImportPresenter.columnsMatched();
        }else{
            // Checks run in order: collection, then file, then name. Only the first failure is
            // flagged, so with nothing filled in only the collection error appears.
            if (Tools.isNullOrWhitespace(collectionSelector.getText())){
                collectionSelector.addErrorBox();
                showSnackBar(getString(R.string.first_select_collection), true);
            }else if (uri == null){
                showSnackBar(getString(R.string.select_file_error), true);
            }else if (Tools.isNullOrWhitespace(importName.getText())){
                importName.addErrorBox();
                showSnackBar(getString(R.string.enter_import_error), true);
            } else {

                // The selector holds a name, not an id, so the id is found by a case-insensitive
                // name match. If names repeat, the last match wins; if nothing matches, the id
                // stays 0. This local hides the collection_id field.
                long collection_id = 0;
                for (Collection collection : createImportPresenter.getCollections()) {
                    if (collectionSelector.getText().equalsIgnoreCase(collection.getName())) {
                        collection_id = collection.getId();
                    }
                }

                createImportPresenter.uploadFile(getContext(), uri, importName.getText(), collection_id, headings.isChecked(), vintages.isChecked());

            }
        }
    }
    @OnClick(R.id.cancel_upload_button)
    public void cancelUploadClicked(){
        // Restores the empty-picker state so the next submit reports a missing file.
        upload_button.setText(getString(R.string.select_import_file));
        cancel_upload_button.setVisibility(View.GONE);
        uri = null;
    }
    @OnClick(R.id.upload_button)
    public void uploadClicked(){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CSV, legacy Excel and .xlsx types.
        String[] mimetypes = {"text/csv",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" }; //.xlsx
        // From API 19 the picker takes a wildcard type plus the EXTRA_MIME_TYPES list. Older
        // versions get one "|"-joined string instead. For example,
        // "text/csv|application/vnd.ms-excel|…sheet|" has its trailing "|" removed by the
        // substring.
        if (Build.VERSION.SDK_INT >= 19) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES,mimetypes);
        } else {
            String mimeTypesStr = "";
            for (int i =0; i<3; i++) {
                mimeTypesStr += mimetypes[i] + "|";
            }
            intent.setType(mimeTypesStr.substring(0,mimeTypesStr.length() - 1));
        }
        // Restricts the picker to documents that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * The argument keys must match the ones getDataFromIntent reads back.
     */
    public static CreateImportFragment newInstance(long channel_id, long collection_id) {
        CreateImportFragment createImportFragment = new CreateImportFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("collection_id", collection_id);
        arguments.putLong("channel_id", channel_id);

        createImportFragment.setArguments(arguments);
        return createImportFragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        channel_id = getArguments().getLong("channel_id");
        collection_id = getArguments().getLong("collection_id");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter only exists after onCreate, so the check avoids a null dereference if
        // creation never got that far.
        if (createImportPresenter != null){
            createImportPresenter.detachView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_import, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // Tapping the selector lists the presenter's collection names; the chosen name is later
        // turned back into an id by submitImportClicked.
        collectionSelector.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasCleared() {
            }

            @Override
            public void buttonWasSelected() {

                ArrayList<String> stringArrayList = new ArrayList<String>();

                for (Collection collection : createImportPresenter.getCollections()) {
                    stringArrayList.add(collection.getName());
                }

                SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(collectionSelector.getText(), stringArrayList, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable tag, String selected) {
                        collectionSelector.setText(selected);
                    }
                });
                selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation, so the how-it-works dialog is shown each
        // time the fragment is created.
        createImportPresenter = new CreateImportPresenter(CreateImportFragment.this, channel_id, collection_id);

        DisplayTextDialog importAlert = DisplayTextDialog.newInstance(getString(R.string.how_it_works), getString(R.string.create_import_desc));
        importAlert.show(getChildFragmentManager(), importAlert.getClass().getSimpleName());
    }

    @Override
    public void loadDone() {
        if (createImportPresenter.getCollection() != null) {
            collectionSelector.setText(createImportPresenter.getCollection().getName());
        }
    }

    @Override
    public void uploadDone() {
        // The upload finishes asynchronously, so the fragment may already be detached; in that
        // case building views would fail for lack of a context.
        if (isAdded()) {
            partOneLL.setVisibility(View.GONE);
            matchColumnsLL.setVisibility(View.VISIBLE);
            for (final Import.ImportColumn importColumn : createImportPresenter.getImportColumns()) {

                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Rows alternate colours by column number: even numbers get the background colour
                // and odd numbers the contrast colour.
                linearLayout.setBackgroundColor(ContextCompat.getColor(WineRing.getAppContext(), importColumn.getNumber() % 2 == 0 ? R.color.background : R.color.backgroundContrast));
                linearLayout.setPadding(Tools.convertDpToPixel(15),
                        Tools.convertDpToPixel(5),
                        Tools.convertDpToPixel(15),
                        Tools.convertDpToPixel(5));

                final ImageView imageView = new ImageView(getContext());
                // The view is added first so the parent assigns it LinearLayout.LayoutParams;
                // before addView, getLayoutParams returns null and the casts below would fail.
                linearLayout.addView(imageView);
                ((LinearLayout.LayoutParams) imageView.getLayoutParams()).width = Tools.convertDpToPixel(30);
                ((LinearLayout.LayoutParams) imageView.getLayoutParams()).height = Tools.convertDpToPixel(30);
                ((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                ((LinearLayout.LayoutParams) imageView.getLayoutParams()).rightMargin = Tools.convertDpToPixel(10);
                imageView.setImageResource(R.drawable.ic_check_mark_filled);
                // INVISIBLE rather than GONE keeps the check mark's 30dp slot, so names stay
                // aligned whether or not a column is mapped.
                imageView.setVisibility(View.INVISIBLE);

                final WRTextView wrTextView = new WRTextView(getContext());
                wrTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
                wrTextView.setTextColor(ContextCompat.getColor(WineRing.getAppContext(), R.color.text));
                wrTextView.setText(importColumn.getName());
                // With weight 1 the name takes whatever width the icon and the fixed-width button
                // leave.
                linearLayout.addView(wrTextView);
                ((LinearLayout.LayoutParams) wrTextView.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) wrTextView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                ((LinearLayout.LayoutParams) wrTextView.getLayoutParams()).rightMargin = Tools.convertDpToPixel(10);


                final WRButtonView wrButtonView = new WRButtonView(getContext());
                wrButtonView.setPlaceHolderString(getString(R.string.column_option));
                wrButtonView.setTitleString(getString(R.string.column_option));
                wrButtonView.setListener(new WRButtonView.WRButtonViewListener() {
                    @Override
                    public void buttonWasCleared() {
                        // Passes the column name with the now-cleared selection so the presenter
                        // can drop that column's mapping.
                        createImportPresenter.updateColumn(wrTextView.getText().toString(), wrButtonView.getText());
                        imageView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void buttonWasSelected() {

                        // Gathers mapping ids already used by any column, including this one, so
                        // one field cannot be assigned to two columns.
                        final ArrayList<Long> selectedColumnOptions = new ArrayList<Long>();
                        for (Import.ImportColumn importColumn_ : createImportPresenter.getImportColumns()) {
                            if (importColumn_.getMapping() != null) {
                                selectedColumnOptions.add(importColumn_.getMapping().getId());
                            }
                        }

                        final ArrayList<String> values = new ArrayList<String>();
                        // "Ignore field" is always offered first, followed by visible options not
                        // yet used. For example, with options A, B and C and another column
                        // already mapped to A, this column sees Ignore, B and C.
                        values.add(getString(R.string.ignore_field));
                        for (Import.ImportColumnMappingOption importColumnMappingOption : createImportPresenter.getImportColumnMappingOptions()) {
                            if (importColumnMappingOption.isVisible() && !selectedColumnOptions.contains(importColumnMappingOption.getId())) {
                                values.add(importColumnMappingOption.getDescription());
                            }
                        }

                        SelectItemDialog selectDialog = SelectItemDialog.newInstance(wrButtonView.getText(), values, new SelectItemDialog.SelectItemDialogListener() {
                            @Override
                            public void itemSelected(Parcelable tag, String selected) {
                                wrButtonView.setText(selected);
                                createImportPresenter.updateColumn(wrTextView.getText().toString(), wrButtonView.getText());
                                // The check mark is shown for any choice, including the ignore
                                // entry.
                                imageView.setVisibility(View.VISIBLE);
                            }
                        });
                        selectDialog.show(getChildFragmentManager(), selectDialog.getClass().getSimpleName());
                    }
                });
                // The button gets half of the screen width left after 70dp is reserved. If
                // convertDpToPixel(70) gives 210 on a 1080-pixel screen, the button is (1080 −
                // 210) / 2 = 435 pixels wide.
                linearLayout.addView(wrButtonView);
                ((LinearLayout.LayoutParams) wrButtonView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                ((LinearLayout.LayoutParams) wrButtonView.getLayoutParams()).width = (Tools.getScreenWidth() -  Tools.convertDpToPixel(70)) / 2;

                // Columns that arrive with a mapping start filled in and checked.
                if (importColumn.getMapping() != null) {
                    wrButtonView.setText(importColumn.getMapping().getDescription());
                    imageView.setVisibility(View.VISIBLE);
                }

                matchColumnsLL.addView(linearLayout);
                ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void editColumnDone() {

    }

    @Override
    public void doneWithImport() {
        // Same detach guard as uploadDone, since completion also arrives asynchronously.
        if (isAdded()) {
            ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_DONE, getString(R.string.import_done), getString(R.string.okay), true);
            confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Ignores other requests, cancelled pickers and results without data.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK && resultData != null) {
            if (isAdded()) {
                uri = resultData.getData();
                // A name the user has already typed is kept; only an empty name is filled from the
                // file name.
                if (Tools.isNullOrWhitespace(importName.getText())){
                    importName.setText(FileUtil.getFileName(getContext(), uri, false));
                }
                upload_button.setText(FileUtil.getFileName(getContext(), uri, true));
                cancel_upload_button.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void affirmativeClicked(int dialogID, Parcelable extra) {
        getActivity().finish();
    }

    @Override
    public void negativeClicked(int dialogID) {
        getActivity().finish();
    }
}
