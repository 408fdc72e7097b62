/*
 * Stand-in for net.londatiga.android.ActionItem (the QuickAction library's menu item, which no
 * registry serves): an action id with the string resource of its title.
 */
package net.londatiga.android;

public class ActionItem {
    private final int actionId;
    private final int title;

    public ActionItem(int actionId, int title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    /** The string resource of the title. */
    public int getTitle() {
        return title;
    }
}
