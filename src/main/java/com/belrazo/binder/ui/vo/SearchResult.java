/*
 * Models one node of a search result tree. Id, title, parent id, depth level and expanded state
 * are private. Load status, item type, section type, search text, payload object, child count and
 * parent node are public fields. setChildCount keeps hasChild in step with the count,
 * updateTitleByChildCount builds the title from the current count, and each status check compares
 * itemStatus with one enum value, so a null status answers false to all three.
 */
package com.belrazo.binder.ui.vo;

public class SearchResult {
    public enum E_SearchItemStatus
    {
        ItemInitial,
        ItemReadyToLoad,
        ItemLoading,
        ItemLoaded
    };

    public enum E_SearchSectionType{
        SectionContact,
        SectionBinder
    }

    /**
     * Each constant's value equals its declaration position, from ItemNone at 0 to ItemMaxId at 9.
     */
    public enum E_SearchItemType {
        ItemNone(0),
        ItemContact(1),
        ItemBinder(2),
        ItemBinderFeed(3),
        ItemBinderTodo(4),
        ItemBinderPage(5),
        ItemBinderUser(6),
        ItemBinderSearchRoot(7),  // virtual root item for local search in binder
        ItemBinderFile(8),
        ItemMaxId(9);

        private int value;
        private E_SearchItemType(int value) {
            this.value = value;
        }

        public final int getVal() {
            return value;
        }
    };
    private int id;
    private String title;
    private boolean hasParent;
    private boolean hasChild;
    private int parentId;
    private int level;
    private boolean expanded;

    /**
     * Assigning this public field directly bypasses setChildCount and leaves hasChild unchanged.
     * The hasChild passed to the constructor can likewise disagree with it until setChildCount
     * runs.
     */
    public int childCount;
    public E_SearchItemStatus itemStatus;
    public E_SearchItemType itemType;
    public E_SearchSectionType sectionType;
    public String searchString;
    public Object itemObject;
    /**
     * parent holds the node object, while parentId, read through getParent, holds only an int id;
     * the two are set independently.
     */
    public SearchResult parent;

    public SearchResult(int id, String title, boolean hasParent, boolean hasChild, int parentId,
            int level, boolean expanded) {
        this.id = id;
        this.title = title;
        this.hasParent = hasParent;
        this.hasChild = hasChild;
        this.parentId = parentId;
        this.level = level;
        this.expanded = expanded;
    }

    public int getChildCount() {
        return childCount;
    }

    /**
     * Derives hasChild from the count: 0 or a negative count clears it, and setChildCount(4) sets
     * it true.
     */
    public void setChildCount(int childCount) {
        this.childCount = childCount;
        setHasChild(childCount > 0);
    }

    public boolean isLoading() {
        return (this.itemStatus == E_SearchItemStatus.ItemLoading);
    }

    public boolean isReadyToLoad() {
        return (this.itemStatus == E_SearchItemStatus.ItemReadyToLoad);
    }

    public boolean isLoaded() {
        return (this.itemStatus == E_SearchItemStatus.ItemLoaded);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Appends the current childCount in parentheses, so "Binders" with childCount 3 gives
     * "Binders(3)". setChildCount must come first for the number to be current, and String.format
     * uses the default locale when rendering the digits.
     */
    public void updateTitleByChildCount(String title_name) {
        String str = String.format("%1$s(%2$d)", title_name, childCount);
        setTitle(str);
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public int getParent() {
        return parentId;
    }

    public void setParent(int parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


}
