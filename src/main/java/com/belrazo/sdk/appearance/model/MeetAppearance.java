package com.belrazo.sdk.appearance.model;

/**
 * The meet screens' navigation bar colours that the client app set; -1 means not customized.
 */
public class MeetAppearance {
    private int navBackgroundColor = -1;
    private int navForegroundColor = -1;

    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }

    public int getNavForegroundColor() {
        return navForegroundColor;
    }
}
