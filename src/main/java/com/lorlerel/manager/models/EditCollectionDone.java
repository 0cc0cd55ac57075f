/*
 * Carries an edited Collection together with two flags: whether wine results should be refreshed
 * and whether the collection was deleted. The shorter constructors leave the flags they omit
 * false.
 */
package com.lorlerel.manager.models;

import org.greenrobot.eventbus.EventBus;

public class EditCollectionDone extends EventBus {

    private Collection collection;
    private boolean updateWineResults;
    private boolean deleted;

    /**
     * Both flags stay false, meaning a plain edit that needs no refresh.
     */
    public EditCollectionDone(Collection collection) {
        this.collection = collection;
    }

    /**
     * Sets only the refresh flag; deleted stays false.
     */
    public EditCollectionDone(Collection collection, boolean updateWineResults) {
        this.collection = collection;
        this.updateWineResults = updateWineResults;
    }

    public EditCollectionDone(Collection collection, boolean updateWineResults, boolean deleted) {
        this.collection = collection;
        this.updateWineResults = updateWineResults;
        this.deleted = deleted;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public boolean isUpdateWineResults() {
        return updateWineResults;
    }

    public void setUpdateWineResults(boolean updateWineResults) {
        this.updateWineResults = updateWineResults;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
