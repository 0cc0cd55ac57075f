/*
 * Shows the customers found for the wine picked on the previous step. Both inputs come from static
 * state: the wine from `PredictPromoteWinesPresenter.getWineSelected()` and the customer list from
 * `PredictPromoteCustomersPresenter.getPredictPromoteResponse()`. Both must be set before
 * `setupLayout` runs. The empty-state button hands control back to the parent
 * `PredictPromoteFragment` so the flow can start over.
 */
package com.lorlerel.manager.sections.customers.peoplerecs.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.PredictPromoteFragment;
import com.lorlerel.manager.sections.customers.peoplerecs.customers.PredictPromoteCustomersPresenter;
import com.lorlerel.manager.sections.customers.peoplerecs.wines.PredictPromoteWinesPresenter;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRTextView;

public class PredictPromoteResultsFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.wineName)
    protected WRTextView wineName;

    @BindView(R.id.wineImage)
    protected SimpleDraweeView wineImage;

    private BaseAdapter adapter;

    public static PredictPromoteResultsFragment newInstance() {
        return new PredictPromoteResultsFragment();
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_predict_promote_results, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // The adapter is given the base fragment's `emptyLayout`, so that layout is what it works
        // with when the customer list is empty.
        adapter = new BaseAdapter(emptyLayout, null, this);
        adapter.toggleError();
        adapter.setAnimationEntryStep(false);
        adapter.setAnimationOnReverseScrolling(true);
        // The layout manager takes the adapter as well as the activity, so it must be built after
        // the adapter exists.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), adapter);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setVariation(2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spacing between rows is the `padding_outside` dimension in pixels, cast to int, so any
        // fractional pixel is dropped.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        // Any touch on the list hides the keyboard. Returning false leaves the event unconsumed,
        // so scrolling and item clicks still reach the `RecyclerView`.
        recyclerView.setOnTouchListener((v, event) -> {
            Tools.hideKeyboard(v);
            return false;
        });

        // The wine thumbnail is requested at 40dp by 40dp, converted to pixels for the current
        // screen density.
        Tools.showImage(wineImage, PredictPromoteWinesPresenter.getWineSelected().getImage(true), Tools.convertDpToPixel(40.0F), Tools.convertDpToPixel(40.0F));
        wineName.setSizeToText(true);
        // No null check is made here, so a wine must already have been chosen on the wine search
        // step.
        wineName.setText(PredictPromoteWinesPresenter.getWineSelected().getName());

        // The customer list is read straight from the customers presenter's stored response, with
        // no request made from this screen.
        adapter.updateDataSet(PredictPromoteCustomersPresenter.getPredictPromoteResponse().getCustomers());

        // These texts replace whatever the empty layout showed before; the button reads as a
        // retry.
        emptyText.setText(getString(R.string.no_results_found));
        emptyButton.setText(getString(R.string.retry));
    }

    @Override
    public void emptyButtonClicked() {
        // The cast means this fragment must be hosted as a child of `PredictPromoteFragment`; any
        // other parent makes the cast fail. `addInitialFragment` is what restarts the flow.
        super.emptyButtonClicked();
        ((PredictPromoteFragment) getParentFragment()).addInitialFragment();
    }
}
