/*
 * Defines the wine list's sort choices, each bound to one comparator instance holding its
 * ascending flag, plus an optional set of color strings. Enum constants are single shared objects,
 * so setAscending, setColors and getDefaultWineSortType change state seen by every user of that
 * constant. The comparators cast items to Wine. Null items, and wines missing the compared value,
 * are placed after the rest in both directions. Only the remaining comparisons are reversed for
 * descending order.
 */
package com.lorlerel.manager.models;

import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public enum WineSortType
{
    /**
     * Each constant starts ascending. Its comparator object is created once and never replaced.
     */
    PRICE(new PriceComparator(true)), REGION(new RegionComparator(true)), GRAPE(new GrapeComparator(true)), GROUP(new GroupComparator(true)), NAME(new NameComparator(true));

    private WineComparator comparator;
    /**
     * Null means no colors are stored, which isDefault treats like a set of five.
     */
    private HashSet<String> colors;

    WineSortType(WineComparator comparator)
    {
        this.comparator = comparator;
    }

    public void setColorsToNull()
    {
        colors = null;
    }

    /**
     * A null argument keeps the current colors. Otherwise the set is copied, so later changes to
     * the caller's set do not reach this one.
     */
    public void setColors(Set<String> stringSet)
    {
        if (stringSet == null)
            return;
        colors = new HashSet<>(stringSet);
    }

    public HashSet<String> getColors()
    {
        return colors;
    }

    public void setAscending(boolean ascending)
    {
        comparator.setAscending(ascending);
    }

    public boolean isAscending()
    {
        return comparator.isAscending();
    }

    public WineComparator getComparator()
    {
        return comparator;
    }

    /**
     * True only for GROUP, ascending, with no colors stored or exactly five.
     */
    public boolean isDefault()
    {
        return this == WineSortType.GROUP && isAscending() && (getColors() == null || getColors().size() == 5);
    }

    /**
     * Returns the shared GROUP constant after resetting it, undoing earlier setAscending or
     * setColors calls on GROUP for every user.
     */
    public static WineSortType getDefaultWineSortType()
    {
        WineSortType wineSortType = GROUP;
        wineSortType.setAscending(true);
        wineSortType.setColorsToNull();
        return wineSortType;
    }

    /**
     * Reports every pair as equal unless a subclass overrides compare. Subclasses read the public
     * ascending flag.
     */
    public static class WineComparator implements Comparator<BaseRecyclerViewItem>
    {
        public boolean ascending;

        public boolean isAscending()
        {
            return ascending;
        }

        public WineComparator()
        {

        }

        public void setAscending(boolean ascending)
        {
            this.ascending = ascending;
        }

        @Override
        public int compare(BaseRecyclerViewItem model, BaseRecyclerViewItem model2)
        {
            return 0;
        }
    }

    public static class PriceComparator extends WineComparator
    {
        public PriceComparator(boolean ascending)
        {
            this.ascending = ascending;
        }

        @Override
        public int compare(BaseRecyclerViewItem model, BaseRecyclerViewItem model2)
        {
            Wine wine = (Wine) model;
            Wine wine2 = (Wine) model2;
            // Null items go last in both directions, because the null checks run before ascending
            // is read.
            if (wine == null && wine2 == null)
            {
                return 0;
            } else if (wine == null)
            {
                return 1;
            } else if (wine2 == null)
            {
                return -1;
            }

            // Wines with a blank or missing price sort after priced wines in both directions.
            if (Tools.isNullOrWhitespace(wine.getPrice()) && Tools.isNullOrWhitespace(wine2.getPrice()))
            {
                return 0;
            } else if (Tools.isNullOrWhitespace(wine.getPrice()))
            {
                return 1;
            } else if (Tools.isNullOrWhitespace(wine2.getPrice()))
            {
                return -1;
            }

            if (ascending)
            {
                // Prices are compared as numbers, so "9" sorts before "10".
                return Double.compare(Double.parseDouble(wine.getPrice()), Double.parseDouble(wine2.getPrice()));
            } else
            {
                // Descending swaps the arguments. A price that is not a number makes
                // Double.parseDouble throw NumberFormatException, which is not caught here.
                return Double.compare(Double.parseDouble(wine2.getPrice()), Double.parseDouble(wine.getPrice()));
            }
        }
    }

    /**
     * Orders by region, ignoring case. Blank regions go last in both directions.
     */
    public static class RegionComparator extends WineComparator
    {
        public RegionComparator(boolean ascending)
        {
            this.ascending = ascending;
        }

        @Override
        public int compare(BaseRecyclerViewItem model, BaseRecyclerViewItem model2)
        {
            Wine wine = (Wine) model;
            Wine wine2 = (Wine) model2;
            if (wine == null && wine2 == null)
            {
                return 0;
            } else if (wine == null)
            {
                return 1;
            } else if (wine2 == null)
            {
                return -1;
            }

            if (Tools.isNullOrWhitespace(wine.getRegion()) && Tools.isNullOrWhitespace(wine2.getRegion()))
            {
                return 0;
            } else if (Tools.isNullOrWhitespace(wine.getRegion()))
            {
                return 1;
            } else if (Tools.isNullOrWhitespace(wine2.getRegion()))
            {
                return -1;
            }

            if (ascending)
            {
                return wine.getRegion().compareToIgnoreCase(wine2.getRegion());
            } else
            {
                return wine2.getRegion().compareToIgnoreCase(wine.getRegion());
            }
        }
    }

    /**
     * Uses the same scheme as RegionComparator, applied to the grape.
     */
    public static class GrapeComparator extends WineComparator
    {
        public GrapeComparator(boolean ascending)
        {
            this.ascending = ascending;
        }

        @Override
        public int compare(BaseRecyclerViewItem model, BaseRecyclerViewItem model2)
        {
            Wine wine = (Wine) model;
            Wine wine2 = (Wine) model2;
            if (wine == null && wine2 == null)
            {
                return 0;
            } else if (wine == null)
            {
                return 1;
            } else if (wine2 == null)
            {
                return -1;
            }

            if (Tools.isNullOrWhitespace(wine.getGrape()) && Tools.isNullOrWhitespace(wine2.getGrape()))
            {
                return 0;
            } else if (Tools.isNullOrWhitespace(wine.getGrape()))
            {
                return 1;
            } else if (Tools.isNullOrWhitespace(wine2.getGrape()))
            {
                return -1;
            }

            if (ascending)
            {
                return wine.getGrape().compareToIgnoreCase(wine2.getGrape());
            } else
            {
                return wine2.getGrape().compareToIgnoreCase(wine.getGrape());
            }
        }
    }

    /**
     * Uses the same scheme, applied to the name. Descending swaps the arguments to
     * compareToIgnoreCase.
     */
    public static class NameComparator extends WineComparator
    {
        public NameComparator(boolean ascending)
        {
            this.ascending = ascending;
        }

        @Override
        public int compare(BaseRecyclerViewItem model, BaseRecyclerViewItem model2)
        {
            Wine wine = (Wine) model;
            Wine wine2 = (Wine) model2;
            if (wine == null && wine2 == null)
            {
                return 0;
            } else if (wine == null)
            {
                return 1;
            } else if (wine2 == null)
            {
                return -1;
            }

            if (Tools.isNullOrWhitespace(wine.getName()) && Tools.isNullOrWhitespace(wine2.getName()))
            {
                return 0;
            } else if (Tools.isNullOrWhitespace(wine.getName()))
            {
                return 1;
            } else if (Tools.isNullOrWhitespace(wine2.getName()))
            {
                return -1;
            }

            if (ascending)
            {
                return wine.getName().compareToIgnoreCase(wine2.getName());
            } else
            {
                return wine2.getName().compareToIgnoreCase(wine.getName());
            }
        }
    }

    /**
     * Compares group order, then ordering order, then name ignoring case. Descending reverses all
     * three keys. Example, ascending: group orders 1 and 2 give a negative result whatever the
     * ordering orders. Equal group orders with ordering orders 2 and 5 also give a negative
     * result.
     */
    public static class GroupComparator extends WineComparator
    {
        public GroupComparator(boolean ascending)
        {
            this.ascending = ascending;
        }

        @Override
        public int compare(BaseRecyclerViewItem model, BaseRecyclerViewItem model2)
        {
            Wine wine = (Wine) model;
            Wine wine2 = (Wine) model2;
            if (wine == null && wine2 == null)
            {
                return 0;
            } else if (wine == null)
            {
                return 1;
            } else if (wine2 == null)
            {
                return -1;
            }

            if (ascending)
            {
                // Group order is read through getWineGroup().getGroup(), while ordering order
                // comes from the wine's getOrdering().
                if (wine.getWineGroup().getGroup().getOrder() == wine2.getWineGroup().getGroup().getOrder())
                {
                    if (wine.getOrdering().getOrder() == wine2.getOrdering().getOrder())
                    {
                        //exact same, compare names
                        return wine.getName().compareToIgnoreCase(wine2.getName());
                    }
                    return Integer.valueOf(wine.getOrdering().getOrder()).compareTo(Integer.valueOf(wine2.getOrdering().getOrder()));
                }
                return Integer.valueOf(wine.getWineGroup().getGroup().getOrder()).compareTo(Integer.valueOf(wine2.getWineGroup().getGroup().getOrder()));
            } else
            {
                if (wine2.getWineGroup().getGroup().getOrder() == wine.getWineGroup().getGroup().getOrder())
                {
                    if (wine2.getOrdering().getOrder() == wine.getOrdering().getOrder())
                    {
                        //exact same, compare names
                        return wine2.getName().compareToIgnoreCase(wine.getName());
                    }
                    return Integer.valueOf(wine2.getOrdering().getOrder()).compareTo(Integer.valueOf(wine.getOrdering().getOrder()));
                }
                // In descending order the group orders are compared with the second wine first, so
                // higher group orders come first.
                return Integer.valueOf(wine2.getWineGroup().getGroup().getOrder()).compareTo(Integer.valueOf(wine.getWineGroup().getGroup().getOrder()));
            }
        }
    }
}
