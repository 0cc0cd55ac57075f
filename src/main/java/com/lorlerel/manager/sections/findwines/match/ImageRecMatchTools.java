/*
 * Holds the process-wide state of an image-recognition matching session: the list of captured
 * image files, plus maps keyed by each file to its media, candidate matches, ordering, chosen
 * match and detail wine. The single instance is created lazily in getInstance, and the getters
 * hand out the live collections, so callers change the shared state directly. Adding, removing and
 * clearing files post an empty PotentialMatch on the default EventBus as a change signal for
 * subscribers.
 */
package com.lorlerel.manager.sections.findwines.match;

import com.lorlerel.manager.models.Collection;
import com.lorlerel.manager.models.Media;
import com.lorlerel.manager.models.PotentialMatch;
import com.lorlerel.manager.models.Wine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ImageRecMatchTools {

    private ArrayList<File> files = new ArrayList<>();
    private HashMap<File, Media> imagesMap = new HashMap<>();
    private HashMap<File, ArrayList<PotentialMatch>> resultsMap = new HashMap<>();
    private HashMap<File, Collection.Version.Group.Ordering> orderingMap = new HashMap<>();
    private HashMap<File, Wine> matchesMap = new HashMap<>();
    private HashMap<File, Wine> detailsWineMap = new HashMap<>();

    private static ImageRecMatchTools imageRecMatchTools;

    private boolean multiMode;
    private String location;

    public static ImageRecMatchTools getInstance(){
        if (imageRecMatchTools == null)
            imageRecMatchTools = new ImageRecMatchTools();

        return imageRecMatchTools;
    }

    /**
     * In multi mode the images build up across captures, so nothing is cleared; otherwise all data
     * is wiped and the mode flag is left as it is.
     */
    public void clearIfNotMulti(){
        if (!isMultiMode())
            clearData(false);
    }

    /**
     * Passing true also switches multi mode off; passing false clears the data but keeps the
     * current mode.
     */
    public void clearData(boolean multi){
        files.clear();
        imagesMap.clear();
        resultsMap.clear();
        orderingMap.clear();
        matchesMap.clear();
        detailsWineMap.clear();

        if (multi)
            multiMode = false;

        EventBus.getDefault().post(new PotentialMatch());
    }

    /**
     * Drops only the newest file from the list; any map entries keyed by that file remain.
     */
    public void removeLast(){
        if (getFiles().size() > 0){
            getFiles().remove(getFiles().size()-1);
            EventBus.getDefault().post(new PotentialMatch());
        }
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMultiMode(boolean multi){
        this.multiMode = multi;
    }

    public boolean isMultiMode(){
        return multiMode;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public HashMap<File, Wine> getDetailsWineMap() {
        return detailsWineMap;
    }

    public void addFile(File file){
        files.add(file);
        EventBus.getDefault().post(new PotentialMatch());
    }

    public HashMap<File, Media> getImagesMap() {
        return imagesMap;
    }

    public HashMap<File, ArrayList<PotentialMatch>> getResultsMap() {
        return resultsMap;
    }

    public HashMap<File, Collection.Version.Group.Ordering> getOrderingMap() {
        return orderingMap;
    }

    public HashMap<File, Wine> getMatchesMap() {
        return matchesMap;
    }
}
