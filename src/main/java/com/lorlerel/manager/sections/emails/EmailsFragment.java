/*
 * Shows the selected channel's email campaigns in a searchable, pull-to-refresh list and lets the
 * user create, archive, open and show or hide archived campaigns. Users with the shared-preference
 * flags "hasEmailMarketing" or "isAdmin" get an EmailsPresenter, created in onViewCreated. That
 * presenter starts loading as soon as it is built and sends results back through swapData and
 * createSuccess. Other users get no presenter, a hidden search field and an empty view whose
 * button opens the Intercom messenger. Toolbar actions and row buttons open child dialogs, and
 * their callbacks (fieldCompleted, optionClicked, affirmativeClicked) pass the user's choice on to
 * the presenter.
 */
package com.lorlerel.manager.sections.emails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Campaign;
import com.lorlerel.manager.sections.emails.email.EmailActivity;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class EmailsFragment extends BaseFragment implements EmailsMvpView, SwipeRefreshLayout.OnRefreshListener, BaseAdapter.SupplementaryOnItemClickListener, ConfirmationDialog.ConfirmInterface, MultipleChoiceDialog.MultipleChoiceInterface, FlexibleAdapter.OnItemClickListener {

    /**
     * These four views are assigned by EmailsFragment_ViewBinding and set back to null by its
     * unbind, so they can only be used between those two calls.
     */
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.search_view)
    protected EditText searchView;

    /**
     * Kept as a plain View because it is only handed to the adapter's handleSearchBarScrolling
     * together with the layout manager.
     */
    @BindView(R.id.appBarLayout)
    protected View appBarLayout;

    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    /**
     * Request id given to the overflow MultipleChoiceDialog; optionClicked matches on it to know
     * the choice came from that menu.
     */
    private static final int ID_MAIN_MENU = 0;

    /**
     * Set in onAttach only when the host context implements HomeInterface, and cleared in
     * onDetach, so it can be null and is checked before use.
     */
    private HomeInterface homeInterface;

    private BaseAdapter adapter;

    /**
     * Created only for users with the email-marketing or admin flag; for everyone else it stays
     * null.
     */
    private EmailsPresenter emailsPresenter;

    /**
     * The flag is stored in the arguments under "create" so that getDataFromIntent can open the
     * new-campaign dialog once the fragment is set up.
     */
    public static EmailsFragment newInstance(boolean createNew) {
        EmailsFragment fragment = new EmailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("create", createNew);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();

        // Relies on the arguments bundle that newInstance sets.
        boolean createNew = getArguments().getBoolean("create");

        if (createNew) {
            // Clearing the arguments makes later "create" lookups return false, so the dialog does
            // not open again if getDataFromIntent runs a second time.
            getArguments().clear();
            createNew();
        }
    }

    public void createNew() {

        // The entered name goes to the presenter, which creates the campaign on the server and
        // reports back through swapData and then createSuccess.
        SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.new_campaign), getString(R.string.enter_campaign_name), "", InputType.TYPE_CLASS_TEXT, 4, new SingleFieldDialog.SinleFieldDialogListener() {
            @Override
            public void fieldCompleted(String value, Parcelable args) {
                emailsPresenter.createCampaign(value);
            }
        });

        dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emails, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();

        // This fragment is passed both as the item-click listener and as the supplementary-button
        // listener, so row taps reach onItemClick and row buttons reach onSupplementaryItemClick.
        adapter = new BaseAdapter(emptyLayout, this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        adapter.handleSearchBarScrolling(mLayoutManager, appBarLayout);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);


        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Any touch on the list hides the keyboard; returning false leaves the touch to the
        // RecyclerView for scrolling and clicks.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

        adapter.setFastScroller(fastScroller);
        swipeRefreshLayout.setOnRefreshListener(this);

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignores text changes while the fragment is not added to its activity.
                if (!isAdded())
                    return;

                // Each edit filters again with the whole current text; for example, typing "sale"
                // applies the filters "s", "sa", "sal" and "sale" in turn.
                adapter.setFilter(s.toString());
            }
        });

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action is consumed, and it just hides the keyboard; any other
            // action returns false for default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded()) {
                Tools.hideKeyboard(getView());
                return true;
            }
            return false;
        });

        // With access, the empty view offers Refresh and search stays visible. Without access, no
        // presenter will ever load data, so the empty layout is shown at once with a chat button.
        if (Tools.getSharedPreferences().getBoolean("hasEmailMarketing", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            emptyText.setText(getString(R.string.no_campaigns_found));
            emptyButton.setText(getString(R.string.refresh));
            searchView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(getString(R.string.no_campaigns));
            emptyButton.setText(getString(R.string.chat_with_us));
            searchView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        toggleToolbarDivider(false);
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();

        // Uses the same access check as setupLayout: with access the button shows progress and
        // forces a server reload; without it the button opens the Intercom messenger.
        if (Tools.getSharedPreferences().getBoolean("hasEmailMarketing", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            showProgressIndicator();
            emailsPresenter.pulledToRefresh();
        } else
            Intercom.client().displayMessenger();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        createMenu();

        // If the view is recreated, the previous presenter is detached before a new one replaces
        // it.
        if (emailsPresenter != null) {
            emailsPresenter.detachView();
        }
        // Building the presenter shows progress and starts a load straight away; without either
        // flag no presenter exists.
        if (Tools.getSharedPreferences().getBoolean("hasEmailMarketing", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false))
            emailsPresenter = new EmailsPresenter(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        createMenu();
    }

    /**
     * Rebuilds the host activity's toolbar menu directly, so the campaign menu appears only for
     * users with access.
     */
    public void createMenu() {
        if (getActivity() == null)
            return;

        // Assumes the host activity is a BaseActivity.
        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;

        if (toolbar != null) {

            //noinspection RestrictedApi
            Menu menu = toolbar.getMenu();

            // Clearing first stops repeated calls from onViewCreated and each onPrepareOptionsMenu
            // from piling up duplicate items.
            if (menu != null)
                menu.clear();

            if (Tools.getSharedPreferences().getBoolean("hasEmailMarketing", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false))
                toolbar.inflateMenu(R.menu.menu_imports);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (Tools.getSharedPreferences().getBoolean("hasEmailMarketing", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false))
            inflater.inflate(R.menu.menu_imports, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Builds a two-entry menu: index 0 creates a campaign and index 1 toggles archived
            // campaigns, matching the switch in optionClicked.
            case R.id.action_overflow:

                ArrayList<String> choices = new ArrayList<>();
                choices.add(getString(R.string.new_campaign));

                // The second label follows the current filter; for example, when archived
                // campaigns are already included it offers to hide them.
                if (emailsPresenter.isIncludeArchived())
                    choices.add(getString(R.string.hide_archived_campaigns));
                else
                    choices.add(getString(R.string.view_archived_campaigns));

                MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_MAIN_MENU, getString(R.string.campaigns), choices);
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> items) {

        // Results that arrive after the fragment has been removed are dropped.
        if (isAdded()) {
            adapter.updateDataSet(items);
            // Clearing the search field fires afterTextChanged with an empty filter, so the new
            // list shows unfiltered.
            searchView.setText("");
        }
    }

    @Override
    public void createSuccess(Campaign campaign) {
        // Opens the new campaign with its id and name, as onItemClick does.
        Intent intent = new Intent(getActivity(), EmailActivity.class);
        intent.putExtra("campaignId", campaign.getId());
        intent.putExtra("campaignName", campaign.getName());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The search text is cleared before a forced reload. Without access there is no presenter,
        // so the spinner is simply stopped.
        if (Tools.getSharedPreferences().getBoolean("hasEmailMarketing", false) || Tools.getSharedPreferences().getBoolean("isAdmin", false)) {
            searchView.setText("");
            emailsPresenter.pulledToRefresh();
        } else
            swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is null for users without access.
        if (emailsPresenter != null)
            emailsPresenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tells the home activity that the emails section is showing each time the fragment
        // resumes.
        if (homeInterface != null)
            homeInterface.homeStateChanged(HomeState.EMAILS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof HomeInterface)
            this.homeInterface = (HomeInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.homeInterface = null;
    }

    @Override
    public void onSupplementaryItemClick(int buttonIndex, int position) {

        // Only Campaign rows have actions, and button index 0 asks to archive that campaign.
        IFlexible flexible = adapter.getItem(position);

        if (flexible instanceof Campaign) {

            Campaign campaign = (Campaign) flexible;

            switch (buttonIndex) {

                case 0:
                    // The campaign travels as the dialog's Parcelable argument so that
                    // affirmativeClicked receives it back.
                    ConfirmationDialog dialog = ConfirmationDialog.newInstance(0, getString(R.string.archived_sure_campaign), getString(R.string.archive), campaign);
                    dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
                    break;
            }
        }
    }

    @Override
    public void affirmativeClicked(int requestId, Parcelable args) {
        // The only confirmation dialog this fragment shows carries a Campaign, so args is cast
        // without checking requestId.
        Campaign campaign = (Campaign) args;
        emailsPresenter.archiveCampaign(campaign);
    }

    @Override
    public void negativeClicked(int requestId) {

    }


    @Override
    public void optionClicked(int requestId, Parcelable args, int idx, String option) {

        switch (requestId) {
            case ID_MAIN_MENU:

                switch (idx) {
                    case 0:
                        createNew();
                        break;

                    default:
                        // Any option other than 0 flips the archived filter and reloads with
                        // forceRefresh false, which reads from the local cache once the channel
                        // has been fetched.
                        emailsPresenter.setIncludeArchived(!emailsPresenter.isIncludeArchived());
                        emailsPresenter.doFullLoad(false);
                        break;

                }

                break;
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {

        // Opens EmailActivity for a tapped campaign. Returning false tells FlexibleAdapter not to
        // activate the item.
        IFlexible flexible = adapter.getItem(position);

        if (flexible instanceof Campaign) {

            Campaign campaign = (Campaign) flexible;

            Intent intent = new Intent(getActivity(), EmailActivity.class);
            intent.putExtra("campaignId", campaign.getId());
            intent.putExtra("campaignName", campaign.getName());
            startActivity(intent);
        }

        return false;
    }
}
