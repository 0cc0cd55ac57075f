/*
 * Builds and keeps the ordered list of wines shown for a collection's first version, with one run
 * of entries per group and each entry given a header built from its group. The list starts either
 * from placeholder wines, one per ordering slot, or from the wines already attached to each
 * ordering's tag. updateResultsWithFinalWines later splices real wines into one group's run. The
 * filtered list is the same object as the original list, so each splice shows through both
 * getters.
 */
package com.lorlerel.manager.models;

import com.lorlerel.manager.base.BaseRecyclerViewHeader;

import java.util.ArrayList;
import java.util.List;

public class ManagerWineResults {

    //region Properties and Constructor

    private ArrayList<Wine> originalWines;
    private ArrayList<Wine> filteredWines;

    public ManagerWineResults(Collection collection) {
        originalWines = createTemporaryWines(collection.getFirstVersion());
        filteredWines = originalWines;
    }

    public ManagerWineResults(Collection collection, boolean fromCache) {
        originalWines = getCachedWines(collection.getFirstVersion());
        filteredWines = originalWines;
    }

    //endregion

    //region Getters

    public ArrayList<Wine> getFilteredWines() {
        return filteredWines;
    }

    /**
     * Searches the full list, not the filtered one, by each wine's ordering id, and returns null
     * when nothing matches.
     */
    public Wine getWine(long wineId) {
        for (Wine wine : originalWines) {
            if (wineId == wine.getOrdering().getId()) {
                return wine;
            }
        }
        return null;
    }

    /**
     * Returns a new list holding only the entries with a positive id.
     */
    public ArrayList<Wine> getFilteredWinesWithoutBlanks() {
        ArrayList<Wine> winesWithoutBlanks = new ArrayList<>();
        for (Wine w : filteredWines) {
            if (w.getId() > 0) winesWithoutBlanks.add(w);
        }
        return winesWithoutBlanks;
    }

    public ArrayList<Wine> getOriginalWines() {
        return originalWines;
    }

    //endregion

    //region Create Temporary Wines

    public ArrayList<Wine> getCachedWines(Collection.Version version) {
        ArrayList<Wine> wineArrayList = new ArrayList<>();

        int wineCount = 1;
        for (Collection.Version.Group g : version.getGroups()) {
            GroupHeader groupHeader = getHeaderForGroup(g);
            ArrayList<Collection.Version.Group.Ordering> orderings = g.getOrderings();
            if (orderings.size() == 0) {
                Wine wine = new Wine(-1L);
                wine.setWineGroup(new Wine.WineGroup(g, new Collection.Version.Group.Ordering()));
                wine.setPositionInGroup(1);
                wine.setTotalPosition(wineCount);
                wine.setHeader(groupHeader);
                wineArrayList.add(wine);
            } else {
                int positionIndex = 1;
                for (Collection.Version.Group.Ordering o : orderings) {
                    Wine wine = o.getTag().getVintage().getWine();
                    wine.setHeader(groupHeader);
                    wine.setWineGroup(new Wine.WineGroup(g, o));
                    wine.setPositionInGroup(positionIndex);
                    wine.setTotalPosition(wineCount);
                    wineArrayList.add(wine);
                    positionIndex += 1;
                    wineCount += 1;
                }
            }
        }

        return wineArrayList;
    }

    /**
     * Each group gets its own id block. The first group's slots take 1, 2, 3 and so on, and the
     * second ordering of the third group gets 20000 + 1 + 1 = 20002. A group without orderings
     * still gets one entry, using the first id of its block.
     */
    public ArrayList<Wine> createTemporaryWines(Collection.Version version) {
        ArrayList<Wine> wines = new ArrayList<>();

        long idStart = 0;

        int wineCount = 1;

        for (Collection.Version.Group g : version.getGroups()) {
            GroupHeader groupHeader = getHeaderForGroup(g);
            if (g.getOrderingsCount() > 0) {
                int positionIndex = 1;
                for (int i = 0; i < g.getOrderingsCount(); i++) {
                    Wine wine = createTemporaryWine(g, groupHeader, idStart + i + 1, i);
                    wine.setPositionInGroup(positionIndex);
                    wine.setTotalPosition(wineCount);
                    wines.add(wine);
                    positionIndex += 1;
                    wineCount += 1;
                }
            } else {
                Wine wine = createTemporaryWine(g, groupHeader, idStart + 1, 0);
                wine.setTotalPosition(wineCount);
                wine.setPositionInGroup(1);
                wines.add(wine);
            }
            idStart += 10000; // 10K worth of spots for each group
        }

        return wines;
    }

