/*
 * Event payload that pairs an int id with an optional source object, a free tag and a Bundle of
 * arguments. Receivers tell events apart by comparing getId() with the ACTION_ constants below,
 * each of which is EVENT_BASE plus a fixed offset. The constructors set only the source and the
 * id. The tag and the arguments start as null and are filled in through their setters after
 * construction, so a sender must set them before handing the event on.
 */
package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

/**
 * Base class for all action events in the application.
 *
 */
public class ActionEvent {

    /**
     * Sender of the event; null when the no-argument or id-only constructor is used, so receivers
     * cannot count on it.
     */
    private Object source;
    /**
     * Holds -1 when the no-argument constructor is used, a value no ACTION_ constant takes,
     * because every constant is at least 101.
     */
    private int eventId;
    /**
     * No constructor sets this, so it stays null until setArguments is called and receivers must
     * check for null before reading from it.
     */
    private Bundle arguments;
    /**
     * Single free slot for extra data, also null until setTag is called; a later setTag replaces
     * the earlier value.
     */
    private Object tag;
    /**
     * Every action id is this base plus an offset from 1 to 100, giving ids 101 to 200. CoreEvent
     * uses its own base of 500 (ids 501 to 506), so ids from the two classes do not collide.
     */
    public final static int EVENT_BASE = 100;

