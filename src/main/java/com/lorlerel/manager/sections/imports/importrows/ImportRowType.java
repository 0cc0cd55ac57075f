/*
 * Maps each of four pager tab positions to an import-row category and gives each category a
 * display label. The labels are read from string resources through the app context.
 */
package com.lorlerel.manager.sections.imports.importrows;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.WineRing;

public enum ImportRowType {
    /**
     * Each label is resolved once, when the enum class first initializes, so the app context must
     * already be available on first use of any constant.
     */
    UNCONFIRMED(WineRing.getAppContext().getString(R.string.unconfirmed)), CONFIRMED(WineRing.getAppContext().getString(R.string.confirmed)), ADDED(WineRing.getAppContext().getString(R.string.added)), IGNORED(WineRing.getAppContext().getString(R.string.ignored));

    private String name;

    ImportRowType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Positions 0, 1 and 2 map to the first three constants. Every other value, including
     * negatives and anything above 3, falls through to IGNORED.
     */
    public static ImportRowType getImportRowTypeBasedOffTabPosition(int position) {
        if (position == 0) {
            return UNCONFIRMED;
        } else if (position == 1) {
            return CONFIRMED;
        } else if (position == 2) {
            return ADDED;
        } else {
            return IGNORED;
        }
    }
}
