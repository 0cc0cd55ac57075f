/*
 * Shows the predicted-order results for one collection as a grid with sticky section headers and a
 * fast scroller. Nothing is passed in through fragment arguments. setupLayout reads the selected
 * collection from PredictOrderCollectionsPresenter and the result list from
 * PredictOrderCustomersPresenter through static getters, so both must be filled before the layout
 * is set up. The collection's image and name fill the header, and the adapter is handed the same
 * collection. The empty state offers a retry that asks the parent PredictOrderFragment to restart
 * its flow.
 */
package com.lorlerel.manager.sections.customers.productrecs.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.sections.customers.productrecs.PredictOrderFragment;
import com.lorlerel.manager.sections.customers.productrecs.collections.PredictOrderCollectionsPresenter;
import com.lorlerel.manager.sections.customers.productrecs.customers.PredictOrderCustomersPresenter;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.GridLayoutManager;
import com.lorlerel.manager.views.VerticalSpaceItemDecoration;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.fastscroller.FastScroller;

public class PredictOrderResultsFragment extends BaseFragment {
    private BaseAdapter adapter;
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.collectionName)
    protected WRTextView collectionName;
    @BindView(R.id.collectionImage)
    protected SimpleDraweeView collectionImage;
    @BindView(R.id.fast_scroller)
    protected FastScroller fastScroller;

    /**
     * Takes no arguments, because everything the screen shows comes from the presenters' static
     * state at setup time.
     */
    public static PredictOrderResultsFragment newInstance() {
        return new PredictOrderResultsFragment();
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_predict_order_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // The adapter gets the inherited emptyLayout, whose text and button labels are set at the
        // end of this method.
        adapter = new BaseAdapter(emptyLayout, null, this);
        adapter.toggleError();
        adapter.setAnimationEntryStep(false);
        adapter.setAnimationOnReverseScrolling(true);

        GridLayoutManager lm = new GridLayoutManager(getActivity(), adapter);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) recyclerView.getContext().getResources().getDimension(R.dimen.padding_outside)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Any touch on the list hides the soft keyboard; returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            Tools.hideKeyboard(view);
            return false;
        });
        adapter.setDisplayHeadersAtStartUp(true);
        adapter.setStickyHeaders(true);
        adapter.setFastScroller(fastScroller);
        adapter.setVariation(2);
        // getCollectionSelected is read three times here; a null selection is passed to the
        // adapter as is but throws at the getImage call below.
        adapter.setPassedObject(PredictOrderCollectionsPresenter.getCollectionSelected());
        // The image is requested at 40dp square, converted to pixels for this device's density.
        Tools.showImage(collectionImage, PredictOrderCollectionsPresenter.getCollectionSelected().getImage(), Tools.convertDpToPixel(40), Tools.convertDpToPixel(40));
        collectionName.setSizeToText(true);
        collectionName.setText(PredictOrderCollectionsPresenter.getCollectionSelected().getName());
        // The whole result list is loaded in one call, after headers, sticky headers and the fast
        // scroller are configured.
        adapter.updateDataSet(PredictOrderCustomersPresenter.getPredictOrderWines());

        emptyText.setText(getString(R.string.no_results_found));
        emptyButton.setText(getString(R.string.retry));
    }

    @Override
    public void emptyButtonClicked() {
        super.emptyButtonClicked();
        ((PredictOrderFragment)getParentFragment()).addInitialFragment();
    }
}
