/*
 * Describes one uploaded image by id, owner, path, timestamps and position, together with the wine
 * matches found for it and a flag for whether it still needs linking. Setting the matches sorts
 * them and writes each match's wine into the local database, and reading them back gives just the
 * wines. The whole state travels as a Parcelable, written and read in one fixed field order.
 */
package com.lorlerel.manager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorlerel.manager.tools.DBHelper;

import java.util.ArrayList;

public class Media implements Parcelable {

    private long id;
    private long user_id;
    private String path;
    private String updated_at;

    private String created_at;
    private ArrayList<PotentialMatch> potentialMatchResults;
    private String position;
    private boolean needsLinking;

    /**
     * A null list clears the matches and skips the database. Otherwise the sorted result is
     * stored, the database is opened once, each match's wine is passed to updateWineTable in the
     * order of the list given, and the database is then closed.
     */
    public void setPotentialMatchResults(ArrayList<PotentialMatch> potentialMatchResults) {
        if (potentialMatchResults == null) {
            this.potentialMatchResults = null;
        } else {
            this.potentialMatchResults = PotentialMatch.sortImageRecs(potentialMatchResults);
            DBHelper.getInstance().openDatabase();
            for (PotentialMatch imageRec : potentialMatchResults) {
                DBHelper.getInstance().updateWineTable(imageRec.getWine());
            }
            DBHelper.getInstance().closeDatabase();
        }
    }

    public void setNeedsLinking(boolean needslinking) {
        needsLinking = needslinking;
    }

    public boolean isNeedsLinking() {
        return needsLinking;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }

    public ArrayList<Wine> getPotentialMatchResults() {
        ArrayList<Wine> wines = new ArrayList<>();
        // Returns an empty list when no results are set, including after parceling a Media
        // that had none. Each call returns a new list.
        if (potentialMatchResults == null) {
            return wines;
        }
        for (PotentialMatch imageRec : potentialMatchResults) {
            wines.add(imageRec.getWine());
        }
        return wines;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return user_id;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public String getCreatedAt() {
        return created_at;
    }

    /**
     * Owner and timestamps keep their defaults here, since only the Parcel constructor assigns
     * them.
     */
    public Media(long id, String path, String position) {
        this.id = id;
        this.path = path;
        this.position = position;
    }

    public Media(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Media() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(user_id);
        dest.writeString(path);
        dest.writeString(updated_at);
        dest.writeString(created_at);
        dest.writeTypedList(potentialMatchResults);
        dest.writeString(position);
        dest.writeByte(this.needsLinking ? (byte) 1 : (byte) 0);
    }

    protected Media(Parcel in) {
        id = in.readLong();
        user_id = in.readLong();
        path = in.readString();
        updated_at = in.readString();
        created_at = in.readString();
        potentialMatchResults = in.createTypedArrayList(PotentialMatch.CREATOR);
        position = in.readString();
        this.needsLinking = in.readByte() != 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
