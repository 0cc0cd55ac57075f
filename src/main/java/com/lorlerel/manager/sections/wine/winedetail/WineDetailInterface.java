/*
 * Contract for reporting a wine's page index and the page count, and for stepping pages.
 */
package com.lorlerel.manager.sections.wine.winedetail;

import com.lorlerel.manager.models.Wine;

public interface WineDetailInterface {
    int getCurrentIndex(Wine wine);
    int getTotalWineCount();
    void moveToNext();
    void moveToPrevious();
}
