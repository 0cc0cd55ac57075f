/*
 * Builds and keeps the ordered list of wines for a collection's first version, each with a header,
 * a position within its group and a position in the whole list. A constructor fills originalWines
 * either with placeholder wines or with the wines reachable from each ordering's tag.
 * updateResultsWithFinalWines later splices loaded wines into one group's run of that list and
 * renumbers it. sortBySortType sorts and regroups into filteredWines, which otherwise refers to
 * the same list object as originalWines.
 */
package com.lorlerel.manager.models;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseRecyclerViewHeader;
import com.lorlerel.manager.base.BaseRecyclerViewItem;
import com.lorlerel.manager.tools.Tools;
import com.lorlerel.manager.tools.WineRing;

import java.util.ArrayList;
import java.util.List;

public class WineResults
{
    private ArrayList<Wine> originalWines;
    /**
     * Starts as the same object as originalWines, so in-place edits to one show in the other until
     * sortBySortType assigns a new value.
     */
    private ArrayList<Wine> filteredWines;

    public WineResults(Collection collection)
    {
        originalWines = createTemporaryWines(collection, collection.getFirstVersion());
        filteredWines = originalWines;
    }

    /**
     * The cached argument is not read; it only selects this constructor over the placeholder one.
     */
    public WineResults(Collection collection, boolean cached)
    {
        originalWines = getCachedWines(collection, collection.getFirstVersion());
        filteredWines = originalWines;
    }

    /**
     * Searches originalWines, not filteredWines; callers must handle the null returned when no
     * ordering id matches.
     */
    public Wine getWine(long orderingId)
    {
        for (Wine wine : originalWines)
        {
            if (orderingId == wine.getOrdering().getId())
                return wine;
        }
        return null;
    }

    public ArrayList<Wine> getFilteredWines()
    {
        return filteredWines;
    }

    /**
     * Builds a new list holding only Wine entries with an id above zero; filteredWines itself is
     * left unchanged.
     */
    public ArrayList<BaseRecyclerViewItem> getFilteredWinesWithoutBlanks()
    {
        ArrayList<BaseRecyclerViewItem> modifiedList = new ArrayList<>();
        for (BaseRecyclerViewItem item : filteredWines)
        {
            if (item instanceof Wine)
            {
                Wine wine = (Wine) item;
                if (wine.getId() > 0)
                {
                    modifiedList.add(wine);
                }
            }
        }
        return modifiedList;
    }

    /**
     * Sets header, group link and positions directly on the Wine objects reached through each
     * ordering. Example: groups of 2 and 3 orderings give positions in group 1, 2 and 1, 2, 3, and
     * total positions 1 to 5.
     */
    public ArrayList<Wine> getCachedWines(Collection collection, Collection.Version version)
    {
        ArrayList<Wine> wines = new ArrayList<>();
        int position = 1;
        for (Collection.Version.Group group : version.getGroups())
        {
            BaseRecyclerViewHeader header = getHeaderForGroup(collection, group, false);
            int positionInGroup = 1;
            for (Collection.Version.Group.Ordering ordering : group.getOrderings())
            {
                Wine wine = ordering.getTag().getVintage().getWine();
                wine.setHeader(header);
                wine.setWineGroup(new Wine.WineGroup(group, ordering));
                wine.setPositionInGroup(positionInGroup);
                wine.setTotalPosition(position);
                wines.add(wine);
                positionInGroup++;
                position++;
            }
        }
        return wines;
    }

    /**
     * Ordering ids start at idStart + 1, and idStart grows by 10000 per group. Example: 3
     * orderings then 2 give ids 1, 2, 3 and 10001, 10002. A group with no orderings gets a single
     * placeholder with order 0.
     */
    public ArrayList<Wine> createTemporaryWines(Collection collection, Collection.Version version)
    {
        ArrayList<Wine> wines = new ArrayList<>();
        long idStart = 0;
        int totalPosition = 1;
        for (Collection.Version.Group group : version.getGroups())
        {
            Wine wine;

            BaseRecyclerViewHeader header = getHeaderForGroup(collection, group, false);
            if (group.getOrderingsCount() > 0)
            {
                int position = 1;
                for (int i = 0; i < group.getOrderingsCount(); i++)
                {
                    wine = createTemporaryWine(group, header, i + idStart + 1, i);
                    wine.setPositionInGroup(position);
                    wine.setTotalPosition(totalPosition);
                    wines.add(wine);
                    position++;
                    totalPosition++;
                }
            } else
            {
                //Wine is always wineGroup position 1
                wine = createTemporaryWine(group, header, idStart + 1, 0);
                wine.setPositionInGroup(1);
                wine.setTotalPosition(totalPosition);
                wines.add(wine);
            }
            //Ensures no duplicate keys
            idStart += 10000;
        }
        return wines;
    }

