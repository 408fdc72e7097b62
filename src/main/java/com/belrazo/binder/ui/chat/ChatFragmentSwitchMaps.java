/*
 * Builds two lookup tables when the class loads, giving chat state constants and notification type
 * constants small case numbers that start at 1. Every store sits in its own try block that catches
 * NoSuchFieldError. A constant that cannot be resolved therefore leaves its slot at 0 instead of
 * failing this class's initialization, and the remaining stores still run. The shown code fills
 * the tables once and never writes them again.
 */
package com.belrazo.binder.ui.chat;

final class ChatFragmentSwitchMaps {
    /**
     * Five fixed slots for the chat state constants. Each constant's slot is a literal index, not
     * derived from the constant's value, so indexes 0 to 4 are all the table holds.
     */
    static final int[] stateIndexes;
    /**
     * Indexed by ChatListViewAdapterNotificationType ordinal; it holds 0 for any type not stored
     * below.
     */
    static final int[] notificationTypeIndexes;

    static {
        // The returned value is discarded. Calling this static method makes ChatStateConstants
        // initialize before its fields are read below.
        ChatFragment.ChatStateConstants.getValues();
        stateIndexes = new int[5];
        try {
            // The local is never used. Reading the field is what raises NoSuchFieldError when
            // STATE_1 cannot be resolved, and that skips the store below it.
            int state = ChatFragment.ChatStateConstants.STATE_1;
            ChatFragmentSwitchMaps.stateIndexes[0] = 1;
        }
        catch (NoSuchFieldError ex) {}
        // Each state store is independent: if STATE_2 is missing, slot 1 stays 0 while the other
        // slots are still filled.
        try {
            int state = ChatFragment.ChatStateConstants.STATE_2;
            ChatFragmentSwitchMaps.stateIndexes[1] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try {
            int state = ChatFragment.ChatStateConstants.STATE_3;
            ChatFragmentSwitchMaps.stateIndexes[2] = 3;
        }
        catch (NoSuchFieldError ex) {}
        // Here the numbers follow store order, not slot order: slot 4, for STATE_5, receives 4,
        // and slot 3, for STATE_4, receives 5. A lookup at slot 3 therefore yields case 5.
        try {
            int state = ChatFragment.ChatStateConstants.STATE_5;
            ChatFragmentSwitchMaps.stateIndexes[4] = 4;
        }
        catch (NoSuchFieldError ex) {}
        try {
            int state = ChatFragment.ChatStateConstants.STATE_4;
            ChatFragmentSwitchMaps.stateIndexes[3] = 5;
        }
        catch (NoSuchFieldError ex) {}
        // Sized from values().length so that every constant's ordinal is a valid index; types
        // without a store below keep 0.
        notificationTypeIndexes = new int[ChatListViewAdapter.ChatListViewAdapterNotificationType.values().length];
        try {
            // Indexing by ordinal() looks the slot up when this runs, so the table follows
            // whatever order the enum constants have. For example, AUDIO's slot holds 1 and
            // INITIATE_AUDIO_CALL's slot holds 29.
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.AUDIO.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.AVATAR.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.AVATAR_LONG.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.VIDEO.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.PAGE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.EDIT_PAGE.ordinal()] = 6;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.EMAIL_RESOURCE.ordinal()] = 7;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE.ordinal()] = 8;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.TODO.ordinal()] = 9;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.TODO_ACTIVITIES.ordinal()] = 10;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS.ordinal()] = 11;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.NOTE.ordinal()] = 12;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.CONTAINER_LONG.ordinal()] = 13;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS.ordinal()] = 14;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.BEGINNING_ADD_SERVICE.ordinal()] = 15;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.BEGINNING_EMAIL_TO_BINDER.ordinal()] = 16;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.BEGINNING_EDIT.ordinal()] = 17;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING.ordinal()] = 18;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.JOIN_MEET.ordinal()] = 19;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.CANCEL_UPLOADING.ordinal()] = 20;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.MXBUTTON.ordinal()] = 21;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.SIGN.ordinal()] = 22;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.FLOW.ordinal()] = 23;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.FLOW_ATTACHMENT.ordinal()] = 24;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.TODO_ATTACHMENT.ordinal()] = 25;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.FLOW_BASE_OBJECT_PAGE.ordinal()] = 26;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.SHOW_CONTACT_DETAILS.ordinal()] = 27;
        }
        catch (NoSuchFieldError ex) {}
        try {
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.SAVE_CONTACT.ordinal()] = 28;
        }
        catch (NoSuchFieldError ex) {}
        try {
            // Numbers run from 1 to 29 in the order of these stores, one per listed type, with no
            // gaps.
            notificationTypeIndexes[ChatListViewAdapter.ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL.ordinal()] = 29;
        }
        catch (NoSuchFieldError ex) {}
    }
}
