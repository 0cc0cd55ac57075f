/*
 * A campaign-editing fragment with three tabs. One tab holds sender, subject, template, collection
 * and price filters, one holds subscription lists and one holds customers. It builds an
 * EmailPresenter once the view exists. When campaignLoaded arrives, it fills the widgets and only
 * then calls setupLayoutAfterCampaignLoad to create the adapter and attach listeners. The
 * presenter owns the lists, customers, templates, tags, operands and the selected-list and
 * selected-customer collections, and the fragment reads and mutates them directly. Nearly every
 * edit sets changesMade, which decides whether leaving asks to save and whether staging sends the
 * form. The overflow menu routes save, stage, test, finish and export through dialogs whose
 * results come back via the dialog interface callbacks.
 */
package com.lorlerel.manager.sections.emails.email;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.AutoRow;
import com.lorlerel.manager.models.Campaign;
import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.CollectionFilter;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.models.CustomerTag;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRButtonView;
import com.lorlerel.manager.views.WRCheckBox;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRInputViewAuto;
import com.lorlerel.manager.views.WRTextView;
import com.lorlerel.manager.views.multiusedialogs.ConfirmationDialog;
import com.lorlerel.manager.views.multiusedialogs.MultipleChoiceDialog;
import com.lorlerel.manager.views.multiusedialogs.SelectItemDialog;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.apptik.widget.MultiSlider;

import java.io.File;
import java.util.ArrayList;

