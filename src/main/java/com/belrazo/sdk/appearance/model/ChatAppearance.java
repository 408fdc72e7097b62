package com.belrazo.sdk.appearance.model;

/**
 * The chat screens' navigation bar colours that the client app set; -1 means not customized.
 */
public class ChatAppearance {
    private int navBackgroundColor = -1;
    private int navForegroundColor = -1;

    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }

    public int getNavForegroundColor() {
        return navForegroundColor;
    }
}