    /**
     * The new vintage and the tag named "collection" point to each other, and the vintage is added
     * to the wine, which also gets the group's header.
     */
    public Wine createTemporaryWine(Collection.Version.Group group, BaseRecyclerViewHeader header, long orderingId, int orderingOrder)
    {
        Collection.Version.Group.Ordering ordering = new Collection.Version.Group.Ordering(orderingId, orderingOrder);
        Wine wine = new Wine(group, ordering);
        Vintage vintage = new Vintage();
        Tag tag = new Tag("collection");
        tag.setVintage(vintage);
        vintage.addTag(tag);
        wine.addVintage(vintage);
        wine.setHeader(header);
        return wine;
    }

    /**
     * filteredWines becomes the list returned by Wine.sortWines, because addHeadersToWines returns
     * the list it is given.
     */
    public void sortBySortType(Collection collection, WineSortType sortType)
    {
        filteredWines = addHeadersToWines(collection, Wine.sortWines(originalWines, sortType), sortType);
    }

    /**
     * Synchronized, so calls on one instance splice originalWines one at a time. Each ordering
     * yields at most one copied wine, and the copies replace part of the group's run starting at
     * run index position.
     */
    public synchronized void updateResultsWithFinalWines(Collection collection, Collection.Version.Group group, ArrayList<Collection.Version.Group.Ordering> orderings, ArrayList<Wine> wines, ArrayList<Tag> tags, int position, boolean clearOverloadedItems)
    {
        ArrayList<Wine> createdWines = new ArrayList<>();
        // Positions advance once per ordering even when an ordering yields no wine, so they stay
        // aligned with the orderings list.
        int orderingPosition = position + 1;
        BaseRecyclerViewHeader header = getHeaderForGroup(collection, group, false);

        for (Collection.Version.Group.Ordering ordering : orderings)
        {
            for (Wine wine : wines)
            {
                Tag tag = null;
                // The matched tag does not depend on the wine, so when no tag matches, every wine
                // is skipped for this ordering.
                for (Tag tempTag : tags)
                {
                    if (tempTag.getId() == ordering.getCollectionVintageTagId())
                    {
                        tag = tempTag;
                        break;
                    }
                }

                if (tag == null)
                {
                    continue;
                }

                Vintage vintage = wine.getVintageWithId(tag.getVintageId());
                if (vintage == null)
                    continue;

                vintage.addTag(tag);
                Wine newWine = new Wine(wine);
                newWine.addVintage(vintage);
                newWine.setHeader(header);
                newWine.setWineGroup(new Wine.WineGroup(group, ordering));
                newWine.setPositionInGroup(orderingPosition);
                createdWines.add(newWine);
                break;
            }
            orderingPosition++;
        }

        int groupStart = -1;
        int nextGroupStart = -1;
        // Finds the group's run in originalWines: groupStart is its first index and nextGroupStart
        // is the first later index of another group. This assumes the group's wines are contiguous.
        for (int i = 0; i < originalWines.size(); i++)
        {
            Wine wine = originalWines.get(i);
            if (wine.getGroup().getId() == group.getId() && groupStart == -1)
            {
                groupStart = i;
            } else if (wine.getGroup().getId() != group.getId() && groupStart != -1 && nextGroupStart == -1)
            {
                nextGroupStart = i;
            }
        }

        if (groupStart == -1) groupStart = originalWines.size();

        int groupEnd;
        if (nextGroupStart == -1)
        {
            groupEnd = originalWines.size();
        } else
        {
            groupEnd = nextGroupStart;
        }

        // subList returns a view, so the clear and addAll calls below edit originalWines in place.
        // If the group is absent, groupStart equals the size and the new wines are appended at the
        // end.
        List<Wine> tempWines = originalWines.subList(groupStart, groupEnd);

        // Example: a run of 10 with position 2 and 5 orderings gives 7. With clearOverloadedItems,
        // run indexes 2 to 6 are removed and the new wines are inserted at 2. With position 8 the
        // load of 13 exceeds 10, so the run is cut at 8 and the new wines appended.
        int sizeOfLoadToTakePlace = orderings.size() + position;
        int sizeOfTempList = tempWines.size();

        // Here position <= sizeOfLoadToTakePlace <= run size, so both subList bounds are valid.
        // Exactly orderings.size() entries are removed even if fewer wines were created.
        if (sizeOfLoadToTakePlace <= sizeOfTempList && clearOverloadedItems)
        {
            tempWines.subList(position, sizeOfLoadToTakePlace).clear();
            tempWines.addAll(position, createdWines);
        } else
        {
            // Skips the clear when position is at or past the run's end, since subList rejects a
            // start beyond the size.
            if (position <= tempWines.size() - 1)
                tempWines.subList(position, tempWines.size()).clear();
            tempWines.addAll(createdWines);
        }

        // Renumbers from 1 over the whole list, because the splice can change how many entries
        // precede later groups.
        int totalPosition = 1;
        for (BaseRecyclerViewItem item : originalWines)
        {
            if (item instanceof Wine)
            {
                Wine wine = (Wine) item;
                wine.setTotalPosition(totalPosition);
                totalPosition++;
            }
        }
    }