public class EmailFragment extends BaseFragment implements
        EmailMvpView,
        ConfirmationDialog.ConfirmInterface,
        MultipleChoiceDialog.MultipleChoiceInterface,
        MultiSlider.OnThumbValueChangeListener,
        FlexibleAdapter.OnItemClickListener {

    /**
     * Dialog ids passed to ConfirmationDialog and MultipleChoiceDialog. They come back in
     * affirmativeClicked, negativeClicked and optionClicked to tell which dialog answered.
     */
    private final static int ID_MAIN_MENU = 0;
    private final static int ID_EXIT = 1;
    private final static int ID_STAGE = 2;
    private final static int ID_FINISH = 3;

    /**
     * Stays null until setupLayoutAfterCampaignLoad runs, which is why the tab click handlers
     * check it before swapping data.
     */
    private BaseAdapter adapter;
    /**
     * Created in onViewCreated with the campaign id read from the arguments. Every getter used
     * below reads the collections this presenter holds.
     */
    private EmailPresenter emailPresenter;
    /**
     * Set by almost every widget listener and cleared only by saveSuccess and stageSuccess.
     * backPressed uses it to decide whether to offer saving, and stageCampaign uses it to decide
     * whether to send the current form.
     */
    private boolean changesMade;

    @BindView(R.id.emailRV)
    protected RecyclerView recyclerView;

    @BindView(R.id.basic_button)
    protected RelativeLayout basicButton;

    @BindView(R.id.lists_button)
    protected RelativeLayout listsButton;

    @BindView(R.id.customers_button)
    protected RelativeLayout customersButton;

    @BindView(R.id.basic_text)
    protected WRTextView basic_text;

    @BindView(R.id.lists_text)
    protected WRTextView lists_text;

    @BindView(R.id.customers_text)
    protected WRTextView customers_text;

    @BindView(R.id.from_name)
    protected WRInputView from_name;

    @BindView(R.id.from_email)
    protected WRInputView from_email;

    @BindView(R.id.email_subject)
    protected WRInputView email_subject;

    @BindView(R.id.template)
    protected WRButtonView template;

    @BindView(R.id.collection)
    protected WRInputViewAuto collection;

    @BindView(R.id.exclude_previous_recs)
    protected WRButtonView exclude_previous_recs;

    @BindView(R.id.exclude_previous_purchases)
    protected WRCheckBox exclude_previous_purchases;

    @BindView(R.id.price_range)
    protected MultiSlider price_range;

    @BindView(R.id.conditionCheckbox)
    protected WRCheckBox conditionCheckbox;

    @BindView(R.id.min_label)
    protected WRTextView min_label;

    @BindView(R.id.max_label)
    protected WRTextView max_label;

    @BindView(R.id.selectAll2Checkbox)
    protected WRCheckBox selectAll2Checkbox;

    @BindView(R.id.selectAllCheckbox)
    protected WRCheckBox selectAllCheckbox;


    @BindView(R.id.selectedCount)
    protected WRTextView selectedCount;

    @BindView(R.id.search_view)
    protected EditText searchView;

    @BindView(R.id.parameterKey)
    protected WRButtonView parameterKey;

    @BindView(R.id.comparison)
    protected WRButtonView comparison;

    @BindView(R.id.condition_value)
    protected WRInputView condition_value;

    @BindView(R.id.ll1)
    protected View ll1;

    @BindView(R.id.conditionsLL)
    protected View conditionsLL;

    /**
     * Index of the visible tab: 0 shows the basic settings block ll1, 1 shows the list
     * RecyclerView and 2 shows customers. Search, selection and count logic all branch on it.
     */
    private int tab = 0;


    /**
     * Holds the pending customer search so that each new keystroke can cancel the previous one
     * before it fires.
     */
    private CountDownTimer countDownTimer;



    /**
     * View.setBackgroundResource replaces a view's padding with the drawable's padding. Each tab
     * switch changes the three backgrounds, so this restores a 10dp top and bottom padding
     * afterwards.
     */
    public void setTabsPadding() {
        int p = Tools.convertDpToPixel(10);
        basicButton.setPadding(0,p,0,p);
        listsButton.setPadding(0,p,0,p);
        customersButton.setPadding(0,p,0,p);
    }

    @OnClick(R.id.basic_button)
    public void basicClicked() {
        // Re-clicking the current tab does nothing. The same guard in the other two handlers
        // avoids reloading the adapter and resetting its data for no reason.
        if (tab!=0) {
            Tools.hideKeyboard(getActivity());
            tab = 0;
            basic_text.setTextColor(Color.WHITE);
            lists_text.setTextColor(getResources().getColor(R.color.text));
            customers_text.setTextColor(getResources().getColor(R.color.text));
            basicButton.setBackgroundResource(R.drawable.background_option_left_selected);
            listsButton.setBackgroundResource(R.drawable.background_option_center_selector);
            customersButton.setBackgroundResource(R.drawable.background_option_right_selector);
            setTabsPadding();
            ll1.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            selectedCount.setVisibility(View.GONE);
            selectAllCheckbox.setVisibility(View.GONE);
            selectAll2Checkbox.setVisibility(View.GONE);
            // The conditions block belongs to the "all customers" mode of the customers tab only,
            // so it is hidden on every other tab.
            conditionsLL.setVisibility(View.GONE);
        }
    }
    @OnClick(R.id.lists_button)
    public void listsClicked() {
        if (tab!=1) {
            Tools.hideKeyboard(getActivity());
            tab = 1;
            basic_text.setTextColor(getResources().getColor(R.color.text));
            lists_text.setTextColor(Color.WHITE);
            customers_text.setTextColor(getResources().getColor(R.color.text));
            basicButton.setBackgroundResource(R.drawable.background_option_left_selector);
            listsButton.setBackgroundResource(R.drawable.background_option_center_selected);
            customersButton.setBackgroundResource(R.drawable.background_option_right_selector);
            setTabsPadding();
            ll1.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            selectedCount.setVisibility(View.VISIBLE);
            selectAllCheckbox.setVisibility(View.VISIBLE);
            selectAll2Checkbox.setVisibility(View.GONE);
            searchView.setHint(getString(R.string.search_subscription_lists));

            // Lists are shown in full, unfiltered, on each switch to this tab. Any text left in
            // the search field is not re-applied as a filter until the user types again.
            if (adapter != null) {
                adapter.updateDataSet(emailPresenter.getLists());
            }
            conditionsLL.setVisibility(View.GONE);
            handleCountText();

        }
    }

    @OnClick(R.id.customers_button)
    public void customersClicked() {
        if (tab!=2) {
            Tools.hideKeyboard(getActivity());
            tab = 2;
            basic_text.setTextColor(getResources().getColor(R.color.text));
            lists_text.setTextColor(getResources().getColor(R.color.text));
            customers_text.setTextColor(Color.WHITE);
            basicButton.setBackgroundResource(R.drawable.background_option_left_selector);
            listsButton.setBackgroundResource(R.drawable.background_option_center_selector);
            customersButton.setBackgroundResource(R.drawable.background_option_right_selected);
            setTabsPadding();
            ll1.setVisibility(View.GONE);
            // With "add all customers" checked there is nothing to pick individually, so the list
            // and search field are hidden and the conditions block below is shown instead.
            recyclerView.setVisibility(selectAll2Checkbox.isChecked() ? View.GONE : View.VISIBLE);
            searchView.setVisibility(selectAll2Checkbox.isChecked() ? View.GONE : View.VISIBLE);
            selectedCount.setVisibility(View.VISIBLE);
            selectAllCheckbox.setVisibility(View.GONE);
            selectAll2Checkbox.setVisibility(View.VISIBLE);
            searchView.setHint(getString(R.string.search_customers));
            if (adapter != null) {
                // Swaps the shared adapter to the presenter's customer list. The same adapter
                // instance serves both lists and customers, and onItemClick tells them apart by
                // item type.
                adapter.updateDataSet(emailPresenter.getCustomers());
            }
            conditionsLL.setVisibility(selectAll2Checkbox.isChecked() ? View.VISIBLE : View.GONE);
            handleCountText();
        }
    }

    /**
     * Creates a fragment for the given campaign
     * @return a new fragment with the campaign id passed in the arguments
     */
    public static EmailFragment newInstance(long campaignId) {
        EmailFragment fragment;
        fragment = new EmailFragment();
        Bundle args = new Bundle();
        // The key "campaignId" must match the one read back in getDataFromIntent.
        args.putLong("campaignId", campaignId);
        fragment.setArguments(args);
        return fragment;
    }

    private long campaignId;

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // The campaign id is read here so that it is set before onViewCreated passes it to the
        // EmailPresenter constructor.
        campaignId = getArguments().getLong("campaignId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email, container, false);
    }


    /**
     * Attaches the adapter and every edit listener. campaignLoaded calls it only after filling the
     * widgets, so the setText and setChecked calls made while loading fire no listener and leave
     * changesMade false.
     */
    public void setupLayoutAfterCampaignLoad() {
        price_range.setOnThumbValueChangeListener(this);

        adapter = new BaseAdapter(this);
        adapter.setVariation(1);
        // Loads whichever data set matches the tab the user may already have switched to while the
        // campaign was loading. On tab 0 the adapter starts empty.
        if (tab == 1) {
            adapter.updateDataSet(emailPresenter.getLists());
        } else if (tab == 2) {
            adapter.updateDataSet(emailPresenter.getCustomers());
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Hides the keyboard on any touch in the list but returns false, so the touch still
        // reaches scrolling and item clicks.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });


        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher can fire after the fragment is detached, for example when text is
                // restored. The isAdded check keeps it from touching the adapter or resources
                // then.
                if (isAdded()) {
                    // Lists are filtered locally through the adapter. Any other tab takes the
                    // customer path, which goes to the presenter's remote search.
                    if (tab==1) {
                        adapter.setFilter(s.toString());
                    } else {
                        // Cancelling first means only the last keystroke's timer survives. For
                        // example, typing "ab" quickly starts a timer on "a", cancels it on "b",
                        // and a single search for "ab" runs one second later.
                        if (countDownTimer!=null) {
                            countDownTimer.cancel();
                        }
                        // An emptied field restores the preloaded customer list immediately, with
                        // no delay and no remote call.
                        if (searchView.getText().length()==0) {
                            adapter.updateDataSet(emailPresenter.getCustomers());
                        } else {
                            // Debounce the remote customer search while typing
                            countDownTimer = new CountDownTimer(1000, 500) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }
                                @Override
                                public void onFinish() {
                                    // The timer can finish after the fragment has left its
                                    // activity, so the search is only started while it is still
                                    // added. It reads the field's text at that moment rather than
                                    // the text that started the timer.
                                    if (isAdded()) {
                                        emailPresenter.searchCustomers(searchView.getText().toString());
                                    }
                                }
                            }.start();
                        }
                    }
                }
            }
        });
        // Consumes the keyboard's search action only to hide the keyboard. Filtering and searching
        // are already driven by the text watcher.
        searchView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (isAdded()) {
                    Tools.hideKeyboard(getView());
                    return true;
                }
            }
            return false;
        });
        // Acts only on the lists tab. Every list's selected flag is set to match, and the
        // presenter's selection is rebuilt rather than toggled, so no list ends up in it twice.
        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changesMade = true;
                if (tab == 1) {
                    for (Campaign.CampaignList list: emailPresenter.getLists()) {
                        list.setSelected(isChecked);
                    }
                    // The selection is cleared before any refill, so unchecking leaves it empty
                    // and checking leaves it holding exactly the presenter's lists.
                    emailPresenter.getSelectedLists().clear();
                    if(isChecked) {
                        emailPresenter.getSelectedLists().addAll(emailPresenter.getLists());
                    }
                    adapter.notifyDataSetChanged();
                    handleCountText();
                }
            }
        });
        // Toggles between picking customers one by one and adding all customers. The individual
        // selection is kept; saveCampaign simply leaves it out while this box is checked.
        selectAll2Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changesMade = true;
                if (tab == 2) {
                    // Clearing the search makes the text watcher reload the full customer list, so
                    // the list is complete again when the box is later unchecked.
                    searchView.setText("");
                    searchView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    recyclerView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    conditionsLL.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    handleCountText();
                }
            }
        });
        // Shows or hides the three condition inputs. Unchecking also clears them, so a hidden
        // stale condition cannot be resolved to ids later.
        conditionCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changesMade = true;
                if (isChecked) {
                    parameterKey.setVisibility(View.VISIBLE);
                    comparison.setVisibility(View.VISIBLE);
                    condition_value.setVisibility(View.VISIBLE);
                } else {
                    parameterKey.setVisibility(View.GONE);
                    parameterKey.setText("");
                    comparison.setVisibility(View.GONE);
                    comparison.setText("");
                    condition_value.setVisibility(View.GONE);
                    condition_value.setText("");
                }
            }
        });
        // Offers a fixed set of labels. getPreviousRecIgnoreNumber later converts the chosen label
        // back into a number by matching these same string resources, so the two lists must stay
        // in step.
        exclude_previous_recs.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                ArrayList<String> list = new ArrayList<>();
                list.add(getString(R.string.none));
                list.add(getString(R.string.one_day));
                list.add(getString(R.string.three_days));
                list.add(getString(R.string.one_week));
                list.add(getString(R.string.two_weeks));
                list.add(getString(R.string.one_month));
                list.add(getString(R.string.three_months));
                list.add(getString(R.string.six_months));
                list.add(getString(R.string.one_year));
                SelectItemDialog dialog = SelectItemDialog.newInstance(exclude_previous_recs.getText().toString(), list, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable o, String item) {
                        exclude_previous_recs.setText(item);
                        changesMade = true;
                    }
                });
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {
                changesMade = true;
            }
        });
        // Hides the clear button, so the field can only be changed by picking another label from
        // the dialog, never emptied.
        exclude_previous_recs.setShowClearButton(false);
        // Autocomplete for the collection field, built from the presenter's collections.
        collection.setListener(new WRInputViewAuto.WRInputViewAutoListener() {

            @Override
            public void afterTextChanged(String s) {
                changesMade = true;
                // Suggestions are built only while the field has focus. Text set programmatically,
                // for example by campaignLoaded, does not pop up the list.
                if (collection.hasFocus()) {
                    ArrayList<Collection> list = emailPresenter.getCollections();
                    ArrayList<BaseRecyclerViewItem> rows = new ArrayList<>();
                    for (Collection c: list) {
                        // Each collection that passes a CollectionFilter built from the typed text
                        // becomes an AutoRow carrying only its name. getCollectionId later maps
                        // that name back to an id.
                        if (c.filter(new CollectionFilter(s, true))) {
                            rows.add(new AutoRow(c.getName()));
                        }
                    }
                    collection.setItems(rows);
                    collection.showItems();
                }
            }

            @Override
            public void itemSelected(String s) {
                changesMade = true;
            }
        });
        // With this set, the field is cleared when no suggestion is picked, so getCollectionId
        // normally sees either empty text or a real collection name.
        collection.setClearIfNoSelection(true);
        template.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                ArrayList<String> list = new ArrayList<>();
                // Only template names go into the dialog. getTemplateId recovers the id by a
                // case-insensitive name match, so two templates with the same name cannot be told
                // apart.
                for (Campaign.CampaignTemplate t : emailPresenter.getTemplates()) {
                    list.add(t.getName());
                }
                SelectItemDialog dialog = SelectItemDialog.newInstance(template.getText().toString(), list, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable o, String item) {
                        changesMade = true;
                        template.setText(item);
                    }
                });
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {
                changesMade = true;
            }
        });
        parameterKey.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                ArrayList<String> list = new ArrayList<>();
                // Customer tag names fill the parameter picker. getSelectedParameterId and
                // getParameterKeyName convert between these names and tag ids.
                for (CustomerTag t : emailPresenter.getCustomerTags()) {
                    list.add(t.getName());
                }
                SelectItemDialog dialog = SelectItemDialog.newInstance(parameterKey.getText().toString(), list, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable o, String item) {
                        changesMade = true;
                        parameterKey.setText(item);
                    }
                });
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {
                changesMade = true;
            }
        });
        comparison.setListener(new WRButtonView.WRButtonViewListener() {
            @Override
            public void buttonWasSelected() {
                ArrayList<String> list = new ArrayList<>();
                // Operand strings fill the comparison picker. getSelectedOperandId maps the chosen
                // string back to its id.
                for (Campaign.Condition.Operand t : emailPresenter.getOperands()) {
                    list.add(t.getOperand());
                }
                SelectItemDialog dialog = SelectItemDialog.newInstance(comparison.getText().toString(), list, new SelectItemDialog.SelectItemDialogListener() {
                    @Override
                    public void itemSelected(Parcelable o, String item) {
                        changesMade = true;
                        comparison.setText(item);
                    }
                });
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
            }

            @Override
            public void buttonWasCleared() {
                changesMade = true;
            }
        });
        // The four text inputs only mark the form as changed. Their values are read directly in
        // saveCampaign.
        from_name.setListener(new WRInputView.WRInputViewListener() {

            @Override
            public void buttonWasCleared() {
                changesMade = true;
            }

            @Override
            public void afterTextChanged(String s) {
                changesMade = true;
            }
        });
        from_email.setListener(new WRInputView.WRInputViewListener() {

            @Override
            public void buttonWasCleared() {
                changesMade = true;
            }

            @Override
            public void afterTextChanged(String s) {
                changesMade = true;
            }
        });
        email_subject.setListener(new WRInputView.WRInputViewListener() {

            @Override
            public void buttonWasCleared() {
                changesMade = true;
            }

            @Override
            public void afterTextChanged(String s) {
                changesMade = true;
            }
        });
        condition_value.setListener(new WRInputView.WRInputViewListener() {

            @Override
            public void buttonWasCleared() {
                changesMade = true;
            }

            @Override
            public void afterTextChanged(String s) {
                changesMade = true;
            }
        });
    }

    /**
     * Updates the count line for the current tab. "All" wording is used when the matching
     * select-all box is checked on its tab. Otherwise it shows a count followed by a label, for
     * example three selected lists on tab 1 give "3 " plus the list_selected string.
     */
    public void handleCountText() {
        if(selectAllCheckbox.isChecked() && tab==1) {
            selectedCount.setText(getString(R.string.all_lists_selected));
        } else if (selectAll2Checkbox.isChecked() && tab==2) {
            selectedCount.setText(getString(R.string.all_customers_selected));
        } else {
            // Any tab other than 1 counts selected customers, so on tab 0 the hidden label holds
            // the customer count.
            selectedCount.setText((tab==1? emailPresenter.getSelectedLists().size() : emailPresenter.getSelectedCustomers().size()) + " " + getString(tab==1 ? R.string.list_selected : R.string.customer_selected));
        }
    }



    /*
     * Fragment Lifecycle and handling view and data
     *  */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar menu is rebuilt by hand here and again in onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        createMenu();

        // Creating the presenter is the last step. This fragment then waits for the campaignLoaded
        // callback before the adapter and listeners exist.
        emailPresenter = new EmailPresenter(this, campaignId);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        createMenu();
    }

    /**
     * Clears the activity toolbar's menu before inflating menu_imports into it, so repeated calls
     * from onViewCreated and onPrepareOptionsMenu do not stack duplicate items. It returns early
     * when there is no activity or toolbar yet.
     */
    public void createMenu() {
        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;
        if (toolbar == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            menu.clear();
        }
        toolbar.inflateMenu(R.menu.menu_imports);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Also inflates menu_imports into the framework options menu, so action_overflow reaches
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_imports, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With unsaved changes it asks first. Affirmative goes to saveCampaign with exit set, and
     * saveSuccess then finishes the activity. Negative finishes without saving. With no changes it
     * finishes at once.
     */
    public void backPressed()
    {
        if (isAdded()) {
            if (changesMade) {
                ConfirmationDialog d = ConfirmationDialog.newInstance(ID_EXIT, getString(R.string.save_campaign), getString(R.string.save), getString(R.string.abandon_changes), null);
                d.show(getChildFragmentManager(), d.getClass().getSimpleName());
            } else {
                Tools.hideKeyboard(getActivity());
                getActivity().finish();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_overflow:
                ArrayList<String> list = new ArrayList<>();
                list.add(getString(R.string.save));
                // The same action is labelled stage until staging has started and restage
                // afterwards. optionClicked accepts both labels for the same action.
                if(emailPresenter.getCampaign().getStaging_started_at()==null) {
                    list.add(getString(R.string.stage));
                } else {
                    list.add(getString(R.string.restage));
                }
                list.add(getString(R.string.test));
                list.add(getString(R.string.finish));
                list.add(getString(R.string.export_excel));
                // Choices are identified by their display text in optionClicked, so the labels
                // added here must match the strings compared there.
                MultipleChoiceDialog dialog = MultipleChoiceDialog.newInstance(ID_MAIN_MENU, emailPresenter.getCampaign().getName(), list);
                dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter may be null if the fragment is destroyed before its view was created.
        if (emailPresenter != null) {
            emailPresenter.detachView();
        }
    }

    /*
     * Get callback from dialogs and process the events
     *  */
    @Override
    public void affirmativeClicked(int id, @Nullable Parcelable data) {
        // ID_EXIT saves and exits. ID_FINISH opens the campaign's email GUI URL in a viewing app.
        // ID_STAGE has no branch here, so confirming the stage notice triggers nothing further in
        // this fragment.
        if (id == ID_EXIT) {
            saveCampaign(true, false);
        } else if (id==ID_FINISH) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(emailPresenter.getCampaign().getCampaign_email_gui_url()));
            startActivity(intent);
        }
    }

    @Override
    public void saveSuccess(boolean exit) {
        // Cleared before the isAdded check, so the flag stays correct even when the reply arrives
        // after the fragment is detached.
        changesMade = false;
        if (isAdded()) {
            showSnackBar(getString(R.string.campaign_saved));
            if (exit) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void negativeClicked(int id) {
        if (isAdded()) {
            // Only the exit prompt acts on the negative answer, and it discards the changes by
            // finishing the activity.
            if (id == ID_EXIT) {
                getActivity().finish();
            }
        }
    }


    /**
     * Resolves the chosen template name to its id by a case-insensitive match; the first match
     * wins. It returns null for blank text or an unknown name, and Gson's addProperty then stores
     * a JSON null for template_id. The three id lookups below follow the same pattern.
     */
    public Long getTemplateId() {
        if (!Tools.isNullOrWhitespace(template.getText())) {
            for (Campaign.CampaignTemplate temp : emailPresenter.getTemplates()) {
                if (temp.getName().equalsIgnoreCase(template.getText())) {
                    return temp.getId();
                }
            }
        }
        return null;
    }

    public Long getCollectionId() {
        if (!Tools.isNullOrWhitespace(collection.getText())) {
            for (Collection temp : emailPresenter.getCollections()) {
                if (temp.getName().equalsIgnoreCase(collection.getText())) {
                    return temp.getId();
                }
            }
        }
        return null;
    }

    public Long getSelectedOperandId() {
        if (!Tools.isNullOrWhitespace(comparison.getText())) {
            for (Campaign.Condition.Operand temp : emailPresenter.getOperands()) {
                if (temp.getOperand().equalsIgnoreCase(comparison.getText())) {
                    return temp.getId();
                }
            }
        }
        return null;
    }

    public Long getSelectedParameterId() {
        if (!Tools.isNullOrWhitespace(parameterKey.getText())) {
            for (CustomerTag temp : emailPresenter.getCustomerTags()) {
                if (temp.getName().equalsIgnoreCase(parameterKey.getText())) {
                    return temp.getId();
                }
            }
        }
        return null;
    }

    /**
     * Converts the chosen label into a number by comparing it case-insensitively with each string
     * resource. For example, the one_week label gives 7 and the one_month label gives 30.
     */
    public int getPreviousRecIgnoreNumber() {
        if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.none))) {
            return 0;
        } else if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.one_day))) {
            return 1;
        } else if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.three_days))) {
            return 3;
        } else if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.one_week))) {
            return 7;
        } else if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.two_weeks))) {
            return 14;
        } else if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.one_month))) {
            return 30;
        } else if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.three_months))) {
            return 90;
        } else if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.six_months))) {
            return 180;
        } else if (exclude_previous_recs.getText().equalsIgnoreCase(getString(R.string.one_year))) {
            return 360;
        } else {
            // Any text that matches none of the labels falls back to 0, the same value as the none
            // label.
            return 0;
        }
    }

    /**
     * The reverse of getSelectedParameterId: it finds the tag whose id, written as a decimal
     * string, equals the given id. For example, a tag with id 12 matches "12". It returns an empty
     * string when nothing matches, which leaves the parameter field blank.
     */
    public String getParameterKeyName(String id) {
        if (!Tools.isNullOrWhitespace(id)) {
            for (CustomerTag temp : emailPresenter.getCustomerTags()) {
                if (Long.toString(temp.getId()).equalsIgnoreCase(id)) {
                    return temp.getName();
                }
            }
        }
        return "";
    }

    /**
     * Builds the request from the widgets: the main object, an optional argument and condition,
     * and an optional customer-id object. These go to the presenter's stage call when stage is
     * true, otherwise to its save call together with exit.
     */
    public void saveCampaign(boolean exit, boolean stage)
    {
        JsonObject object = new JsonObject();

        object.addProperty("from_name", from_name.getText());
        object.addProperty("from_email", from_email.getText());
        object.addProperty("subject_line", email_subject.getText());
        object.addProperty("template_id", getTemplateId());
        object.addProperty("downweight_previous_recs_duration", getPreviousRecIgnoreNumber());
        // Thumb 0 is the lower bound and thumb 1 the upper, matching how onValueChanged and
        // campaignLoaded address them.
        object.addProperty("price_min", price_range.getThumb(0).getValue());
        object.addProperty("price_max", price_range.getThumb(1).getValue());
        object.addProperty("exclude_previous_purchases", exclude_previous_purchases.isChecked());
        object.addProperty("inventory_collection_id", getCollectionId());
        object.addProperty("add_all_available_customers", selectAll2Checkbox.isChecked());
        object.addProperty("condition_id", "");

        JsonArray array = new JsonArray();
        // Only the ids of the presenter's selected lists are sent, in that collection's order.
        for (Campaign.CampaignList c: emailPresenter.getSelectedLists()) {
            array.add(c.getId());
        }
        object.add("email_marketing_lists", array);

        JsonObject argument = null;
        // The argument object carries the tag id and the condition object carries the operand id
        // and typed value. Both are built only when a condition is enabled and all customers are
        // being added; otherwise both are passed as null.
        if (conditionCheckbox.isChecked() && selectAll2Checkbox.isChecked()) {
            argument = new JsonObject();
            argument.addProperty("argument", getSelectedParameterId());
        }

        JsonObject condition = null;
        if (conditionCheckbox.isChecked() && selectAll2Checkbox.isChecked()) {
            condition = new JsonObject();
            condition.addProperty("operand_id", getSelectedOperandId());
            condition.addProperty("argument", condition_value.getText());
        }

        // Customers are only sent individually when not adding all available customers
        JsonObject customers = null;
        if (!selectAll2Checkbox.isChecked()) {
            customers = new JsonObject();
            JsonArray customersArray = new JsonArray();
            for (Customer customer: emailPresenter.getSelectedCustomers()) {
                customersArray.add(customer.getId());
            }
            customers.add("customer_ids", customersArray);
        }

        // stageCampaign takes no exit flag, so staging never closes the screen from here.
        if (stage) {
            emailPresenter.stageCampaign(object, argument, condition, customers);
        } else {
            emailPresenter.saveCampaign(object, argument, condition, customers, exit);
        }
    }

    @Override
    public void optionClicked(int id, @Nullable Parcelable data, int choiceId, String choiceName) {
        // Dispatches on the chosen label, compared case-insensitively with the same string
        // resources used to build the menu.
        if (id == ID_MAIN_MENU) {
            if (choiceName.equalsIgnoreCase(getString(R.string.save))) {
                saveCampaign(false,false);
            } else if (choiceName.equalsIgnoreCase(getString(R.string.stage)) || choiceName.equalsIgnoreCase(getString(R.string.restage))) {
                stageCampaign();
            } else if (choiceName.equalsIgnoreCase(getString(R.string.test))) {
                testCampaign();
            } else if (choiceName.equalsIgnoreCase(getString(R.string.finish))) {
                finishCampaign();
            } else if (choiceName.equalsIgnoreCase(getString(R.string.export_excel))) {
                export();
            }
        }
    }

    public void export() {
        // Export requires a collection, a template, sender name, sender email, subject and at
        // least one selected list. The campaign must also be unarchived, not yet sending, and
        // finished staging. finishCampaign applies the same checks.
        if (!Tools.isNullOrWhitespace(collection.getText())
                && !Tools.isNullOrWhitespace(template.getText())
                && !emailPresenter.getCampaign().isArchived()
                && emailPresenter.getCampaign().getSend_started_at() == null
                && !Tools.isNullOrWhitespace(from_name.getText())
                && !Tools.isNullOrWhitespace(from_email.getText())
                && !Tools.isNullOrWhitespace(email_subject.getText())
                && emailPresenter.getSelectedLists().size() != 0
                && emailPresenter.getCampaign().getStaging_finished_at()!=null) {
            // The presenter's export result is delivered to downloadSuccess.
            emailPresenter.exportExcel();
        } else {
            showSnackBar(getString(R.string.campaign_stage_error), true);
        }
    }

    @Override
    public void downloadSuccess(File file) {
        if (isAdded()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // FileProvider needs an authority that matches a provider declared in the app
            // manifest. Here it is the package name followed by ".provider".
            Uri fileUri = FileProvider.getUriForFile(getActivity(),
                    WineRing.getAppContext().getPackageName() + ".provider",
                    file);
            intent.setDataAndType(fileUri, Tools.getMimeType(file.getAbsolutePath()));
            // Lets the receiving app read the content URI, since it has no direct access to the
            // app's file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no installed app can open the file's MIME type, the export is silently not shown.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can view this file type.
            }
        }
    }

    /**
     * Uses the same preconditions as export. Passing them only shows an informational dialog;
     * opening the campaign GUI happens in affirmativeClicked under ID_FINISH.
     */
    public void finishCampaign() {
        if (!Tools.isNullOrWhitespace(collection.getText())
                && !Tools.isNullOrWhitespace(template.getText())
                && !emailPresenter.getCampaign().isArchived()
                && emailPresenter.getCampaign().getSend_started_at() == null
                && !Tools.isNullOrWhitespace(from_name.getText())
                && !Tools.isNullOrWhitespace(from_email.getText())
                && !Tools.isNullOrWhitespace(email_subject.getText())
                && emailPresenter.getSelectedLists().size() != 0
                && emailPresenter.getCampaign().getStaging_finished_at()!=null) {

            ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_FINISH, getString(R.string.finish_campaign_message), getString(R.string.got_it), true);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        } else {
            showSnackBar(getString(R.string.campaign_stage_error), true);
        }
    }

    public void stageCampaign() {
        // The same field checks as export, but staging does not require staging to have finished
        // before. Failure shows a different message than export and finish.
        if (!Tools.isNullOrWhitespace(collection.getText())
                && !Tools.isNullOrWhitespace(template.getText())
                && !emailPresenter.getCampaign().isArchived()
                && emailPresenter.getCampaign().getSend_started_at() == null
                && !Tools.isNullOrWhitespace(from_name.getText())
                && !Tools.isNullOrWhitespace(from_email.getText())
                && !Tools.isNullOrWhitespace(email_subject.getText())
                && emailPresenter.getSelectedLists().size() != 0) {
            // Unsaved edits are sent along with the stage request. Without edits the presenter
            // stages with null payloads. changesMade is reset in stageSuccess, after the server
            // replies.
            if (changesMade) {
                saveCampaign(false, true);
            } else {
                emailPresenter.stageCampaign(null, null, null, null);
            }
        } else {
            showSnackBar(getString(R.string.please_fill_in_all_information), true);
        }
    }

    /**
     * Uses the same preconditions as stageCampaign, then asks for an address with a single-field
     * dialog.
     */
    public void testCampaign() {
        if (!Tools.isNullOrWhitespace(collection.getText())
                && !Tools.isNullOrWhitespace(template.getText())
                && !emailPresenter.getCampaign().isArchived()
                && emailPresenter.getCampaign().getSend_started_at() == null
                && !Tools.isNullOrWhitespace(from_name.getText())
                && !Tools.isNullOrWhitespace(from_email.getText())
                && !Tools.isNullOrWhitespace(email_subject.getText())
                && emailPresenter.getSelectedLists().size() != 0) {
            SingleFieldDialog dialog = SingleFieldDialog.newInstance(null, getString(R.string.email), getString(R.string.email), "", 2, 0, new SingleFieldDialog.SinleFieldDialogListener() {
                @Override
                public void fieldCompleted(String inputText, Parcelable data) {
                    // The typed address goes straight to the presenter. Success comes back through
                    // testSuccess.
                    emailPresenter.testCampaign(inputText);
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        } else {
            showSnackBar(getString(R.string.please_fill_in_all_information), true);
        }
    }

    @Override
    public void testSuccess() {
        if (isAdded()) {
            showSnackBar(getString(R.string.campaign_test_sent));
        }
    }

    @Override
    public void stageSuccess() {
        // Staging sent the form whenever changes were pending, so the flag is cleared here just as
        // in saveSuccess.
        changesMade = false;
        if (isAdded()) {
            ConfirmationDialog dialog = ConfirmationDialog.newInstance(ID_STAGE, getString(R.string.stage_campaign_message), getString(R.string.got_it), true);
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    @Override
    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex,
                               int value) {
        // Moving either thumb counts as an edit. The loaded values are set before this listener is
        // attached, so loading does not count.
        changesMade = true;
        String currentValue = "$" + Integer.toString(value);
        // Only a value of exactly 250 gets a plus sign, so 250 shows as "$250+" while 40 shows as
        // "$40".
        if (value == 250) {
            currentValue = currentValue + "+";
        }
        // Thumb 0 updates the minimum label and any other index the maximum label.
        if (thumbIndex == 0) {
            min_label.setText(currentValue);
        } else {
            max_label.setText(currentValue);
        }
    }

    @Override
    public void campaignLoaded(Campaign campaign) {
        // Everything set here runs before setupLayoutAfterCampaignLoad attaches listeners, so
        // restoring the form neither sets changesMade nor triggers the select-all or condition
        // listeners.
        from_name.setText(campaign.getFrom_name());
        from_email.setText(campaign.getFrom_email());
        email_subject.setText(campaign.getSubject_line());
        if (campaign.getTemplate()!=null) {
            template.setText(campaign.getTemplate().getName());
        }
        if (campaign.getCollection()!=null) {
            collection.setText(campaign.getCollection().getName());
        }

        // The campaign supplies a label string that getPreviousRecIgnoreNumber must be able to
        // match again when saving.
        exclude_previous_recs.setText(campaign.getPreviousRecIgnoreString());
        exclude_previous_purchases.setChecked(campaign.isExclude_previous_purchases());
        price_range.getThumb(0).setValue(campaign.getPrice_min());
        price_range.getThumb(1).setValue(campaign.getPrice_max());

        // The box is checked when the selected-list count equals the list count, which includes
        // the case where both are empty. Its listener is not attached yet, so the selection itself
        // is left as loaded.
        if (emailPresenter.getSelectedLists().size() == emailPresenter.getLists().size()) {
            selectAllCheckbox.setChecked(true);
        }

        if (campaign.isAdd_all_available_customers()) {
            selectAll2Checkbox.setChecked(true);
        }

        // The condition inputs are made visible by hand because the conditionCheckbox listener,
        // which normally does this, is not registered yet.
        if (campaign.getCondition()!=null) {
            conditionCheckbox.setChecked(true);
            parameterKey.setVisibility(View.VISIBLE);
            comparison.setVisibility(View.VISIBLE);
            condition_value.setVisibility(View.VISIBLE);

            parameterKey.setText(getParameterKeyName(campaign.getCondition().getArgument()));
            // Only the first child condition fills the comparison and value fields, and the
            // comparison is filled only when that child has an operand.
            if (campaign.getCondition().getCondition_children().size() > 0) {
                if (campaign.getCondition().getCondition_children().get(0).getOperand() != null) {
                    comparison.setText(campaign.getCondition().getCondition_children().get(0).getOperand().getOperand());
                }
                condition_value.setText(campaign.getCondition().getCondition_children().get(0).getArgument());
            }
        }

        handleCountText();
        // Must come last: it creates the adapter and attaches all listeners after the form is
        // populated.
        setupLayoutAfterCampaignLoad();
    }


    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> customers) {
        // Remote search results are applied only while there is search text and the customers tab
        // is showing. Results arriving after the field was cleared or the tab changed are dropped.
        if(searchView.getText().length()>0 && isAdded() && tab==2) {
            adapter.updateDataSet(customers);
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Marked before the type checks, so even a tap on a customer that cannot be toggled counts
        // as an edit.
        changesMade = true;
        IFlexible item = adapter.getItem(position);
        // A CampaignList toggles its selected flag and is added to or removed from the presenter's
        // selected lists to match. Any other item is treated as a Customer.
        if (item instanceof Campaign.CampaignList) {
            Campaign.CampaignList list = (Campaign.CampaignList) item;
            list.setSelected(!list.isSelected());
            if (list.isSelected()) {
                emailPresenter.getSelectedLists().add(list);
            } else {
                emailPresenter.getSelectedLists().remove(list);
            }
        } else {
            Customer customer = (Customer) item;
            // Only customers with a profile can be toggled and added to or removed from the
            // selected customers. Tapping one without a profile changes nothing else.
            if (customer.isHas_profile()) {
                customer.setChecked(!customer.isChecked());
                if (customer.isChecked()) {
                    emailPresenter.getSelectedCustomers().add(customer);
                } else {
                    emailPresenter.getSelectedCustomers().remove(customer);
                }
            }
        }
        handleCountText();
        adapter.notifyDataSetChanged();
        // Returns false once the selection and count have been updated.
        return false;
    }
}
