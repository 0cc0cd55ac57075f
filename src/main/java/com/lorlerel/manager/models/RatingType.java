/*
 * Lists the five rating levels, each with header text and an outline and a filled badge drawable,
 * and converts stored ratings, given as a number or as its text form, into a level. Header strings
 * are read from resources through WineRing's application context when the enum first loads. That
 * context must therefore exist before any RatingType is touched, and the text stays in whatever
 * language was current at that moment.
 */
package com.lorlerel.manager.models;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.WineRing;

public enum RatingType {

    /**
     * Declaration order, LOVE through NONE, is also the order used when styles are sorted by
     * rating, so reordering these constants reorders those lists.
     */
    LOVE(WineRing.getAppContext().getString(R.string.love), R.drawable.ic_badge_love_black, R.drawable.ic_badge_love_filled),
    LIKE(WineRing.getAppContext().getString(R.string.like), R.drawable.ic_badge_like_black, R.drawable.ic_badge_like_filled),
    SOSO(WineRing.getAppContext().getString(R.string.soso), R.drawable.ic_badge_soso_black, R.drawable.ic_badge_soso_filled),
    DISLIKE(WineRing.getAppContext().getString(R.string.dislike), R.drawable.ic_badge_dislike_black, R.drawable.ic_badge_dislike_filled),
    NONE(WineRing.getAppContext().getString(R.string.no_rating_data), R.drawable.ic_llsd_black, R.drawable.ic_llsd_filled);

    private String header;
    private int drawable;
    private int drawableFilled;

    RatingType(String header, int drawable, int drawableFilled) {
        this.header = header;
        this.drawable = drawable;
        this.drawableFilled = drawableFilled;
    }

    /**
     * Maps the text "0" to "4" to NONE, DISLIKE, SOSO, LIKE and LOVE. Null or any other text
     * leaves the number at -1 and falls through to NONE, so "5" and " 3" both give NONE.
     */
    public static RatingType getRatingTypeBasedOffTagValue(String tagValue) {
        if (tagValue != null) {
            int tagValueNumber = -1;
            switch (tagValue) {
                case "0":
                    tagValueNumber = 0;
                    break;
                case "1":
                    tagValueNumber = 1;
                    break;
                case "2":
                    tagValueNumber = 2;
                    break;
                case "3":
                    tagValueNumber = 3;
                    break;
                case "4":
                    tagValueNumber = 4;
                    break;
            }

            if (tagValueNumber == 0) {
                return NONE;
            } else if (tagValueNumber == 1) {
                return DISLIKE;
            } else if (tagValueNumber == 2) {
                return SOSO;
            } else if (tagValueNumber == 3) {
                return LIKE;
            } else if (tagValueNumber == 4) {
                return LOVE;
            }
        }

        return NONE;
    }

    /**
     * Uses the same mapping as the text version for the numbers 0 to 4, so 2 gives SOSO; anything
     * else, negatives included, gives NONE.
     */
    public static RatingType getRatingTypeBasedOffRatingValue(int ratingValue) {
        switch (ratingValue) {
            case 0:
                return NONE;
            case 1:
                return DISLIKE;
            case 2:
                return SOSO;
            case 3:
                return LIKE;
            case 4:
                return LOVE;
            default:
                return NONE;
        }
    }

    public String getHeader() {
        return header;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getDrawableFilled() {
        return drawableFilled;
    }
}