    /**
     * Constants are not declared in numeric order: ACTION_INVITEE_STATE_CHANGED (104) comes before
     * ACTION_ADD_INVITEE (102). Before adding an id, scan the whole list. Offsets 16, 18, 33, 34
     * and 57 to 59 are not assigned here. The compiler does not reject two constants with equal
     * values, and receivers comparing getId() could not tell such events apart.
     */
    public final static int ACTION_SLIDING_MENU_BUTTON_CLICKED = EVENT_BASE + 1;
    public final static int ACTION_INVITEE_STATE_CHANGED = EVENT_BASE + 4;
    public final static int ACTION_ADD_INVITEE = EVENT_BASE + 2;
    public final static int ACTION_REMOVE_INVITEE = EVENT_BASE + 3;
    public final static int ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET = EVENT_BASE + 5;
    public final static int ACTION_GLOBAL_SEARCH = EVENT_BASE + 6;
    public final static int ACTION_COPY_RECORD_TO = EVENT_BASE + 7;
    public final static int ACTION_OPEN_TODO_DETAIL = EVENT_BASE + 8;
    public final static int ACTION_CLOSE_TODO_DETAIL = EVENT_BASE + 9;
    public final static int ACTION_BINDER_SELECTED = EVENT_BASE + 11;
    public final static int ACTION_COPY_CHAT_TO = EVENT_BASE + 14;
    public final static int ACTION_COPY_TODO_TO = EVENT_BASE + 15;
    public final static int ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET = EVENT_BASE + 17;
    public final static int ACTION_COPY_FEED_RESOURCE_TO = EVENT_BASE + 19;
    public final static int ACTION_IMPORT_BINDER_PAGES = EVENT_BASE + 21;
    public final static int ACTION_ON_WEBCLIP_CREATED = EVENT_BASE + 22;
    public final static int ACTION_ON_UPLOAD_RESOURCE = EVENT_BASE + 23;
    public final static int ACTION_COPY_FILE_TO = EVENT_BASE + 24;
    public final static int ACTION_COPY_FILE_FROM_FILES_TO = EVENT_BASE + 25;
    public final static int ACTION_MOVE_FILE_FROM_FILES_TO = EVENT_BASE + 26;
    public final static int ACTION_BINDER_SEARCH = EVENT_BASE + 27;
    public final static int ACTION_SCROLL_TO_FEED = EVENT_BASE + 28;
    public final static int ACTION_SWITCH_TO_TODO = EVENT_BASE + 29;
    public final static int ACTION_CATEGORY_SELECTED = EVENT_BASE + 30;
    public final static int ACTION_CURRENT_CATEGORY_CHANGED = EVENT_BASE + 31;
    public final static int ACTION_DELETE_BINDER_SUCCESS = EVENT_BASE + 32;
    /**
     * Offset 76 gives 176, declared between 132 and 170, so the numeric neighbours of any value
     * may sit far apart in this list.
     */
    public final static int ACTION_OPEN_BINDER = EVENT_BASE + 76;
    public final static int ACTION_LOGOUT = EVENT_BASE + 70;
    public final static int ACTION_TODO_DELETED = EVENT_BASE + 71;
    public final static int ACTION_JOIN_ORG = EVENT_BASE + 75;
    public final static int ACTION_ACCEPT_BINDER_COPYFILL = EVENT_BASE + 77;
    public final static int ACTION_ACCEPT_BINDER_OPEN = EVENT_BASE + 78;
    public final static int ACTION_FLOW_COPY_FEED_RESOURCE_TO = EVENT_BASE + 85;
    public final static int ACTION_FLOW_COPY_CHAT_TO = EVENT_BASE + 79;
    public final static int ACTION_FLOW_COPY_PAGE_TO = EVENT_BASE + 86;
    public final static int ACTION_TODO_FLOW_DETAIL_ADD_ATTACHMENT = EVENT_BASE + 81;
    public final static int ACTION_INVITEE_EMAIL_TO_ASSIGN_FIELD = EVENT_BASE + 82;
    public final static int ACTION_FLOW_SHARE_AGENT_FILE = EVENT_BASE + 83;
    public final static int ACTION_FLOW_IMPORT_BINDER_PAGES = EVENT_BASE + 84;
    public final static int ACTION_REMOVE_LAST_BINDER_ON_TABLET = EVENT_BASE + 87;
    public final static int ACTION_TODO_CLOSED = EVENT_BASE + 88;
    public final static int ACTION_TODO_REOPENED = EVENT_BASE + 89;
    public final static int ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX = EVENT_BASE + 90;
    public final static int ACTION_EXCEED_USER_CLOUD_MAX = EVENT_BASE + 91;
    public final static int ACTION_BINDER_PURE_TODO_COPY_MOVE = EVENT_BASE + 92;
    public final static int ACTION_FLOW_DELETED = EVENT_BASE + 93;
    public final static int ACTION_FLOW_DETAIL_CLOSED = EVENT_BASE + 94;
    public final static int ACTION_SHOW_HIGHLIGHTS_BADGE = EVENT_BASE + 95;
    public final static int ACTION_FLOW_ATTACHMENT_DELETE = EVENT_BASE + 97;
    public final static int ACTION_CHECKLIST_TEMPLATE_SELECT = EVENT_BASE + 96;
    public final static int ACTION_BINDER_INITIATE_AUDIO_CALL = EVENT_BASE + 98;
    public final static int ACTION_EVENT_MEETROOM_NOTIFICATION = EVENT_BASE + 99;
    /**
     * Offset 100 gives 200, the highest action id declared in this class.
     */
    public final static int ACTION_EVENT_LIMITE_PARTICIPANT_DIALOG_DISMISS = EVENT_BASE + 100;
    /**
     * Offset 20 (id 120) is declared after offset 100, another place where declaration order and
     * numeric order differ.
     */
    public final static int ACTION_ADD_BUTTON_CLICKED = EVENT_BASE + 20;

    public final static int ACTION_ON_RENAME_BINDER_SUCCESS = EVENT_BASE + 36;
    public final static int ACTION_ON_BINDER_DELETED = EVENT_BASE + 35;
    public final static int ACTION_TODO_COPY_MOVE = EVENT_BASE + 10;
    public final static int ACTION_BINDER_ADDFILL = EVENT_BASE + 72;
    public final static int ACTION_BINDER_CREATE = EVENT_BASE + 73;
    public final static int ACTION_JOIN_BINDER = EVENT_BASE + 74;

    public final static int ACTION_BINDER_TODO_COPY_MOVE = EVENT_BASE + 80;
    public final static int ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD = EVENT_BASE + 63;
    public final static int ACTION_ASSIGN_FIELD_LABEL_CHANGED = EVENT_BASE + 64;
    public final static int ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK = EVENT_BASE + 12;
    public final static int ACTION_TODO_ADD_ATTACHMENT = EVENT_BASE + 13;

    public final static int ACTION_ON_BINDER_COVER_CHANGE_SUCCESS = EVENT_BASE + 65;
    public final static int ACTION_INVITEE_MEMBER_TO_START_MEET = EVENT_BASE + 66;
    public final static int ACTION_HIDE_PAGE_COMMENT_VIEW = EVENT_BASE + 68;
    public final static int ACTION_JUMP_TO_PAGE = EVENT_BASE + 69;
    public final static int ACTION_PROXY_CHANGE = EVENT_BASE + 67;

