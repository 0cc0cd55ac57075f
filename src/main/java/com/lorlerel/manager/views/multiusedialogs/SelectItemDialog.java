/*
 * Shows a list of strings in a fixed-width dialog, marks a preselected entry, and reports the
 * tapped entry or the optional header text to a listener before closing. The newInstance overloads
 * put every argument into a Bundle, getDataFromIntent reads them back into fields, and setupLayout
 * relies on those fields to fill the header, list adapter and scroll listener, while onResume
 * sizes the window from the item count. Each row is a CheckableRelativeLayout whose checked state
 * drives its selection indicator, and the dialog's delete flag decides whether its trash icon
 * shows. The parcelable given to newInstance is passed back with each selection so the caller can
 * relate the choice to it.
 */
package com.lorlerel.manager.views.multiusedialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseDialogFragment;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.views.WRButton;
import com.lorlerel.manager.views.WRTextView;

import java.util.ArrayList;

public class SelectItemDialog extends BaseDialogFragment {

    /**
     * Set only through newInstance or the setter and kept outside the arguments, so a dialog
     * recreated from its Bundle has no listener and the null checks below skip the callback.
     */
    private SelectItemDialogListener selectItemDialogListener;
    private String itemSelected;
    private String header;
    private boolean delete;
    private boolean cancelOnTouchOutside;
    private ArrayList<String> items;
    private Parcelable parcelable;

    @BindView(R.id.vintage_listview)
    public ListView listView;
    @BindView(R.id.top_gradient)
    public View topGradient;
    @BindView(R.id.bottom_gradient)
    public View bottomGradient;
    @BindView(R.id.header_button)
    public WRButton headerButton;
    @BindView(R.id.header_divider)
    public View headerDivider;

    /**
     * The header acts as an extra choice: its own text is reported as the selected item, and the
     * dialog closes whether or not a listener is set.
     */
    @OnClick(R.id.header_button)
    public void headerClicked(){
        if(selectItemDialogListener!=null){
            selectItemDialogListener.itemSelected(parcelable, header);
        }
        dismiss();
    }

