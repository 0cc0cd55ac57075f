/*
 * Shows one collection's wines under group headers in a searchable, drag-sortable list, and turns
 * the user's edits into ordering and group requests for ManagerCollectionDetailsPresenter. The
 * presenter is created in onViewCreated and sends data back through view callbacks such as
 * swapData, collectionUpdated and collectionDeleted. The fragment reads the collection model from
 * the presenter whenever it builds a request. Menus are lists of localized labels handed to
 * MultipleChoiceDialog; the chosen label returns to optionClicked with its action id, and the
 * matching branch starts an activity, opens a dialog or calls the presenter. Reordering by menu,
 * by typed position or by dragging ends in moveWine, which sends the moved ordering plus every
 * neighbour whose order value shifts.
 */
package com.lorlerel.manager.sections.collections.managercollection;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.GroupHeader;
import com.lorlerel.manager.models.ManagerWineResults;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.accounts.manageusers.ManageUsersActivity;
import com.lorlerel.manager.sections.collections.collection.CollectionDetailsActivity;
import com.lorlerel.manager.sections.collections.editcollection.EditCollectionActivity;
import com.lorlerel.manager.sections.findwines.captureimage.ManagerCaptureImageActivity;
import com.lorlerel.manager.sections.findwines.winesearch.ManagerWineSearchActivity;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.sections.imports.imports.ImportsActivity;
import com.lorlerel.manager.sections.wine.managerwinedetail.ManagerWineDetailActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;
import com.lorlerel.manager.views.multiusedialogs.TooltipDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class ManagerCollectionDetailsFragment extends BaseFragment implements ManagerCollectionDetailsMvpView,
        SwipeRefreshLayout.OnRefreshListener, FlexibleAdapter.OnItemClickListener, MultipleChoiceDialog.MultipleChoiceInterface, BaseAdapter.SupplementaryOnItemClickListener, ConfirmationDialog.ConfirmInterface, FlexibleAdapter.OnItemMoveListener, AddByIdDialog.AddByIdDialogListener {


    /**
     * Action ids given to ConfirmationDialog and read back in affirmativeClicked, alongside
     * ID_DELETE_COLLECTION and ID_DELETE_GROUP, so each value must stay distinct within that set.
     */
    private static final int ID_PERMISSION = 9;
    private static final int ID_DUPLICATE_NAME = 11;
    private static final int ID_POST_DENIAL = 10;
    /**
     * Set when the storage permission request is refused and consumed in onResume, which clears it
     * and shows the settings prompt once.
     */
    private boolean showPermissionDeniedMessage;
    /**
     * Values passed to adapter.setVariation: MOVE while batch selection is on, COLLAPSED after the
     * collapse option, EXPANDED otherwise; the adapter decides how each one is drawn.
     */
    public static final int VARIATION_MOVE = 5;
    public static final int VARIATION_EXPANDED = 4;
    public static final int VARIATION_COLLAPSED = 3;


    /**
     * Action ids handed to MultipleChoiceDialog, on which optionClicked branches before it looks
     * at the chosen label; ID_DELETE_COLLECTION and ID_DELETE_GROUP are used with
     * ConfirmationDialog instead.
     */
    public static final int ID_OVERFLOW = 2;
    public static final int ID_MOVE_GROUP = 3;
    public static final int ID_DELETE_COLLECTION = 4;
    public static final int ID_WINE = 5;
    public static final int ID_DELETE_GROUP = 6;
    public static final int ID_ADD_WINE = 7;
    public static final int ID_DOWNLOAD = 8;


    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.search_view)
    protected EditText searchView;

    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    @BindView(R.id.appBarLayout)
    protected View appBarLayout;


    /**
     * Hidden until batch move is picked from the overflow menu; batchConfirmed and cancelBatch
     * both hide them again.
     */
    @BindView(R.id.batch_cancel)
    protected WRButton batchCancel;

    @BindView(R.id.batch_confirm)
    protected WRButton batchConfirm;
    /**
     * Offers the first version's group names, then moves every selected wine into each group whose
     * name matches the pick case-insensitively, and leaves batch mode whether or not anything
     * matched.
     */
    @OnClick(R.id.batch_confirm)
    public void batchConfirmed() {
        if(winesForBatchMove.size() == 0) {
            showSnackBar(getString(R.string.please_select_one_wine), true);
        } else {
            ArrayList<String> items = new ArrayList<>();
            // Names are listed in the first version's group order, and the pick comes back as a
            // name, so the listener has to search the groups again.
            for (Collection.Version.Group group : collectionDetailsPresenter.getCollection().getFirstVersion().getGroups()) {
                items.add(group.getName());
            }
            SelectItemDialog selectItemDialog = SelectItemDialog.newInstance(null, items, new SelectItemDialog.SelectItemDialogListener() {
                @Override
                public void itemSelected(Parcelable item, String name) {
                    long versionId = collectionDetailsPresenter.getCollection().getFirstVersion().getId();

                    for(Collection.Version.Group group: collectionDetailsPresenter.getCollection().getFirstVersion().getGroups()) {
                        if(name.equalsIgnoreCase(group.getName())) {

                            // One entry per selected wine: the first takes the group's next free
                            // order and each later one adds one, so with getOrderForNewEntry
                            // returning 7 and three wines the orders are 7, 8 and 9.
                            // winesForBatchMove is a HashSet, so which wine gets which number
                            // follows the set's iteration order, not the order of tapping.
                            JsonArray orderingList = new JsonArray();
                            // -1 means no order has been handed out yet in this loop.
                            int newOrderId = -1;
                            for(Wine wine: winesForBatchMove) {
                                JsonObject orderingObject = new JsonObject();
                                orderingObject.addProperty("group_id", group.getId());
                                orderingObject.addProperty("ordering_id", wine.getOrdering().getId());
                                if (newOrderId != -1) {
                                    newOrderId++;
                                } else {
                                    newOrderId = group.getOrderForNewEntry();
                                }
                                orderingObject.addProperty("order", newOrderId);
                                orderingList.add(orderingObject);
                            }

                            collectionDetailsPresenter.move(versionId, group, orderingList);

                        }
                    }
                    // Same reset as cancelBatch: leave move mode, hide both buttons, clear each
                    // wine's check flag and empty the selection so the next batch starts fresh.
                    adapter.setVariation(ManagerCollectionDetailsFragment.VARIATION_EXPANDED);
                    batchMove = false;
                    batchCancel.setVisibility(View.GONE);
                    batchConfirm.setVisibility(View.GONE);

                    for(Object object: adapter.getItems()) {
                        if(object instanceof Wine) {
                            Wine wine = (Wine) object;
                            wine.setChecked(false);
                        }
                    }

                    winesForBatchMove.clear();
                    adapter.notifyDataSetChanged();

                }
            });
            selectItemDialog.show(getChildFragmentManager(), selectItemDialog.getClass().getSimpleName());

        }
    }

    /**
     * Leaves batch mode without sending anything; the check flags live on the Wine objects, so
     * they are cleared one by one before the full redraw.
     */
    @OnClick(R.id.batch_cancel)
    public void cancelBatch() {
        batchMove = false;
        adapter.setVariation(VARIATION_EXPANDED);
        batchCancel.setVisibility(View.GONE);
        batchConfirm.setVisibility(View.GONE);

        for(Object object: adapter.getItems()) {
            if(object instanceof Wine) {
                Wine wine = (Wine) object;
                wine.setChecked(false);
            }
        }
        winesForBatchMove.clear();
        adapter.notifyDataSetChanged();
    }
    /*
     * VARIABLES
     */
    private BaseAdapter adapter;

    /**
     * Rebuilt in onViewCreated each time the view is created, with the previous instance detached
     * first.
     */
    private ManagerCollectionDetailsPresenter collectionDetailsPresenter;

    /**
     * nested, collection_id and channel_id come from the arguments written by newInstance; nested
     * controls the title update and whether deleting the collection closes the activity.
     */
    private boolean nested;
    private long collection_id;
    private long channel_id;
    private VerticalSpaceItemDecoration verticalSpaceItemDecoration;
    /**
     * True while groups are collapsed; it switches the header's first supplementary action from
     * add wine to move group and flips the overflow label between collapse and expand.
     */
    private boolean collapsed;
    private HomeInterface homeInterface;
    /**
     * Download type remembered while the storage permission request is pending, so
     * onRequestPermissionsResult can resume the same download.
     */
    private String typeWeWereDownloading;

    /**
     * The argument keys written here must match those read back in getDataFromIntent.
     */
    public static ManagerCollectionDetailsFragment newInstance(long collection_id, long channel_id, boolean nested) {
        ManagerCollectionDetailsFragment fragment = new ManagerCollectionDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("collection_id", collection_id);
        bundle.putLong("channel_id", channel_id);
        bundle.putBoolean("nested", nested);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        collection_id = getArguments().getLong("collection_id");
        channel_id = getArguments().getLong("channel_id");
        nested = getArguments().getBoolean("nested");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_manager_collection_details, viewGroup, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // emptyText, emptyButton, emptyLayout and swipeRefreshLayout come from BaseFragment.
        toggleToolbarDivider(false);
        emptyText.setText(getString(R.string.nothing_to_see));
        emptyButton.setText(getString(R.string.refresh));

        adapter = new BaseAdapter(emptyLayout, this, this);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), adapter);
        adapter.handleSearchBarScrolling(layoutManager, appBarLayout);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Spacing equals the padding_outside dimension; the decoration is kept in a field because
        // the collapse and expand options toggle it.
        verticalSpaceItemDecoration = new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside));
        recyclerView.addItemDecoration(verticalSpaceItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Hides the keyboard on any touch of the list; returning false lets the same touch carry
        // on to scrolling and dragging.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Tools.hideKeyboard(view);
                return false;
            }
        });

        // Headers are shown from the start and stick while scrolling; shouldMoveItem's position
        // arithmetic counts each header as a row.
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setAnimationEntryStep(false);
        adapter.setAnimationOnReverseScrolling(true);
        adapter.setFastScroller(fastScroller);

        // Dragging by handle and by long press are both on; whether a drag may land is decided in
        // shouldMoveItem.
        adapter.setHandleDragEnabled(true);
        adapter.setLongPressDragEnabled(true);
        adapter.setVariation(VARIATION_EXPANDED);


        swipeRefreshLayout.setOnRefreshListener(this);

        // Filtering runs on every change. swapData and onRefresh clear the text, and that clear
        // goes through this watcher and resets the filter to empty. The isAdded check skips
        // changes that arrive while the fragment is not attached.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!isAdded()) {
                    return;
                }
                adapter.setFilter(editable.toString());
            }
        });

        // The search key only hides the keyboard, since the list is already filtered as the user
        // types; returning true consumes the action.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isAdded()) {
                        return false;
                    }
                    Tools.hideKeyboard(getView());

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Only a nested fragment writes the collection name into the hosting BaseActivity's title;
     * otherwise the title is left to the host.
     */
    public void enterCollectionInfo() {
        if (nested) {
            if (null != getActivity()) {
                ((BaseActivity) getActivity()).title.setText(collectionDetailsPresenter.getCollection().getName());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // The menu is inflated straight onto BaseActivity's toolbar by createMenu rather than
        // through onCreateOptionsMenu.
        setHasOptionsMenu(true);
        createMenu();

        // A recreated view gets a new presenter built from the stored ids, with the previous
        // presenter detached first.
        if (collectionDetailsPresenter != null) {
            collectionDetailsPresenter.detachView();
        }
        collectionDetailsPresenter = new ManagerCollectionDetailsPresenter(collection_id, channel_id, this);
    }

    @Override
    public void swapData(ManagerWineResults wines) {
        if (!isAdded()) {
            return;
        }
        adapter.updateDataSet(wines.getFilteredWines());
        searchView.setText("");

    }

    /**
     * Drag bookkeeping, -1 or null when no drag is in progress: the adapter position where the
     * drag began, the latest target reported by onItemMove, and the dragged wine.
     */
    private int originalPosition = -1;
    private int moveToPosition = -1;
    private Wine moveFromWine;

    @Override
    public void error() {
        if (adapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void collectionUpdated(Collection collection) {
        adapter.setPassedObject(collection);
        enterCollectionInfo();
    }

    @Override
    public void updateWine(Wine wine) {
        adapter.updateItem(wine);
    }

    @Override
    public void onRefresh() {
        searchView.setText("");
        collectionDetailsPresenter.pulledToRefresh();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the detach in onViewCreated, so the presenter is detached whether the view is
        // rebuilt or the fragment is destroyed.
        if (null != collectionDetailsPresenter) {
            collectionDetailsPresenter.detachView();
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        IFlexible iFlexible = adapter.getItem(position);
        if (iFlexible instanceof Wine) {
            if (!collectionDetailsPresenter.isDoneLoading()) {
                temporarilyShowWaitMessage();
                return true;
            }
            // selectedCollectionEditor is read from shared preferences on every tap, defaulting to
            // false.
            if(!Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false)) {
                return true;
            }
            Wine wine = (Wine) iFlexible;
            if (wine.isWineDirtyOrChildren()) {
                showSnackBar(getString(R.string.please_wait_edit_wine), true);
                return false;
            }

            // Checked state and set membership change together, and only this row is redrawn.
            if(batchMove) {
                wine.setChecked(!wine.isChecked());
                if(wine.isChecked()) {
                    winesForBatchMove.add(wine);
                } else {
                    winesForBatchMove.remove(wine);
                }
                adapter.notifyItemChanged(position);

                return false;
            }
            Intent intent = new Intent(getActivity(), ManagerWineDetailActivity.class);
            // The detail screen is keyed by ordering id, not by a wine id.
            intent.putExtra("orderingId", wine.getOrdering().getId());
            startActivity(intent);

        }
        return false;
    }

    @Override
    public void optionClicked(int action, Parcelable context, int type, String option) {
        if (action == ID_OVERFLOW) {
            if (option.equalsIgnoreCase(getString(R.string.edit_collection))) {
                Intent goToIntent = new Intent(getActivity(), EditCollectionActivity.class);
                goToIntent.putExtra("collection_id", collection_id);
                goToIntent.putExtra("channel_id", channel_id);
                startActivity(goToIntent);
            } else if (option.equalsIgnoreCase(getString(R.string.view_imports))) {
                Intent intent = new Intent(getActivity(), ImportsActivity.class);
                // With CLEAR_TOP, an instance of the target already in the task is brought forward
                // and the activities above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("collection_id", collection_id);
                startActivity(intent);
            } else if (option.equalsIgnoreCase(getString(R.string.view_collection))) {
                Intent intent = new Intent(getActivity(), CollectionDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("collection_id", collection_id);
                intent.putExtra("personalCellar", true);
                startActivity(intent);
            } else if (option.equalsIgnoreCase(getString(R.string.collapse_groups))) {
                // Collapsing also disables the search box, and expanding enables it again.
                collapsed = true;
                verticalSpaceItemDecoration.setCollapsed(true);
                adapter.setVariation(VARIATION_COLLAPSED);
                searchView.setEnabled(false);
            } else if(option.equalsIgnoreCase(getString(R.string.batch_move))) {
                // The tooltip appears unless the doNotShowBatchMove preference is set; batch mode
                // starts either way.
                if(!Tools.getSharedPreferences().getBoolean("doNotShowBatchMove", false)) {
                    TooltipDialog dialog = TooltipDialog.newInstance("BatchMove", getString(R.string.now_choose_batch_move), getString(R.string.got_it));
                    dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
                }
                batchMove = true;adapter.setVariation(ManagerCollectionDetailsFragment.VARIATION_MOVE);
                batchCancel.setVisibility(View.VISIBLE);
                batchConfirm.setVisibility(View.VISIBLE);

            }else if (option.equalsIgnoreCase(getString(R.string.expand_groups))) {
                collapsed = false;
                verticalSpaceItemDecoration.setCollapsed(false);
                adapter.setVariation(VARIATION_EXPANDED);
                searchView.setEnabled(true);
            } else if (option.equalsIgnoreCase(getString(R.string.add_group))) {
                // A null group opens the dialog for a new group; the chosen name still goes
                // through the duplicate check in editGroup.
                EditGroupDialog editGroupDialog = EditGroupDialog.newInstance(null, new EditGroupDialog.EditGroupDialogListener() {
                    @Override
                    public void groupEdited(long id, String groupName) {
                        editGroup(id, groupName);
                    }

                    @Override
                    public void groupDeleted(long groupId) {

                    }
                });

                editGroupDialog.show(getChildFragmentManager(), editGroupDialog.getClass().getSimpleName());
            } else if (option.equalsIgnoreCase(getString(R.string.reveal_blind_tasting))) {
                // Blind reveal, publish, unpublish, archive and dearchive each send the presenter
                // a one-field JSON patch for the collection.
                JsonObject object = new JsonObject();
                object.addProperty("is_blind", false);
                collectionDetailsPresenter.editCollection(object);
            } else if (option.equalsIgnoreCase(getString(R.string.publish))) {
                JsonObject object = new JsonObject();
                object.addProperty("published", true);
                collectionDetailsPresenter.editCollection(object);
            } else if (option.equalsIgnoreCase(getString(R.string.unpublish))) {
                JsonObject object = new JsonObject();
                object.addProperty("published", false);
                collectionDetailsPresenter.editCollection(object);
            } else if (option.equalsIgnoreCase(getString(R.string.archive))) {
                JsonObject object = new JsonObject();
                object.addProperty("archived", true);
                collectionDetailsPresenter.editCollection(object);
            }else if (option.equalsIgnoreCase(getString(R.string.dearchive))) {
                JsonObject object = new JsonObject();
                object.addProperty("archived", false);
                collectionDetailsPresenter.editCollection(object);
            } else if (option.equalsIgnoreCase(getString(R.string.manage_users))) {
                Intent goToIntent = new Intent(getActivity(), ManageUsersActivity.class);
                goToIntent.putExtra("level", 2);
                startActivity(goToIntent);
            } else if (option.equalsIgnoreCase(getString(R.string.delete_collection))) {
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_DELETE_COLLECTION, getString(R.string.delete_collection_confirm), getString(R.string.delete));
                confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
            } else if (option.equalsIgnoreCase(getString(R.string.download_data))) {
                // The three labels are built by appending to the download string, and the
                // ID_DOWNLOAD branch below rebuilds the same text to match them.
                ArrayList<String> items = new ArrayList<>();
                items.add(getString(R.string.download) + " AS CSV");
                items.add(getString(R.string.download) + " AS XLSX");
                items.add(getString(R.string.download) + " AS PDF");
                MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_DOWNLOAD, null, getString(R.string.download_data), items);
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            } else if(option.equalsIgnoreCase(getString(R.string.view_collection_code))) {
                // Offered only for collections that are not public; see the overflow list in
                // onOptionsItemSelected.
                DisplayCodeDialog displayCodeDialog = DisplayCodeDialog.newInstance(collectionDetailsPresenter.getCollection().getCode());
                displayCodeDialog.show(getChildFragmentManager(), displayCodeDialog.getClass().getSimpleName());
            }
        } else if (action == ID_WINE) {
            // context is the Wine passed to MultipleChoiceDialog in onSupplementaryItemClick.
            Wine wine = (Wine) context;
            if (option.equalsIgnoreCase(getString(R.string.change_group))) {
                ArrayList<String> items = new ArrayList<>();
                // Lists every group except the wine's own, compared by reference; with a single
                // group nothing remains, and the snackbar explains it.
                for (Collection.Version.Group group : collectionDetailsPresenter.getCollection().getFirstVersion().getGroups()) {
                    if (group != wine.getWineGroup().getGroup()) {
                        items.add(group.getName());
                    }
                }

                if (items.size() == 0) {
                    showSnackBar(getString(R.string.nowhere_move_wine), true);
                } else {
                    SelectItemDialog dialog = SelectItemDialog.newInstance(null, items, new SelectItemDialog.SelectItemDialogListener() {
                        @Override
                        public void itemSelected(Parcelable item, String name) {
                            long collectionId = collectionDetailsPresenter.getCollection().getId();
                            long versionId = collectionDetailsPresenter.getCollection().getFirstVersion().getId();
                            long fromGroupId = wine.getWineGroup().getGroup().getId();
                            long orderingId = wine.getWineGroup().getOrdering().getId();

                            // The wine is appended to the chosen group at that group's next free
                            // order through editOrderings, which is also given the group it
                            // leaves.
                            for (Collection.Version.Group newGroup : collectionDetailsPresenter.getCollection().getFirstVersion().getGroups()) {
                                if (name.equalsIgnoreCase(newGroup.getName())) {
                                    JsonObject object = new JsonObject();
                                    object.addProperty("group_id", newGroup.getId());
                                    object.addProperty("order", newGroup.getOrderForNewEntry());
                                    collectionDetailsPresenter.editOrderings(versionId, fromGroupId, orderingId, object);
                                }
                            }

                        }
                    });
                    dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
                }


            } else if (option.equalsIgnoreCase(getString(R.string.move_to_position))) {
                SingleFieldDialog singleFieldDialog = SingleFieldDialog.newInstance(wine, getString(R.string.move_to_position), getString(R.string.move_to_position), "", 4, 2, new SingleFieldDialog.SinleFieldDialogListener() {
                    @Override
                    public void fieldCompleted(String field, Parcelable object) {

                        // Turns the typed 1-based position into a 0-based index clamped to the
                        // group. In a group of 5, entering 3 gives 2, entering 5 or 9 gives 4, and
                        // 1, 0 or any negative value gives 0. The int cast drops any fraction.
                        int position = (int) Double.parseDouble(field);
                        if (position <= 1) {
                            position = 0;
                        } else {
                            if (position > wine.getGroup().getOrderings().size() - 1) {
                                position = wine.getGroup().getOrderings().size();
                            }
                            position--;
                        }

                        Collection.Version.Group.Ordering originatingOrdering = wine.getWineGroup().getOrdering();

                        // Despite the names, these are list indices: the group's place in the
                        // first version and the ordering's place in its group, which is what
                        // moveWine expects.
                        int fromGroupId = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().indexOf(wine.getGroup());
                        int fromOrderingId = wine.getWineGroup().getGroup().getOrderings().indexOf(originatingOrdering);

                        // Moving to a typed position never changes the group.
                        int toGroupId = fromGroupId;
                        moveWine(fromGroupId, fromOrderingId, toGroupId, position);
                    }
                });
                singleFieldDialog.show(getChildFragmentManager(), singleFieldDialog.getClass().getSimpleName());
            } else if (option.equalsIgnoreCase(getString(R.string.move_forward))) {
                // Forward means one index earlier in the group; the option is offered only when
                // the wine is not first, so the index stays in range.
                Collection.Version.Group.Ordering originatingOrdering = wine.getWineGroup().getOrdering();

                int fromGroupId = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().indexOf(wine.getGroup());
                int fromOrderingId = wine.getWineGroup().getGroup().getOrderings().indexOf(originatingOrdering);


                int toGroupId = fromGroupId;
                int toOrderingId = fromOrderingId - 1;

                moveWine(fromGroupId, fromOrderingId, toGroupId, toOrderingId);

            } else if (option.equalsIgnoreCase(getString(R.string.move_back))) {
                // Back means one index later; the option is offered only when the wine is not
                // last.
                Collection.Version.Group.Ordering originatingOrdering = wine.getWineGroup().getOrdering();

                int fromGroupId = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().indexOf(wine.getGroup());
                int fromOrderingId = wine.getWineGroup().getGroup().getOrderings().indexOf(originatingOrdering);


                int toGroupId = fromGroupId;
                int toOrderingId = fromOrderingId + 1;

                moveWine(fromGroupId, fromOrderingId, toGroupId, toOrderingId);

            }
        } else if (action == ID_MOVE_GROUP) {
            // Move up and move down are offered only when a neighbour exists in that direction,
            // and moveGroup relies on that.
            Collection.Version.Group group = (Collection.Version.Group) context;
            if (option.equalsIgnoreCase(getString(R.string.move_up))) {
                moveGroup(group, true);
            } else if (option.equalsIgnoreCase(getString(R.string.move_down))) {
                moveGroup(group, false);
            }
        } else if(action == ID_ADD_WINE) {
            Collection.Version.Group group = (Collection.Version.Group) context;
            // The else branch handles by_keyboard, the only other label in the add-wine list, by
            // opening the search screen for this group and version.
            if (option.equalsIgnoreCase(getString(R.string.label_recognition))) {
                Intent intent = new Intent(getActivity(), ManagerCaptureImageActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("versionId", collectionDetailsPresenter.getCollection().getFirstVersion().getId());
                intent.putExtra("collection_id", collection_id);
                startActivity(intent);
            } else if(option.equalsIgnoreCase(getString(R.string.add_by_wine_id))) {
                showAddByIdDialog(true, group);
            } else if(option.equalsIgnoreCase(getString(R.string.add_by_vintage_id))) {
                showAddByIdDialog(false, group);
            } else {
                Intent intent = new Intent(getActivity(), ManagerWineSearchActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("versionId", collectionDetailsPresenter.getCollection().getFirstVersion().getId());
                intent.putExtra("collection_id", collection_id);
                startActivity(intent);
            }
        } else if (action == ID_DOWNLOAD) {
            if (option.equalsIgnoreCase(getString(R.string.download) + " AS CSV")) {
                downloadData("csv");
            } else if (option.equalsIgnoreCase(getString(R.string.download) + " AS XLSX")) {
                downloadData("excel");
            } else if (option.equalsIgnoreCase(getString(R.string.download) + " AS PDF")) {
                downloadData("pdf");
            }
        }
    }

    /**
     * The dialog reports back through addById because this fragment is passed as its listener.
     */
    public void showAddByIdDialog(boolean byWineId, Collection.Version.Group group) {
        AddByIdDialog addByIdDialog = AddByIdDialog.newInstance(byWineId, group, this);
        addByIdDialog.show(getChildFragmentManager(), addByIdDialog.getClass().getName());
    }

    /**
     * Without permission the type is stored and a request is started, and the download resumes
     * from onRequestPermissionsResult. PDF has its own presenter call, while csv and excel share
     * downloadData.
     */
    public void downloadData(String type) {
        if (doWeHaveProperPermissions(true)) {
            if (type.equalsIgnoreCase("pdf")) {
                collectionDetailsPresenter.downloadPDF();
            } else {
                collectionDetailsPresenter.downloadData(type);
            }
        } else {
            typeWeWereDownloading = type;
        }
    }

    /**
     * Below Android M there are no runtime permissions, so the result is true. Otherwise both read
     * and write storage must be granted. When either is missing the method returns false even
     * after starting a request, and the outcome arrives later in onRequestPermissionsResult. If
     * the system says a rationale is due, an ID_PERMISSION confirmation is shown first, and its
     * affirmative makes the same request with code 200.
     */
    private boolean doWeHaveProperPermissions(boolean requestPermissionIfMissing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (requestPermissionIfMissing) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_PERMISSION, getString(R.string.manager_storage_explanation), getString(R.string.allow));
                        confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
                    }
                }

                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both request paths use code 200. The download resumes only when exactly two results come
        // back and both are granted; otherwise the flag defers the settings prompt to onResume.
        if (requestCode == 200) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                downloadData(typeWeWereDownloading);
            } else {
                showPermissionDeniedMessage = true;
                Log.e(getClass().getSimpleName(), "Denied.");
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even if the fragment's state has already
     * been saved.
     */
    public void showPermissionDeniedMessage() {
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_POST_DENIAL, getString(R.string.manager_storage_allow_fail), getString(R.string.settings));
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(confirmationDialog, confirmationDialog.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void downloadSuccess(File file) {
        if (isAdded()) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getActivity(), WineRing.getAppContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, Tools.getMimeType(file.getAbsolutePath()));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can view this file type.
            }
        }
    }

    /**
     * Swaps the order values of the group and its neighbour above (decrement true) or below, and
     * sends them as group_order_pairs. With orders 1, 2 and 3, moving the middle group up gives it
     * 1 and gives the first group 2. The neighbour must exist, and the menu only offers directions
     * where one does.
     */
    public void moveGroup(Collection.Version.Group group, boolean decrement) {
        long versionId = collectionDetailsPresenter.getCollection().getFirstVersion().getId();
        int oldOrder1 = group.getOrder();
        int groupPosition = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().indexOf(group);
        int oldOrder2;
        if (decrement) {
            oldOrder2 = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().get(groupPosition - 1).getOrder();
        } else {
            oldOrder2 = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().get(groupPosition + 1).getOrder();
        }
        long group1 = group.getId();
        long group2;
        if (decrement) {
            group2 = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().get(groupPosition - 1).getId();
        } else {
            group2 = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().get(groupPosition + 1).getId();
        }

        JsonObject other = new JsonObject();
        other.addProperty("order", collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().get(collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().size() - 1).getOrder() + 1);

        JsonObject object1 = new JsonObject();
        object1.addProperty("order", oldOrder2);
        object1.addProperty("group_id", group1);

        JsonObject object2 = new JsonObject();
        object2.addProperty("order", oldOrder1);
        object2.addProperty("group_id", group2);

        JsonArray array = new JsonArray();
        array.add(object1);
        array.add(object2);

        JsonObject object = new JsonObject();
        object.add("group_order_pairs", array);

        collectionDetailsPresenter.moveGroup(versionId, object);
    }

    /**
     * The group is passed along with the confirmation so affirmativeClicked can delete it.
     */
    public void deleteGroup(Collection.Version.Group group) {
        ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_DELETE_GROUP, getString(R.string.delete_group_confirm), getString(R.string.delete), group);
        confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
    }

    /**
     * Compares the name case-insensitively against every group with a different id. A clash opens
     * a warning carrying a temporary group with the new name and id, and confirming it in
     * affirmativeClicked saves the name anyway. Without a clash the name is saved at once.
     */
    public void editGroup(long id, String groupName) {
        for (Collection.Version.Group group : collectionDetailsPresenter.getCollection().getFirstVersion().getGroups()) {
            if (groupName.equalsIgnoreCase(group.getName()) && group.getId() != id) {
                Collection.Version.Group tempGroup = new Collection.Version.Group();
                tempGroup.setName(groupName);
                tempGroup.setId(id);
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(ID_DUPLICATE_NAME, getString(R.string.duplicate_group_name), getString(R.string.okay), tempGroup);
                confirmationDialog.show(getChildFragmentManager(), confirmationDialog.getClass().getSimpleName());
                return;
            }
        }

        collectionDetailsPresenter.editGroup(collectionDetailsPresenter.getCollection().getFirstVersion().getId(), id, groupName);
    }

    /**
     * All four arguments are indices into the first version's group list and into a group's
     * orderings list, not server ids. The array holds the moved ordering with its new order plus
     * each neighbour whose order shifts to make room, and the presenter sends all of it in one
     * move call. Every caller in this class passes the same group index twice.
     */
    public void moveWine(int groupIdFrom, int orderingIdFrom, int groupIdTo, int orderingIdTo) {
        Collection.Version.Group.Ordering originOrdering = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().get(groupIdFrom).getOrderings().get(orderingIdFrom);
        Collection.Version.Group destinationGroup = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().get(groupIdTo);

        JsonObject movedWine = new JsonObject();
        movedWine.addProperty("group_id", destinationGroup.getId());
        movedWine.addProperty("ordering_id", originOrdering.getId());

        // The moved wine takes the order value now found at the target index, or the group's next
        // free order when the index is past the end.
        if (orderingIdTo < destinationGroup.getOrderings().size()) {
            movedWine.addProperty("order", destinationGroup.getOrderings().get(orderingIdTo).getOrder());
        } else {
            movedWine.addProperty("order", destinationGroup.getOrderForNewEntry());
        }

        JsonArray array = new JsonArray();
        array.add(movedWine);
        if (groupIdFrom == groupIdTo) {
            // Moving later in the same group: entries after the origin, up to and including the
            // target, each drop by one. With orders 10, 11, 12, 13, moving index 0 to 2 gives the
            // moved wine 12 and the next two 10 and 11.
            if (orderingIdTo >= orderingIdFrom) {
                for (int i = orderingIdFrom + 1; i < orderingIdTo + 1; i++) {
                    Collection.Version.Group.Ordering ordering = destinationGroup.getOrderings().get(i);
                    if (originOrdering.equals(ordering)) {
                        continue;
                    }
                    JsonObject wine = new JsonObject();
                    wine.addProperty("group_id", destinationGroup.getId());
                    wine.addProperty("ordering_id", ordering.getId());
                    wine.addProperty("order", ordering.getOrder() - 1);
                    array.add(wine);
                }
            } else {
                // Moving earlier: every entry from the target index to the end, except the moved
                // one, rises by one. Moving index 3 to 1 in 10, 11, 12, 13 gives the moved wine 11
                // and raises the wines at 11 and 12 to 12 and 13.
                for (int i = orderingIdTo; i < destinationGroup.getOrderings().size(); i++) {
                    Collection.Version.Group.Ordering ordering = destinationGroup.getOrderings().get(i);
                    if (originOrdering.equals(ordering)) {
                        continue;
                    }
                    JsonObject wine = new JsonObject();
                    wine.addProperty("group_id", destinationGroup.getId());
                    wine.addProperty("ordering_id", ordering.getId());
                    wine.addProperty("order", ordering.getOrder() + 1);
                    array.add(wine);
                }
            }
        } else {
            // Into another group: entries from the target index to the end rise by one to open the
            // slot.
            for (int i = orderingIdTo; i < destinationGroup.getOrderings().size(); i++) {
                Collection.Version.Group.Ordering ordering = destinationGroup.getOrderings().get(i);
                if (originOrdering.equals(ordering)) {
                    continue;
                }
                JsonObject wine = new JsonObject();
                wine.addProperty("group_id", destinationGroup.getId());
                wine.addProperty("ordering_id", ordering.getId());
                wine.addProperty("order", ordering.getOrder() + 1);
                array.add(wine);
            }
        }

        collectionDetailsPresenter.move(collectionDetailsPresenter.getCollection().getFirstVersion().getId(), destinationGroup, array);
    }

    @Override
    public void onSupplementaryItemClick(int correspondingTo, int position) {
        if (!collectionDetailsPresenter.isDoneLoading()) {
            temporarilyShowWaitMessage();
            return;
        }
        IFlexible iFlexible = adapter.getItem(position);
        if (iFlexible instanceof GroupHeader) {
            Collection.Version.Group group = ((GroupHeader) iFlexible).getGroup();
            if (correspondingTo == 0 && collapsed) {
                ArrayList<Collection.Version.Group> groups = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups();
                int thisGroup = groups.indexOf(group);
                // With a single group there is nothing to swap with, so no dialog appears.
                if (groups.size() == 1) {
                    return;
                }
                ArrayList<String> items = new ArrayList<>();
                if (thisGroup != 0) {
                    items.add(getString(R.string.move_up));
                }
                if (thisGroup != groups.size() - 1) {
                    items.add(getString(R.string.move_down));
                }
                MultipleChoiceDialog multipleChoiceDialog = MultipleChoiceDialog.newInstance(ID_MOVE_GROUP, group, group.getName(), items);
                multipleChoiceDialog.show(getChildFragmentManager(), multipleChoiceDialog.getClass().getSimpleName());
            } else if (correspondingTo == 0) {
                ArrayList<String> items = new ArrayList<>();
                items.add(getString(R.string.label_recognition));
                items.add(getString(R.string.by_keyboard));

                // Users for whom isTeamLorleRel() is true also get the two add-by-id options.
                if(Tools.getUser().isTeamLorleRel()) {
                    items.add(getString(R.string.add_by_wine_id));
                    items.add(getString(R.string.add_by_vintage_id));
                }
                MultipleChoiceDialog multipleChoiceDialog = MultipleChoiceDialog.newInstance(ID_ADD_WINE, group, getString(R.string.add_wine), items);
                multipleChoiceDialog.show(getChildFragmentManager(), multipleChoiceDialog.getClass().getSimpleName());

            } else if (correspondingTo == 1) {
                EditGroupDialog editGroupDialog = EditGroupDialog.newInstance(group, new EditGroupDialog.EditGroupDialogListener() {
                    @Override
                    public void groupEdited(long groupId, String groupName) {
                        editGroup(groupId, groupName);
                    }

                    @Override
                    public void groupDeleted(long groupId) {
                        deleteGroup(group);
                    }
                });

                editGroupDialog.show(getChildFragmentManager(), editGroupDialog.getClass().getSimpleName());
            }
        } else if (iFlexible instanceof Wine) {
            Wine wine = (Wine) iFlexible;
            if (wine.isDirty()) {
                showSnackBar(getString(R.string.please_wait_edit_wine), true);
            } else {
                ArrayList<String> items = new ArrayList<>();
                Collection.Version.Group group = wine.getGroup();
                // Reorder options need at least two wines. getPositionInGroup is 1-based, so
                // forward is hidden for the first wine and back for the last. Change group is
                // always offered.
                if (group.getOrderings().size() > 1) {
                    if (wine.getPositionInGroup() != 1) {
                        items.add(getString(R.string.move_forward));
                    }
                    if (wine.getPositionInGroup() != group.getOrderings().size()) {
                        items.add(getString(R.string.move_back));
                    }
                    items.add(getString(R.string.move_to_position));

                }
                items.add(getString(R.string.change_group));

                MultipleChoiceDialog multipleChoiceDialog = MultipleChoiceDialog.newInstance(ID_WINE, wine, wine.getName(), items);
                multipleChoiceDialog.show(getChildFragmentManager(), multipleChoiceDialog.getClass().getSimpleName());
            }
        }
    }

    @Override
    public void negativeClicked(int actionId) {

    }

    @Override
    public void affirmativeClicked(int actionId, Parcelable object) {
        if (actionId == ID_DELETE_COLLECTION) {
            collectionDetailsPresenter.deleteCollection();
        } else if (actionId == ID_DELETE_GROUP) {
            Collection.Version.Group group = (Collection.Version.Group) object;
            collectionDetailsPresenter.deleteGroup(collectionDetailsPresenter.getCollection().getFirstVersion().getId(), group);
        } else if (actionId == ID_PERMISSION) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else if (actionId == ID_POST_DENIAL) {
            // Opens this app's system settings page so storage access can be granted by hand.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", WineRing.getAppContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else if (actionId == ID_DUPLICATE_NAME) {
            Collection.Version.Group group = (Collection.Version.Group) object;
            collectionDetailsPresenter.editGroup(collectionDetailsPresenter.getCollection().getFirstVersion().getId(), group.getId(), group.getName());
        }


    }

    /**
     * Wines picked in batch mode. As a set, it cannot hold the same wine twice, and removal
     * matches by equals.
     */
    private boolean batchMove = false;
    private HashSet<Wine> winesForBatchMove = new HashSet<>();

    @Override
    public boolean shouldMoveItem(int fromPosition, int toPosition) {
        if (!collectionDetailsPresenter.isDoneLoading()) {
            temporarilyShowWaitMessage();
            return false;
        }
        IFlexible firstObject = adapter.getItem(fromPosition);
        if (firstObject instanceof GroupHeader) {
            return false;
        }
        Wine wine = (Wine) firstObject;
        if (wine.isWineDirtyOrChildren()) {
            showSnackBar(getString(R.string.please_wait_edit_wine), true);
            return false;
        }

        IFlexible secondObject = adapter.getItem(toPosition);
        if (secondObject instanceof Wine) {
            Wine wine2 = (Wine) secondObject;
            if (wine2.isWineDirtyOrChildren()) {
                showSnackBar(getString(R.string.please_wait_edit_wine), true);
                return false;
            }
        }

        int wineGroupPosition = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().indexOf(wine.getGroup());
        int lowPosition = 1;
        for (int i = 0; i < wineGroupPosition; i++) {
            Collection.Version.Group group = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().get(i);
            lowPosition += group.getOrderings().size() == 0 ? 1 : group.getOrderings().size();
            lowPosition++;
        }
        int highPosition = lowPosition + wine.getGroup().getOrderings().size();

        if (toPosition >= lowPosition && toPosition < highPosition) {
            return true;
        }


        return false;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        moveToPosition = toPosition;
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            swipeRefreshLayout.setEnabled(false);
            int position = viewHolder.getAdapterPosition();
            if (adapter.getItem(position) instanceof Wine) {
                originalPosition = position;
                moveFromWine = (Wine) adapter.getItem(position);
            }


        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            swipeRefreshLayout.setEnabled(true);
            // A move is sent only for a dragged wine with a reported target that differs from
            // where it started.
            if (null != moveFromWine && moveToPosition != originalPosition && moveToPosition != -1) {
                int moveFromGroupId = collectionDetailsPresenter.getCollection().getFirstVersion().getGroups().indexOf(moveFromWine.getGroup());
                // getPositionInGroup is 1-based, while moveWine wants 0-based indices.
                int moveFromOrderingId = moveFromWine.getPositionInGroup() - 1;

                int moveToGroupId = moveFromGroupId;
                Wine moveToWine;
                // The adapter has already placed the dragged row at moveToPosition, so the wine
                // whose slot it took is one row above after moving down and one row below after
                // moving up. Dragging the first wine down past two others picks the wine at
                // position 3, so moveWine gets indices 0 and 2.
                if (moveToPosition > originalPosition) {
                    moveToWine = (Wine) adapter.getItem(moveToPosition - 1);
                } else {
                    moveToWine = (Wine) adapter.getItem(moveToPosition + 1);
                }
                int moveToOrderingId = moveToWine.getPositionInGroup() - 1;

                moveWine(moveFromGroupId, moveFromOrderingId, moveToGroupId, moveToOrderingId);


            }

            // Reset on every idle state, including drags that never moved.
            moveFromWine = null;
            moveToPosition = -1;
            originalPosition = -1;
        }
    }

    @Override
    public void addById(boolean byWineId, long number, Collection.Version.Group group) {
        collectionDetailsPresenter.addWine(byWineId, number, group);
    }


    @Override
    public void collectionFinishedLoading() {
        swipeRefreshLayout.setEnabled(true);
    }

    /*
    * LIFECYCLE
    * */

    @Override
    public void onResume() {
        super.onResume();

        // A host that implements HomeInterface is told about the edit-collection state on every
        // resume.
        if (null != homeInterface) {
            homeInterface.homeStateChanged(HomeState.EDIT_COLLECTION);
        }

        // Shown here rather than in the permission callback; the flag is cleared first so the
        // prompt appears once.
        if (showPermissionDeniedMessage) {
            showPermissionDeniedMessage = false;
            showPermissionDeniedMessage();
        }


    }

    /*
     * BINDINGS
     * */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that implement HomeInterface are kept, and onDetach drops the reference.
        if (context instanceof HomeInterface) {
            homeInterface = (HomeInterface) context;
        }
    }

    /*
     *MENU
     */

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The toolbar menu is rebuilt on each prepare pass.
        createMenu();
    }

    /**
     * Clears the toolbar menu before inflating so repeated calls do not stack items, and stops
     * quietly when there is no activity or toolbar. The hosting activity must be a BaseActivity.
     */
    public void createMenu() {
        if (null == getActivity()) {
            return;
        }
        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;
        if (null == toolbar) {
            return;
        }
        Menu menu = toolbar.getMenu();
        if (null != menu) {
            menu.clear();
        }
        toolbar.inflateMenu(R.menu.menu_manager_collection_details);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if (id == R.id.action_overflow) {
            if (!collectionDetailsPresenter.isDoneLoading()) {
                temporarilyShowWaitMessage();
                return true;
            }
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.view_collection));
            if (Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false)) {
                items.add(getString(R.string.edit_collection));
            }
            if (Tools.getSharedPreferences().getBoolean("selectedCollectionAdmin", false)) {
                items.add(getString(R.string.manage_users));
            }
            // This label follows the collapsed field, so the same slot toggles between collapse
            // and expand.
            items.add(getString((collapsed) ? R.string.expand_groups : R.string.collapse_groups));
            if (Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false)) {
                items.add(getString(R.string.add_group));

            }
            if (Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false)) {
                items.add(getString(R.string.batch_move));
            }

            if (Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false) && collectionDetailsPresenter.getCollection().isBlind()) {
                items.add(getString(R.string.reveal_blind_tasting));
            }

            // The code option appears for any collection that is not public, whatever the user's
            // role.
            if(!collectionDetailsPresenter.getCollection().isPublic()) {
                items.add(getString(R.string.view_collection_code));
            }

            if (Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false)) {
                items.add(getString(collectionDetailsPresenter.getCollection().isPublished() ? R.string.unpublish : R.string.publish));
            }

            if (Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false)) {
                items.add(getString(collectionDetailsPresenter.getCollection().isArchived() ? R.string.dearchive : R.string.archive));
            }

            if (Tools.getSharedPreferences().getBoolean("selectedCollectionEditor", false)) {
                items.add(getString(R.string.view_imports));
            }

            items.add(getString(R.string.download_data));

            if (Tools.getSharedPreferences().getBoolean("selectedCollectionAdmin", false)) {
                items.add(getString(R.string.delete_collection));
            }
            MultipleChoiceDialog multipleChoiceDialog = MultipleChoiceDialog.newInstance(ID_OVERFLOW, collectionDetailsPresenter.getCollection().getDisplayName(), items);
            multipleChoiceDialog.show(getChildFragmentManager(), multipleChoiceDialog.getClass().getSimpleName());

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void collectionDeleted() {
        // A nested screen, or a channel with more than one collection according to the
        // selectedChannelCollectionCount preference, closes the activity. Otherwise the presenter
        // switches to the id stored in selectedChannelCollectionId, or 0 if none is stored. A
        // detached fragment also takes the switch branch.
        if (isAdded() && (nested || Tools.getSharedPreferences().getInt("selectedChannelCollectionCount", 0) > 1)) {
            getActivity().finish();
        } else {
            collectionDetailsPresenter.setNewCollection(Tools.getSharedPreferences().getLong("selectedChannelCollectionId", 0L), channel_id);
        }
    }

    /**
     * Does nothing without a snackbar or when detached. Otherwise it cancels any running timer and
     * shows the wait text; two seconds later it cancels the timer again and calls repeatWork. The
     * snackbar, the timer and repeatWork come from BaseFragment.
     */
    public void temporarilyShowWaitMessage() {
        if (repeatingMessageSnackbar == null || !isAdded()) {
            return;
        }
        if (repeatingMessageTimer != null) {
            repeatingMessageTimer.cancel();
        }

        repeatingMessageSnackbar.setText(getString(R.string.wait_refresh));
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (repeatingMessageTimer != null) {
                    repeatingMessageTimer.cancel();
                }
                repeatWork();
            }
        }, 2000);
    }

}
