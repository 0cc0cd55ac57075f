/*
 * Lets the user search wines by typed text and pick one, then either hands the pick back or adds
 * it to a collection. Typing is debounced into presenter searches whose results arrive through
 * swapData, and tapping a wine opens a vintage picker whose answer comes back through
 * itemSelected. A collection_id of 0 means instant-recognition mode: the pick is posted as an LTTT
 * event and the screen closes. Any other id builds a linked Vintage, Tag and Ordering, passes them
 * to the presenter's uploadLater and shows the add-new-wine controls.
 */
package com.lorlerel.manager.sections.findwines.winesearch;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.LTTT;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.models.Tag;
import com.lorlerel.manager.models.Vintage;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsActivity;
import com.lorlerel.manager.sections.findwines.captureimage.ManagerCaptureImageActivity;
import com.lorlerel.manager.sections.wine.createwine.ManagerCreateWineActivity;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;

public class ManagerWineSearchFragment extends BaseFragment implements ManagerWineSearchMvpView, FlexibleAdapter.OnItemClickListener, SelectItemDialog.SelectItemDialogListener{
    private BaseAdapter adapter;
    private ManagerWineSearchPresenter wineSearchPresenter;
    /**
     * The pending debounce timer; it is cancelled and replaced on every edit, so at most one is
     * running.
     */
    private CountDownTimer countDownTimer;

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.search_view)
    protected EditText searchView;
    @BindView(R.id.addRL)
    protected View addRL;
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;

    private long versionId;
    private long groupId;
    private long collection_id;
    private Media image;

    @OnClick(R.id.addNewWine)
    public void addNewWine(){
        // Opens wine creation prefilled with the current search text and with the same ids and
        // image this screen received.
        Intent intent = new Intent(getActivity(),ManagerCreateWineActivity.class);
        intent.putExtra("name",searchView.getText().toString());
        intent.putExtra("groupId",groupId);
        intent.putExtra("versionId",versionId);
        intent.putExtra("collection_id",collection_id);
        intent.putExtra("image",image);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.addNewTwo)
    public void addNewWineTwo(){
        // Starts the same creation screen with the same extras as addNewWine.
        Intent intent = new Intent(getActivity(),ManagerCreateWineActivity.class);
        intent.putExtra("name",searchView.getText().toString());
        intent.putExtra("groupId",groupId);
        intent.putExtra("versionId",versionId);
        intent.putExtra("collection_id",collection_id);
        intent.putExtra("image",image);
        getActivity().startActivity(intent);
    }

    /**
     * Uses the same keys that getDataFromIntent reads back; getLong returns 0 for a missing key,
     * which the fragment treats as instant-recognition mode.
     */
    public static ManagerWineSearchFragment newInstance(long collection_id, long versionId, long groupId, Media image){
        ManagerWineSearchFragment fragment = new ManagerWineSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("groupId",groupId);
        bundle.putLong("collection_id",collection_id);
        bundle.putLong("versionId",versionId);
        bundle.putParcelable("image",image);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        collection_id = getArguments().getLong("collection_id");
        groupId = getArguments().getLong("groupId");
        versionId = getArguments().getLong("versionId");
        image = getArguments().getParcelable("image");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        createMenu();

        // The presenter is created only once a view exists, which is why onDestroy checks it for
        // null before detaching.
        wineSearchPresenter = new ManagerWineSearchPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wineSearchPresenter != null)
            wineSearchPresenter.detachView();
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        adapter = new BaseAdapter(emptyLayout,null, this);
        adapter.toggleError();
        adapter.setAnimationEntryStep(false);
        adapter.setAnimationOnReverseScrolling(true);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),adapter);
        adapter.handleSearchBarScrolling(mLayoutManager, appBarLayout);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(
                new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources()
                        .getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Hides the keyboard on any touch of the list; returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit cancels the pending timer, so a search runs only after typing pauses
                // for one second; for example, three letters typed 300 ms apart send one search,
                // about 1 s after the third.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                // An emptied box clears the list at once instead of searching for an empty term.
                if (searchView.getText().length() == 0)
                    adapter.clearDataSet();
                else{
                    // The 500 ms ticks do nothing; only onFinish acts.
                    countDownTimer = new CountDownTimer(1000, 500) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // The fragment may have been detached by the time the timer ends, and
                            // the text is read at that moment, not when the timer started.
                            if (isAdded())
                                wineSearchPresenter.searchWines(searchView.getText().toString());
                        }
                    };
                    countDownTimer.start();
                }
            }
        });

        // The search key only hides the keyboard, because searches already run from typing; the
        // action is consumed only while the fragment is attached.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (isAdded()) {
                    Tools.hideKeyboard(getView());
                    return true;
                }
            }
            return false;
        });

        // The empty state depends on the mode: with no collection the empty button clears the
        // search and the add row is hidden, otherwise the button adds a wine and the add row is
        // shown.
        if (collection_id == 0){
            emptyText.setText(getString(R.string.no_wines_found));
            emptyButton.setText(getString(R.string.clear_search));
            addRL.setVisibility(View.GONE);
        }else{
            emptyText.setText(getString(R.string.cant_find));
            emptyButton.setText(getString(R.string.add_it));
            addRL.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();

        if (collection_id == 0){
            searchView.setText("");
        }else{
            addNewWine();
        }
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> wines) {
        // Drops the results of a search that finished after the box was emptied, so the cleared
        // list stays empty.
        if (searchView.getText().length() > 0)
            adapter.updateDataSet(wines);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Tools.hideKeyboard(getActivity());

        IFlexible iFlexible = adapter.getItem(position);
        if (iFlexible instanceof Wine) {
            Wine wine = (Wine) iFlexible;
            ArrayList<String> items = new ArrayList<>();
            // Builds the vintage choices with the non-vintage label first, then the current year
            // counting down; if the year is Y, the list ends at Y-99 because the loop stops before
            // Y-100, giving 101 entries.
            items.add(getContext().getString(R.string.nonvintage).toUpperCase());
            int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
            int yearMin = year - 100;
            while (year > yearMin) {
                items.add(String.valueOf(year));
                year--;
            }
            // The dialog reports the choice back through itemSelected on this fragment, together
            // with the wine.
            SelectItemDialog wineSelectorDialog = SelectItemDialog.newInstance(wine, null, items,this,null, false, false);
            wineSelectorDialog.show(getChildFragmentManager(), wineSelectorDialog.getClass().getSimpleName());
        }

        // Returning false tells the adapter not to mark the tapped item as activated.
        return false;
    }

    @Override
    public void notifyDatasetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void itemSelected(Parcelable item, String selectedString) {
        Wine wine = (Wine) item;

        if (collection_id == 0){
            // The LTTT event carries the wine to its subscribers, among them the host activity,
            // which also finishes when it receives it.
            EventBus.getDefault().post(new LTTT(wine));
            getActivity().finish();
        }else{
            // The chosen string becomes a vintage number through Tools.getVintageIntFromString,
            // and the same number is used for both the vintage and the collection tag.
            Vintage vintage = new Vintage(wine.getId(), Tools.getVintageIntFromString(selectedString));
            vintage.setWine(wine);
            wine.addVintage(vintage);

            // The links run both ways (wine and vintage, vintage and tag, tag and ordering), so
            // each object can reach the others; the ordering also carries this screen's group id.
            Tag tag = new Tag("collection",Tools.getVintageIntFromString(selectedString), collection_id);
            tag.setVintageId(vintage.getId());
            tag.setWineId(wine.getId());
            tag.setVintage(vintage);
            vintage.addTag(tag);

            Collection.Version.Group.Ordering ordering = new Collection.Version.Group.Ordering(tag, groupId, 10000);
            ordering.setTag(tag);
            tag.setOrdering(ordering);

            wineSearchPresenter.uploadLater(collection_id, wine, ordering);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_camera) {
            // Opens the camera screen with CLEAR_TOP and the same ids, but without the image
            // extra.
            Intent intent = new Intent(getActivity(), ManagerCaptureImageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("groupId",groupId);
            intent.putExtra("versionId",versionId);
            intent.putExtra("collection_id",collection_id);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs on every menu preparation; createMenu clears the toolbar menu before inflating it,
        // so its items are not added twice.
        createMenu();
    }

    public void createMenu(){
        // Returns early while the fragment is detached or when the host has no toolbar.
        if (getActivity() == null)
            return;

        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;
        if (toolbar == null)
            return;
        Menu menu = toolbar.getMenu();
        if (menu != null)
            menu.clear();
        toolbar.inflateMenu(R.menu.menu_keyboard);
    }

    @Override
    public void finish() {
        if (isAdded())
            getActivity().finish();
    }

    @Override
    public void submitSuccess() {
        // After a successful submit, goes back to the collection details screen with CLEAR_TOP,
        // passing the stored selected channel id (0 if none is saved) and a success message, then
        // closes this screen.
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), ManagerCollectionDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("collection_id", collection_id);
            intent.putExtra("channel_id", Tools.getSharedPreferences().getLong("selectedChannelId", 0));
            intent.putExtra("successSnack", getString(R.string.wine_added));
            startActivity(intent);
            getActivity().finish();
        }
    }
}
