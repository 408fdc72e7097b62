package com.belrazo.binder;

/**
 * The collaboration server's defaults.
 */
public class SDKConstant {
    public static final String BOARD_DOMAIN_URL = "https://collab.example";
    public static final String BINDER_EMAIL_DOMAIN = "collab.example";
    public static final String scheme = "belrazo";
}
