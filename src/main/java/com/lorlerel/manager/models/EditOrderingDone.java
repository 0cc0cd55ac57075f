/*
 * Carries an edited Collection.Version.Group.Ordering and whether it was deleted. The only
 * constructor takes both values, so the flag is always set explicitly.
 */
package com.lorlerel.manager.models;

import org.greenrobot.eventbus.EventBus;

public class EditOrderingDone extends EventBus {

    private Collection.Version.Group.Ordering ordering;
    private boolean deleted;

    public EditOrderingDone(Collection.Version.Group.Ordering ordering, boolean deleted) {
        this.ordering = ordering;
        this.deleted = deleted;
    }

    public Collection.Version.Group.Ordering getOrdering() {
        return ordering;
    }

    public void setOrdering(Collection.Version.Group.Ordering ordering) {
        this.ordering = ordering;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
