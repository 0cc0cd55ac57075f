/*
 * Edits a wine's prices, counts and bin locations, spread over three tabs of input views with
 * exactly one tab visible at a time. The wine is looked up by the ordering id from the fragment
 * arguments in the shared results held by ManagerCollectionDetailsPresenter. Its collection tag
 * parameters fill the inputs. Save packs the inputs back into a JSON array of key/value pairs and
 * hands it to EditDetailsPresenter. The presenter is created once the view exists and detached in
 * onDestroy, and on success it calls finish, which closes the host activity.
 */
package com.lorlerel.manager.sections.wine.managerwinedetail.editdetails;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseFragment;
import com.lorlerel.manager.models.Wine;
import com.lorlerel.manager.sections.collections.managercollection.ManagerCollectionDetailsPresenter;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRInputView;
import com.lorlerel.manager.views.WRTextView;

public class EditDetailsFragment extends BaseFragment implements EditDetailsMvpView {
    /**
     * Created in onViewCreated, so it stays null until a view exists; onDestroy checks for that.
     */
    private EditDetailsPresenter editDetailsPresenter;
    /**
     * Shared object taken from ManagerCollectionDetailsPresenter.wineResults, not a copy made
     * here; setupLayout and the presenter both need it set.
     */
    private Wine wine;

    /**
     * The three tab containers; the click handlers keep exactly one of them VISIBLE and the other
     * two GONE.
     */
    @BindView(R.id.ll1)
    protected LinearLayout priceLayout;
    @BindView(R.id.ll2)
    protected LinearLayout quantityLayout;
    @BindView(R.id.ll3)
    protected LinearLayout binLayout;


    @BindView(R.id.price_button)
    protected RelativeLayout priceButton;
    @BindView(R.id.quantity_button)
    protected RelativeLayout quantityButton;
    @BindView(R.id.bin_button)
    protected RelativeLayout binButton;


    /**
     * Twelve inputs, one for each parameter key used in setupLayout and saveClicked: six prices,
     * three counts and three bins.
     */
    @BindView(R.id.tp)
    protected WRInputView tastePrice;
    @BindView(R.id.gp)
    protected WRInputView glassPrice;
    @BindView(R.id.cp)
    protected WRInputView carafePrice;
    @BindView(R.id.hp)
    protected WRInputView halfBottlePrice;
    @BindView(R.id.bp)
    protected WRInputView bottlePrice;
    @BindView(R.id.mp)
    protected WRInputView magnumPrice;
    @BindView(R.id.hq)
    protected WRInputView halfBottleCount;
    @BindView(R.id.bq)
    protected WRInputView bottleCount;
    @BindView(R.id.mq)
    protected WRInputView magnumCount;
    @BindView(R.id.hb)
    protected WRInputView halfBottleBin;
    @BindView(R.id.bb)
    protected WRInputView bottleBin;
    @BindView(R.id.mb)
    protected WRInputView magnumBin;

    @BindView(R.id.price_text)
    protected WRTextView price_text;
    @BindView(R.id.quantity_text)
    protected WRTextView quantity_text;
    @BindView(R.id.bin_text)
    protected WRTextView bin_text;



    /**
     * Applies the same 10 dp padding on all four sides of each tab button, converted to pixels by
     * Tools.convertDpToPixel.
     */
    public void setTabsPadding(){
        int padding = Tools.convertDpToPixel(10);
        priceButton.setPadding(padding,padding,padding,padding );
        quantityButton.setPadding(padding,padding,padding,padding );
        binButton.setPadding(padding,padding,padding,padding );
    }