    /**
     * Header logic
     */
    public BaseRecyclerViewHeader getHeaderForGroup(Collection collection, Collection.Version.Group group, boolean cached)
    {
        // Returns null only when a collection is given, its group headings are off and cached is
        // false. A null collection still gets a header. Every call in this class passes false for
        // cached.
        BaseRecyclerViewHeader header = null;
        boolean shouldDisplayHeader = true;
        if (collection != null && !collection.isDisplayGroupHeadings() && !cached)
        {
            shouldDisplayHeader = false;
        }
        if (shouldDisplayHeader)
        {
            header = new BaseRecyclerViewHeader(R.drawable.ic_bottle_black, group.getName());
        }
        return header;
    }

    /**
     * Walks the sorted list once. Each item's position counts within the run of consecutive items
     * whose headers compare equal. The first item is compared with a header from the no-argument
     * constructor. Example with GRAPE, if headers with the same grape compare equal: Merlot,
     * Merlot, Syrah gives 1, 2, 1.
     */
    public ArrayList<Wine> addHeadersToWines(Collection collection, ArrayList<Wine> wineArrayList, WineSortType wineSortType)
    {
        int position = 0;
        BaseRecyclerViewHeader header = new BaseRecyclerViewHeader();
        for (BaseRecyclerViewItem item : wineArrayList)
        {
            item.setEnabled(true);
            item.setSelectable(true);
            BaseRecyclerViewHeader tempHeader;
            if (collection != null && !collection.isDisplayGroupHeadings())
            {
                // With group headings off, each item gets an "all" header with icon -1, and the
                // check at the end then keeps the item's existing header.
                tempHeader = new BaseRecyclerViewHeader(-1, WineRing.getAppContext().getString(R.string.all));
            } else
            {
                // Requires every item in the list to be a Wine.
                Wine wine = (Wine) item;

                if (wineSortType == WineSortType.GRAPE)
                {
                    // A blank or missing value falls back to a "no data" string resource.
                    String grape = Tools.isNullOrWhitespace(wine.getGrape()) ? WineRing.getAppContext().getString(R.string.no_grape_data) : wine.getGrape();
                    tempHeader = new BaseRecyclerViewHeader(R.drawable.ic_grape_black, grape);
                } else if (wineSortType == WineSortType.REGION)
                {
                    String region = Tools.isNullOrWhitespace(wine.getRegion()) ? WineRing.getAppContext().getString(R.string.no_region_data) : wine.getRegion();
                    tempHeader = new BaseRecyclerViewHeader(R.drawable.ic_location_black, region);
                } else if (wineSortType == WineSortType.PRICE)
                {
                    String price = Tools.isNullOrWhitespace(wine.getPriceFull()) ? WineRing.getAppContext().getString(R.string.no_pricing_data) : wine.getPriceFull();
                    tempHeader = new BaseRecyclerViewHeader(wine.getPriceIcon(), price);
                } else if (wineSortType == WineSortType.GROUP)
                {
                    tempHeader = new BaseRecyclerViewHeader(R.drawable.ic_bottle_black, wine.getGroup().getName());
                } else
                {
                    //NAME and default
                    tempHeader = new BaseRecyclerViewHeader(R.drawable.ic_bottle_black, wine.getGroup().getName());

                }
            }
            if (header.equals(tempHeader))
            {
                position++;
                if (item instanceof Wine)
                    ((Wine) item).setPositionInGroup(position);
            } else
            {
                if (item instanceof Wine)
                    ((Wine) item).setPositionInGroup(1);
                header = tempHeader;
                position = 1;
            }
            if (header.getIcon() != -1)
                item.setHeader(header);
        }
        return wineArrayList;
    }

}