    public final static int ACTION_CHAT_VOICE_BUTTON_HOLD = EVENT_BASE + 62;
    public final static int ACTION_INVITEE_MEMBER_TO_CALL = EVENT_BASE + 61;

    public final static int ACTION_MY_ROLE_UPDATED_IN_BINDER = EVENT_BASE + 53;

    public final static int ACTION_UPDATE_BINDERS_RESULT_COUNT = EVENT_BASE + 54;
    public final static int ACTION_UPDATE_CONTACTS_RESULT_COUNT = EVENT_BASE + 55;
    public final static int ACTION_GLS_CLICK_FEED = EVENT_BASE + 56;

    public final static int ACTION_INVITEE_MEMBER_TO_LIVE_MEET = EVENT_BASE + 37;

    public final static int ACTION_INVITEE_MEMBERS_TO_ORG = EVENT_BASE + 38;
    public final static int ACTION_LIVE_MEET_IMPORT_BINDER_PAGES = EVENT_BASE + 40;
    public final static int ACTION_LIVE_MEET_SHARE_AGENT_FILE = EVENT_BASE + 60;
    public final static int ACTION_CREATE_NEW_TEAM_SUCCESS = EVENT_BASE + 43;

    public final static int ACTION_INVITEE_MEMBERS_TO_TEAM = EVENT_BASE + 44;

    public final static int ACTION_IMPORT_AGENT_FILE = EVENT_BASE + 45;
    public final static int ACTION_SNAP_SCREEN_TO = EVENT_BASE + 42;
    public final static int ACTION_SAVE_AND_SHARE_BELRAZO_CLIP = EVENT_BASE + 41;
    public final static int ACTION_LIVE_MEET_COPY_PAGE_TO = EVENT_BASE + 39;

    public final static int ACTION_MEET_STARTED = EVENT_BASE + 46;
    public final static int ACTION_MEET_ENDED = EVENT_BASE + 47;
    public final static int ACTION_UPDATE_UNREAD_MSG_BADGE = EVENT_BASE + 48;
    public final static int ACTION_UC_CALL_STATUS_UPDATE = EVENT_BASE + 49;
    public final static int ACTION_UC_NEW_CALL_LOG = EVENT_BASE + 50;
    public final static int ACTION_UC_PBX_STATE = EVENT_BASE + 52;

    public final static int ACTION_INVITEE_MEMBER_TO_UC_MEET = EVENT_BASE + 51;

    /**
     * Construct an {@link ActionEvent} with unspecified id and null source.
     */
    public ActionEvent() {
        // Uses -1 as the "no id" marker, and leaves the source null as well.
        this(null, -1);
    }

    /**
     * Construct an {@link ActionEvent} with specified id and null source.
     *
     * @param eventId The event id.
     */
    public ActionEvent(int eventId) {
        // Delegates to the two-argument constructor with a null source, so the tag and arguments
        // stay null here too.
        this(null, eventId);
    }

    /**
     * Construct an {@link ActionEvent} with specified source and id.
     *
     * @param source  {@link Object}
     * @param eventId The event id.
     */
    public ActionEvent(Object source, int eventId) {
        // No check is made on either value, so any object, including null, and any int, including
        // ids outside 101 to 200, are stored as given.
        this.source = source;
        this.eventId = eventId;
    }

    /**
     * Get the id of the event.
     *
     * @return an int representing the id of the event.
     */
    public int getId() {
        return eventId;
    }

    /**
     * Get the source of the event.
     *
     * @return {@link Object} representing the source of the event.
     */
    public Object getSource() {
        return source;
    }

    /**
     * Get the tag of the event.
     *
     * @return {@link Object} representing the tag of the event.
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Set the tag of the event.
     *
     * @param tag
     */
    public void setTag(Object tag) {
        // Overwrites any earlier tag; the event holds only one.
        this.tag = tag;
    }

    /**
     * Returns the stored Bundle reference itself, so changes a receiver makes to it are visible to
     * any other code holding the same event.
     */
    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Stores the caller's Bundle reference without copying it, so later edits to that Bundle by
     * the sender show up in the event.
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
