/*
 * Represents one food entry shown as a row in a FlexibleAdapter list: it gives its row layout,
 * makes a holder with a title view, and writes its name into that title. Search filtering needs
 * every word of the query to appear in the name or the keywords. Equality and hashing use only the
 * id, and a comparator orders lists by name, ignoring case, with nulls last. Instances cross
 * component boundaries as Parcels, written and read field by field in one fixed order.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import butterknife.BindView;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseAdapter;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.views.WRTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFilterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Food extends BaseRecyclerViewItem implements Parcelable, IFilterable {

    private long id;
    private String name;
    private String description;
    private String created_at;
    private String updated_at;
    private String keywords;

    public long getId() {
        return id;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Food() {
        super();
    }

    @Override
    public boolean filter(Serializable constraint) {
        // The constraint is cast to String, so any other type throws ClassCastException;
        // lower-casing both sides makes the match ignore case.
        String filter = ((String) constraint).toLowerCase();
        // Splits on runs of whitespace, so "red  dry" gives two words; a leading space yields an
        // empty first word, which any non-null field contains.
        String[] words = filter.split("\\s+");
        for (String word : words) {
            // A word fails only when neither field contains it, and a null field counts as not
            // containing; e.g. "red dry" against name "Red Wine" and keywords "dry" finds both
            // words, so true.
            if ((getName() == null || !getName().toLowerCase().contains(word)) && (getKeywords() == null || !getKeywords().toLowerCase().contains(word)))
                return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Food food = (Food) o;

        // Two foods with the same id but different names are equal, so list and set lookups treat
        // them as one item.
        return id == food.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, matching equals; id
        // 1 gives 1.
        return (int) (id ^ (id >>> 32));
    }

    public static ArrayList<Food> sortFoods(ArrayList<Food> foods) {
        // Sorts the passed list in place and returns that same list.
        Collections.sort(foods, new FoodComparator());
        return foods;
    }

    public static class FoodComparator implements Comparator<Food> {

        @Override
        public int compare(Food f1, Food f2) {
            // Null elements sort after all non-null ones, and two nulls are equal.
            if (f1 == null && f2 == null)
                return 0;
            if (f1 == null)
                return 1;
            if (f2 == null)
                return -1;

            // Foods without a name sort after named ones.
            if (f1.getName() == null || f2.getName() == null)
                return f1.getName() == null ? (f2.getName() == null ? 0 : 1) : -1;

            // Ignoring case puts "apple" before "Banana", which a plain comparison would reverse
            // because uppercase letters sort first.
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    public static final Parcelable.Creator<Food> CREATOR = new Parcelable.Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel source) {
            return new Food(source);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in exactly this order; reordering either side shifts
        // values into the wrong fields.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(keywords);
    }

    protected Food(Parcel in) {
        id = in.readLong();
        name = in.readString();
        description = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        keywords = in.readString();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_food;
    }

    @Override
    public BaseRecyclerViewItem.ItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BaseRecyclerViewItem.ItemViewHolder viewHolder, int position, List payloads) {
        BaseAdapter baseAdapter = (BaseAdapter) adapter;
        ViewHolder holder = (ViewHolder) viewHolder;
        // Only the name is written into the row.
        holder.titleTextView.setText(getName());
    }

    static class ViewHolder extends BaseRecyclerViewItem.ItemViewHolder {
        @BindView(R.id.title)
        public WRTextView titleTextView;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
