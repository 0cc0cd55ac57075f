package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.lorlerel.manager.tools.Tools;

import java.util.ArrayList;

/**
 * One year of a wine (year -1: none selected, 0: non-vintage) with its images and tags. Vintages
 * made on the device get a negative local id until ManagerUploadDirtyWines creates them on the
 * server. Field names are the JSON names; the link back to the wine is local only.
 */
public class Vintage implements Parcelable {

    private long id;
    private long wine_id;
    private int year;
    private boolean fresh;
    private boolean recommendable;
    private double price;
    private int num_dollar_signs;
    private ArrayList<Media> images;
    private ArrayList<Tag> tags;
    private String created_at;
    private String updated_at;
    private transient Wine wine;

    public Vintage() {
    }

    /**
     * New local vintage of the wine.
     */
    public Vintage(long wineId, int year) {
        this.id = Wine.nextLocalId();
        this.wine_id = wineId;
        this.year = year;
    }

    /**
     * DB constructor. images is the JSON text of the image list DBHelper stored.
     */
    public Vintage(long id, int year, boolean fresh, boolean recommendable, double price, int numDollarSigns, String images, String createdAt, String updatedAt) {
        this.id = id;
        this.year = year;
        this.fresh = fresh;
        this.recommendable = recommendable;
        this.price = price;
        this.num_dollar_signs = numDollarSigns;
        this.images = Tools.getGson().fromJson(images, new TypeToken<ArrayList<Media>>() {
        }.getType());
        this.created_at = createdAt;
        this.updated_at = updatedAt;
    }

    //region Images

    /**
     * Appends the image; null is ignored.
     */
    public void addImage(Media image) {
        if (image == null) {
            return;
        }
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(image);
    }

    public ArrayList<Media> getImages() {
        return images;
    }

    /**
     * The first image of the vintage, whatever its position, or null.
     */
    public Media getImage() {
        if (images == null || images.size() == 0) {
            return null;
        }
        return images.get(0);
    }

    /**
     * The front image: the one positioned "front", else the first image, else null.
     */
    public Media getPrimaryImage() {
        if (images == null) {
            return null;
        }
        for (Media image : images) {
            if ("front".equalsIgnoreCase(image.getPosition())) {
                return image;
            }
        }
        return getImage();
    }

    public ArrayList<Long> getImageIds() {
        ArrayList<Long> ids = new ArrayList<>();
        if (images != null) {
            for (Media image : images) {
                ids.add(image.getId());
            }
        }
        return ids;
    }

    //endregion

    //region Tags

    public void addTag(Tag tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
    }

    /**
     * Null while the vintage has no tags.
     */
    public ArrayList<Tag> getTags() {
        return tags;
    }

    //endregion

    //region Getters and setters

    public long getId() {
        return id;
    }

    public long getWineId() {
        return wine_id;
    }

    public void setWineId(long wineId) {
        this.wine_id = wineId;
    }

    public int getYear() {
        return year;
    }

    /**
     * The year as text: the select prompt for -1, the non-vintage label for 0, else the number.
     * Without the prompt, -1 gives an empty text.
     */
    public String getYearString(boolean showPrompt) {
        if (year == -1 && !showPrompt) {
            return "";
        }
        return Tools.getVintageStringFromInt(year);
    }

    public boolean isFresh() {
        return fresh;
    }

    public boolean isRecommendable() {
        return recommendable;
    }

    public double getPrice() {
        return price;
    }

    public int getNumDollarSigns() {
        return num_dollar_signs;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public Wine getWine() {
        return wine;
    }

    /**
     * Also takes the wine's id: vintages read from the database get their wine only through this
     * call, and the upload job posts the vintage under getWineId().
     */
    public void setWine(Wine wine) {
        this.wine = wine;
        if (wine != null) {
            this.wine_id = wine.getId();
        }
    }

    //endregion

    /**
     * Identity is the id alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Vintage vintage = (Vintage) o;

        return id == vintage.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The wine link is not parcelled; Wine sets it again when it reads its vintages back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Vintage(Parcel).
        dest.writeLong(this.id);
        dest.writeLong(this.wine_id);
        dest.writeInt(this.year);
        dest.writeByte(this.fresh ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recommendable ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.price);
        dest.writeInt(this.num_dollar_signs);
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.tags);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
    }

    protected Vintage(Parcel in) {
        this.id = in.readLong();
        this.wine_id = in.readLong();
        this.year = in.readInt();
        this.fresh = in.readByte() != 0;
        this.recommendable = in.readByte() != 0;
        this.price = in.readDouble();
        this.num_dollar_signs = in.readInt();
        this.images = in.createTypedArrayList(Media.CREATOR);
        this.tags = in.createTypedArrayList(Tag.CREATOR);
        this.created_at = in.readString();
        this.updated_at = in.readString();
        if (this.tags != null) {
            for (Tag tag : this.tags) {
                tag.setVintage(this);
            }
        }
    }

    public static final Parcelable.Creator<Vintage> CREATOR = new Parcelable.Creator<Vintage>() {
        @Override
        public Vintage createFromParcel(Parcel source) {
            return new Vintage(source);
        }

        @Override
        public Vintage[] newArray(int size) {
            return new Vintage[size];
        }
    };

    //endregion
}
