/*
 * Enumerates wine categories. Each one pairs a lowercase key for matching stored strings, a label
 * read from the app's string resources, a sort order and a background drawable id. The labels are
 * resolved once, when the enum class loads, so the app context from WineRing must be ready by
 * then.
 */
package com.lorlerel.manager.models;

import com.lorlerel.manager.R;
import com.lorlerel.manager.tools.WineRing;

public enum WineType {

    /**
     * ROSE's key uses an accented é, so lookups need that exact spelling; ALL shares order 4 with
     * FORTIFIED and reuses the red background.
     */
    RED("red", WineRing
            .getAppContext()
            .getString(R.string.red),0,R.drawable.bg_red)
            , WHITE("white", WineRing
            .getAppContext()
            .getString(R.string.white)
            ,1,R.drawable.bg_white)
            , ROSE("rosé", WineRing
            .getAppContext()
            .getString(R.string.rose)
            ,2,R.drawable.bg_rose)

    , SPARKLING("sparkling",  WineRing
            .getAppContext()
            .getString(R.string.sparkling)
            , 3,R.drawable.bg_sparkling)

    , FORTIFIED("fortified",  WineRing
            .getAppContext()
            .getString(R.string.fortified)
            , 4,R.drawable.bg_fortified)

    , ALL("all",  WineRing
            .getAppContext()
            .getString(R.string.all)
            , 4,R.drawable.bg_red);


    private String displayName;
    private String name;
    private int order;
    private int drawable;

    WineType(String name, String displayName,int order,int drawable){
        this.name = name;
        this.displayName = displayName;
        this.order = order;
        this.drawable = drawable;
    }

    public String getDisplayName(){
        return displayName;
    }

    public String getName(){
        return name;
    }

    public int getOrder(){
        return order;
    }

    /**
     * Keys match case-insensitively, so "RED" or "Red" both give RED. No branch covers "all", so
     * it and any unknown text give null, and a null argument throws NullPointerException.
     */
    public static WineType getWineTypeFromString(String s){

        if (s.equalsIgnoreCase("red"))
            return RED;

        if (s.equalsIgnoreCase("white"))
            return WHITE;

        if (s.equalsIgnoreCase("rosé"))
            return ROSE;

        if (s.equalsIgnoreCase("fortified"))
            return FORTIFIED;

        if (s.equalsIgnoreCase("sparkling"))
            return SPARKLING;

        return null;

    }

    public int getDrawable() {
        return drawable;
    }
}
