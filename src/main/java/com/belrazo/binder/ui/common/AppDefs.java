package com.belrazo.binder.ui.common;

/**
 * Sizes (width, height in pixels or dp) and colours shared by the screens.
 */
public class AppDefs {
    public static final int[] MAX_IMG_SIZE_PAGE_THUMBNAIL = {256, 256};
    public static final int[] MAX_IMG_SIZE_USER_AVATAR = {128, 128};
    public static final int[] MAX_IMG_SIZE_BINDER_COVER = {256, 256};
    public static final int[] PAGE_THUMBNAIL_SMALL_SIZE = {72, 96};
    public static final int[] PAGE_THUMBNAIL_LARGE_SIZE = {120, 160};
    public static final int[] MEET_GRID_VIEW_CELL_SIZE_PHONE = {100, 100};
    public static final int[] MEET_GRID_VIEW_CELL_SIZE_TABLET = {150, 150};
    public static final int[] GROUP_PAGE_COLORS = {0xFF4A90E2, 0xFF7ED321, 0xFFF5A623, 0xFFD0021B, 0xFF9013FE};
}