    /**
     * Makes a wine for one ordering slot, with a single vintage carrying a tag named "collection",
     * and attaches the group header.
     */
    public Wine createTemporaryWine(Collection.Version.Group group, BaseRecyclerViewHeader header, long wineId, int orderingIndex) {
        Collection.Version.Group.Ordering ordering = new Collection.Version.Group.Ordering(wineId, orderingIndex);
        Wine wine = new Wine(group, ordering);
        Vintage vintage = new Vintage();
        vintage.addTag(new Tag("collection"));
        wine.addVintage(vintage);
        wine.setHeader(header);
        return wine;
    }

    //endregion

    //region Update with Final Wines

    public synchronized void updateResultsWithFinalWines(Collection.Version.Group group, ArrayList<Collection.Version.Group.Ordering> orderingsToModify,
                                                         ArrayList<Wine> wineCriteria, ArrayList<Tag> addedTags, int insertIndex, boolean sameAmountOfWines) {
        ArrayList<Wine> replacementWines = new ArrayList<>();
        GroupHeader header = getHeaderForGroup(group);
        int positionIndex = insertIndex + 1;
        if (wineCriteria.size() == 0) {
            Wine wine = new Wine(-1L);
            wine.setWineGroup(new Wine.WineGroup(group, new Collection.Version.Group.Ordering()));
            wine.setHeader(header);
            wine.setPositionInGroup(positionIndex);
            replacementWines.add(wine);
        } else {
            for (Collection.Version.Group.Ordering o : orderingsToModify) {
                for (Wine wine : wineCriteria) {
                    Tag tag = null;
                    for (Tag t : addedTags) {
                        if (t.getId() == o.getCollectionVintageTagId()) {
                            tag = t;
                            break;
                        }
                    }
                    if (tag == null) {
                        continue;
                    }
                    Vintage v = wine.getVintageWithId(tag.getVintageId());
                    if (v == null) {
                        continue;
                    }
                    v.addTag(tag);
                    Wine newWine = new Wine(wine);
                    newWine.addVintage(v);
                    newWine.setHeader(header);
                    newWine.setWineGroup(new Wine.WineGroup(group, o));
                    newWine.setPositionInGroup(positionIndex);
                    replacementWines.add(newWine);
                    break;
                }
                positionIndex += 1;

            }
        }

        // Finds the group's run as [start, end), where start is the first matching index and end
        // is the first non-matching index after it. If the group is absent, both become the list
        // size, so the new wines are appended at the end.
        int start = -1;
        int end = -1;
        for (int i = 0; i < originalWines.size(); i++) {
            Wine wine = originalWines.get(i);
            if (wine.getGroup().getId() == group.getId()) {
                if (start == -1)
                    start = i;
            } else {
                if (start != -1) {
                    if (end == -1)
                        end = i;
                }
            }
        }
        if (start == -1) start = originalWines.size();
        if (end == -1) end = originalWines.size();

        // The sublist is a view over originalWines, so clearing or adding through it edits the
        // full list in place.
        List<Wine> subList = originalWines.subList(start, end);

        // Example: the run holds five wines, insertIndex is 2 and two orderings change. With
        // sameAmountOfWines, 2 + 2 ≤ 5, so run entries 2 and 3 are replaced. Otherwise every entry
        // from run index 2 onward is removed and the replacements are appended.
        if (insertIndex + orderingsToModify.size() <= subList.size() && sameAmountOfWines) {
            subList.subList(insertIndex, insertIndex + orderingsToModify.size()).clear();
            subList.addAll(insertIndex, replacementWines);
        } else {
            if (insertIndex <= subList.size() - 1) {
                subList.subList(insertIndex, subList.size()).clear();
            }
            subList.addAll(replacementWines);
        }

        // Renumbers total positions from 1 across the whole list, since the splice can shift every
        // later entry.
        int total = 1;
        for (Wine wine : originalWines) {
            wine.setTotalPosition(total);
            total++;
        }
    }

    //endregion

    public GroupHeader getHeaderForGroup(Collection.Version.Group group) {
        return new GroupHeader(group);
    }


}
