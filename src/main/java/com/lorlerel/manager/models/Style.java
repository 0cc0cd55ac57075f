package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.lorlerel.manager.tools.Tools;

import java.util.ArrayList;

/**
 * A wine style (for example "Bold and oaky"), with its wine type, search keywords and the foods it
 * pairs with.
 */
public class Style implements Parcelable {

    private long id;
    private String name;
    private String type;
    private String description;
    private String keywords;
    private ArrayList<Food> foods;

    /**
     * DB constructor. foods is the JSON text DBHelper stored in the StyleFoods column and is parsed
     * back here; a null text leaves foods null.
     */
    public Style(long id, String name, String type, String description, String foods, String keywords) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
        this.foods = Tools.getGson().fromJson(foods, new TypeToken<ArrayList<Food>>() {
        }.getType());
        this.keywords = keywords;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getKeywords() {
        return keywords;
    }

    public ArrayList<Food> getFoods() {
        return foods;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in Style(Parcel) must match this write order.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.description);
        dest.writeString(this.keywords);
        dest.writeTypedList(this.foods);
    }

    protected Style(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.type = in.readString();
        this.description = in.readString();
        this.keywords = in.readString();
        this.foods = in.createTypedArrayList(Food.CREATOR);
    }

    public static final Creator<Style> CREATOR = new Creator<Style>() {
        @Override
        public Style createFromParcel(Parcel source) {
            return new Style(source);
        }

        @Override
        public Style[] newArray(int size) {
            return new Style[size];
        }
    };
}
