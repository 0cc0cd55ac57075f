/*
 * Two refine modes, each with fixed texts and a tab position: MORE_EXPERIENCE at tab 0 and
 * CONFLICT at tab 1. The texts come from string resources, two of them overridable by shared
 * preference entries. They are read once, when the enum is first initialised, which needs the app
 * context and preferences to be available then; later changes to those preferences are not
 * reflected.
 */
package com.lorlerel.manager.sections.customers.preferences;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

public enum RefineType {
    /**
     * CONFLICT has no empty button text, so getEmptyButtonText returns null for it.
     */
    CONFLICT(WineRing.getAppContext().getString(R.string.resolve_style_conflicts), Tools.getSharedPreferences().getString("18", WineRing.getAppContext().getString(R.string.great_news_styles)), null, Tools.getSharedPreferences().getString("2", WineRing.getAppContext().getString(R.string.conflict_info)), 1),
    MORE_EXPERIENCE(WineRing.getAppContext().getString(R.string.gain_more_experience), Tools.getSharedPreferences().getString("21", WineRing.getAppContext().getString(R.string.more_experience_info)), WineRing.getAppContext().getString(R.string.rate_some_wines), WineRing.getAppContext().getString(R.string.more_experience_info), 0);

    private String displayName;
    private String emptyText;
    private String emptyButtonText;
    private String infoText;
    private int position;

    RefineType(String displayName, String emptyText, String emptyButtonText, String infoText, int position) {
        this.displayName = displayName;
        this.emptyText = emptyText;
        this.emptyButtonText = emptyButtonText;
        this.infoText = infoText;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getEmptyButtonText() {
        return emptyButtonText;
    }

    public String getInfoText() {
        return infoText;
    }

    /**
     * Only 0 maps to MORE_EXPERIENCE; any other value, including negatives or positions past 1,
     * maps to CONFLICT.
     */
    public static RefineType getRefineTypeBasedOffTabPosition(int position) {
        if (position == 0) {
            return MORE_EXPERIENCE;
        } else {
            return CONFLICT;
        }
    }
}
