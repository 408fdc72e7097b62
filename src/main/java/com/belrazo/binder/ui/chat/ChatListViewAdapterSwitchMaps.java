/*
 * Case-number tables in the same form as the chat fragment's: spanKindIndexes gives five SpanKind
 * constants the numbers 1 to 5 in fixed slots, and filterTypeIndexes gives FilterType.CHAT the
 * number 1 at its ordinal. Each store is guarded by NoSuchFieldError, so a constant that cannot be
 * resolved leaves 0.
 */
package com.belrazo.binder.ui.chat;

final class ChatListViewAdapterSwitchMaps {
    static final int[] spanKindIndexes;
    static final int[] filterTypeIndexes;

    static {
        // The result is discarded; the call makes SpanKind initialize before its fields are read.
        ChatListViewAdapter.SpanKind.values();
        spanKindIndexes = new int[5];
        try {
            int kind = ChatListViewAdapter.SpanKind.ATTACHMENT;
            ChatListViewAdapterSwitchMaps.spanKindIndexes[0] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            int kind = ChatListViewAdapter.SpanKind.BOLD;
            ChatListViewAdapterSwitchMaps.spanKindIndexes[1] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try {
            int kind = ChatListViewAdapter.SpanKind.MEET;
            ChatListViewAdapterSwitchMaps.spanKindIndexes[2] = 3;
        }
        catch (NoSuchFieldError ex) {}
        try {
            int kind = ChatListViewAdapter.SpanKind.TODO;
            ChatListViewAdapterSwitchMaps.spanKindIndexes[3] = 4;
        }
        catch (NoSuchFieldError ex) {}
        try {
            int kind = ChatListViewAdapter.SpanKind.FILE_ALT;
            ChatListViewAdapterSwitchMaps.spanKindIndexes[4] = 5;
        }
        catch (NoSuchFieldError ex) {}
        // Sized from values() so every FilterType ordinal is a valid index; every type except CHAT
        // stays 0.
        filterTypeIndexes = new int[ChatListViewAdapter.FilterType.values().length];
        try {
            filterTypeIndexes[ChatListViewAdapter.FilterType.CHAT.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
    }
}