    @OnItemClick(R.id.vintage_listview)
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        v.setSelected(true);
        if(selectItemDialogListener!=null){
            selectItemDialogListener.itemSelected(parcelable, items.get(position));
        }
        dismiss();
    }

    /**
     * Shorthand with no parcelable or header, delete off and closing on outside touch enabled.
     */
    public static SelectItemDialog newInstance(String itemSelected, ArrayList<String> items, SelectItemDialogListener selectItemDialogListener){
        return newInstance(null, itemSelected, items, selectItemDialogListener, null, false, true);
    }

    /**
     * Same defaults as above, but with a header row.
     */
    public static SelectItemDialog newInstance(String itemSelected, ArrayList<String> items, SelectItemDialogListener selectItemDialogListener, String header){
        return newInstance(null, itemSelected, items, selectItemDialogListener, header, false, true);
    }

    /**
     * Everything except the listener goes into the arguments Bundle so it survives recreation of
     * the fragment.
     */
    public static SelectItemDialog newInstance(Parcelable parcelable, String itemSelected, ArrayList<String> items, SelectItemDialogListener selectItemDialogListener, String header, boolean delete, boolean cancelOnTouchOutside){
        SelectItemDialog selectItemDialog = new SelectItemDialog();
        selectItemDialog.setSelectItemDialogListener(selectItemDialogListener);
        Bundle bundle = new Bundle();
        bundle.putParcelable("parcelable", parcelable);
        bundle.putString("itemSelected", itemSelected);
        bundle.putString("header", header);
        bundle.putStringArrayList("items", items);
        bundle.putBoolean("delete", delete);
        bundle.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside);
        selectItemDialog.setArguments(bundle);
        return selectItemDialog;
    }

    public SelectItemDialog(){
        // STYLE_NO_FRAME drops the platform dialog frame so the layout and the SelectItemDialog
        // style set the look.
        setStyle(STYLE_NO_FRAME, R.style.SelectItemDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_item, container);
    }

    @Override
    public void getDataFromIntent() {
        super.getDataFromIntent();
        // Requires arguments set by newInstance; each value is read back under the same key it was
        // stored with.
        itemSelected = getArguments().getString("itemSelected");
        items = getArguments().getStringArrayList("items");
        header = getArguments().getString("header");
        parcelable = getArguments().getParcelable("parcelable");
        delete = getArguments().getBoolean("delete");
        cancelOnTouchOutside = getArguments().getBoolean("cancelOnTouchOutside");
    }

    /**
     * Below eight items the whole list fits the height set in onResume, so no fade is needed; with
     * no children laid out the positions mean nothing. Otherwise the top fade appears once the
     * first row has scrolled off, e.g. first visible position 1.
     */
    private boolean shouldShowTopGradient() {
        if (items.size() < 8) {
            return false;
        } else if (listView.getChildCount() == 0) {
            return false;
        } else {
            return listView.getFirstVisiblePosition() >= 1;
        }
    }

    /**
     * Shows the bottom fade while at least one row lies below the visible part: with 20 items the
     * last index is 19, so the fade stays until the last visible position reaches 19, since 19 is
     * greater than 18.
     */
    private boolean shouldShowBottomGradient() {
        if (items.size() < 8) {
            return false;
        } else if (listView.getChildCount() == 0) {
            return false;
        } else {
            return listView.getLastVisiblePosition() <= listView.getAdapter().getCount() - 2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is 300 dp wide; the height is 40 dp per row, capped at 320 dp from eight rows
        // on, plus 40 dp for a header. Example: 5 items with a header give 200 + 40 = 240 dp, 12
        // items give 320 dp.
        int width = Tools.convertDpToPixel(300);
        int height;
        if(items.size()>=8){
            height = Tools.convertDpToPixel(320);
            // With exactly eight items every row fits in 320 dp, so the bottom fade is only turned
            // on when more rows remain below.
            if(items.size()>8){
                bottomGradient.setVisibility(View.VISIBLE);
            }
        }else{
            height = Tools.convertDpToPixel(items.size()*40);
        }
        if(header!=null){
            height += Tools.convertDpToPixel(40);
        }
        // Runs on every resume, so the size is reapplied each time the dialog comes back.
        getDialog().getWindow().setLayout(width, height);
        // Whether an outside touch dismisses the dialog comes from the caller; both shorter
        // overloads pass true.
        getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // Without a header both the button and its divider are hidden, matching onResume, which
        // then adds no extra 40 dp.
        if(header==null){
            headerDivider.setVisibility(View.GONE);
            headerButton.setVisibility(View.GONE);
        }else{
            headerButton.setText(header);
            headerDivider.setVisibility(View.VISIBLE);
            headerButton.setVisibility(View.VISIBLE);
        }
        // Single choice mode lets setItemChecked mark one row, and the ListView pushes that state
        // into each Checkable row through setChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ListAdapter listAdapter = new ListAdapter(getContext(), items);
        listView.setAdapter(listAdapter);
        if(itemSelected!=null){
            // indexOf compares with equals, so the first matching string is marked; a value not in
            // the list leaves nothing checked.
            int selected = items.indexOf(itemSelected);
            if(selected>-1){
                listView.setItemChecked(selected, true);
                // For an index above 5 the list scrolls so the chosen row sits sixth from the top,
                // e.g. index 10 puts row 5 first.
                if(selected>5){
                    listView.setSelection(selected-5);
                }else if(selected>13){
                    topGradient.setVisibility(View.VISIBLE);
                }
            }
            // Refreshes the rows so the checked state reaches views that were already created.
            listAdapter.notifyDataSetChanged();
        }
        // The fades are recomputed on every scroll callback from the list's own positions; the
        // callback arguments are not used.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(shouldShowTopGradient()){
                    topGradient.setVisibility(View.VISIBLE);
                }else{
                    topGradient.setVisibility(View.GONE);
                }
                if(shouldShowBottomGradient()){
                    bottomGradient.setVisibility(View.VISIBLE);
                }else{
                    bottomGradient.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Caches the title view of a row so getView can reach it through the view tag instead of
     * looking it up again.
     */
    static class ViewHolder {
        @BindView(R.id.title_textview)
        WRTextView titleTextView;

        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Passes 0 as the layout resource because getView builds each new row itself as a
     * CheckableRelativeLayout.
     */
    public class ListAdapter extends ArrayAdapter<String> {

        public ListAdapter(Context context, ArrayList<String> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, and a new row gets one
            // stored there, so the cast holds only for rows made by this method.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = new CheckableRelativeLayout(getContext());
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.titleTextView.setText(getItem(position));
            return convertView;
        }
    }

    /**
     * Non-static so setChecked can read the dialog's delete flag; each row belongs to the dialog
     * that created it.
     */
    public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

        @BindView(R.id.title_textview)
        public WRTextView titleTextView;
        @BindView(R.id.selectionIndicator)
        public View selectionIndicator;
        @BindView(R.id.trash)
        public ImageView trash;

        private Boolean checked = false;
        private View rowView;

        public CheckableRelativeLayout(Context context) {
            super(context);
            // Inflating into this with attach true adds the row layout's views as children here
            // and returns this layout as the root, which ButterKnife then binds.
            rowView = LayoutInflater.from(context).inflate(R.layout.row_item, this, true);
            ButterKnife.bind(this, rowView);
        }

        public CheckableRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            titleTextView.setSelected(checked);
            if (checked) {
                selectionIndicator.setVisibility(View.VISIBLE);
            } else {
                selectionIndicator.setVisibility(View.GONE);
            }
            if (delete) {
                trash.setVisibility(View.VISIBLE);
            } else {
                trash.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            checked = !checked;
        }
    }

    /**
     * Receives the parcelable given to newInstance together with the chosen text, which is either
     * a list entry or the header.
     */
    public interface SelectItemDialogListener{
        void itemSelected(Parcelable parcelable, String item);
    }

    public void setSelectItemDialogListener(SelectItemDialogListener selectItemDialogListener) {
        this.selectItemDialogListener = selectItemDialogListener;
    }
}