    /**
     * Each tab handler selects its own button background and white label, resets the other two to
     * their selector backgrounds and the text colour, and shows only its own layout.
     */
    @OnClick(R.id.price_button)
    public void priceClicked(){
        // Guard makes a click on the tab that is already showing do nothing.
        if(priceLayout.getVisibility() == View.GONE) {
            price_text.setTextColor(Color.WHITE);
            quantity_text.setTextColor(getResources().getColor(R.color.text));
            bin_text.setTextColor(getResources().getColor(R.color.text));
            priceButton.setBackgroundResource(R.drawable.background_option_left_selected);
            quantityButton.setBackgroundResource(R.drawable.background_option_center_selector);
            binButton.setBackgroundResource(R.drawable.background_option_right_selector);
            // Called after the background swaps because setting a background drawable can replace
            // a view's padding with the drawable's own.
            setTabsPadding();
            priceLayout.setVisibility(View.VISIBLE);
            quantityLayout.setVisibility(View.GONE);
            binLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.quantity_button)
    public void quantityClicked(){
        if(quantityLayout.getVisibility() == View.GONE) {
            price_text.setTextColor(getResources().getColor(R.color.text));
            quantity_text.setTextColor(Color.WHITE);
            bin_text.setTextColor(getResources().getColor(R.color.text));
            priceButton.setBackgroundResource(R.drawable.background_option_left_selector);
            quantityButton.setBackgroundResource(R.drawable.background_option_center_selected);
            binButton.setBackgroundResource(R.drawable.background_option_right_selector);
            setTabsPadding();
            priceLayout.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.VISIBLE);
            binLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bin_button)
    public void binClicked(){
        if(binLayout.getVisibility() == View.GONE) {
            price_text.setTextColor(getResources().getColor(R.color.text));
            quantity_text.setTextColor(getResources().getColor(R.color.text));
            bin_text.setTextColor(Color.WHITE);
            priceButton.setBackgroundResource(R.drawable.background_option_left_selector);
            quantityButton.setBackgroundResource(R.drawable.background_option_center_selector);
            binButton.setBackgroundResource(R.drawable.background_option_right_selected);
            setTabsPadding();
            priceLayout.setVisibility(View.GONE);
            quantityLayout.setVisibility(View.GONE);
            binLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends every field, changed or not, so the server receives the full set of twelve parameters
     * each time.
     */
    @OnClick(R.id.save_button)
    public void saveClicked(){
        // The keyboard is hidden before the request so the progress indicator is not covered.
        Tools.hideKeyboard(getActivity());

        JsonArray jsonArray = new JsonArray();

        // Each entry has the form {"key": parameter name, "value": input text}; the keys must
        // match the ones setupLayout reads, otherwise the edit lands on a different parameter.
        JsonObject tastePriceJSONObject = new JsonObject();
        tastePriceJSONObject.addProperty("key", "price_taste");
        // Text goes out as typed, with no number check, so an empty input is sent as an empty
        // value.
        tastePriceJSONObject.addProperty("value", tastePrice.getText());
        jsonArray.add(tastePriceJSONObject);

        JsonObject glassPriceJSONObject = new JsonObject();
        glassPriceJSONObject.addProperty("key", "price_glass");
        glassPriceJSONObject.addProperty("value", glassPrice.getText());
        jsonArray.add(glassPriceJSONObject);

        JsonObject carafePriceJSONObject = new JsonObject();
        carafePriceJSONObject.addProperty("key", "price_carafe");
        carafePriceJSONObject.addProperty("value", carafePrice.getText());
        jsonArray.add(carafePriceJSONObject);

        JsonObject halfBottlePriceJSONObject = new JsonObject();
        halfBottlePriceJSONObject.addProperty("key", "price_half_bottle");
        halfBottlePriceJSONObject.addProperty("value", halfBottlePrice.getText());
        jsonArray.add(halfBottlePriceJSONObject);

        JsonObject bottlePriceJSONObject = new JsonObject();
        bottlePriceJSONObject.addProperty("key", "price_bottle");
        bottlePriceJSONObject.addProperty("value", bottlePrice.getText());
        jsonArray.add(bottlePriceJSONObject);

        JsonObject magnumPriceJSONObject = new JsonObject();
        magnumPriceJSONObject.addProperty("key", "price_magnum");
        magnumPriceJSONObject.addProperty("value", magnumPrice.getText());
        jsonArray.add(magnumPriceJSONObject);


        JsonObject halfBottleQuantJSONObject = new JsonObject();
        halfBottleQuantJSONObject.addProperty("key", "count_half_bottle");
        halfBottleQuantJSONObject.addProperty("value", halfBottleCount.getText());
        jsonArray.add(halfBottleQuantJSONObject);

        JsonObject bottleQuantJSONObject = new JsonObject();
        bottleQuantJSONObject.addProperty("key", "count_bottle");
        bottleQuantJSONObject.addProperty("value", bottleCount.getText());
        jsonArray.add(bottleQuantJSONObject);

        JsonObject magnumQuantJSONObject = new JsonObject();
        magnumQuantJSONObject.addProperty("key", "count_magnum");
        magnumQuantJSONObject.addProperty("value", magnumCount.getText());
        jsonArray.add(magnumQuantJSONObject);


        JsonObject halfBottleBinJSONObject = new JsonObject();
        halfBottleBinJSONObject.addProperty("key", "bin_half_bottle");
        halfBottleBinJSONObject.addProperty("value", halfBottleBin.getText());
        jsonArray.add(halfBottleBinJSONObject);

        JsonObject bottleBinJSONObject = new JsonObject();
        bottleBinJSONObject.addProperty("key", "bin_bottle");
        bottleBinJSONObject.addProperty("value", bottleBin.getText());
        jsonArray.add(bottleBinJSONObject);

        JsonObject magnumBinJSONObject = new JsonObject();
        magnumBinJSONObject.addProperty("key", "bin_magnum");
        magnumBinJSONObject.addProperty("value", magnumBin.getText());
        jsonArray.add(magnumBinJSONObject);

        // The presenter shows progress and performs the request off the main thread; this method
        // returns at once.
        editDetailsPresenter.editDetails(jsonArray);
    }

    /**
     * Closes without saving and, unlike the home button, without asking for confirmation.
     */
    @OnClick(R.id.cancel_button_ed)
    public void cancelClicked(){
        finish();
    }


    /**
     * The id travels in the arguments Bundle, which the framework restores with the fragment, so
     * getDataFromIntent can still read it after recreation.
     */
    public static EditDetailsFragment newInstance(long orderingId) {

        Bundle args = new Bundle();
        args.putLong("orderingId", orderingId);
        EditDetailsFragment fragment = new EditDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        long orderingId = getArguments().getLong("orderingId");
        // Resolves the wine from static shared state, so that state must already hold this
        // ordering id; the later calls on wine assume the lookup found it.
        wine = ManagerCollectionDetailsPresenter.wineResults.getWine(orderingId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment is destroyed before onViewCreated ran.
        if (editDetailsPresenter != null)
            editDetailsPresenter.detachView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_details, container, false);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // Hides the keyboard on any touch of the scroll view; returning false leaves the event
        // unconsumed so scrolling still works.
        getView().findViewById(R.id.sv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(getActivity());
                return false;
            }

        });
        // Needs wine and the bound views to be set before it runs; each input shows the tag
        // parameter with the same key that saveClicked later sends.
        tastePrice.setText(wine.getCollectionTag().getParameter("price_taste"));
        glassPrice.setText(wine.getCollectionTag().getParameter("price_glass"));
        carafePrice.setText(wine.getCollectionTag().getParameter("price_carafe"));
        halfBottlePrice.setText(wine.getCollectionTag().getParameter("price_half_bottle"));
        bottlePrice.setText(wine.getCollectionTag().getParameter("price_bottle"));
        magnumPrice.setText(wine.getCollectionTag().getParameter("price_magnum"));
        halfBottleCount.setText(wine.getCollectionTag().getParameter("count_half_bottle"));
        bottleCount.setText(wine.getCollectionTag().getParameter("count_bottle"));
        magnumCount.setText(wine.getCollectionTag().getParameter("count_magnum"));
        halfBottleBin.setText(wine.getCollectionTag().getParameter("bin_half_bottle"));
        bottleBin.setText(wine.getCollectionTag().getParameter("bin_bottle"));
        magnumBin.setText(wine.getCollectionTag().getParameter("bin_magnum"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here, after the view exists, so the presenter's handler can reach a view whose
        // fields are bound.
        editDetailsPresenter = new EditDetailsPresenter(wine, this);
    }

    @Override
    public void finish() {
        // Guards the presenter's main-thread callback, which can arrive after the fragment is
        // detached, when getActivity would return null.
        if (isAdded())
            getActivity().finish();
    }
}
