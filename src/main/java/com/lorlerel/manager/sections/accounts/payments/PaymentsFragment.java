/*
 * Lists the selected account's invoices and opens a downloaded invoice in an outside viewer app.
 * onViewCreated creates a PaymentsPresenter, whose constructor starts the first load. The
 * presenter pushes results into the BaseAdapter built in setupLayout through swapData.
 * Pull-to-refresh and the empty-state button both call pulledToRefresh. Tapping an invoice's
 * supplementary button asks the presenter to download it, and downloadSuccess then opens the file
 * through a FileProvider URI. The presenter is detached in onDestroy, and the host is kept as
 * HomeInterface only between onAttach and onDetach.
 */
package com.lorlerel.manager.sections.accounts.payments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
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
import com.lorlerel.manager.models.Invoice;
import com.lorlerel.manager.sections.home.HomeInterface;
import com.lorlerel.manager.sections.home.HomeState;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.File;
import java.util.ArrayList;

public class PaymentsFragment extends BaseFragment implements PaymentsMvpView, SwipeRefreshLayout.OnRefreshListener, BaseAdapter.SupplementaryOnItemClickListener {

    @BindView(R.id.recycler_view)               protected RecyclerView recyclerView;
    @BindView(R.id.fast_scroller)               protected FastScroller fastScroller;

    private PaymentsPresenter paymentsPresenter;
    private BaseAdapter adapter;
    private HomeInterface homeInterface;

    public static PaymentsFragment newInstance() {
        PaymentsFragment fragment = new PaymentsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payments, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // Set layout manager
        adapter = new BaseAdapter(emptyLayout, this, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Set adapter
        recyclerView.setAdapter(adapter);
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        // Set divider
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        // Set item animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Set touch listener
        recyclerView.setOnTouchListener((v, event) -> {
            // Any touch on the list hides the keyboard. Returning false lets the list still scroll
            // and handle the touch.
            Tools.hideKeyboard(v);
            return false;
        });
        // Set fast scroller
        adapter.setFastScroller(fastScroller);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Empty views
        emptyText.setText(getString(R.string.no_invoices_found));
        emptyButton.setText(getString(R.string.refresh));

        toggleToolbarDivider(true);
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        // The progress indicator is shown here because the empty-state button gives no swipe
        // animation of its own.
        showProgressIndicator();
        paymentsPresenter.pulledToRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        createMenu();
        // Set presenter
        if (paymentsPresenter != null) {
            // If the view is recreated on the same fragment instance, the earlier presenter is
            // detached before a new one is made. Each new presenter starts its own load in its
            // constructor.
            paymentsPresenter.detachView();
        }
        paymentsPresenter = new PaymentsPresenter(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The toolbar is shared with the host, so its menu is cleared both on view creation and on
        // each menu preparation. This leaves payments with no menu items.
        createMenu();
    }

    public void createMenu() {
        if(getActivity() == null)
            return;
        // The cast assumes the host is a BaseActivity. Without an activity or a toolbar nothing is
        // cleared.
        Toolbar toolbar = ((BaseActivity) getActivity()).toolbar;
        if(toolbar == null)
            return;
        Menu menu = toolbar.getMenu();
        if(menu != null) {
            menu.clear();
        }
    }

    @Override
    public void swapData(ArrayList<BaseRecyclerViewItem> data) {
        // Results can arrive after the fragment has been removed, and those results are dropped.
        if(isAdded())
            adapter.updateDataSet(data);
    }

    @Override
    public void onRefresh() {
        paymentsPresenter.pulledToRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detach view from presenter
        if(paymentsPresenter != null)
            paymentsPresenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the home screen on every resume that payments is showing, including when returning
        // from another screen.
        if(homeInterface != null)
            homeInterface.homeStateChanged(HomeState.PAYMENTS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof HomeInterface)
            homeInterface = (HomeInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeInterface = null;
    }

    @Override
    public void onSupplementaryItemClick(int buttonIndex, int position) {
        // Only position is used as the adapter index. buttonIndex is ignored.
        IFlexible item = adapter.getItem(position);
        // Rows that are not invoices ignore the button.
        if(item instanceof Invoice) {
            Invoice invoice = (Invoice) item;
            paymentsPresenter.downloadInvoice(invoice);
        }
    }

    @Override
    public void downloadSuccess(File file) {
        // getActivity is needed for the URI, so nothing is opened once the fragment is detached.
        if(isAdded()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider" and must match the app's
            // FileProvider declaration. The MIME type is taken from the file path, for example a
            // .pdf path gives a PDF type.
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), WineRing.getAppContext().getPackageName() + ".provider", file),
                    Tools.getMimeType(file.getAbsolutePath()));
            // The receiving app gets temporary read access to the content URI; without this flag
            // it cannot open the file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can view this file type.
            }
        }
    }
}
