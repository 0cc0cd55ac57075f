/*
 * Lets the user build an ordered party list. The top table shows the chosen customers, which can
 * be dragged, swiped away, renamed or extended with numbered guests. The bottom table shows the
 * presenter's customer list, or server search results once the search text is non-empty. Tapping a
 * bottom row moves that customer to the top. selectedCustomers and topAdapter hold separate lists
 * that are kept in step by hand, so each add, remove or move must touch both. Done returns
 * selectedCustomers to the calling activity as the result. tablesUpdated resizes the top table
 * after each change to the selection.
 */
package com.lorlerel.manager.sections.multirate.editparty.editpartycustomers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.models.Customer;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.multiusedialogs.SingleFieldDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collections;

public class EditPartyCustomersFragment extends BaseFragment implements FlexibleAdapter.OnItemMoveListener,
        FlexibleAdapter.OnItemSwipeListener, BaseAdapter.SupplementaryOnItemClickListener,
        FlexibleAdapter.OnItemClickListener, EditPartyCustomersMvpView
{

    /**
     * Holds the authoritative order and contents of the party. Positions reported by the top
     * adapter index straight into this list.
     */
    private ArrayList<Customer> selectedCustomers = new ArrayList<>();
    /**
     * Variation codes handed to BaseAdapter so each table can render its rows in its own way.
     */
    public static int VARIATION_TOP = 3;
    public static int VARIATION_BOTTOM = 4;

    @BindView(R.id.topTable)
    public RecyclerView topTable;
    @BindView(R.id.bottomTable)
    public RecyclerView bottomTable;

    private BaseAdapter topAdapter;
    private BaseAdapter bottomAdapter;
    @BindView(R.id.search_view)
    protected EditText searchView;

    private EditPartyCustomersPresenter presenter;

    /**
     * The pending search debounce. It is replaced on every keystroke, and the previous timer is
     * cancelled first.
     */
    private CountDownTimer countDownTimer;

    /**
     * Returns the current list under "selectedCustomers" with RESULT_OK and closes the hosting
     * activity.
     */
    @OnClick(R.id.done_button)
    public void doneClicked()
    {
        Intent intent = new Intent();

        intent.putExtra("selectedCustomers", selectedCustomers);

        getActivity().setResult(Activity.RESULT_OK, intent);

        getActivity().finish();
    }

    /**
     * Adds a blank customer named with the guest string and the next count, for example "… 3" when
     * two are already selected. It is appended to both lists so their indices stay aligned.
     */
    @OnClick(R.id.add_guest_rl)
    public void addGuestClicked()
    {
        Customer customer = new Customer();

        customer.setMerchant_user_display_name(getString(R.string.guest) + " " + (selectedCustomers.size() + 1));

        selectedCustomers.add(customer);

        topAdapter.addToAdapter(customer);
        topAdapter.smoothScrollToPosition(selectedCustomers.size() - 1);
        tablesUpdated();
    }

    /**
     * Wraps the list in the arguments bundle, which getDataFromIntent reads back under the same
     * key.
     */
    public static EditPartyCustomersFragment newInstance(ArrayList<Customer> selectedCustomers)
    {
        EditPartyCustomersFragment frag = new EditPartyCustomersFragment();

        Bundle args = new Bundle();

        args.putParcelableArrayList("selectedCustomers", selectedCustomers);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_edit_party_customers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The presenter starts loading customers as soon as it is constructed, so it only exists
        // once the view is available to receive results.
        presenter = new EditPartyCustomersPresenter(this);
    }

    @Override
    public void getDataFromIntent()
    {
        super.getDataFromIntent();

        selectedCustomers = getArguments().getParcelableArrayList("selectedCustomers");
    }

    @Override
    public void setupLayout()
    {
        super.setupLayout();

        title.setText(getString(R.string.select_customers));

        // Only the top adapter gets this fragment twice, which wires it as both item listener and
        // supplementary-click listener. The bottom adapter gets it once.
        topAdapter = new BaseAdapter(this, this);

        LinearLayoutManager mLayoutManagerTop = new LinearLayoutManager(getActivity());

        topTable.setLayoutManager(mLayoutManagerTop);

        topTable.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R
                .dimen.padding_outside)));

        topTable.setAdapter(topAdapter);

        // Swipe and both kinds of drag are enabled only on the top table, which routes into
        // onItemSwipe and onItemMove.
        topAdapter.setSwipeEnabled(true);

        topAdapter.setVariation(VARIATION_TOP);

        topAdapter.setHandleDragEnabled(true);

        topAdapter.setLongPressDragEnabled(true);

        topTable.setHasFixedSize(true);

        // Returning false hides the keyboard without consuming the touch, so scrolling and item
        // clicks still work.
        topTable.setOnTouchListener((v, event) ->
        {
            Tools.hideKeyboard(v);
            return false;
        });

        // Gives the adapter a copy of the list, not selectedCustomers itself. Both lists refer to
        // the same Customer objects, which is why an edit made through one shows in the other.
        topAdapter.updateDataSet(new ArrayList<>(selectedCustomers));

        bottomAdapter = new BaseAdapter(this);
        bottomAdapter.setVariation(VARIATION_BOTTOM);

        LinearLayoutManager mLayoutManagerBottom = new LinearLayoutManager(getActivity());

        bottomTable.setLayoutManager(mLayoutManagerBottom);

        bottomTable.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R
                .dimen.padding_outside)));

        bottomTable.setAdapter(bottomAdapter);

        bottomTable.setHasFixedSize(true);

        bottomTable.setOnTouchListener((v, event) ->
        {
            Tools.hideKeyboard(v);
            return false;
        });

        searchView.addTextChangedListener(new TextWatcher()
        {
            // Every change cancels the pending search. Empty text restores the full customer list
            // at once. Otherwise the search runs 1000 ms after the last keystroke, with the text
            // as it is when the timer fires.
            @Override
            public void afterTextChanged(Editable editable)
            {
                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                }

                if (searchView.getText().length() == 0)
                {
                    bottomAdapter.updateDataSet(presenter.getAllCustomers());
                }
                else
                {
                    // Debounce typing before searching
                    countDownTimer = new CountDownTimer(1000, 500)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                            //no operation
                        }

                        @Override
                        public void onFinish()
                        {
                            // The timer can outlive the fragment, so the search is skipped once
                            // the fragment is detached.
                            if (isAdded())
                            {
                                presenter.searchCustomers(searchView.getText().toString());
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // No Operation
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // No Operation
            }
        });

        searchView.setOnEditorActionListener((textView, actionId, keyEvent) ->
        {
            // The search key only closes the keyboard. The search itself is driven by the text
            // watcher.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isAdded())
            {
                Tools.hideKeyboard(getView());
                return true;
            }

            return false;
        });

        tablesUpdated();

    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int i)
    {
        // No Operation
    }

    /**
     * Action 0 removes the row at position. Any other action opens a name dialog prefilled with
     * the customer's name.
     */
    @Override
    public void onSupplementaryItemClick(int action, int position)
    {
        final Customer customer = selectedCustomers.get(position);

        if (action == 0)
        {
            removeFromTop(position);
            return;
        }

        SingleFieldDialog nameDialog = SingleFieldDialog.newInstance(null, getString(R.string.name),
                getString(R.string.name),
                customer.getName(),
                1, 4,
                new SingleFieldDialog.SinleFieldDialogListener()
                {
                    @Override
                    public void fieldCompleted(String field, Parcelable tag)
                    {
                        // Renames the same object the top adapter displays, so a data refresh is
                        // enough to show the new name.
                        customer.setMerchant_user_display_name(field);
                        topAdapter.notifyDataSetChanged();
                    }
                });

        nameDialog.show(getChildFragmentManager(), nameDialog.getClass().getSimpleName());
    }

    /**
     * The adapter moves its own row. This keeps selectedCustomers in the same order so later
     * positions still match.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition)
    {
        Collections.swap(selectedCustomers, fromPosition, toPosition);
    }

    @Override
    public void onItemSwipe(int position, int direction)
    {
        removeFromTop(position);
    }

    /**
     * Removes by position from both lists, then resizes the table. The position must be valid in
     * selectedCustomers.
     */
    public void removeFromTop(int position)
    {
        Customer customer = selectedCustomers.get(position);

        selectedCustomers.remove(position);
        topAdapter.removeFromAdapter(position);
        tablesUpdated();
    }

    @Override
    public boolean shouldMoveItem(int oldPosition, int newPosition)
    {
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
            presenter.detachView();
    }

    @Override
    public boolean onItemClick(View view, int position)
    {
        // Only taps on bottom-table rows are handled. Taps on top rows fall through and return
        // false.
        if (view.getParent() == bottomTable)
        {
            IFlexible item = bottomAdapter.getItem(position);
            if (item instanceof Customer)
            {
                Customer customer = (Customer) item;

                // Uses Customer equality to block duplicates. If the customer is already selected,
                // both tables stay unchanged.
                if (selectedCustomers.contains(customer))
                {
                    showSnackBar(getString(R.string.customer_already_added));
                    return false;
                }

                selectedCustomers.add(customer);
                topAdapter.addToAdapter(customer);
                // The customer leaves the bottom table, so the same row cannot be tapped in twice
                // while the list is shown.
                bottomAdapter.removeFromAdapter(position);
                topAdapter.smoothScrollToPosition(selectedCustomers.size() - 1);
                tablesUpdated();
            }
        }
        return false;
    }

    /**
     * Sizes the top table to 75 dp per row plus 20 dp, capped at the screen height divided by 2.5.
     * For example, if 75 dp is 150 px and the screen is 1500 px tall, the cap is 600: three rows
     * give 450 px plus the 20 dp, and four rows reach 600, which is not below the cap, so the
     * height stays at 600.
     */
    public void tablesUpdated()
    {
        // Grow the top table with its rows, capped at a share of the screen height
        if (selectedCustomers.size() * Tools.convertDpToPixel(75) < Tools.getScreenHeight() / 2.5)
        {
            ViewGroup.LayoutParams params = topTable.getLayoutParams();
            params.height = (selectedCustomers.size() * Tools.convertDpToPixel(75))
                    + Tools.convertDpToPixel(20);
            topTable.setLayoutParams(params);
        }
        else
        {
            ViewGroup.LayoutParams params = topTable.getLayoutParams();
            params.height = (int) (Tools.getScreenHeight() / 2.5);
            topTable.setLayoutParams(params);
        }

        bottomAdapter.notifyDataSetChanged();
        topAdapter.notifyDataSetChanged();
        // Keeps the newest addition in view after each change.
        topTable.scrollToPosition(selectedCustomers.size() - 1);
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> objects)
    {
        // Ignores results that arrive after the search text has been cleared, so a late search
        // cannot overwrite the full list.
        if (searchView.getText().length() > 0)
        {
            bottomAdapter.updateDataSet(objects);
        }
    }

    @Override
    public void showAllCurrentCustomerData()
    {
        // Background loads only refresh the bottom table while no search is active, so they never
        // replace the search results on screen.
        if (searchView.getText().length() == 0)
        {
            bottomAdapter.updateDataSet(presenter.getAllCustomers());
        }
    }

}
